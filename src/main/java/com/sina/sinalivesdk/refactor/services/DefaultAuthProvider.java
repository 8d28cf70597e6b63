/*
 * Holds the identity and credentials attached to outgoing requests: uid, access token, app key and
 * secret, a language code and a device-derived gdid. The constructor loads the device id into the
 * shared constants object and reads the gdid from the context; the other values come from setters
 * called afterwards. getAuthorization builds a signed header from the current time and uid, and
 * getRequestId issues a fresh UUID on every call.
 */
package com.sina.sinalivesdk.refactor.services;

import android.content.Context;
import android.util.Log;

import com.sina.sinalivesdk.refactor.push.ByteFormatter;
import com.sina.sinalivesdk.util.SignUtil;

import java.net.URLEncoder;
import java.util.UUID;

public final class DefaultAuthProvider implements IAuthProvider {
  private Context context;
  private long uid;
  private String gdid;
  private int language;
  private String requestId;
  private String accessToken;
  private String accessTokenType;
  String appKey;
  String appSecret;
  int blockSize = 16;

  /**
   * Built during field initialization, before the constructor body runs; it keeps a reference to
   * this provider and reads appKey, appSecret and blockSize only when asked.
   */
  private final AbstractConstant constants = new AuthConstants(this);

  public DefaultAuthProvider(Context context, long uid) {
    super();
    this.uid = uid;
    this.context = context;
    constants.loadDeviceId(context);
    gdid = ByteFormatter.MessageFormatter.getGdid(this.context);
    Log.i("DST", "gid:" + gdid);
  }

  public final void setUid(long uid) {
    this.uid = uid;
  }

  public final void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  /**
   * Null, zh_CN and unknown values give 0, and zh_HK and zh_TW give 1. Anything starting with
   * lowercase en gives 2, so en_US yields 2 but EN_US yields 0.
   */
  public final void setLocale(String locale) {
    if (locale == null || locale.equalsIgnoreCase("zh_CN")) {
      language = 0;
    } else if (locale.equalsIgnoreCase("zh_HK")) {
      language = 1;
    } else if (locale.equalsIgnoreCase("zh_TW")) {
      language = 1;
    } else if (locale.startsWith("en")) {
      language = 2;
    } else {
      language = 0;
    }
  }

  public final void setAppKey(String appKey) {
    this.appKey = appKey;
  }

  public final void setAppSecret(String appSecret) {
    this.appSecret = appSecret;
  }

  public final void setAccessTokenType(String accessTokenType) {
    this.accessTokenType = accessTokenType;
  }
  @Override
  public final String getAccessToken() {
    return this.accessToken;
  }
  @Override
  public final String getAccess_token_type() {
    return this.accessTokenType;
  }
  @Override
  public final String getAuthorization() {
    String time = String.valueOf(System.currentTimeMillis());
    // This local holds the appKey field, so the header carries the configured app key.
    String appKey = this.appKey;
    // The ts and uid pair is URL-encoded as a whole before signing, so ts=123&uid=42 becomes
    // ts%3D123%26uid%3D42 in both the signature input and the header. If signing throws, the
    // header is still returned with an empty sign value.
    String param = "ts=" + time + "&uid=" + uid;
    param = URLEncoder.encode(param);
    String sign = "";
    try {
      sign = new String(SignUtil.sign(param, null));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "AppSignAuth appkey=" + appKey + ",param=" + param + ",sign=" + sign;
  }

  @Override
  public final IConstant getConstant() {
    return constants;
  }

  @Override
  public final synchronized String getGdid() {
    return gdid;
  }

  @Override
  public final int getLanguage() {
    return language;
  }

  @Override
  public final String getRequestId() {
    // Each call overwrites the stored id with a new random UUID, so a caller that needs the same
    // id again must keep the returned value.
    requestId = UUID.randomUUID().toString();
    return requestId;
  }

  @Override
  public final long getUid() {
    return uid;
  }

  @Override
  public final Context context() {
    return context;
  }

}
