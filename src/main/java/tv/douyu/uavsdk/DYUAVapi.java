/*
 * Exposes the streaming SDK through one shared object. Each account, room and live-control call
 * takes an observable from RetrofitManager, subscribes a DYUAVSubscriber wrapping the caller's
 * listener, and adds that subscription to one static CompositeSubscription. Only refreshToken and
 * refreshOpenToken go further: they parse the response and store the returned credentials through
 * DYUtil. login keeps the caller's listener for the login screen to fetch later, and
 * getMediaRecorder builds an authenticated recorder. getSingleton must run before any request
 * method, because it is the only place that creates the subscription holder.
 */
package tv.douyu.uavsdk;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import live.DYMediaRecorder;

import rx.subscriptions.CompositeSubscription;

import tv.douyu.uavsdk.bean.AccessTokenBean;
import tv.douyu.uavsdk.bean.CopyRight;
import tv.douyu.uavsdk.bean.OpenTokenBean;
import tv.douyu.uavsdk.http.DYUAVListener;
import tv.douyu.uavsdk.http.DYUAVSubscriber;
import tv.douyu.uavsdk.http.RetrofitManager;
import tv.douyu.uavsdk.login.DYLoginActivity;
import tv.douyu.uavsdk.login.DYLoginListener;
import tv.douyu.uavsdk.util.DYUtil;

public class DYUAVapi implements DYUAVinterface {
    //DYUAVapi单例
    @SuppressLint("StaticFieldLeak")
    private static DYUAVapi singleton;

    /**
     * Creates the instance and the subscription holder on first use, each checked separately. A
     * holder is therefore made even if the instance already exists, and every later call returns
     * the same object.
     */
    public static DYUAVapi getSingleton() {
        if (singleton == null) {
            singleton = new DYUAVapi();
        }
        if (mSubscriptions == null) {
            mSubscriptions = new CompositeSubscription();
        }
        return singleton;
    }

    private static String TAG = "DYUAVapi";//打印log用的tag
    /**
     * Only the most recent listener is kept, so a second login call replaces the first caller's
     * listener.
     */
    private DYLoginListener mLoginListener;//登录结果回调接口

    //跳转登录授权页面
    @Override
    public void login(Context context, DYLoginListener loginListener) {
        //保存回调接口mLoginListener，用于登录成功后的结果回调
        mLoginListener = loginListener;
        // The listener is stored before the screen starts so that the login flow can read it back
        // through getLoginListener.
        DYLoginActivity.startLogin(context);
    }


    /**
     * Used by the login flow to deliver its result to whoever called login last; it is null if
     * login was never called.
     */
    public DYLoginListener getLoginListener() {
        return mLoginListener;
    }

    //RxJava请求队列
    private static CompositeSubscription mSubscriptions;

    //用授权码获取令牌
    @Override
    public void requestAccessToken(Context context, String authorizationCode, DYUAVListener uavListener) {
        // The outcome reaches uavListener through DYUAVSubscriber, and the subscription is held in
        // the shared holder like every other request here.
        mSubscriptions.add(
                (RetrofitManager.getInstance()
                        .getAccessToken(context, authorizationCode)
                        .subscribe(new DYUAVSubscriber(uavListener))
                )
        );
    }

