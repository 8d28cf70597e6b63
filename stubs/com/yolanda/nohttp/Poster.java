// Stands in for NoHttp 1.0.x (com.yolanda.nohttp), not served by any registry.
// Kind: working replacement: helper of this stand-in (not part of the library's API) that
// delivers listener calls on the main Looper, as the library does.
package com.yolanda.nohttp;

import android.os.Handler;
import android.os.Looper;

public final class Poster {

    private Poster() {
    }

    /** Runs the call on the main thread, after the calls posted before it. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
