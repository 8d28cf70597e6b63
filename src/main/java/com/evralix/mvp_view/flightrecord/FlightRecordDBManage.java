/*
 * Keeps flight records in the SQLite table flightRecord through one shared instance whose writable
 * database handle is opened in the constructor. initView copies the current flight's values from
 * SpUtils preferences into the public fields, and SpliceSQL turns them into an INSERT, so the
 * fields always hold the last record inserted. The query methods filter rows by uid, upload flag
 * or timestamp, newest first, and map them to PlanRecordBean lists, which parse2PlanList groups by
 * day. UpDateIsupload and UpDateStartPlace rewrite single columns, and close releases the database
 * and clears the shared instance.
 */
package com.evralix.mvp_view.flightrecord;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evralix.config.UavStaticVar;
import com.evralix.dao.TokenDao;
import com.evralix.util.logs.BBLog;
import com.evralix.util.logs.YhLog;

import java.util.ArrayList;
import java.util.List;

public class FlightRecordDBManage<T>
{
    /**
     * Values of the record being inserted; initView sets them and SpliceSQL reads them, so they
     * must be filled before the SQL is built.
     */
    public int uid;
    public int timestamp;
    public String startplace;
    public float maxhight;
    public float maxdistance;
    public int flighttime;
    public String weather;
    public String json;
    public String planestyle;
    public int isupload;

    private SQLiteDatabase db;

    private FlightRecordDBHelper dbHelper;

    /**
     * Shared instance returned by getInstance; close sets it back to null so the next getInstance
     * opens a new database handle.
     */
    private static FlightRecordDBManage dbManage;

    /**
     * Creates the instance on the first call, then returns that same object until close clears it.
     */
    public static final FlightRecordDBManage getInstance(Context context)
    {
        if (dbManage == null)
        {
            dbManage = new FlightRecordDBManage<>(context);
        }
        return dbManage;
    }

