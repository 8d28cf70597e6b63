/*
 * Returns a new sender for each call, chosen by live type; any type other than the three listed
 * gets CustomRTMPSender, and a null type throws.
 */
package me.lake.librestreaming.rtmp;

import me.lake.librestreaming.model.LiveType;

public class RTMPSenderManager {

    public IRTMPSender getRTMPSender(LiveType liveType){

        switch (liveType){
            case DOUYU_LIVE:
                return new DouYuRTMPSender();
            case WEIBO_LIVE:
                return new WeiBoRTMPSender();
            case FACEBOOK_LIVE:
                return new FacebookRTMPSender();
            default:
                return new CustomRTMPSender();

        }
    }
}
