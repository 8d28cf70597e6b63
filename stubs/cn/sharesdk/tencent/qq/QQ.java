// Stands in for ShareSDK (cn.sharesdk), which no registry serves.
// Kind: plain stand-in (the QQ platform; see Platform for how it answers).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}
