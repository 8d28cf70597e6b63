/*
 * Stores and lists history strings in the table that DbHelper creates. The constructor opens one
 * writable database handle, and the insert, query and delete calls all share it for the object's
 * life.
 */
package com.evralix.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evralix.beans.LiveHistory;

import java.util.ArrayList;
import java.util.List;

public class LiveHistoryDao {

    private String HISTORY = "history";
    private final String _ID = "_id";
    private DbHelper dbHelper;
    private SQLiteDatabase sqLiteDatabase;


    public LiveHistoryDao(Context context) {
        this.dbHelper = new DbHelper(context);

        // Opening the database runs DbHelper.onCreate on first use, so the table exists before any
        // call below.
        this.sqLiteDatabase = dbHelper.getWritableDatabase();    //获取一个读和写的对象
    }

    //添加链接
    public void insertHistory(String param) {
        ContentValues values = new ContentValues();
        // Only history is set and _id comes from the autoincrement column, so each insert adds a
        // new row even when the string repeats.
        values.put(HISTORY, param);
        sqLiteDatabase.insert(DbHelper.TABLE_NAME, null, values);
    }

    //查询
    public List<LiveHistory> queryHistory() {
        // Ordering by descending autoincrement _id returns the most recently inserted entries
        // first.
        Cursor cursor = sqLiteDatabase.query(DbHelper.TABLE_NAME, //表名
                new String[]{_ID, HISTORY},
                null,
                null,
                null,
                null,
                "_id desc"
        );

        // Both columns are named in the projection, so these lookups find real indexes rather than
        // -1.
        int indexId = cursor.getColumnIndex(_ID);
        int indexHistory = cursor.getColumnIndex(HISTORY);
        List<LiveHistory> result = new ArrayList<>();

        // The cursor is closed after the loop.
        while (cursor.moveToNext()) {
            LiveHistory LiveHistory = new LiveHistory();

            LiveHistory._ID = cursor.getInt(indexId);
            LiveHistory.History = cursor.getString(indexHistory);

            result.add(LiveHistory);
        }
        cursor.close();
        return result;
    }

    //删除
    public void deleteHistory(LiveHistory LiveHistory) {
        if (LiveHistory._ID > -1) {
            sqLiteDatabase.delete(DbHelper.TABLE_NAME, HISTORY + " = ?", new String[]{LiveHistory.History});
        } else {
            sqLiteDatabase.delete(DbHelper.TABLE_NAME, "_id = ?", new String[]{LiveHistory._ID + ""});
        }
    }

}
