/*
 * Answers login and network questions from app-wide state and opens the login flow. isLogin checks
 * the stored token. lostConnection clears that token, then shows a dialog whose positive button
 * calls GoLogin2Register, which posts an AccountsQuitEvent and starts the login/register activity.
 */
package com.evralix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.evralix.config.GlobalVariable;
import com.evralix.event.AccountsQuitEvent;
import com.evralix.mvp_view.LoginRegisterActivity.LoginAndRegisterActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.util.dialog.GeneralDialog;

import de.greenrobot.event.EventBus;

public class CheckUserIsLogin {

    /**
     * 用户是否登录
     */
    public static boolean isLogin() {
        // A null or empty token counts as logged out.
        return !TextUtils.isEmpty(GduApplication.getSingleApp().getToken());
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager)(
                GduApplication.context).getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // Returns true only when there is an active, connected network and
            // GlobalVariable.connType is MGP03_NONE.
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // 已连接飞机时视为网络不可用
                if (GlobalVariable.connType != GlobalVariable.ConnType.MGP03_NONE) {
                    return false;
                } else if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean is3rd(Context c) {
        ConnectivityManager connectivityManager = ( ConnectivityManager) c.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network; true only for a mobile-data connection.
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE;

    }

    /**
     * 发出 AccountsQuitEvent 消息后打开登录 / 注册页面
     */
    public static void GoLogin2Register(Activity activity){
        EventBus.getDefault().post(new AccountsQuitEvent(true));
        activity.startActivityForResult(new Intent(activity, LoginAndRegisterActivity.class), 16389);
    }

    public static void lostConnection(Activity activity) {
        // The token is cleared before the dialog appears, so isLogin returns false whichever
        // button is pressed.
        GduApplication.getSingleApp().setToken("");
        final GeneralDialog clearDia = new GeneralDialog(activity, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {

                CheckUserIsLogin.GoLogin2Register(activity);
            }

            @Override
            public void negativeOnClick() {

            }
        };
        clearDia.setTitleText(R.string.WarmPrompt);
        clearDia.setPositiveButtonText(R.string.LoginAnotherDevice);
        clearDia.setContentText(R.string.LoginAnotherDevice);
        clearDia.show();
    }
}
