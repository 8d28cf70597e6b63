// Stands in for ShareSDK (cn.sharesdk), which no registry serves.
// Kind: plain stand-in (the Wechat platform; see Platform for how it answers).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
