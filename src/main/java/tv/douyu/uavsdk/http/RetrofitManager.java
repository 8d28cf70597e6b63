/*
 * Builds two Retrofit clients that share one OkHttpClient: one for the auth host and one for the
 * open-platform host. Each ApiService endpoint is wrapped in an Observable that runs the request
 * on the io scheduler and delivers results on the Android main thread. Auth calls send the app id,
 * the secret or stored tokens read through DYUtil. Open-platform calls put parameters in a
 * TreeMap, sign the path and those parameters with DYUtil.getOpenPlatformMD5, and send the
 * signature as the auth query value. Callers get the instance through getInstance.
 */
package tv.douyu.uavsdk.http;

import android.content.Context;
import android.util.SparseArray;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.douyu.uavsdk.bean.RequestBodyBean;
import tv.douyu.uavsdk.http.converter.FastJsonConverterFactory;
import tv.douyu.uavsdk.util.DYUtil;

public class RetrofitManager {

    /**
     * Shared by both Retrofit instances, so they use one connection pool and the same 6-second
     * timeouts.
     */
    private static OkHttpClient sOkHttpClient;
    /**
     * These service proxies are static but assigned in the constructor, so they can only be used
     * after getInstance has run once.
     */
    private static ApiService mTokenApi;
    private static ApiService mOpenApi;

    /**
     * Creates the manager on the first call and caches it under key 0; later calls return that
     * same instance.
     */
    public static RetrofitManager getInstance() {
        RetrofitManager manager = sRetrofitManager.get(0);
        if (manager == null) {
            manager = new RetrofitManager();
            sRetrofitManager.put(0, manager);
        }
        return manager;
    }

    /**
     * One-slot cache for the manager. It is declared after getInstance but initialized when the
     * class loads, so it exists before any call.
     */
    private static SparseArray<RetrofitManager> sRetrofitManager = new SparseArray<>(1);

    /**
     * The two clients differ only in base URL and in the boolean passed to
     * FastJsonConverterFactory.create.
     */
    private RetrofitManager() {

        Retrofit tokenRetrofit = new Retrofit.Builder()
                .baseUrl(ApiConstants.getAuthHostUrl())
                .client(getOkHttpClient())
                // custom FastJson Converter
                .addConverterFactory(FastJsonConverterFactory.create(false))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        mTokenApi = tokenRetrofit.create(ApiService.class);

        Retrofit openRetrofit = new Retrofit.Builder()
                .baseUrl(ApiConstants.getOpenHostUrl())
                .client(getOkHttpClient())
                // custom FastJson Converter
                .addConverterFactory(FastJsonConverterFactory.create(true))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        mOpenApi = openRetrofit.create(ApiService.class);
    }

