/*
 * Saves a Bitmap into the shared image collection through a ContentResolver: one insert creates
 * the entry, the bitmap is streamed into it as PNG, and a failed write removes the entry so no
 * empty image is left.
 */
package com.soltarex.jombudget.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Puts images into the device's gallery.
 */
public class MediaStoreUtils {

    /**
     * Stores the bitmap as a PNG in MediaStore's images and returns its content uri as text. If
     * the row cannot be made or written, it is removed again and IOException is thrown.
     */
    public static String insertImage(ContentResolver resolver, Bitmap bitmap, String title, String description) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            // A null uri means no row exists yet, so this throws without needing a delete.
            throw new IOException("MediaStore refused the image " + title);
        }
        try {
            OutputStream output = resolver.openOutputStream(uri);
            try {
                // PNG is lossless, so the quality of 100 has no effect; a false result from
                // compress becomes an IOException, which the catch below handles by removing the
                // row.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                    throw new IOException("Could not write the image " + title);
                }
            } finally {
                // Closing in finally releases the stream whether compress succeeded or threw.
                output.close();
            }
        } catch (IOException e) {
            resolver.delete(uri, null, null);
            throw e;
        }
        return uri.toString();
    }
}
