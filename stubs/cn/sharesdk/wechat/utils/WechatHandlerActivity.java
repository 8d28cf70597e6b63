// Stands in for ShareSDK (cn.sharesdk), which no registry serves.
// Kind: plain stand-in: the activity WeChat starts to hand the app its requests. Without WeChat no
// request comes, so it closes at once and its two hooks are never called.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    /** WeChat asked the app for content. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat asked the app to show content. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
