/*
 * Provides the WeChat Moments target for sharing through ShareSDK. getPlatform looks the platform
 * up by WechatMoments.NAME. shareLocalImage stores the title in the inherited mTitle, builds image
 * ShareParams from the local path, and passes them with the caller's listener to the inherited
 * shareToPlatform.
 */
package com.evralix.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 类描述：微信朋友圈平台分享类
 */
public class WechatMomentsShare extends AbShare implements IShare {

    /**
     * 获取朋友圈平台对象
     * @return 朋友圈平台对象
     */
    @Override
    protected Platform getPlatform() {
        return ShareSDK.getPlatform(WechatMoments.NAME);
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
    public void shareNetVideo(String videoPath, String videoTitle, String videoDesc, PlatformActionListener pal) {

    }

    @Override
    public void shareLocalImage(String imgPath, String title, PlatformActionListener pal) {
        // The title goes only into the inherited mTitle, not into the ShareParams, which carry
        // just the image path and SHARE_IMAGE.
        mTitle = title;
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(imgPath);
        sp.setShareType(Platform.SHARE_IMAGE);
        shareToPlatform(sp, pal);
    }

    @Override
    public void shareLocalVideo(String videoPath, String title, PlatformActionListener pal) {
    }
}
