/*
 * Activity that runs the OAuth authorization flow and reports its outcome to the login listener
 * registered on DYUAVapi. onCreate fetches that listener and starts verification through
 * DYShareAPI. An authorization code from onSuccess is exchanged for an access token, whose fields
 * are saved with DYUtil.saveSDKInfo before onLoginSucc fires. onActivityResult forwards results to
 * DYShareAPI so the authorization flow receives its reply.
 */
package tv.douyu.uavsdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evmeto.socialize.DYAuthListener;
import com.evmeto.socialize.DYShareAPI;

import java.util.Map;

import tv.douyu.uavsdk.DYUAVapi;
import tv.douyu.uavsdk.R;
import tv.douyu.uavsdk.bean.AccessTokenBean;
import tv.douyu.uavsdk.http.DYUAVListener;
import tv.douyu.uavsdk.util.DYUtil;

/**
 * 授权中间页
 */

public class DYLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Every callback uses the listener without a null check, so it must be registered on
        // DYUAVapi before startLogin is called.
        DYLoginListener listener = DYUAVapi.getSingleton().getLoginListener();
        login(listener);
    }

    public static void startLogin(Context context) {
        Intent intent = new Intent(context, DYLoginActivity.class);
        context.startActivity(intent);
    }

    private void login(final DYLoginListener listener) {
        DYShareAPI.get(this).doOAuthVerify(this, new DYAuthListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {
                DYLoginActivity.this.finish();
            }

            @Override
            public void onSuccess(Map result) {
                String code = result.get("code").toString();
                // An empty code ends here without notifying the listener.
                if (!TextUtils.isEmpty(code)) {
                    DYUAVapi.getSingleton().requestAccessToken(DYLoginActivity.this, code, new DYUAVListener() {
                        @Override
                        public void onSuccess(String status) {
                            // The token response string is parsed into AccessTokenBean and stored
                            // in shared preferences before success is reported, so readers such as
                            // DYUtil.getAccessToken see the new token.
                            AccessTokenBean bean = JSON.parseObject(status, AccessTokenBean.class);
                            DYUtil.saveSDKInfo(DYLoginActivity.this, bean);
                            listener.onLoginSucc();
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(int errorCode, String errro) {
                            // The integer error code is turned into a string to match the listener
                            // signature, e.g. 401 becomes "401".
                            listener.onLoginFail(errorCode + "", errro);
                        }
                    });
                }
            }

            @Override
            public void onError(String errorCode, String errro) {
                Toast.makeText(DYLoginActivity.this, "授权登录失败", Toast.LENGTH_SHORT).show();
                listener.onLoginFail(errorCode, errro);
                DYLoginActivity.this.finish();
            }

            @Override
            public void onCancel() {
                Toast.makeText(DYLoginActivity.this, "授权登录取消", Toast.LENGTH_SHORT).show();
                listener.onLoginCancel();
                DYLoginActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DYShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
