/*
 * Runs the email password reset for a user name off the UI thread and hands the integer outcome to
 * the view's resetEmailPswResult, with no start-of-submit callback before it.
 */
package com.evralix.mvp_presenter.login2register;

import android.os.AsyncTask;

import com.evralix.mvp_biz.login2register.EmailResetBiz;
import com.evralix.mvp_view.iview.login2register.IEmailResetPswView;

public class EmailResetPswPresenter {
    private EmailResetBiz emailResetBiz;
    private AsyncTask<String,Integer,Integer> asyncTask;
    private IEmailResetPswView iEmailResetPswView;
    public EmailResetPswPresenter(IEmailResetPswView iEmailResetPswView){
        this.iEmailResetPswView=iEmailResetPswView;
        emailResetBiz=new EmailResetBiz();
    }
    /**
     * Each request gets a new task, since one AsyncTask cannot run twice; overlapping calls each
     * report their own result separately.
     */
    public void resetEmailPassword(String userName){
        asyncTask=new MyAsyn();
        asyncTask.execute(userName);
    }

    private  class  MyAsyn extends AsyncTask<String,Integer,Integer>{

        @Override
        protected Integer doInBackground(String... userName) {
            return emailResetBiz.resetEmailPsw(userName[0]);
        }

        @Override
        protected void onPostExecute(Integer string) {
            super.onPostExecute(string);
            iEmailResetPswView.resetEmailPswResult(string);
        }
    }
}