    /**
     * Double-checked lazy creation under the class lock; the read, write and connect timeouts
     * apply to every request of both services.
     */
    private OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            synchronized (RetrofitManager.class) {
                if (sOkHttpClient == null) {
                    sOkHttpClient = new OkHttpClient.Builder()
                            .readTimeout(6, TimeUnit.SECONDS)
                            .writeTimeout(6, TimeUnit.SECONDS)
                            .connectTimeout(6, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return sOkHttpClient;
    }

    /**
     * Sends the app id and secret from DYUtil with the code. The request runs on io because the
     * subscribeOn nearest the source decides, and observeOn delivers emissions on the main thread.
     * Retrofit observables are cold, so nothing is sent until someone subscribes.
     */
    public Observable<String> getAccessToken(Context context, String code) {
        return mTokenApi.getAccessToken(DYUtil.getAppID(context), code,
                DYUtil.getAppSecret(context),"authorization_code","1.0.1")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the refresh token held by DYUtil; the scheduler setup matches getAccessToken.
     */
    public Observable<String> refreshToken(Context context) {
        return mTokenApi.refreshToken(DYUtil.getAppID(context), DYUtil.getRefreshToken(context),
                "refresh_token","1.0.1")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Asks the auth host for the user matching the current access token and openid.
     */
    public Observable<String> getUserInfo(Context context) {
        return mTokenApi.getUserInfo(DYUtil.getAppID(context), DYUtil.getAccessToken(context),
                DYUtil.getOpenId(context),"1.0.1")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The TreeMap iterates keys in sorted order (accessToken, aid, oauth2id, openid, time), which
     * gives the signature a fixed input order. The same map is sent as the query, so the server
     * receives exactly the signed values.
     */
    public Observable<String> getOpenToken(Context context) {
        String appServer = "/api/thirdPart/token";

        // The time is read once, so the signed value and the sent value are identical.
        String time = "" + DYUtil.getCurrentTime();
        Map<String,String> params = new TreeMap<>();
        params.put("aid",DYUtil.getDouYuOpenAId(context));
        params.put("time",time);
        params.put("oauth2id",DYUtil.getAppID(context));
        params.put("openid",DYUtil.getOpenId(context));
        params.put("accessToken",DYUtil.getAccessToken(context));
        String auth = DYUtil.getOpenPlatformMD5(context,appServer,params);

        return mOpenApi.getOpenToken(appServer, params,auth)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Base query for the POST endpoints: aid, time and the open token, in key order aid, time,
     * token. Unlike getOpenToken, these calls carry the identity fields in the body instead of the
     * query.
     */
    private Map createGetMap(Context context) {
        String time = "" + DYUtil.getCurrentTime();
        Map<String, String> params = new TreeMap<>();

        params.put("aid", DYUtil.getDouYuOpenAId(context));
        params.put("time", time);
        params.put("token", DYUtil.getOpenToken(context));

        return params;
    }

    /**
     * Body shared by every POST endpoint; callers add endpoint-specific fields afterwards.
     */
    private RequestBodyBean createPostBean(Context context) {
        RequestBodyBean bean = new RequestBodyBean();
        bean.setOauth2id(DYUtil.getAppID(context));
        bean.setOpenid(DYUtil.getOpenId(context));
        bean.setAccessToken(DYUtil.getAccessToken(context));
        return bean;
    }

    /**
     * Every POST endpoint follows the same steps: build the query map, build the body, sign the
     * path with the query map only, then send. Body fields never enter the signature.
     */
    public Observable<String> getRoomInfo(Context context){

        String appServer = "/api/sdk/user/getRoomInfo";

        Map<String,String> params = createGetMap(context);

        RequestBodyBean bean = createPostBean(context);

        String auth = DYUtil.getOpenPlatformMD5(context,appServer,params);

        return mOpenApi.getOpenPlatform(appServer, params,bean,auth)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends only the identity body to the category path.
     */
    public Observable<String> getCate(Context context){

        String appServer = "/api/sdk/user/getCate";

        Map<String,String> params = createGetMap(context);

        RequestBodyBean bean = createPostBean(context);

        String auth = DYUtil.getOpenPlatformMD5(context,appServer,params);

        return mOpenApi.getOpenPlatform(appServer, params,bean,auth)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * cid2 and cid3 travel as ints in the body next to the identity fields and are not signed.
     */
    public Observable<String> updateCate(Context context, int cid2, int cid3) {

        String appServer = "/api/sdk/user/updateCate";

        Map<String,String> params = createGetMap(context);

        RequestBodyBean bean = createPostBean(context);
        bean.setCid2(cid2);
        bean.setCid3(cid3);

        String auth = DYUtil.getOpenPlatformMD5(context,appServer,params);

        return mOpenApi.getOpenPlatform(appServer, params,bean,auth)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The title goes only in the body, so its value does not affect the auth signature.
     */
    public Observable<String> updateRoomTitle(Context context, String title) {

        String appServer = "/api/sdk/user/updateRoomTitle";

        Map<String,String> params = createGetMap(context);

        RequestBodyBean bean = createPostBean(context);
        bean.setRoomTitle(title);

        String auth = DYUtil.getOpenPlatformMD5(context,appServer,params);

        return mOpenApi.getOpenPlatform(appServer, params,bean,auth)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same request shape as getRoomInfo, sent to the title-status path.
     */
    public Observable<String> checkRoomTitleStatus(Context context){

        String appServer = "/api/sdk/user/checkRoomTitleStatus";

        Map<String,String> params = createGetMap(context);

        RequestBodyBean bean = createPostBean(context);

        String auth = DYUtil.getOpenPlatformMD5(context,appServer,params);

        return mOpenApi.getOpenPlatform(appServer, params,bean,auth)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * sdkVer and deviceId are supplied by the caller and are separate from the fixed sdk_version
     * "1.0.1" sent on auth calls.
     */
    public Observable<String> getLiveCode(Context context, String sdkVer, String deviceId) {

        String appServer = "/api/sdk/user/getLiveCode";

        Map<String,String> params = createGetMap(context);

        RequestBodyBean bean = createPostBean(context);
        bean.setSdkVer(sdkVer);
        bean.setDeviceId(deviceId);

        String auth = DYUtil.getOpenPlatformMD5(context,appServer,params);

        return mOpenApi.getOpenPlatform(appServer, params,bean,auth)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Adds rtmpId and fmsVal to getLiveCode's body fields; none of these four values is part of
     * the signed map.
     */
    public Observable<String> startLive(Context context, String sdkVer, String deviceId,
                                        int rtmpId, String fmsVal) {

        String appServer = "/api/sdk/user/startLive";

        Map<String,String> params = createGetMap(context);

        RequestBodyBean bean = createPostBean(context);
        bean.setSdkVer(sdkVer);
        bean.setDeviceId(deviceId);
        bean.setRtmpId(rtmpId);
        bean.setFmsVal(fmsVal);

        String auth = DYUtil.getOpenPlatformMD5(context,appServer,params);

        return mOpenApi.getOpenPlatform(appServer, params,bean,auth)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Posts the identity body to the close path. Like every method here, it sends nothing until
     * the returned Observable is subscribed.
     */
    public Observable<String> closeLive(Context context) {

        String appServer = "/api/sdk/user/closeLive";

        Map<String,String> params = createGetMap(context);

        RequestBodyBean bean = createPostBean(context);

        String auth = DYUtil.getOpenPlatformMD5(context,appServer,params);

        return mOpenApi.getOpenPlatform(appServer, params,bean,auth)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
