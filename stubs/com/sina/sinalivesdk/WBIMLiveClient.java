// Stands in for the Weibo live IM SDK's client (com.sina.sinalivesdk.WBIMLiveClient), whose class is not in this
// tree and which no registry serves.
// Kind: plain stand-in for the client's platform: nothing in the app starts the live IM, so the client has no
// context or signed-in user (uid 0); it gives the SDK parts here a real thread pool, a plain alarm manager
// and its push engine, which receives the data the push connection reads.
package com.sina.sinalivesdk;

import android.content.Context;

import com.sina.sinalivesdk.manager.PushAlarmManager;
import com.sina.sinalivesdk.refactor.push.PushEngine;
import com.sina.sinalivesdk.refactor.services.DefaultAuthProvider;
import com.sina.sinalivesdk.refactor.services.IAuthProvider;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WBIMLiveClient {
    private static volatile WBIMLiveClient instance;

    private final Context context;
    private final ThreadPoolExecutor threadPool =
            new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    private final PushAlarmManager alarmManager = new PushAlarmManager();
    private volatile IAuthProvider authProvider;
    private PushEngine pushEngine;

    private WBIMLiveClient(Context context) {
        this.context = context;
    }

    public static WBIMLiveClient getInstance() {
        if (instance == null) {
            synchronized (WBIMLiveClient.class) {
                if (instance == null) {
                    instance = new WBIMLiveClient(null);
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    public PushAlarmManager getAlarmManager() {
        return alarmManager;
    }

    public IAuthProvider authProvider() {
        if (authProvider == null) {
            synchronized (this) {
                if (authProvider == null) {
                    authProvider = new DefaultAuthProvider(context, 0L);
                }
            }
        }
        return authProvider;
    }

    public long getUid() {
        return authProvider().getUid();
    }

    /** Hands push data read from the connection to the push engine; returns its result code (10 parsed). */
    public int onMessageCome(byte[] data) {
        return pushEngine().receivePushData(data);
    }

    private synchronized PushEngine pushEngine() {
        if (pushEngine == null) {
            pushEngine = new PushEngine(this);
        }
        return pushEngine;
    }
}
