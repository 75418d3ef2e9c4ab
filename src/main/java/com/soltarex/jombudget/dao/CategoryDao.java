/*
 * Keeps CC_CATEGORY rows in step with Category objects, one field per ct_ column. getCategories is
 * the only read: it uses a parameterised query on ct_type and sorts by ct_name, unlike the raw-SQL
 * lookups in the other DAOs. Type and creation time are fixed at insert, because updateCategory
 * writes neither of them.
 */
package com.soltarex.jombudget.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltarex.jombudget.Helper.DatabaseAccessor;
import com.soltarex.jombudget.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryDao extends DatabaseAccessor {
    public CategoryDao(Context ct) {
        super(ct);
    }

    /**
     * Create new category
     */
    public long insertCategory(Category category) {
        // Returns the insert result, the new row id. createdAt and updatedAt are taken from the
        // object, not from the clock.
        long n = 0;
        ContentValues values = new ContentValues();
        values.put("ct_name", category.getName());
        values.put("ct_description", category.getDescription());
        values.put("ct_imageId", category.getImageId());
        values.put("ct_imageName", category.getImageName());
        values.put("ct_type", category.getType());
        values.put("ct_color", category.getColor());
        values.put("ct_cdt", category.getCreatedAt());
        values.put("ct_mdt", category.getUpdatedAt());
        n = database.insert("CC_CATEGORY", null, values);
        return n;
    }

    /**
     * Returns the categories of one type sorted by ct_name. The type is bound as a selection
     * argument, so it is compared as a value, and an unknown type gives an empty list.
     */
    public List<Category> getCategories(String type) {
        Cursor cursor = database.query(
                "CC_CATEGORY",
                new String[] {
                        "ct_id",
                        "ct_name",
                        "ct_description",
                        "ct_imageId",
                        "ct_imageName",
                        "ct_type",
                        "ct_color",
                        "ct_cdt",
                        "ct_mdt"
                },
                "ct_type =?",
                new String[] {type},
                null,
                null,
                "ct_name",
                null
        );

        List<Category> list = new ArrayList<Category>();
        // A fresh cursor sits before the first row, so moveToNext alone visits each row, and an
        // empty result skips the loop.
        while (cursor.moveToNext()) {

            Category category = new Category();
            category.setId(cursor.getInt(cursor.getColumnIndex("ct_id")));
            category.setName(cursor.getString(cursor.getColumnIndex("ct_name")));
            category.setDescription(cursor.getString(cursor.getColumnIndex("ct_description")));
            category.setImageId(cursor.getInt(cursor.getColumnIndex("ct_imageId")));
            category.setImageName(cursor.getString(cursor.getColumnIndex("ct_imageName")));
            category.setType(cursor.getString(cursor.getColumnIndex("ct_type")));
            category.setColor(cursor.getInt(cursor.getColumnIndex("ct_color")));
            category.setCreatedAt(cursor.getLong(cursor.getColumnIndex("ct_cdt")));
            category.setUpdatedAt(cursor.getLong(cursor.getColumnIndex("ct_mdt")));
            list.add(category);
        }
        cursor.close();
        return list;
    }

    /**
     * Deletes by ct_id; the row count from delete is not passed back to the caller.
     */
    public void deleteCategory(int id) {
        database.delete("CC_CATEGORY",
                "ct_id =?",
                new String[] {String.valueOf(id)}
        );
    }

    /**
     * Updates by ct_id and returns the rows changed; ct_type and ct_cdt stay as they were
     * inserted.
     */
    public int updateCategory(Category category) {
        int n = 0;
        ContentValues values = new ContentValues();
        values.put("ct_name", category.getName());
        values.put("ct_description", category.getDescription());
        values.put("ct_imageId", category.getImageId());
        values.put("ct_imageName", category.getImageName());
        values.put("ct_color", category.getColor());
        values.put("ct_mdt", category.getUpdatedAt());

        n = database.update(
                "CC_CATEGORY",
                values,
                "ct_id =?",
                new String[]{String.valueOf(category.getId())}
        );
        return n;
    }
}
