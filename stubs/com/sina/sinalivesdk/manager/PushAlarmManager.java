// Stands in for the Weibo live IM SDK's alarm manager (com.sina.sinalivesdk.manager.PushAlarmManager).
// Kind: plain stand-in: remembers the pending alarms (id -> trigger time) but never fires them; no system alarm is set.
package com.sina.sinalivesdk.manager;

import com.sina.sinalivesdk.util.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class PushAlarmManager {
    private final ConcurrentHashMap<Integer, Long> pending = new ConcurrentHashMap<>();

    /** triggerAtMillis is on the SystemClock.elapsedRealtime() clock. */
    public void registerAlarm(int id, long intervalMillis, long triggerAtMillis) {
        pending.put(id, triggerAtMillis);
        Logger.debug("PushAlarmManager", "alarm " + id + " registered, interval=" + intervalMillis + ", at=" + triggerAtMillis);
    }

    public void cancleAlarm(int id) {
        pending.remove(id);
    }
}