    /**
     * 刷新授权凭证
     * 请求成功后保存返回的授权信息
     */
    @Override
    public void refreshToken(Context context,DYUAVListener uavListener) {
        // Unlike the plain requests, this subscriber also persists the refreshed credentials after
        // passing the response on.
        mSubscriptions.add(
                (RetrofitManager.getInstance()
                        .refreshToken(context)
                        .subscribe(new DYUAVSubscriber(uavListener) {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }

                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                            }

                            @Override
                            public void onNext(String uavResponse) {
                                super.onNext(uavResponse);
                                // The response string is parsed, its data object is turned back
                                // into JSON text and bound to AccessTokenBean. This assumes the
                                // response carries a data object.
                                JSONObject uavData = JSONObject.parseObject(uavResponse);
                                String jsonObject = uavData.getJSONObject("data").toJSONString();
                                AccessTokenBean accessTokenBean = JSON.parseObject(jsonObject, AccessTokenBean.class);
                                //保存授权信息
                                DYUtil.saveSDKInfo(context, accessTokenBean);
                            }
                        })));
    }

    /**
     * 获取用户信息
     */
    @Override
    public void getUserInfo(Context context, DYUAVListener uavListener) {

        mSubscriptions.add((RetrofitManager.getInstance()
                .getUserInfo(context)
                .subscribe(new DYUAVSubscriber(uavListener))));
    }

    /**
     * 刷新Openapi token
     * 请求成功后保存返回的token
     */

    @Override
    public void refreshOpenToken(Context context, DYUAVListener uavListener) {

        // Follows the same pattern as refreshToken, but only the token field of the data object is
        // saved.
        mSubscriptions.add((RetrofitManager.getInstance()
                .getOpenToken(context)
                .subscribe(new DYUAVSubscriber(uavListener) {
                    @Override
                    public void onNext(String uavResponse) {
                        super.onNext(uavResponse);
                        JSONObject uavData = JSONObject.parseObject(uavResponse);
                        String jsonObject = uavData.getJSONObject("data").toJSONString();
                        OpenTokenBean openTokenBean = JSON.parseObject(jsonObject, OpenTokenBean.class);
                        //保存授权信息
                        DYUtil.saveOpenToken(context, openTokenBean.getToken());
                    }
                })));
    }

    /**
     * 获取房间信息
     */
    @Override
    public void getRoomInfo(Context context, DYUAVListener uavListener) {
        // This and the following room and category calls add no handling of their own; results go
        // straight to uavListener.
        mSubscriptions.add((RetrofitManager.getInstance()
                .getRoomInfo(context)
                .subscribe(new DYUAVSubscriber(uavListener))));
    }

    /**
     * 获取开播分类标签
     */
    @Override
    public void getCate(Context context, DYUAVListener uavListener) {
        mSubscriptions.add((RetrofitManager.getInstance()
                .getCate(context)
                .subscribe(new DYUAVSubscriber(uavListener))));
    }

    /**
     * 更新直播标签
     * @param subCateId 子标签id
     */
    @Override
    public void updateCate(Context context,int cateId, int subCateId, DYUAVListener uavListener) {
        mSubscriptions.add((RetrofitManager.getInstance()
                .updateCate(context,cateId, subCateId)
                .subscribe(new DYUAVSubscriber(uavListener))));
    }

    /**
     * 更新直播间标题
     *
     * @param title 直播间标题
     */
    @Override
    public void updateRoomTitle(Context context,String title, DYUAVListener uavListener) {
        mSubscriptions.add((RetrofitManager.getInstance()
                .updateRoomTitle(context,title)
                .subscribe(new DYUAVSubscriber(uavListener))));
    }


    /**
     * 检查敏感词
     */
    @Override
    public void checkRoomTitleStatus(Context context,DYUAVListener uavListener) {
        mSubscriptions.add(
                (RetrofitManager.getInstance()
                        .checkRoomTitleStatus(context)
                        .subscribe(new DYUAVSubscriber(uavListener))));
    }

    /**
     * 获取推流码
     * 传入SDK版本号和设备唯一标识
     */
    @Override
    public void getLiveCode(Context context, DYUAVListener uavListener) {
        // Sends a fixed SDK version string and this device's identifier along with the request.
        mSubscriptions.add(
                (RetrofitManager.getInstance()
                .getLiveCode(context,"1.0.1", DYUtil.getDeviceId(context))
                        .subscribe(new DYUAVSubscriber(uavListener))));
    }

    /**
     * 开始直播
     *
     * @param title 直播间标题
     */
    @Override
    public void startLive(Context context, int cateId, String title, DYUAVListener uavListener) {
        // Sends the same version string and device identifier as getLiveCode, plus the chosen
        // category id and the room title.
        mSubscriptions.add(
                (RetrofitManager.getInstance()
                .startLive(context,"1.0.1", DYUtil.getDeviceId(context),cateId,title)
                .subscribe(new DYUAVSubscriber(uavListener)))
         );
    }

    /**
     * 关闭直播
     */
    @Override
    public void closeLive(Context context, DYUAVListener uavListener) {
        mSubscriptions.add(
                (RetrofitManager.getInstance()
                .closeLive(context)
                .subscribe(new DYUAVSubscriber(uavListener)))
        );
    }


    /**
     * 初始化uav sdk
     * 生成DYMediaRecorder并进行so库认证
     */
    @Override
    public DYMediaRecorder getMediaRecorder(Context context) {
        //生成DYMediaRecorder实例
        DYMediaRecorder dyMediaRecorder = new DYMediaRecorder();
        dyMediaRecorder.soAuthentication(context.getPackageName(),new CopyRight());
        return dyMediaRecorder;
    }


}
