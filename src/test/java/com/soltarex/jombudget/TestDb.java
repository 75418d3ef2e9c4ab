/*
 * Reaches WalletDbHelper's private static instance field by reflection, closes any helper already
 * built and sets the field to null, so that the next getInstance must open a new database.
 */
package com.soltarex.jombudget;

import com.soltarex.jombudget.Helper.WalletDbHelper;

import java.lang.reflect.Field;

/** Closes the app's database singleton so that each test starts from a fresh database. */
public final class TestDb {
    private TestDb() {}

    public static void reset() throws Exception {
        Field field = WalletDbHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        WalletDbHelper helper = (WalletDbHelper) field.get(null);
        if (helper != null) {
            helper.close();
        }
        field.set(null, null);
    }
}
