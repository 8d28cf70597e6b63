/*
 * Sends an access token to the email-binding business call on a background thread and reports its
 * integer result to the view's bindResult on the UI thread.
 */
package com.evralix.mvp_presenter.login2register;

import android.os.AsyncTask;

import com.evralix.mvp_biz.login2register.BindEmailBiz;
import com.evralix.mvp_view.iview.login2register.IBindEmailView;

public class BindEmailPresenter {
    private BindEmailBiz bindEmailBiz;
    private AsyncTask<String,Integer,Integer> asyncTask;
    private IBindEmailView iBindEmailView;

    public BindEmailPresenter(IBindEmailView iBindEmailView){
        this.iBindEmailView=iBindEmailView;
        bindEmailBiz=new BindEmailBiz();

    }
    /**
     * A fresh task is built on every call because an AsyncTask instance can be executed only once,
     * and execute must be called from the UI thread.
     */
    public void startBindEmail(String accessToken){
        asyncTask=new MyAsyn();
        asyncTask.execute(accessToken);
    }

    private  class  MyAsyn extends AsyncTask<String,Integer,Integer>{

        @Override
        protected Integer doInBackground(String... accessToke) {
            // Only the first argument is read, which is the token given to startBindEmail.
            return bindEmailBiz.bindEmail(accessToke[0]);
        }

        @Override
        protected void onPostExecute(Integer aBoolean) {
            super.onPostExecute(aBoolean);
            iBindEmailView.bindResult(aBoolean);
        }
    }
}
