/*
 * Creates the SQLite database flightRecord.db with one flightRecord table and exposes its column
 * names as constants. Version 1 has no migration; onUpgrade drops both named tables and recreates
 * flightRecord, so stored records are lost.
 */
package com.evralix.mvp_view.flightrecord;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库表创建
 */

public class FlightRecordDBHelper extends SQLiteOpenHelper {
    public static final String UAV_FLIGRECORD_TABLE="flightRecord";
    /**
     * No CREATE statement for this table here; it is only dropped in onUpgrade.
     */
    public static final String UAV_LATLNG_TABLE="latlng";
    public static final String UID="uid";
    public static final String TIMESTAMP="timestamp";
    public static final String STARTPLACE="startplace";
    public static final String  MAXHIGHT="maxhight";
    public static final String  MAXDISTANCE="maxdistance";
    public static final String FLIGHTMINUTE="flightminute";
    public static final String WEATHER="weather";
    public static final String JSON="json";
    public static final String PLANESTYLE="planestyle";
    public static final String ISUPLOAD="isupload";

    /**
     * _id is an autoincrementing key, so rows sharing a uid or timestamp are still stored
     * separately.
     */
    private static final String CREATE_UAV_PROFLIGHT_SQL="CREATE TABLE flightRecord(" +
            "_id Integer primary key autoincrement," +
            "uid integer," +
            "timestamp integer," +
            "startplace text," +
            "maxhight float," +
            "maxdistance float," +
            "flightminute integer," +
            "weather text," +
            "json text," +
            "planestyle text," +
            "isupload integer);";


    private static final String DATABASE_NAME="flightRecord.db";
    /**
     * Raising this number runs onUpgrade on existing installs and erases their records.
     */
    private static final int DBTABASE_VERSION=1;


    public FlightRecordDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DBTABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_UAV_PROFLIGHT_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + UAV_FLIGRECORD_TABLE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + UAV_LATLNG_TABLE);
        // Recreates only flightRecord; latlng stays absent after an upgrade.
        onCreate(sqLiteDatabase);
    }
}
