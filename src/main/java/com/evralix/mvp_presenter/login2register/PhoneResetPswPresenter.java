/*
 * Resets a password by phone. The view gets resetMobilePswBeginSubmit first, the reset call runs
 * in the background with phone, new password and security code, and its integer result goes to
 * resetMobilePswResult on the UI thread.
 */
package com.evralix.mvp_presenter.login2register;

import android.os.AsyncTask;

import com.evralix.mvp_biz.login2register.PhoneResetBiz;
import com.evralix.mvp_view.iview.login2register.IPhoneResetPswView;

public class PhoneResetPswPresenter {
    private PhoneResetBiz phoneResetBiz;
    private AsyncTask<String,Integer,Integer> asyncTask;
    private IPhoneResetPswView iPhoneResetView;

    public PhoneResetPswPresenter(IPhoneResetPswView iPhoneResetView) {
        this.iPhoneResetView = iPhoneResetView;
        this.phoneResetBiz = new PhoneResetBiz();
    }

    public void resetMobilePassword(String phoneNum,String password, String securityCod) {
        asyncTask = new MyAsyn();
        // The order here differs from registration: the password is second and the code third, and
        // doInBackground passes them on in that same order.
        asyncTask.execute(phoneNum, password, securityCod);
    }

    private class MyAsyn extends AsyncTask<String,Integer,Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            iPhoneResetView.resetMobilePswBeginSubmit();
        }

        @Override
        protected Integer doInBackground(String... userName) {
            return phoneResetBiz.resetMobilePsw(userName[0], userName[1], userName[2]);
        }

        @Override
        protected void onPostExecute(Integer string) {
            super.onPostExecute(string);
            iPhoneResetView.resetMobilePswResult(string);
        }
    }
}
