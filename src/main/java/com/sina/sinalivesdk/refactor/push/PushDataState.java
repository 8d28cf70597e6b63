/*
 * Runs the connected phase: sends a heartbeat, arms alarm 3 to fire after the engine's heartbeat
 * interval, then loops reading packets and handing each one to WBIMLiveClient.onMessageCome. A
 * result of 10 means keep reading; any other result is returned to the caller. An IOException
 * inside the try moves the engine back to connectState and returns 12.
 */
package com.sina.sinalivesdk.refactor.push;

import android.os.SystemClock;

import com.sina.sinalivesdk.WBIMLiveClient;
import com.sina.sinalivesdk.manager.PushAlarmManager;
import com.sina.sinalivesdk.util.Constants;
import com.sina.sinalivesdk.util.Logger;

import java.io.IOException;

public final class PushDataState implements PushState {
    private PushEngine context;
    private PushAlarmManager alarmManager;

    @Override
    public final int execute() {
        try {
            context.sendHeartBeat();
            long now = SystemClock.elapsedRealtime();
            long interval = context.getSendHeatBeatInterva();
            this.alarmManager.registerAlarm(3, interval, now + interval);

            while (true) {
                Logger.debug("PushDataState", "循环读取长连接数据并进行解析");
                if (context.getSessionManager() == null) {
                    return 12;
                }

                Logger.debug("PushDataState", "收到长连接数据前...");
                // Blocks until a full packet arrives, since PushSocket sets no read timeout.
                byte[] buffer = context.getSessionManager().read();
                Logger.debug("PushDataState", "收到长连接数据后...");
                int returnCode = WBIMLiveClient.getInstance().onMessageCome(buffer);

                if (returnCode != 10) {
                    return returnCode;
                }
            }
        } catch (IOException ex) {
            Logger.debug("PushDataState", "PushDataState: IOException, Room Id = " + Constants.CURRENT_ROOM_ID);
            releaseConnection();
            context.currentState = context.connectState;

            return 12;
        } finally {
            alarmManager.cancleAlarm(3);
            releaseConnection();
        }
    }

    public PushDataState(PushEngine pushContext) {
        this.context = pushContext;
        this.context.getClient().getContext();
        this.alarmManager = this.context.getClient().getAlarmManager();
    }

    private void releaseConnection() {
        if (this.context != null) {
            this.context.reset();
        }
    }
}
