/*
 * Stores reusable transaction templates in CC_TEMPLATE and reads them back with their account and
 * category details. Insert and update map the same eleven Template fields onto tp_ columns, and
 * update and delete find the row through tp_id. Find joins each template to CC_ACCOUNT and
 * CC_CATEGORY by tp_account and tp_category and fills in the account name, photo and currency and
 * the category name and image. Its optional condition is appended to a fixed WHERE clause.
 */
package com.soltarex.jombudget.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltarex.jombudget.Helper.DatabaseAccessor;
import com.soltarex.jombudget.model.Template;

import java.util.ArrayList;
import java.util.List;

/**
 * Purpose : Perform Template CRUD operations
 * I/S     : inser,update,delete
 * O/S     : insert/find/update/delete
 */

public class TemplateDao extends DatabaseAccessor {

    public TemplateDao(Context context) {
        super(context);
    }

    /**
     * Writes the eleven template columns and returns the id that database.insert reports. tp_id is
     * not written, so the template's own id is ignored here.
     */
    public long insertTemplate(Template template) {
        ContentValues values = new ContentValues();
        values.put("tp_amount", template.getAmount());
        values.put("tp_name", template.getName());
        values.put("tp_category", template.getCategoryId());
        values.put("tp_account", template.getAccountId());
        values.put("tp_notes", template.getNotes());
        values.put("tp_type", template.getType());
        values.put("tp_image_uri", template.getImageUri());
        values.put("tp_inout", template.getInOut());
        values.put("tp_cdt", template.getCdt());
        values.put("tp_mdt", template.getMdt());
        values.put("tp_ddt", template.getDdt());

        // insert row
        long id = database.insert("CC_TEMPLATE", null, values);
        return id;
    }

    /**
     * Returns every template that passes the join and the optional condition, with the account and
     * category display fields filled in. An empty result gives an empty list.
     */
    public List<Template> findTemplates(String cnd) {
        List<Template> templates = new ArrayList<>();
        StringBuilder qry = new StringBuilder();
        qry.append("SELECT * FROM CC_TEMPLATE AS a ");
        // These are inner joins, so a template whose account or category row does not exist is not
        // returned.
        qry.append("INNER JOIN CC_ACCOUNT AS b ON b.ac_id = a.tp_account ");
        qry.append("INNER JOIN CC_CATEGORY c ON c.ct_id = a.tp_category ");
        // cnd is appended directly after this clause. For example, cnd "AND tp_type = 'E'"
        // produces "... WHERE tp_id IS NOT NULL AND tp_type = 'E'", so the fragment must start
        // with a connective.
        qry.append("WHERE tp_id IS NOT NULL ");

        // condition
        if (cnd != null && !cnd.isEmpty()) {
            qry.append(cnd);
        }

        // get cursor object
        Cursor cursor = database.rawQuery(qry.toString(), new String[]{});
        if (cursor.moveToFirst()) {
            do {
                Template template = new Template();
                template.setId(cursor.getInt(cursor.getColumnIndex("tp_id")));
                template.setName(cursor.getString(cursor.getColumnIndex("tp_name")));
                template.setAmount(cursor.getDouble(cursor.getColumnIndex("tp_amount")));
                template.setAccountId(cursor.getInt(cursor.getColumnIndex("tp_account")));
                template.setAccountName(cursor.getString(cursor.getColumnIndex("ac_name")));
                template.setAccountPhoto(cursor.getInt(cursor.getColumnIndex("ac_photo")));
                template.setAccountPhotoName(cursor.getString(cursor.getColumnIndex("ac_photoName")));
                template.setCategoryId(cursor.getInt(cursor.getColumnIndex("tp_category")));
                template.setCategoryName(cursor.getString(cursor.getColumnIndex("ct_name")));
                template.setCategoryImageName(cursor.getString(cursor.getColumnIndex("ct_imageName")));
                template.setInOut(cursor.getString(cursor.getColumnIndex("tp_inout")));
                template.setCurrency(cursor.getString(cursor.getColumnIndex("ac_currency")));
                template.setNotes(cursor.getString(cursor.getColumnIndex("tp_notes")));
                template.setType(cursor.getString(cursor.getColumnIndex("tp_type")));
                template.setImageUri(cursor.getString(cursor.getColumnIndex("tp_image_uri")));
                template.setCdt(cursor.getLong(cursor.getColumnIndex("tp_cdt")));
                template.setMdt(cursor.getLong(cursor.getColumnIndex("tp_mdt")));
                // tp_ddt is read as a string, while tp_cdt and tp_mdt are read as longs.
                template.setDdt(cursor.getString(cursor.getColumnIndex("tp_ddt")));
                templates.add(template);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return templates;
    }

    /**
     * Replaces all eleven columns, including the creation time tp_cdt, with the template's current
     * values. Returns the number of rows changed, which is 0 when no template has this id.
     */
    public int updateTemplate(Template template) {
        ContentValues values = new ContentValues();
        values.put("tp_amount", template.getAmount());
        values.put("tp_name", template.getName());
        values.put("tp_category", template.getCategoryId());
        values.put("tp_account", template.getAccountId());
        values.put("tp_notes", template.getNotes());
        values.put("tp_type", template.getType());
        values.put("tp_image_uri", template.getImageUri());
        values.put("tp_inout", template.getInOut());
        values.put("tp_cdt", template.getCdt());
        values.put("tp_mdt", template.getMdt());
        values.put("tp_ddt", template.getDdt());

        // update row
        return database.update("CC_TEMPLATE", values, "tp_id =?",
                new String[]{String.valueOf(template.getId())});
    }

    /**
     * Only the template's id is used, and the return value is the number of rows deleted.
     */
    public int deleteTemplate(Template template) {
        return database.delete("CC_TEMPLATE", "tp_id =?",
                new String[]{String.valueOf(template.getId())});
    }
}
