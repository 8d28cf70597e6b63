/*
 * Singleton that starts an authorization flow by launching an activity inside a fixed external app
 * package, then turns that activity's result into DYAuthListener callbacks. doOAuthVerify
 * throttles repeat calls through the shared ClickThrottle.lastClickTime and checks that the
 * package is installed and new enough. It then sends this app's package name, manifest meta-data
 * and SDK version as intent extras. The host activity must pass its own onActivityResult to this
 * object's onActivityResult, which reports to the listener saved by the latest doOAuthVerify call.
 * When the package is missing, it reports an error and opens a browser page instead.
 */
package com.evmeto.socialize;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ClickThrottle;

/**
 * 第三方分享SDK入口
 */
public class DYShareAPI {

    private static final String TAG = DYShareAPI.class.getSimpleName();

    /**
     * Set on every doOAuthVerify call that passes the throttle and read later in onActivityResult,
     * so a newer call redirects where an earlier flow's result is reported.
     */
    private DYAuthListener authListener;

    /**
     * Holds the Context given to the first get call; contexts passed to later calls are ignored.
     */
    @SuppressLint("StaticFieldLeak")
    private static DYShareAPI instance;
    private Context context;

    /**
     * Returns the external package's version code, or -1 when no context is set or the lookup
     * throws (for example when it is not installed); -1 always fails the minimum-version check in
     * doOAuthVerify.
     */
    private int getAppVersionCode() {
        if (context == null) {
            return -1;
        }
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo("air.tv.douyu.android", 0);
            return pinfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Reads one string from this app's own manifest meta-data; gives "" when there is no context,
     * no meta-data or the lookup fails, and null when the key is absent, as Bundle.getString does.
     */
    private String getMetaDataString(String key) {
        if (context == null) {
            return "";
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(
                        context.getPackageName(),
                        //获取AndroidManifest中的元数据
                        PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    return appInfo.metaData.getString(key);
                }
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }
        return "";
    }

    /**
     * Builds a map with the DOUYU_APP_ID and DOUYU_APP_SCOPE meta-data values, which may be null;
     * the map stays empty when there is no context, no meta-data or the lookup fails.
     */
    private Map getAppMetaData() {
        Map appMetaData = new HashMap();
        if (context == null) {
            return appMetaData;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(
                        context.getPackageName(),
                        //获取AndroidManifest中的元数据
                        PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    appMetaData.put("DOUYU_APP_ID", appInfo.metaData.getString("DOUYU_APP_ID"));
                    appMetaData.put("DOUYU_APP_SCOPE", appInfo.metaData.getString("DOUYU_APP_SCOPE"));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appMetaData;
    }

    private DYShareAPI(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the shared instance on first use.
     */
    public static DYShareAPI get(Context context) {
        if (instance == null) {
            instance = new DYShareAPI(context);
        }
        return instance;
    }

    public void doOAuthVerify(Activity activity, DYAuthListener authListener) {
        // ignore repeated calls within 400 ms
        long currentTime = System.currentTimeMillis();
        // Example: an accepted call at t=1000 and a new call at t=1300 give interval 300, so the
        // call returns without updating lastClickTime; a call at t=1450 proceeds. An interval of 0
        // or less passes.
        long interval = currentTime - ClickThrottle.lastClickTime;
        if (0L < interval && interval < 400L) {
            return;
        }
        ClickThrottle.lastClickTime = currentTime;
        this.authListener = authListener;
        // Found by scanning the names of all installed packages; stays false when context is null.
        boolean isInstallDouyu = false;
        if(context!=null){
            PackageManager pm = activity.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            List<String> pName = new ArrayList<>();
            if (packages != null && packages.size() > 0) {
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);
                    pName.add(packageInfo.packageName);
                }
            }
            if (pName.contains("air.tv.douyu.android")) {
                isInstallDouyu = true;
            }
        }
        if(isInstallDouyu) {
            // Minimum version code for the external auth activity; an older install reports error
            // -100011 and launches nothing.
            if (getAppVersionCode() >= 10249000) {
                if(activity!=null) {
                    ComponentName comp = new ComponentName("air.tv.douyu.android", "tv.douyu.view.activity.SocialAuthActivity");
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Bundle bundle = new Bundle();
                        bundle.putString("Package_Name", activity.getPackageName());
                        Map appMetaData = getAppMetaData();
                        // An empty string is sent when the meta-data value is missing or empty, so
                        // the extras always carry both keys.
                        bundle.putString("DOUYU_APP_ID", !TextUtils.isEmpty((CharSequence) appMetaData.get("DOUYU_APP_ID")) ? (String) appMetaData.get("DOUYU_APP_ID") : "");
                        if (!TextUtils.isEmpty((CharSequence) appMetaData.get("DOUYU_APP_SCOPE"))) {
                            bundle.putString("DOUYU_APP_SCOPE", (String) appMetaData.get("DOUYU_APP_SCOPE"));
                        } else {
                            bundle.putString("DOUYU_APP_SCOPE", "");
                        }
                        // Produces "Android SDK V1.0.3" from getSDKVersionName.
                        bundle.putString("sdk_version", "Android SDK V" + getSDKVersionName());
                        intent.putExtras(bundle);
                        intent.setComponent(comp);
                        // onActivityResult below ignores requestCode, so any result the host
                        // forwards is treated as this flow's result.
                        activity.startActivityForResult(intent, 0x101);
                        // onStart fires only if the launch did not throw; a thrown exception is
                        // only printed, and the listener gets no callback.
                        if (this.authListener != null) {
                            this.authListener.onStart();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                this.authListener.onError("-100011", "斗鱼客户端版本低于v2.4.9");
            }
        }else{
            // Not-installed path: report error -100010, then open a web page in a browser.
            this.authListener.onError("-100010", "斗鱼客户端为未安装");
            if(activity!=null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Query is "appid=<id>" when the DOUYU_APP_ID meta-data is non-empty; otherwise
                // the URL ends with a bare "?".
                StringBuilder build = new StringBuilder();
                build.append("https://www.evmeto.com/client/mobile");
                build.append("?");
                if (!TextUtils.isEmpty(getMetaDataString("DOUYU_APP_ID"))) {
                    build.append("appid=");
                    build.append(getMetaDataString("DOUYU_APP_ID"));
                }
                Uri uri = Uri.parse(build.toString());
                intent.setData(uri);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Calls onComplete first whenever a listener is set, then dispatches on resultCode.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DYAuthListener authListener2 = this.authListener;
        if (authListener2 != null) {
            authListener2.onComplete();
        }
        switch (resultCode) {
            // Success: the map gets "code" from the "DY_Social" bundle extra, but onSuccess is
            // still called with an empty map when data or the bundle is missing.
            case 4096:
                if (this.authListener != null) {
                    Map<String, String> authInfo = new HashMap<>();
                    if (data != null) {
                        Bundle bundle = data.getBundleExtra("DY_Social");
                        if (bundle != null) {
                            authInfo.put("code", bundle.getString("code"));
                        }
                    }
                    this.authListener.onSuccess(authInfo);
                    return;
                }
                return;
            // Failure: the code defaults to "-000001" and the message to a generic text. Listed
            // codes swap in fixed messages, while other codes keep the returned message. Without
            // data or the bundle, only onComplete fires.
            case 4098:
                if (this.authListener != null) {
                    if (data != null) {
                        Bundle b = data.getBundleExtra("DY_Social");
                        if (b != null) {
                            String code = b.getString("DY_error_code", "-000001");
                            String msg = b.getString("DY_error_msg", "授权失败");
                            if (code != null) {
                                switch (code) {
                                    case "120012":
                                    case "120013":
                                        msg = "斗鱼用户信息已失效，请重新登陆斗鱼";
                                        break;
                                    case "-12343":
                                    case "-12349":
                                        msg = "网络异常 稍后请重新尝试";
                                        break;
                                    case "10000":
                                        msg = "appid不能为空";
                                        break;
                                    case "10003":
                                        msg = "scope格式错误";
                                        break;
                                    case "-12345":
                                        msg = "授权请求取消";
                                        break;
                                    case "-12350":
                                        msg = "后台服务异常";
                                        break;
                                }
                                this.authListener.onError(code, msg);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            // Explicit cancel and every other code, including Activity.RESULT_CANCELED (0) from a
            // back press, end in onCancel.
            case 4097:
                if (this.authListener != null) {
                    this.authListener.onCancel();
                    return;
                }
                return;
            default:
                if (this.authListener != null) {
                    this.authListener.onCancel();
                    return;
                }
                return;
        }
    }

    /**
     * Kept in step with getSDKVersionCode: name "1.0.3" pairs with code 103; the name is what the
     * sdk_version extra carries.
     */
    public static String getSDKVersionName() {
        return "1.0.3";
    }

    public static int getSDKVersionCode() {
        return 103;
    }
}
