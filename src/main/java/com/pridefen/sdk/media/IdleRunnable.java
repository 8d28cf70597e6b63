/*
 * Declares a Runnable whose run method does nothing.
 */
package com.pridefen.sdk.media;

final class IdleRunnable implements Runnable {
    @Override
    public final void run() {
    }
}
