/*
 * Base for activities that host support-library fragments, with the same start-up gate as the
 * plain base activity. If the global normal-boot flag is false, it opens SplashActivity, finishes
 * and skips setup. Otherwise it colours the status bar and registers with the application before
 * setting the layout. It then calls findViews, initViews and initLisenter in order. No DialogUtils
 * is kept as a field; visitHttpResult builds one only when it needs a toast.
 */
package com.evralix.mvp_view.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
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

public abstract class BaseFragActivity extends FragmentActivity {

    protected boolean ViewHadDestory;
    protected boolean isThisNormalBoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On this early return, the layout is never set, so no views exist for this instance.
        if(!normalBoot()){
            return;
        }
        setWindowParams(this);
        // Registration happens before setContentView here. If inflating the layout throws, the
        // activity is already in the application's list.
        GduApplication.getSingleApp().addActivity(this);
        setContentView(getContentView());

        findViews();

        initViews();

        initLisenter();
        ViewHadDestory=false;

    }

    /**
     * Copies the global flag into isThisNormalBoot. On false, the splash screen is already started
     * and this activity finished by the time this returns.
     */
    public boolean normalBoot() {
        isThisNormalBoot = GlobalVariable.isNormalBoot;
        if (!GlobalVariable.isNormalBoot) {
            gotoSplashActivity();
            return false;
        }
        return true;
    }

    public void checkPermission() {
        // Redirects only when the PermissionUtil check returns false.
        if (!PermissionUtil.checkLocatePermissionsForLOLLIPOP(this)) {
            gotoSplashActivity();
        }
    }


    public abstract int getContentView();

    public abstract void initViews();

    public abstract void initLisenter();

    public abstract void findViews();

    private void gotoSplashActivity() {
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    protected void setWindowParams(Activity activity) {
        StatuBarUtils.setWindowStatusBarColor(activity, R.color.colorBlack);
    }

    /**
     * The value goes straight to Window.setStatusBarColor as an ARGB colour int, so a colour
     * resource must be resolved first. Before Lollipop, nothing changes.
     */
    public void setWindowHeadColor(int resourcesId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(resourcesId);
        }
    }

    /**
     * back btn
     */
    public void onHeadBack(View v) {
        // Routing through exit() means a subclass that overrides exit also changes what the back
        // button in the header does.
        exit();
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

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * 对http访问状况的一些处理
     *
     * @param result
     */
    public void visitHttpResult(int result) {
        // Codes that map to resource 0 are ignored, including 100001 when it has no message.
        int errorRes = RonStringUtils.getErrorCodeStrRes(result);
        if (errorRes != 0) {
            if (result == 100001) {
                //如果token是在另一部手机上登录 则跳转到登录页重新登录
                GduApplication.getSingleApp().setToken("");
                // The token is cleared before the login screen starts, and this activity stays
                // open beneath it.
                Intent intentLogin = new Intent(BaseFragActivity.this, LoginAndRegisterActivity.class);
                intentLogin.putExtra("LoginAnotherDevice", true);
                startActivity(intentLogin);
            } else {
                // A new DialogUtils bound to this activity is created for each toast.
                DialogUtils dialogUtils=new DialogUtils(this);
                dialogUtils.Toast(getString(errorRes));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set after super.onDestroy, and the activity is removed from the
        // application's list.
        ViewHadDestory = true;
        GduApplication.getSingleApp().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
