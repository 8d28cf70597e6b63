/*
 * Logs in with a phone number and password on a background thread. The view is told the submit has
 * begun, the business login runs, and its integer result returns to mobileLoginResult on the UI
 * thread.
 */
package com.evralix.mvp_presenter.login2register;

import android.os.AsyncTask;

import com.evralix.mvp_biz.login2register.PhoneLoginBiz;
import com.evralix.mvp_view.iview.login2register.IPhoneLoginView;

public class PhoneLoginPresenter {
    private PhoneLoginBiz phoneLoginBiz;
    private IPhoneLoginView iPhoneLoginView;
    private AsyncTask<String,Integer,Integer> asyncTask;
    public PhoneLoginPresenter(IPhoneLoginView iPhoneLoginView){
        this.iPhoneLoginView=iPhoneLoginView;
        phoneLoginBiz=new PhoneLoginBiz();

    }
    public void mobileLogin(String phoneNum,String password){
        asyncTask=new MyAsyn();
        // Argument order matters, because doInBackground reads index 0 as the phone number and
        // index 1 as the password.
        asyncTask.execute(phoneNum,password);
    }

    private  class  MyAsyn extends AsyncTask<String,Integer,Integer>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           // Runs on the UI thread before doInBackground starts, so the view can react before the
           // login call goes out.
           iPhoneLoginView.mobileBeginSubmit();
        }

        @Override
        protected Integer doInBackground(String... phoneNum) {
            return phoneLoginBiz.mobilelogin(phoneNum[0],phoneNum[1]);
        }

        @Override
        protected void onPostExecute(Integer aBoolean) {
            super.onPostExecute(aBoolean);
            iPhoneLoginView.mobileLoginResult(aBoolean);

        }
    }
}
