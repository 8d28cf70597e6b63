// Stands in for the Weibo live IM SDK's log formatting helper (com.sina.sinalivesdk.refactor.push.util.MessageFormatter; not in this
// tree).
// Kind: working replacement: hex dumps and the Wi-Fi check, sharing ByteFormatter.MessageFormatter's code.
package com.sina.sinalivesdk.refactor.push.util;

import android.content.Context;

import com.sina.sinalivesdk.refactor.push.ByteFormatter;

public final class MessageFormatter {
    private MessageFormatter() {
    }

    public static String format(byte[] data) {
        return ByteFormatter.MessageFormatter.formatBytes(data);
    }

    /** Hex of at most the first max bytes, with "..." when data is longer. */
    public static String preview(byte[] data, int max) {
        String hex = ByteFormatter.MessageFormatter.formatBytes(data, 0, max);
        return data != null && data.length > max ? hex + " ..." : hex;
    }

    /** Hex of data[from, to). */
    public static String preview(byte[] data, int from, int to) {
        return ByteFormatter.MessageFormatter.formatBytes(data, from, to);
    }

    public static boolean isWifiNetwork(Context context) {
        return ByteFormatter.MessageFormatter.isWifi(context);
    }
}
