/*
 * Clears the statics a new process would start without: the three main tab fragments and
 * UavStaticVar.MaxHeight. LocalAlbumJobTest calls reset at the start of setUp, before it launches
 * the app.
 */
package com.evralix.mvp_view.mainActivity;

/**
 * What a new process gives the app: the main tabs keep their fragments in statics, and the flight's
 * greatest height is one (MainActivity ends the process on destroy, so on a phone each start has
 * none). Tests that launch the app more than once in one JVM drop them first.
 */
public final class FreshStart {

    private FreshStart() {
    }

    public static void reset() {
        DeviceFragment.deviceFragment = null;
        MyFragment.myFragment = null;
        MultiMediaFragment.myFragment = null;
        com.evralix.config.UavStaticVar.MaxHeight = 0;
    }
}
