// Stands in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves and which needs a native engine.
// Kind: working replacement: builds the resource path string the engine would read
// ("fo|<path>" for assets and files); nothing reads it here.
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {

    public enum RESOURCE_TYPE {
        assets, res, path
    }

    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        switch (type) {
            case assets:
                return "fo|" + path + "|" + context.getApplicationInfo().sourceDir;
            case path:
                return "fo|" + path;
            default:
                return "fo|" + path;
        }
    }
}
