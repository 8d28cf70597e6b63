// Stands in for the Weibo live IM SDK's byte and device helpers (com.sina.sinalivesdk.refactor.push.ByteFormatter and its nested
// MessageFormatter; not in this tree).
// Kind: working replacement: hex dumps for logs, the Wi-Fi check, the Android ID as device id and a stored
// random id as gdid.
package com.sina.sinalivesdk.refactor.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.UUID;

public final class ByteFormatter {
    private ByteFormatter() {
    }

    public static final class MessageFormatter {
        private static final char[] HEX = "0123456789abcdef".toCharArray();

        private MessageFormatter() {
        }

        /** Hex of data[from, to), e.g. {1, 0xab} gives "01 ab". */
        public static String formatBytes(byte[] data, int from, int to) {
            if (data == null) {
                return "null";
            }
            to = Math.min(to, data.length);
            StringBuilder sb = new StringBuilder(Math.max(0, to - from) * 3);
            for (int i = from; i < to; i++) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(HEX[(data[i] >> 4) & 0xf]).append(HEX[data[i] & 0xf]);
            }
            return sb.toString();
        }

        public static String formatBytes(byte[] data) {
            return formatBytes(data, 0, data == null ? 0 : data.length);
        }

        public static boolean isWifi(Context context) {
            if (context == null) {
                return false;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        }

        public static String getDeviceId(Context context) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        /** A random id made on first use and kept in the SDK's preferences; null without a context. */
        public static synchronized String getGdid(Context context) {
            if (context == null) {
                return null;
            }
            SharedPreferences sp = context.getSharedPreferences("sinalivesdk", Context.MODE_PRIVATE);
            String gdid = sp.getString("gdid", null);
            if (gdid == null) {
                gdid = UUID.randomUUID().toString();
                sp.edit().putString("gdid", gdid).apply();
            }
            return gdid;
        }
    }
}
