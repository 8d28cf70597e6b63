/*
 * Plain holder for one day's group, filled by other code; getBean returns that same list, not a
 * copy.
 */
package com.evralix.mvp_view.flightrecord;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of the record list: the day (title, as FlightTimeHelper.SwitchTimestamp_ymd gives it)
 * and that day's flights, newest first (FlightRecordDBManage.parse2PlanList fills it).
 */
public class PlanRecord {

    /**
     * Null until other code assigns it.
     */
    public ArrayList<PlanRecordBean> bean;
    private int title;

    public List<PlanRecordBean> getBean() {
        return bean;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }
}
