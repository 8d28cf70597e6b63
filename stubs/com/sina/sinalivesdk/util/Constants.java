// Stands in for the Weibo live IM SDK's shared settings (com.sina.sinalivesdk.util.Constants), which no registry serves.
// Kind: working replacement: the room the push connection serves and the SSL switch for text/gift posts.
package com.sina.sinalivesdk.util;

public final class Constants {
    /** Room whose push address is synced and whose heartbeats are sent; null until a room is entered. */
    public static String CURRENT_ROOM_ID = null;
    /** Text and gift messages go over the secure socket while this is on. */
    public static boolean NEED_SSL = true;

    private Constants() {
    }
}
