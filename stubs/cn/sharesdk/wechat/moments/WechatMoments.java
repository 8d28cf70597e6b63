// Stands in for ShareSDK (cn.sharesdk), which no registry serves.
// Kind: plain stand-in (the WechatMoments platform; see Platform for how it answers).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME);
    }
}
