/*
 * Makes SoundPool loads finish. load keeps the Robolectric shadow's id, then reports the sample
 * loaded from a main-thread post, so the app's load listener runs after load has returned.
 */
package com.evralix.host;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The phone's SoundPool: a sample loads as on a phone, its load listener called soon after on the
 * main thread (Robolectric's own pool never finishes loading). Named in robolectric.properties.
 */
@Implements(SoundPool.class)
public class PhoneSoundPool extends ShadowSoundPool {

    @Implementation
    @Override
    protected int load(Context context, int resId, int priority) {
        int id = super.load(context, resId, priority);
        // The report carries the resource id passed in and success true, and runs only once the
        // main looper is idled.
        new Handler(Looper.getMainLooper()).post(() -> notifyResourceLoaded(resId, true));
        return id;
    }
}
