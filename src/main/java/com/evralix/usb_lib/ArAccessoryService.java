/*
 * An Android service that owns a single ArtosynAccessoryEngine across start requests and closes it
 * when destroyed. It is only started, never bound.
 */
package com.evralix.usb_lib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the link to the remote controller attached as a USB accessory (the Artosyn engine)
 * running in the background. ArAccessoryReceiver starts it (action
 * com.evralix.usb_lib.ArAccessoryService) when the accessory is attached or USB charging shows
 * one; each start asks the engine to connect (it returns at once when already connected and asks
 * for the USB permission when needed). Stopping the service closes the accessory.
 */
public class ArAccessoryService extends Service {

    private ArtosynAccessoryEngine mAccessoryEngine;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The engine is created once and reused by later starts, so repeated starts share one
        // engine.
        if (mAccessoryEngine == null) {
            mAccessoryEngine = new ArtosynAccessoryEngine(this);
        }
        mAccessoryEngine.connectAccessory();
        // START_NOT_STICKY means the system does not recreate the service after killing it; it
        // runs again only when started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        if (mAccessoryEngine != null) {
            mAccessoryEngine.closeAccessory();
            // Dropping the reference means a later start has to create a new engine.
            mAccessoryEngine = null;
        }
        super.onDestroy();
    }
}
