/*
 * Runs a check of whether the drone is registered on an AsyncTask. The view is told when the check
 * starts, and after it ends it gets the boolean result along with the user info bean that the biz
 * object holds. The biz object is created once per presenter and shared by every run, so the bean
 * passed back is whatever the latest query left in it.
 */
package com.evralix.mvp_presenter.uavRegister;

import android.os.AsyncTask;

import com.evralix.mvp_biz.uavRegister.QueryUavRegisterStateBiz;
import com.evralix.mvp_view.iview.uavRegister.IQueryUavRegisterStateView;

public class QueryUavRegisterStatePresenter {
    private IQueryUavRegisterStateView iQueryUavRegisterStateView;
    /**
     * Keeps the latest task; each query call replaces it with a new one.
     */
    private AsyncTask<String,Boolean,Boolean> asyncTask;
    private QueryUavRegisterStateBiz queryUavRegisterStateBiz;
    public QueryUavRegisterStatePresenter(IQueryUavRegisterStateView iQueryUavRegisterStateView){
        this.iQueryUavRegisterStateView=iQueryUavRegisterStateView;
        queryUavRegisterStateBiz =new QueryUavRegisterStateBiz();
    }
    /***
     * 开始后台异步线程查询无人机是否注册
     */
    public void queryUavRegisterState(){
        // A new task is built on each call, since an AsyncTask instance can only be executed once.
        asyncTask=new MyAsyn();
        asyncTask.execute();
    }
    private class MyAsyn extends AsyncTask<String,Boolean,Boolean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the view can show its progress
            // state.
            iQueryUavRegisterStateView.BeginSubmit();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return queryUavRegisterStateBiz.startQueryUavState();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The bean is read on the UI thread after doInBackground returns, so it reflects the
            // query that just finished.
            iQueryUavRegisterStateView.RegisterResult(aBoolean,queryUavRegisterStateBiz.getUavUserInfoBean());
        }
    }
}
