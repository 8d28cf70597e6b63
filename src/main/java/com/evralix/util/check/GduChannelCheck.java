/*
 * Maps the GDU_API_KEY meta-data value from the app's manifest to a GduChannel by comparing it
 * with each constant's value. It falls back to GDU_FLIGHT_GDU when nothing matches or the package
 * lookup throws NameNotFoundException.
 */
package com.evralix.util.check;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.evralix._enum.GduChannel;

public class GduChannelCheck {
    /**
     * A null value, or one equal to no constant's value, yields the default.
     */
    private GduChannel get(String channelValue) {
        for (GduChannel channel : GduChannel.values()) {
            if (channel.getValue().equals(channelValue)) {
                return channel;
            }
        }
        return GduChannel.GDU_FLIGHT_GDU;
    }

    public GduChannel getGduChannel(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String value = appInfo.metaData.getString("GDU_API_KEY");
            return get(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return GduChannel.GDU_FLIGHT_GDU;
    }
}
