// Stands in for ShareSDK (cn.sharesdk), which no registry serves.
// Kind: plain stand-in (the Facebook platform; see Platform for how it answers).
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {

    public static final String NAME = "Facebook";

    public Facebook() {
        super(NAME);
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
