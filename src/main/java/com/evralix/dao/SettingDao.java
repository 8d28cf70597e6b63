/*
 * Key/value settings stored as text in one table of the shared database. The single instance opens
 * a writable handle and creates the table if it is missing. Typed save methods turn values into
 * strings and typed getters turn them back, falling back to the caller's default. Reads and writes
 * go through two synchronized helpers, so calls on the one instance never interleave.
 */
package com.evralix.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evralix.mvp_view.application.GduApplication;

/**
 * The app's settings (units, grid, delay time, first use...) as key/value rows of the t_setting
 * table in DbHelper's database; one instance for the whole app. A key that was never saved gives
 * the default the caller passes.
 */
public class SettingDao {

    public static final String TABLE_NAME = "t_setting";
    /**
     * These are column names; key is the primary key, so a table holds at most one row per
     * setting.
     */
    private static final String KEY = "key";
    private static final String VALUE = "value";

    private static SettingDao settingDao;

    private final Context context;
    private final SQLiteDatabase sqLiteDatabase;

    private SettingDao(Context context) {
        this.context = context;
        DbHelper dbHelper = new DbHelper(context);
        sqLiteDatabase = dbHelper.getWritableDatabase();
        // DbHelper's onCreate only knows its own table, so this one is made on first use.
        sqLiteDatabase.execSQL("create table if not exists " + TABLE_NAME
                + "(" + KEY + " varchar primary key, " + VALUE + " varchar)");
    }

    /**
     * The instance of the running application (a new one if the application was made again).
     */
    public static synchronized SettingDao getSingle() {
        // Compares by identity with the current application object; when the application was made
        // again, a fresh instance with its own database handle replaces the old one.
        if (settingDao == null || settingDao.context != GduApplication.getSingleApp()) {
            settingDao = new SettingDao(GduApplication.getSingleApp());
        }
        return settingDao;
    }

    public void saveIntValue(String key, int value) {
        // Every value is stored as text, so ints and booleans are turned to and from strings only
        // at these edges.
        saveValue(key, String.valueOf(value));
    }

    /**
     * The int saved under key, or defaultValue when none was saved or the saved value is no int.
     */
    public int getIntValue(String key, int defaultValue) {
        String value = getValue(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Example: "12" gives 12, while "12.5" or "true" gives defaultValue.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void saveBooleanValue(String key, boolean value) {
        saveValue(key, String.valueOf(value));
    }

    /**
     * The boolean saved under key, or defaultValue when none was saved.
     */
    public boolean getBooleanValue(String key, boolean defaultValue) {
        String value = getValue(key);
        if (value == null) {
            return defaultValue;
        }
        // parseBoolean gives true only for "true" in any letter case; any other saved text, such
        // as "1" or an int saved under the same key, reads as false rather than defaultValue.
        return Boolean.parseBoolean(value);
    }

    /**
     * Both helpers lock the instance, so through this object a read never runs in the middle of a
     * write.
     */
    private synchronized void saveValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(KEY, key);
        values.put(VALUE, value);
        // replace is insert-or-replace on the primary key, so saving a key that already exists
        // overwrites its row instead of failing.
        sqLiteDatabase.replace(TABLE_NAME, null, values);
    }

    private synchronized String getValue(String key) {
        // The key is passed as a ? argument, so quotes in a key cannot change the query.
        Cursor cursor = sqLiteDatabase.query(TABLE_NAME, new String[]{VALUE}, KEY + " = ?",
                new String[]{key}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                // Because key is the primary key, at most one row matches and only the first is
                // read.
                return cursor.getString(0);
            }
            return null;
        } finally {
            // The cursor is closed on every path, including the return inside the try block.
            cursor.close();
        }
    }
}