    public FlightRecordDBManage(Context context)
    {
        dbHelper = new FlightRecordDBHelper(context);
        // Every query, insert and update in this class goes through this single writable handle.
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Created on the first initView and reused by later calls; it receives the start place of each
     * new record.
     */
    private GuideReverseGeocod reverse;


    //初始化新增加一个飞行记录时所需要的一些数据
    public void initView()
    {
        this.uid = new TokenDao().getUID();
        this.timestamp = SpUtils.getInstance().getInt("fr_timestamp",  0);
        this.startplace = SpUtils.getInstance().getString("fr_startplace", null);
        // The preference holds height_drone in cm, so a stored 380 becomes 3.8f m here; distance and
        // flight time are read as plain ints.
        this.maxhight = (float) SpUtils.getInstance().getInt("fr_Maxhight", 0) / 100;
        // The preference int is widened to float as is, with no unit scaling, unlike the height
        // above.
        this.maxdistance = SpUtils.getInstance().getInt("fr_Maxdistance",  0);
        this.flighttime = SpUtils.getInstance().getInt("fr_flighttime",  0);
        this.weather = SpUtils.getInstance().getString("fr_weather", "1,1,5");
        this.json = SpUtils.getInstance().getString("fr_json", null);
        this.planestyle = "Bird Premium1.0";
        // New rows start as not uploaded (0), the value the list queries select on.
        this.isupload = 0;

        String SQL = SpliceSQL();
        // If the database is closed the insert is skipped, but the geocoder and start-place update
        // below still run.
        if (db.isOpen())
        {
            // 文本字段以参数绑定，顺序与SpliceSQL中的占位符一致
            db.execSQL(SQL, new Object[]{String.valueOf(this.startplace), String.valueOf(this.weather), String.valueOf(this.json)});
            YhLog.LogE("\u63d2\u5165\u6570\u636e");
        }
        if (reverse == null)
        {
            reverse = new GuideReverseGeocod();
        }
        // AdapterStart is only called when a start place was stored.
        if (this.startplace != null)
        {
            reverse.AdapterStart(this.startplace);
        }

        // A null start place also passes this test, because "0".equals(null) is false.
        if (!"0".equals(this.startplace))
        {
            // Rewrites the row just inserted, matched by this timestamp and start place, to the
            // value read again from "fr_startplace" at this moment.
            UpDateStartPlace(this.timestamp, this.startplace, SpUtils.getInstance().getString("fr_startplace", null));
        }

    }


    //重置飞行极值
    public void ResetFlightExtremeValue()
    {
        // Clearing both the preferences and UavStaticVar means the next initView reads 0 for
        // height and distance unless they are written again.
        SpUtils.getInstance().putInt("fr_Maxhight", 0);
        SpUtils.getInstance().putInt("fr_Maxdistance", 0);

        UavStaticVar.MaxHeight = 0;
        UavStaticVar.MaxDistance = 0;
    }


    //拼接SQL插入语句，startplace、weather、json 使用 ? 占位
    private String SpliceSQL()
    {
        // Numeric fields are written into the text directly, while flighttime and planestyle are
        // quoted literals; e.g. uid 12, timestamp 1409723802, maxhight 3.8 gives
        // "VALUES(12,1409723802,?,3.8,...". The three ? stand for startplace, weather and json, in
        // that order.
        StringBuffer buffer = new StringBuffer();
        buffer.append("INSERT INTO flightRecord(").append("uid").append(",").append("timestamp").append(",")
                .append("startplace").append(",").append("maxhight").append(",").append("maxdistance")
                .append(",").append("flightminute").append(",").append("weather").append(",").append("json")
                .append(",").append("planestyle").append(",").append("isupload").append(")").append(" VALUES(")
                .append(this.uid).append(",").append(this.timestamp).append(",")
                .append("?").append(",").append(this.maxhight).append(",")
                .append(this.maxdistance).append(",").append("'").append(this.flighttime).append("'")
                .append(",").append("?").append(",")
                .append("?").append(",").append("'").append(this.planestyle).append("'")
                .append(",").append(this.isupload).append(")");

        return buffer.toString();
    }


    /**
     * 查询uid为-1或当前登录uid的所有记录,只查询未上传的
     */
    public List<PlanRecordBean> queryLimitData()
    {
        List<PlanRecordBean> beans = new ArrayList<PlanRecordBean>();
        //(uid == -1 || uid == 当前登录uid) && isupload == 0
        Cursor cursor = db.query("flightRecord", null, "(uid=-1 or uid=?) and isupload=?", new String[]{String.valueOf(new TokenDao().getUID()), String.valueOf(0)}, null, null, "timestamp desc");
        return QueryDetailedShowData(cursor, beans);
    }


    /**
     * 查询当前飞行数据的详细信息
     */
    public List<PlanRecordBean> queryDetailedData(int timestamp)
    {
        List<PlanRecordBean> beans = new ArrayList<PlanRecordBean>();
        // Matches on timestamp alone, with no uid or upload filter.
        Cursor cursor = db.query("flightRecord", null, "timestamp=?", new String[]{String.valueOf(timestamp)}, null, null, "timestamp desc");
        return QueryDetailedShowData(cursor, beans);
    }

    /**
     * 用户（在登录情况下）列表信息查询
     */
    public List<PlanRecordBean> queryUidData()
    {
        List<PlanRecordBean> beans = new ArrayList<PlanRecordBean>();
        //uid是登录账户的所有记录&&未上传到服务器  =  uid == 当前登录uid  && isupload == 0
        Cursor cursor = db.query("flightRecord", null, "uid=? and isupload=?", new String[]{String.valueOf(new TokenDao().getUID()), String.valueOf("0")}, null, null, "timestamp desc");
        return QueryListShowData(cursor, beans);
    }


    /**
     * Reads every row into a new bean and closes the cursor; a null cursor leaves the list
     * unchanged.
     */
    private List<PlanRecordBean> QueryListShowData(Cursor cursor, List<PlanRecordBean> beans)
    {
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                PlanRecordBean bean = new PlanRecordBean();
                bean.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                bean.setTimestamp(cursor.getInt(cursor.getColumnIndex("timestamp")));
                bean.setStartPlace(cursor.getString(cursor.getColumnIndex("startplace")));
                bean.setMaxHeight(cursor.getFloat(cursor.getColumnIndex("maxhight")));
                bean.setMaxDistense(cursor.getFloat(cursor.getColumnIndex("maxdistance")));
                bean.setFlightime(cursor.getInt(cursor.getColumnIndex("flightminute")));
                bean.setIsupload(cursor.getInt(cursor.getColumnIndex("isupload")));
                beans.add(bean);
            }
            cursor.close();
        }
        return beans;
    }


    /**
     * Same as QueryListShowData, but it also copies weather, json and planestyle.
     */
    private List<PlanRecordBean> QueryDetailedShowData(Cursor cursor, List<PlanRecordBean> beans)
    {
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                PlanRecordBean bean = new PlanRecordBean();
                bean.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                bean.setTimestamp(cursor.getInt(cursor.getColumnIndex("timestamp")));
                bean.setStartPlace(cursor.getString(cursor.getColumnIndex("startplace")));
                bean.setMaxHeight(cursor.getFloat(cursor.getColumnIndex("maxhight")));
                bean.setMaxDistense(cursor.getFloat(cursor.getColumnIndex("maxdistance")));
                bean.setFlightime(cursor.getInt(cursor.getColumnIndex("flightminute")));
                bean.setWeather(cursor.getString(cursor.getColumnIndex("weather")));
                bean.setJson(cursor.getString(cursor.getColumnIndex("json")));
                bean.setPlaneStyle(cursor.getString(cursor.getColumnIndex("planestyle")));
                bean.setIsupload(cursor.getInt(cursor.getColumnIndex("isupload")));
                beans.add(bean);
            }
            cursor.close();
        }
        return beans;
    }


    /**
     * 更改单个字段的信息
     */
    public void UpDateIsupload(int timestamp)
    {
        StringBuffer stringBuffer = new StringBuffer();
        // The isupload=0 condition turns repeat calls into no-ops; every row with this timestamp
        // is marked, whatever its uid.
        stringBuffer.append("update").append(" ").append("flightRecord").append(" set ").append("isupload").append("=1")
                .append(" where ").append("timestamp").append("=").append(timestamp).append(" and ").append("isupload").append("=0"); //"update flightRecord set isupload=1 where timestamp=1409723802 and isupload=0"
        BBLog.LogE("UpDate-ISUPLOAD", stringBuffer.toString());

        if (db.isOpen())
        {
            db.execSQL(stringBuffer.toString()); //SQL更改语句拼接完成后，传入
            BBLog.LogE("UpDate-ISUPLOAD", "\u66f4\u6539\u6570\u636e\u6210\u529f");
        }
    }


    /** 更改单个字段的信息
     *
     * 返回值：
     * 0：更新数据顺利完成
     * -1：更新数据出现错误
     * */

    public int UpDateStartPlace(int timestamp, String startplace, String nowstartplace)
    {
        // Returns -1 only when the database is closed; an exception from execSQL is not turned
        // into -1.
        int UpdateResult = 0;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("update").append(" ").append("flightRecord").append(" set ").append("startplace").append("=").append("?")
                .append(" where ").append("timestamp").append("=").append(timestamp).append(" and ").append("startplace").append("=")
                .append("?");

        BBLog.LogE("UpDate--STARTPLACE", stringBuffer.toString()); //日志打印查询

        if (db.isOpen())
        {
            // The old value goes through String.valueOf, like the insert, so a null start place
            // matches a row stored as "null".
            db.execSQL(stringBuffer.toString(), new Object[]{String.valueOf(nowstartplace), String.valueOf(startplace)}); //SQL更改语句拼接完成后，传入
            BBLog.LogE("UpDate--STARTPLACE", "\u66f4\u6539\u6570\u636e\u6210\u529f");
        } else
        {
            UpdateResult = -1;
        }

        return UpdateResult;
    }


    /**
     * 转为列表对象
     */
    public List<PlanRecord> parse2PlanList(List<PlanRecordBean> beans)
    {
        List<PlanRecord> data = new ArrayList<>();
        // -1 marks that no group has been started yet.
        int lastTitle = -1;
        PlanRecord record = null;
        for (PlanRecordBean bean : beans)
        {
            // Groups only adjacent beans with the same day value, so input must be sorted by
            // timestamp; e.g. days A, A, B give two records holding 2 and 1 beans, while A, B, A
            // gives three.
            if (FlightTimeHelper.getInstance().SwitchTimestamp_ymd(bean.getTimestamp()) == lastTitle)
            {
                record.bean.add(bean);
            } else
            {
                if (record != null)
                {
                    data.add(record);
                }
                record = new PlanRecord();
                record.bean = new ArrayList<>();
                lastTitle = FlightTimeHelper.getInstance().SwitchTimestamp_ymd(bean.getTimestamp());
                record.setTitle(lastTitle);
                record.bean.add(bean);
            }
        }
        // Adds the last open group; an empty input returns an empty list.
        if (record != null)
        {
            data.add(record);
        }
        return data;
    }


    /**
     * Closes the database and helper and clears the shared instance so a later getInstance reopens
     * the database.
     */
    public void close()
    {
        if (db.isOpen())
        {
            db.close();
            db = null;
        }
        if (dbHelper != null)
        {
            dbHelper.close();
            dbHelper = null;
        }
        if (dbManage != null)
        {
            dbManage = null;
        }
    }


}
