// Stands in for ShareSDK (cn.sharesdk), which no registry serves.
// Kind: plain stand-in (the Twitter platform; see Platform for how it answers).
package cn.sharesdk.twitter;

import cn.sharesdk.framework.Platform;

public class Twitter extends Platform {

    public static final String NAME = "Twitter";

    public Twitter() {
        super(NAME);
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
