// Stands in for ShareSDK (cn.sharesdk), which no registry serves.
// Kind: plain stand-in (the SinaWeibo platform; see Platform for how it answers).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
