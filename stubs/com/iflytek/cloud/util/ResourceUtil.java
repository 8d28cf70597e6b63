// Stands in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves and which needs a native engine.
// Kind: plain stand-in: builds a string naming the resource ("fo|<path>|<apk>" for assets,
// "fo|<path>" for files) that is handed to the engine's parameters; no engine reads it here.
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {

    public enum RESOURCE_TYPE {
        assets, path
    }

    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        if (type == RESOURCE_TYPE.assets) {
            return "fo|" + path + "|" + context.getApplicationInfo().sourceDir;
        }
        return "fo|" + path;
    }
}
