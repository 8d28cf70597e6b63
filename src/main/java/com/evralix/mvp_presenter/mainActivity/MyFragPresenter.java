/*
 * Fetches user info in the background with the application's token. One UserInfoBean, created with
 * the presenter, goes to the business call and then to the view along with the integer status.
 */
package com.evralix.mvp_presenter.mainActivity;

import android.os.AsyncTask;

import com.evralix.beans.UserInfoBean;
import com.evralix.mvp_biz.mainActivity.MyFragBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.mainActivity.IMyfragView;

public class MyFragPresenter {
    private AsyncTask<String,Integer,Integer> asyncTask;
    private IMyfragView iMyfragView;
    private MyFragBiz fragBiz;
    private UserInfoBean userInfoBean;
    public MyFragPresenter(IMyfragView iMyfragView){
        this.iMyfragView=iMyfragView;
        fragBiz=new MyFragBiz();
        // Every request reuses this same bean instance, so the view receives the same object each
        // time.
        userInfoBean=new UserInfoBean();
    }
    public void getUserInfo() {
        asyncTask = new MyAsyn();
        asyncTask.execute(GduApplication.getSingleApp().getToken());
    }

    public void cancalTask(){
       if(asyncTask!=null){
           // Cancelling with interruption means onPostExecute does not run for that task, so the
           // view gets no getUserInfo call. Only the most recently started task is held here.
           asyncTask.cancel(true);
       }
    }
    private class MyAsyn extends AsyncTask<String,Integer,Integer>{

        @Override
        protected Integer doInBackground(String... acccessToken) {
            return   fragBiz.getUserInfoBean(acccessToken[0],userInfoBean);
        }

        @Override
        protected void onPostExecute(Integer aBoolean) {
            super.onPostExecute(aBoolean);
           iMyfragView.getUserInfo(aBoolean,userInfoBean);
        }
    }
}
