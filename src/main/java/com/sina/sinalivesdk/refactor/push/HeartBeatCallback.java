/*
 * Handles the reply to a heartbeat request. On success it records the reply time, adopts any new
 * positive interval the server sends, and re-arms alarm 3 to fire one interval later. On error it
 * hands the loss to the engine, whose onConnectionLost asks the push runner to restart.
 */
package com.sina.sinalivesdk.refactor.push;

import android.os.SystemClock;

import com.sina.sinalivesdk.interfaces.WBIMLiveValueCallBack;
import com.sina.sinalivesdk.util.Logger;

final class HeartBeatCallback implements WBIMLiveValueCallBack {
    private PushEngine engine;

    HeartBeatCallback(PushEngine pushEngine) {
        this.engine = pushEngine;
    }

    @Override
    public final void onSuccess(Object value, String requestId) {
        String intervalText = (String) value;
        this.engine.setLastHeartbeat(SystemClock.elapsedRealtime());
        // The server answers with the next heartbeat interval in seconds.
        long longValue = Long.valueOf(intervalText).longValue();
        // The stored interval is in milliseconds, so the comparison is against that value: a reply
        // of 270 differs from 270000, and 270000 is stored again. A reply of zero or less keeps
        // the current interval.
        if (longValue > 0 && longValue != this.engine.getSendHeatBeatInterva()) {
            this.engine.setHeartbeatInterval(longValue * 1000);
        }
        this.engine.getClient().getAlarmManager().cancleAlarm(3);
        long triggerAt = SystemClock.elapsedRealtime() + this.engine.heartbeatInterval;
        this.engine.getClient().getAlarmManager().registerAlarm(3, this.engine.heartbeatInterval, triggerAt);
    }

    @Override
    public final void onError(int code, String desc, String requestId) {
        Logger.error("DMPushEngine", "sendHeartBeat error, code = " + String.valueOf(code) + ", desc = " + desc);
        this.engine.onConnectionLost();
    }
}
