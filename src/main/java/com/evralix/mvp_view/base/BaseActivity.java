/*
 * Base screen for plain activities. onCreate first checks the global normal-boot flag; if it is
 * false, the activity opens SplashActivity, finishes itself and skips all layout work. Otherwise
 * it colours the status bar, sets the subclass layout from getContentView and registers itself
 * with the application. It then calls findViews, initViews and initLisenter in that order, so
 * views are found before they are set up and listeners attached. visitHttpResult turns a server
 * result code into a string resource, then either sends the user to log in again or shows a toast.
 */
package com.evralix.mvp_view.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.LoginRegisterActivity.LoginAndRegisterActivity;
import com.evralix.mvp_view.SplashActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.permission.PermissionUtil;
import com.evralix.pro2.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.RonStringUtils;
import com.evralix.util.StatuBarUtils;

public abstract class BaseActivity extends Activity {
    public DialogUtils dialogUtils;
    protected boolean isThisNormalBoot;
    protected boolean ViewHadDestory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On this early return, dialogUtils stays null and the activity is never added to the
        // application's list.
        if(!normalStarUp()){
            return;
        }
        setWindowParams(this);

        setContentView(getContentView());
        GduApplication.getSingleApp().addActivity(this);
        findViews();
        initViews();
        initLisenter();
        // This is created after the three subclass hooks, so code in those hooks cannot use
        // dialogUtils yet.
        dialogUtils = new DialogUtils(this);
        ViewHadDestory = false;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    /**
     * Copies the global flag into isThisNormalBoot for subclasses to read. On false, the splash
     * screen has already been started and finish() called before this returns.
     */
    public boolean normalStarUp() {
        isThisNormalBoot = GlobalVariable.isNormalBoot;
        if (!GlobalVariable.isNormalBoot) {
            gotoSplashActivity();
            return false;
        }
        return true;
    }

    /**
     * Sends the user to the splash screen only when
     * PermissionUtil.checkLocatePermissionsForLOLLIPOP returns false. Otherwise it does nothing.
     */
    public void checkPermission() {
        if (!PermissionUtil.checkLocatePermissionsForLOLLIPOP(this)) {
            gotoSplashActivity();
        }
    }

    private void gotoSplashActivity() {
        startActivity(new Intent(this, SplashActivity.class));
        // finish() removes this screen from the back stack, so pressing back on the splash screen
        // does not return here.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    protected void setWindowParams(Activity activity) {
        StatuBarUtils.setWindowStatusBarColor(activity, R.color.colorBlack);
    }

    public abstract void findViews();

    public abstract void initViews();

    public abstract void initLisenter();

    /**
     * back btn
     */
    public void onHeadBack(View v) {
        finish();
    }

    /**
     * set head title
     *
     * @param title
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.tv_layout_head_title)).setText(title);
    }

    /**
     * finish the  activity
     */
    public void exit() {
        finish();
    }


    public abstract int getContentView();

    /**
     * 对http访问状况的一些处理
     */
    public void visitHttpResult(int result) {
        // A result of 0 means the code has no message resource, and such codes are ignored
        // entirely. This includes 100001 when it has no resource.
        int errorRes = RonStringUtils.getErrorCodeStrRes(result);
        if (errorRes != 0) {
            if (result == 100001) {
                //如果token是在另一部手机上登录 则跳转到登录页重新登录
                GduApplication.getSingleApp().setToken("");
                // The token is emptied before the login screen opens, and this activity is not
                // finished, so it stays under the login screen.
                Intent intentLogin = new Intent(BaseActivity.this, LoginAndRegisterActivity.class);
                intentLogin.putExtra("LoginAnotherDevice", true);
                startActivity(intentLogin);
            } else {
                if (dialogUtils != null) {
                    dialogUtils.Toast(getString(errorRes));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set after super.onDestroy, and the activity is dropped from the list that
        // onCreate added it to.
        ViewHadDestory = true;
        GduApplication.getSingleApp().removeActivity(this);
    }
}
