/*
 * Cached server answers in one table. The constructor opens the shared database through a new
 * helper and makes sure the table exists. After that the only operation is a full wipe; each new
 * instance opens its own helper and repeats the table check.
 */
package com.evralix.dao;

import android.database.sqlite.SQLiteDatabase;

import com.evralix.mvp_view.application.GduApplication;

/**
 * Cached server answers, kept in the t_httpCache table of DbHelper's database. The settings
 * screen empties it together with the image caches.
 */
public class HttpCacheDao {

    public static final String TABLE_NAME = "t_httpCache";

    private final SQLiteDatabase sqLiteDatabase;

    public HttpCacheDao() {
        // The application object, not a screen, is the context given to the helper.
        DbHelper dbHelper = new DbHelper(GduApplication.getSingleApp());
        sqLiteDatabase = dbHelper.getWritableDatabase();
        // DbHelper's onCreate only knows its own table, so this one is made on first use.
        sqLiteDatabase.execSQL("create table if not exists " + TABLE_NAME
                + "(_id integer primary key autoincrement, url varchar, data text, time integer)");
    }

    /**
     * Deletes every cached answer.
     */
    public void clearHttpCache() {
        // A null where-clause deletes every row; the table itself, and SQLite's autoincrement
        // counter for _id, remain.
        sqLiteDatabase.delete(TABLE_NAME, null, null);
    }
}
