/*
 * Base for support-library fragments. onCreateView inflates the layout from getContentView and
 * passes the root view to findViews. It then runs initViews and initLisenter before returning that
 * root. ViewHadDestroy records whether that view has been torn down. visitHttpResult works like
 * the activity versions, but it ignores results 0 and -2 and needs the fragment to be attached
 * before it navigates or shows a toast.
 */
package com.evralix.mvp_view.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.LoginRegisterActivity.LoginAndRegisterActivity;
import com.evralix.mvp_view.SplashActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.DialogUtils;
import com.evralix.util.RonStringUtils;

public abstract class BaseFragment extends Fragment {
    protected boolean ViewHadDestroy;
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so it is not attached here. The layout_
        // attributes on the root of the resource get no container to apply them; the fragment
        // manager adds the returned view.
        rootView = inflater.inflate(getContentView(), null);
        findViews(rootView);
        initViews();
        initLisenter();
        // The flag is reset each time a view is built, so it returns to false when the fragment
        // gets a new view after onDestroyView.
        ViewHadDestroy = false;
        return rootView;
    }

    public abstract int getContentView();

    public abstract void findViews(View view);

    public abstract void initViews();

    public abstract void initLisenter();

    @Override
    public void onResume() {
        super.onResume();
        normalStarUp();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("txh", "onSaveInstanceState");
    }

    /**
     * 对http访问状况的一些处理
     *
     * @param result
     */
    public void visitHttpResult(int result) {
        // Results 0 and -2 return before the lookup, so they never cause a toast or a login
        // redirect, even if a message resource exists for them.
        if (result == -2 || result == 0) {
            return;
        }
        int errorRes = RonStringUtils.getErrorCodeStrRes(result);
        if (errorRes != 0) {
            if (result == 100001) {
                //如果token是在另一部手机上登录 则跳转到登录页重新登录
                GduApplication.getSingleApp().setToken("");
                // The token is cleared even when the fragment is detached. Only starting the login
                // screen is skipped when there is no activity.
                if (getActivity() != null) {
                    Intent intentLogin = new Intent(getActivity(), LoginAndRegisterActivity.class);
                    intentLogin.putExtra("LoginAnotherDevice", true);
                    startActivity(intentLogin);
                }
            } else {
                // When detached, getActivity() is null and the message is dropped without being
                // shown.
                if (getActivity() != null) {
                    DialogUtils dialogUtils = new DialogUtils(getActivity());
                    dialogUtils.Toast(getString(errorRes));
                }
            }
        }
    }



    public void normalStarUp() {
        boolean isThisNormalBoot = GlobalVariable.isNormalBoot;
    }

    private void gotoSplashActivity() {
        Intent intent = new Intent(getActivity(), SplashActivity.class);
        GduApplication.getSingleApp().finishOtherActivities(getActivity());
        getActivity().startActivity(intent);
        GduApplication.getSingleApp().removeActivity(getActivity());
    }

    @Override
    public void onDestroyView() {
        // The flag is set before super.onDestroyView, so it is already true while the view is
        // being released. Delayed callbacks can check it before touching views kept by findViews.
        ViewHadDestroy = true;
        super.onDestroyView();
    }
}
