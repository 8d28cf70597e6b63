/*
 * Declares the SDK's public contract. It has a login entry that reports through DYLoginListener,
 * token, user, room, category and live-control requests that each take a Context and report
 * through a DYUAVListener, and a factory that returns the recorder used for streaming.
 */
package tv.douyu.uavsdk;

import android.content.Context;

import live.DYMediaRecorder;

import tv.douyu.uavsdk.http.DYUAVListener;
import tv.douyu.uavsdk.login.DYLoginListener;

public interface DYUAVinterface {

    /**
     * 调起登录授权流程
     */
    void login(Context context, DYLoginListener loginListener);
    //用授权码获取令牌
    void requestAccessToken(Context context, String code,DYUAVListener uavListener);
    //刷新令牌
    void refreshToken(Context context,DYUAVListener uavListener);
    //获取用户信息
    void getUserInfo(Context context,DYUAVListener uavListener);
    //刷新openapi token
    void refreshOpenToken(Context context,DYUAVListener uavListener);
    //获取房间信息
    void getRoomInfo(Context context,DYUAVListener uavListener);
    //获取开播分类标签
    void getCate(Context context,DYUAVListener uavListener);
    //更新直播标签
    void updateCate(Context context,int cateId, int subCateId,DYUAVListener uavListener);
    //修改直播标题
    void updateRoomTitle(Context context,String title,DYUAVListener uavListener);
    //检查敏感词
    void checkRoomTitleStatus(Context context, DYUAVListener uavListener);
    //获取推流码
    void getLiveCode(Context context,DYUAVListener uavListener);
    //开始推流
    void startLive(Context context, int cateId, String title, DYUAVListener uavListener);
    //关闭直播
    void closeLive(Context context,DYUAVListener uavListener);
    //初始化uav sdk
    DYMediaRecorder getMediaRecorder(Context context);

}
