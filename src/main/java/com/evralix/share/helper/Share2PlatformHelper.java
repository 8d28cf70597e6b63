/*
 * Routes one share request, picked by menu position, to a ShareSDK platform, the system share
 * chooser or the clipboard. Each platform method fills a ShareParams with the image URL, title,
 * link and the app name as site. It then fetches the platform by name and hands it to share().
 * share() calls the platform only when its client is valid, and otherwise reports
 * ShareUtil.PACKAGE_UNINSTALL_ERROR through the same listener. The application singleton supplies
 * strings and the clipboard service, while the constructor's context is used for the Twitter
 * package check and for starting the chooser.
 */
package com.evralix.share.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.share.ShareUtil;
import com.evralix.util.PackageUtil;
import com.evralix.util.logs.BBLog;
import com.evralix.util.logs.RonLog;

public class Share2PlatformHelper{

    private Context mContext;

    public Share2PlatformHelper(Context context) {
        mContext = context;
    }

    /**
     * Positions 0 to 7 map to QQ, WeChat friends, WeChat Moments, Sina Weibo, Facebook, Twitter,
     * the system chooser and copy-link; any other value does nothing. Cases 6 and 7 never touch
     * the listener, and case 7 uses only the URL.
     */
    public void shared2PlatForm(int position,String imgUrl,String title, PlatformActionListener mPlatformActionListener,String url) {
        switch (position) {
            case 0://to qq
                shared2QQ(imgUrl,title, mPlatformActionListener,url);
                break;
            case 1://to WeChat friends
                shared2WeiXin(imgUrl,title, mPlatformActionListener,url);
                break;
            case 2://to timelineFriends
                shared2WechatMoments(imgUrl,title,mPlatformActionListener,url);
                break;
            case 3://to sina WeiBO
                shared2SinaWeibo(imgUrl,title,mPlatformActionListener,url);
                break;
            case 4:
                shared2FaceBook(imgUrl,title,mPlatformActionListener,url);
                break;
            case 5:
                shared2Twitter(imgUrl,title,mPlatformActionListener,url);
                break;
            case 6:
                shareMore(url,title);
                break;
            case 7:
                // The clipboard and toast go through the application context rather than mContext,
                // so copying works whatever context this helper was built with.
                ClipboardManager managerTool = (ClipboardManager) GduApplication.getSingleApp().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipDataObj = ClipData.newPlainText("topicUrl", url);
                managerTool.setPrimaryClip(clipDataObj);
                Toast.makeText(GduApplication.getSingleApp(), R.string.Label_link_copied, Toast.LENGTH_SHORT).show();
                break;
            default:

                break;
        }
    }
    /**
     * An empty or null title is replaced by the app name before use, so Weibo always gets a
     * non-empty title and text. The topic URL is set as title URL, URL and site URL.
     */
    public void shared2SinaWeibo(String imgUrl,String title,PlatformActionListener mPlatformActionListener,String topicUrl) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImageUrl(imgUrl);
        if(TextUtils.isEmpty(title)){
            title =GduApplication.getSingleApp().getString(com.evralix.R.string.app_name);
        }
        sp.setTitle( title);
        sp.setText(title);
        sp.setTitleUrl(topicUrl);
        sp.setSite(GduApplication.getSingleApp().getString(com.evralix.R.string.app_name));
        sp.setUrl(topicUrl);
        sp.setSiteUrl(topicUrl);
        Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
        sina.setPlatformActionListener(mPlatformActionListener);
        share(sina, sp, mPlatformActionListener);
    }

    /**
     * Shared as a webpage with the body text fixed to the app name. The title is passed through
     * unchanged, so here it may be empty.
     */
    private void shared2WeiXin(String imgUrl,String title,PlatformActionListener mPlatformActionListener,String topicUrl){
        RonLog.LogE(""+imgUrl+",title:"+title+"topicUrl:"+topicUrl);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setImageUrl(imgUrl);
        sp.setText(GduApplication.getSingleApp().getString(com.evralix.R.string.app_name));
        sp.setSite(GduApplication.getSingleApp().getString(com.evralix.R.string.app_name));
        sp.setUrl(topicUrl);
        sp.setTitle(title);
        Platform sina = ShareSDK.getPlatform(Wechat.NAME);
        sina.setPlatformActionListener(mPlatformActionListener);
        share(sina, sp, mPlatformActionListener);
    }
    /**
     * Moments gets only the image, title, webpage URL and site; no body text is set.
     */
    private void shared2WechatMoments(String imgUrl,String title,PlatformActionListener mPlatformActionListener,String topicUrl){
       Platform.ShareParams sp = new Platform.ShareParams();
      sp.setShareType(Platform.SHARE_WEBPAGE);
      sp.setImageUrl(imgUrl);
        sp.setTitle(title);
       sp.setUrl(topicUrl);
        sp.setSite(GduApplication.getSingleApp().getString(com.evralix.R.string.app_name));
      Platform sina = ShareSDK.getPlatform(WechatMoments.NAME);
      sina.setPlatformActionListener(mPlatformActionListener);
      share(sina, sp, mPlatformActionListener);
    }
    /**
     * No title or text is set for QQ. The listener is attached only inside share(), and only when
     * the client is valid.
     */
    private void shared2QQ(String imgUrl,String title,PlatformActionListener mPlatformActionListener,String topicUrl) {
        BBLog.LogE("",imgUrl+topicUrl+topicUrl+topicUrl);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImageUrl(imgUrl);
        sp.setTitleUrl(topicUrl);
        sp.setSite(GduApplication.getSingleApp().getString(com.evralix.R.string.app_name));

        sp.setUrl(topicUrl);
        sp.setSiteUrl(topicUrl);
        Platform sina = ShareSDK.getPlatform(QQ.NAME);
        share(sina, sp, mPlatformActionListener);
    }

    /**
     * When the client is missing, onError is called directly on the caller's thread with
     * PACKAGE_UNINSTALL_ERROR and an empty Throwable, so the listener must not be null and sees
     * this as an ordinary error.
     */
    private void share(Platform sina, Platform.ShareParams sp, PlatformActionListener mPlatformActionListener){

            if(sina.isClientValid()){
                sina.setPlatformActionListener(mPlatformActionListener);
                sina.share(sp);
            }else{
                mPlatformActionListener.onError(sina, ShareUtil.PACKAGE_UNINSTALL_ERROR,new Throwable());
            }

    }
    /**
     * The title doubles as the body text, and the post is sent as a webpage share.
     */
    private void shared2FaceBook(String imgUrl,String title,PlatformActionListener mPlatformActionListener,String topicUrl) {

        final Facebook.ShareParams sp2 = new Facebook.ShareParams();
        sp2.setImageUrl(imgUrl);
        sp2.setTitle(title);
        sp2.setUrl(topicUrl);
        sp2.setText(title);
        sp2.setShareType(Platform.SHARE_WEBPAGE);
        sp2.setSite(GduApplication.getSingleApp().getString(com.evralix.R.string.app_name));
        Platform sina = ShareSDK.getPlatform(Facebook.NAME);
        sina.setPlatformActionListener(mPlatformActionListener);
        share(sina, sp2, mPlatformActionListener);
    }
    private void shared2Twitter(String imgUrl,String title,PlatformActionListener mPlatformActionListener,String topicUrl) {

        Twitter.ShareParams sp2 = new Twitter.ShareParams();
        sp2.setImageUrl(imgUrl);
        sp2.setTitle(title);
        sp2.setUrl(topicUrl);
        sp2.setText(title);
        sp2.setSite(GduApplication.getSingleApp().getString(com.evralix.R.string.app_name));
        Platform sina = ShareSDK.getPlatform(Twitter.NAME);
        sina.setPlatformActionListener(mPlatformActionListener);
        // Twitter is gated on the "com.twitter.android" package being installed instead of
        // isClientValid(). When it is absent, the listener gets the same uninstall error code as
        // share() reports.
        boolean result= PackageUtil.checkApkExist(mContext,"com.twitter.android");
        if (result){
            sina.setPlatformActionListener(mPlatformActionListener);
            sina.share(sp2);
        }else{
            mPlatformActionListener.onError(sina,ShareUtil.PACKAGE_UNINSTALL_ERROR,new Throwable());
        }
    }

    /**
     * Opens a plain-text ACTION_SEND chooser with an empty chooser title. The subject is the
     * title, and the text is title, space, link; for example title "Flight" and content "abc" give
     * "Flight abc". A null title becomes the text "null" through string concatenation.
     */
    private void shareMore(String content,String title) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title+" "+content);
        intent = Intent.createChooser(intent, "");
        mContext.startActivity(intent);
    }
}
