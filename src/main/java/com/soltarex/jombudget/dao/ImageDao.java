/*
 * Keeps the image attached to a transaction in CC_IMAGE, keyed by it_id and linked to the
 * transaction by it_transaction. updateImage needs the row's it_id, which getImageId returns for a
 * transaction, or 0 when that transaction has no image row.
 */
package com.soltarex.jombudget.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltarex.jombudget.Helper.DatabaseAccessor;
import com.soltarex.jombudget.model.Image;

public class ImageDao extends DatabaseAccessor {
    public ImageDao(Context ct) {
        super(ct);
    }

    /**
     * Returns the insert result, the new row id.
     */
    public long insertImage(Image image) {
        long n = 0;

        ContentValues values = new ContentValues();
        values.put("it_transaction", image.getTransactionId());
        values.put("it_image", image.getImage());
        values.put("it_cdt", image.getCreatedAt());

        n = database.insert("CC_IMAGE", null, values);
        return n;
    }

    /**
     * Replaces only it_image for the row with the image's id; the transaction link and it_cdt stay
     * as they were.
     */
    public int updateImage(Image image) {
        int n = 0;

        ContentValues values = new ContentValues();
        values.put("it_image", image.getImage());

        n = database.update("CC_IMAGE", values,"it_id =?",
                new String[] {String.valueOf(image.getId())});
        return n;
    }

    /** The it_id of a transaction's image row, 0 when it has none. */
    public int getImageId(int transactionId) {
        int id = 0;
        Cursor cursor = database.rawQuery("SELECT it_id FROM CC_IMAGE WHERE it_transaction = ?",
                new String[] {String.valueOf(transactionId)});
        // Only it_id is selected, so column 0 is it_id. If several rows share the transaction, the
        // first one the query returns is used.
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

}
