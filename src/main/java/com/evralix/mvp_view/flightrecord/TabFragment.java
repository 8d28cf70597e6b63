/*
 * Base Fragment that inflates the layout named by getBodyView() in onCreateView, then calls
 * initViews with it and then initListener, so listeners are attached to views already set up.
 * visitHttpResult turns a nonzero server result code into either lost-connection handling or an
 * error toast.
 */
package com.evralix.mvp_view.flightrecord;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evralix.util.CheckUserIsLogin;
import com.evralix.util.DialogUtils;
import com.evralix.util.RonStringUtils;

/**
 * 类说明： 抽象Fragmen 处理一些共用操作代码
 */
public abstract class TabFragment extends Fragment {


    private View mBodyView;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout parameters are not applied.
        mBodyView = inflater.inflate(getBodyView(), null);
        initViews(mBodyView);
        initListener();
        return mBodyView;
    }

    /**
     * 初始化布局资源
     *
     * @param mBodyView 当前fragment的界面
     */
    protected abstract void initViews(View mBodyView);

    /**
     * 初始化监听器
     */
    protected abstract void initListener();

    /**
     * 初始化当前Fragment所对应的布局文件
     *
     * @return 布局资源id
     */
    protected abstract int getBodyView();


    public void visitHttpResult(int result) {
        int resStrId = RonStringUtils.getErrorCodeStrRes(result);
        // Zero shows nothing; any code other than 100046 becomes a toast with the text
        // RonStringUtils picked for it.
        if (result != 0) {
            //与服务器连接断开
            if (result == 100046) {
                CheckUserIsLogin.lostConnection(getActivity());
            } else {
                new DialogUtils(getActivity()).CreateToastDialog(getString(resStrId));
            }
        }
    }

}
