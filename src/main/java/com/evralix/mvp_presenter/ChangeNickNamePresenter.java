/*
 * Sends a nickname change through ChangeNickNameBiz on an AsyncTask worker thread and reports to
 * IChangeNickNameView on the UI thread. The view gets onPreChange before the request. It then gets
 * one onChangeResult carrying the biz's integer, -1 if the request threw, or 10011 if the task was
 * cancelled.
 */
package com.evralix.mvp_presenter;

import android.os.AsyncTask;

import com.evralix.mvp_biz.ChangeNickNameBiz;
import com.evralix.mvp_view.iview.IChangeNickNameView;

import java.io.IOException;

import org.json.JSONException;

public class ChangeNickNamePresenter {

    private MyAsynTask myAsynTask;
    private IChangeNickNameView iChangeNickNameView;
    private ChangeNickNameBiz changeNickNameBiz;

    public ChangeNickNamePresenter(IChangeNickNameView iChangeNickNameView){
        this.iChangeNickNameView = iChangeNickNameView;
        changeNickNameBiz = new ChangeNickNameBiz();
    }

    public void changeNickName(String nikeName){
        // A fresh task is needed because an AsyncTask executes only once. The field then points at
        // the newest task, the only one cancelUpload can stop.
        myAsynTask = new MyAsynTask();
        myAsynTask.execute(nikeName);
    }

    public void cancelUpload(){
        if(myAsynTask != null){
            myAsynTask.cancel(true);
        }
    }

    private class MyAsynTask extends AsyncTask<String, Integer, Integer>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            iChangeNickNameView.onPreChange();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // Left at -1 when changeNickName throws either checked exception.
            int flag = -1;
            try {
                flag = changeNickNameBiz.changeNickName(strings[0]);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Runs instead of onPostExecute after cancel, so the view still gets exactly one
            // result.
            iChangeNickNameView.onChangeResult(10011);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            iChangeNickNameView.onChangeResult(integer);
        }
    }
}
