/*
 * Declares the Retrofit endpoints that RetrofitManager calls: three form-encoded OAuth2 calls with
 * fixed paths on the auth host, and two open-platform calls whose path is supplied per request.
 * Every method returns an Observable<String> carrying the response body, which DYUAVSubscriber
 * later parses.
 */
package tv.douyu.uavsdk.http;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

import tv.douyu.uavsdk.bean.RequestBodyBean;

public interface ApiService {

    /**
     * Exchanges an authorization code for tokens; RetrofitManager sends grant_type
     * "authorization_code" and sdk_version "1.0.1".
     */
    @FormUrlEncoded
    @POST("auth/oauth2/accessToken")
    Observable<String> getAccessToken(@Field("appid") String appid,
                                      @Field("code") String code,
                                      @Field("secret") String secret,
                                      @Field("grant_type") String grantType,
                                      @Field("sdk_version") String sdkVersion);

    /**
     * Renews tokens from a refresh token; RetrofitManager passes grant_type "refresh_token".
     */
    @FormUrlEncoded
    @POST("auth/oauth2/refreshToken")
    Observable<String> refreshToken(@Field("appid") String appid,
                                    @Field("refresh_token") String refreshToken,
                                    @Field("grant_type") String grantType,
                                    @Field("sdk_version") String sdkVersion);

    /**
     * Looks up the user identified by the access token and openid.
     */
    @FormUrlEncoded
    @POST("auth/user/info")
    Observable<String> getUserInfo(@Field("appid") String appid,
                                   @Field("access_token") String accessToken,
                                   @Field("openid") String openid,
                                   @Field("sdk_version") String sdkVersion);

    @GET
    Observable<String> getOpenToken(@Url String url, @QueryMap Map<String,String> params,@Query("auth") String auth);

    /**
     * Same query and signature layout as getOpenToken, but sent as a POST that carries the user
     * identity in a RequestBodyBean body written by the configured converter.
     */
    @POST
    Observable<String> getOpenPlatform(@Url String url, @QueryMap Map<String,String> params,
                                       @Body RequestBodyBean body,@Query("auth") String auth);
}
