/*
 * Measures each flight's length and passes finished flights to storage through shared preferences.
 * starttime must run at takeoff: it saves the epoch seconds and the minutes:seconds within the
 * hour. lastFlightTime runs at the end. For a non-empty list it hands the strings to ListSpinJson,
 * clears the list, stores the duration via endFligtTime and calls the database manager. In every
 * case it resets the stored extreme values.
 */
package com.evralix.mvp_view.flightrecord;

import android.content.Context;

import java.util.List;

public class GetFlightData{

    private Context mContext;
    public GetFlightData(Context context){
        mContext=context;
    }

    //获取飞行时间戳和起飞时间(分秒)

    public void starttime(){
        int flighttime =FlightTimeHelper.getInstance().gettimestamp();   //飞行时间戳
        SpUtils.getInstance().putInt("fr_timestamp",flighttime);

        String s = FlightTimeHelper.getInstance().getms();
        SpUtils.getInstance().putString("StartTime2minute2second", s);  //起飞时间(分秒)
    }


    public void lastFlightTime(List<String> strings){
        if (strings.size()>0){
            ListSpinJson listSpinJson=new ListSpinJson();
            listSpinJson.gsonString(strings);
            // Clears the caller's own list after ListSpinJson has used it, so the caller sees it
            // empty on return; endFligtTime then runs before the database step, so any read of
            // fr_flighttime there sees this flight's value.
            strings.clear();
            endFligtTime();  //把时间添加到sp中
            FlightRecordDBManage.getInstance(mContext).initView();   //保存数据库
        }
        //设置清除数据
        FlightRecordDBManage.getInstance(mContext).ResetFlightExtremeValue();


    }
    public void endFligtTime(){
        String startLong = SpUtils.getInstance().getString("StartTime2minute2second", null); //起飞时间
        String endLong = FlightTimeHelper.getInstance().getms();    //降落时间

        // If starttime has not run, the start time is null and this split fails.
        String[] str_long=startLong.split(":");
        String[] str_end=endLong.split(":");

        int start_second = Integer.parseInt(str_long[1]);
        int start_min = Integer.parseInt(str_long[0]);
        int end_second = Integer.parseInt(str_end[1]);
        int end_min = Integer.parseInt(str_end[0]);
        //秒的差值
        if (end_second < start_second) {
            // Only minutes and seconds are compared, so the result is the duration modulo one
            // hour; e.g. 58:50 to 02:10: 10 < 50, so time = 10 + 10 = 20 and m = (2 - 58 + 60) %
            // 60 - 1 = 3, giving 200 s.
            int Atime =60-start_second;                                                                         //小于一分钟的秒差值
            int time= Atime+end_second;
            if (start_min!=end_min) {

                int m=(end_min-start_min+60)%60-1;      //不足一分钟的分钟差值
                int flighttime  = m*60+time;    //每次飞行秒数
                SpUtils.getInstance().putInt("fr_flighttime", flighttime );

            }else {
                SpUtils.getInstance().putInt("fr_flighttime", time);
            }
            //秒的差值大于等于0
        }else {
            int Atime = end_second - start_second;//获取飞行秒数
            // E.g. 10:15 to 12:40 gives 25 s and m = 2, so 145 s; adding 60 before % 60 keeps m
            // positive when the hour rolls over.
            if (start_min!=end_min){

                int m = (end_min-start_min+60)%60;
                int flighttime = m*60+Atime;
                SpUtils.getInstance().putInt("fr_flighttime",flighttime);

            }else {
                SpUtils.getInstance().putInt("fr_flighttime",Atime);
            }
        }
    }
}
