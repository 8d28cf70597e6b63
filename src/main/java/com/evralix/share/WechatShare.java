/*
 * Provides the WeChat chat target for sharing through ShareSDK. getPlatform looks the platform up
 * by Wechat.NAME. shareLocalImage stores the title in the inherited mTitle, fills image
 * ShareParams with the local file path and SHARE_IMAGE, and passes them with the caller's listener
 * to the inherited shareToPlatform.
 */
package com.evralix.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/**
 *
 *  类描述：微信平台分享类
 */
public class WechatShare extends AbShare implements IShare {

    /**
     * 获取微信平台对象
     * @return 微信平台对象
     */
    @Override
    protected Platform getPlatform() {
        return ShareSDK.getPlatform(Wechat.NAME);
    }
    @Override
    protected int getShareType() {
        // Returns 0 as the share type to AbShare.
        return 0;
    }

    @Override
    public void shareNetImage(String imgPath, String title, String desc, PlatformActionListener pal) {

    }
    @Override
    public void shareNetVideo(String videoPath, String vidoeTitle, String videoDesc, PlatformActionListener pal) {

    }

    @Override
    public void shareLocalImage(String imgPath, String title, PlatformActionListener pal) {
        //分享图片
        Platform.ShareParams sp = new Platform.ShareParams();//图片分享的参数封装在这个类中
        // Stored on the inherited field before shareToPlatform runs; the ShareParams themselves
        // carry no title.
        mTitle = title;
        sp.setImagePath(imgPath);
        sp.setShareType(Platform.SHARE_IMAGE);
        shareToPlatform(sp, pal);

    }

    @Override
    public void shareLocalVideo(String videoPath, String title, PlatformActionListener pal) {

    }
}
