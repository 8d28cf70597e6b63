/*
 * Runs a password change through ChangePwdBiz on an AsyncTask worker thread. IChangePwdView gets
 * onPreChange before the request, then onChangeResult with the biz's result, or 10011 if the task
 * was cancelled.
 */
package com.evralix.mvp_presenter;

import android.os.AsyncTask;

import com.evralix.mvp_biz.ChangePwdBiz;
import com.evralix.mvp_view.iview.IChangePwdView;

public class ChangePwdPresenter {
    private MyAsynTask myAsynTask;
    private IChangePwdView iChangePwdView;
    private ChangePwdBiz changePwdBiz;

    public ChangePwdPresenter(IChangePwdView iChangePwdView) {
        this.iChangePwdView = iChangePwdView;
        changePwdBiz = new ChangePwdBiz();
    }

    public void changePwd(String opwd, String npwd) {
        myAsynTask = new MyAsynTask();
        // The old password goes first and the new one second; doInBackground reads them back in
        // that order as strings[0] and strings[1].
        myAsynTask.execute(opwd, npwd);
    }

    public void cancelUpload() {
        if (myAsynTask != null) {
            myAsynTask.cancel(true);
        }
    }

    private class MyAsynTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            iChangePwdView.onPreChange();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // There is no try/catch, so changePWD declares no checked exceptions, and its value is
            // passed to the view unchanged.
            return changePwdBiz.changePWD(strings[0], strings[1]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Called in place of onPostExecute once cancelUpload has cancelled the task.
            iChangePwdView.onChangeResult(10011);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            iChangePwdView.onChangeResult(integer);
        }
    }
}
