/*
 * Defines a background task that queries by the first string it is given. It then hands the view
 * the boolean result and the user info bean held by a biz object that the presenter creates once.
 * The task is built and started only when a caller executes it with at least one string argument.
 */
package com.evralix.mvp_presenter.uavRegister;

import android.os.AsyncTask;

import com.evralix.mvp_biz.uavRegister.QueryUserRegisterDroneBiz;
import com.evralix.mvp_view.iview.uavRegister.IQueryUserRegisterDroneView;

public class QueryUserRegisterDronePresenter {
    private IQueryUserRegisterDroneView iQueryUserRegisterDroneView;
    private QueryUserRegisterDroneBiz queryUserRegisterDroneBiz;
    private AsyncTask<String, Boolean, Boolean> asyncTask;
    public QueryUserRegisterDronePresenter(IQueryUserRegisterDroneView iQueryUserRegisterDroneView){
        this.iQueryUserRegisterDroneView=iQueryUserRegisterDroneView;
        queryUserRegisterDroneBiz=new QueryUserRegisterDroneBiz();
    }
    private class MyAsyn extends AsyncTask<String,Boolean,Boolean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Only strings[0] is used; executing with no arguments throws
            // ArrayIndexOutOfBoundsException on the worker thread.
            return queryUserRegisterDroneBiz.queryUserRegisterDrone(strings[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Called on the UI thread with the value returned by doInBackground.
            iQueryUserRegisterDroneView.QueryResult(aBoolean,queryUserRegisterDroneBiz.getUavUserInfoBean());
        }
    }
}
