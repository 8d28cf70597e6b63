/*
 * Runs a version check in the background and passes its result code and version data to the view.
 * Builds from any channel other than GDU_FLIGHT_GDU skip the check and report 0. The view is
 * notified before the work starts and again with the result.
 */
package com.evralix.mvp_presenter;

import android.os.AsyncTask;

import com.evralix._enum.GduChannel;
import com.evralix.mvp_biz.VerSionUpdateBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IVersionUpdateView;
import com.evralix.util.ToolManager;
import com.evralix.util.check.GduChannelCheck;

public class VersionUpdatePresenter {

    private VerSionUpdateBiz verSionUpdateBiz;
    private IVersionUpdateView iVersionUpdateView;
    private AsyncTask<String, Integer, Integer> asyncTask;

    public VersionUpdatePresenter(IVersionUpdateView iVersionUpdateView) {
        this.iVersionUpdateView = iVersionUpdateView;
        verSionUpdateBiz = new VerSionUpdateBiz();
    }


    public void versionUpdate(){
        // An AsyncTask can execute only once, so each check makes a new task, and the field tracks
        // the latest one.
        asyncTask = new MyAsyn();
        asyncTask.execute();
    }

    public void cancalTask(){
        if(asyncTask != null){
            // Cancelling with interrupt set means onPostExecute will not run, so the view gets no
            // onChangeResult for a cancelled check.
            asyncTask.cancel(true);
        }
    }

    private class MyAsyn extends AsyncTask<String,Integer,Integer>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            iVersionUpdateView.onPreChange();
        }

        @Override
        protected Integer doInBackground(String... params) {
            GduApplication singleApp = GduApplication.getSingleApp();
            GduChannelCheck gduChannelCheck = new GduChannelCheck();
            GduChannel gduChannel = gduChannelCheck.getGduChannel(singleApp);
            if (gduChannel != GduChannel.GDU_FLIGHT_GDU) {
                return 0;
            }
            // Refreshes the country setting first, so the update request uses the current value.
            ToolManager.updateCountryType();
            return verSionUpdateBiz.updateVersion();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The version bean is read from the biz object after updateVersion, so it reflects
            // that call.
            iVersionUpdateView.onChangeResult(integer,verSionUpdateBiz.getVersionDataBean());
        }
    }
}
