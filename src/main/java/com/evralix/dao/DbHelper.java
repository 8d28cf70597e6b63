/*
 * Opens the app's SQLite database and, the first time the database file is created, creates its
 * single history table with an autoincrement _id and a history text column.
 */
package com.evralix.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "saga.db";
    public static final String TABLE_NAME = "t_liveHistory";

    public DbHelper(Context context) {
        super(context, DB_NAME, null, 1);   //创建数据库
    }

    @Override
    public void onCreate(SQLiteDatabase db) { //创建表
        // 设置表的主键
        String sql = "create table " + TABLE_NAME + "(_id integer primary key autoincrement, history varchar )";

        db.execSQL(sql);

    }

    /**
     * Does nothing, so raising the version number leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
