/*
 * Runs a country change and a country-list fetch on AsyncTask worker threads, calling
 * ChangeCounryBiz in doInBackground. Results reach IChangeCountryView from the UI-thread
 * callbacks. Both tasks call onPreChange first. A change reports its integer through
 * onChangeResult, while a fetch stores the names in the countrys field and passes them to
 * hadGetAllCountry. Only the change task is kept in a field, so cancelUpload can reach it but not
 * a fetch.
 */
package com.evralix.mvp_presenter;

import android.os.AsyncTask;

import com.evralix.mvp_biz.ChangeCounryBiz;
import com.evralix.mvp_view.iview.IChangeCountryView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class ChangeCountryPresenter {
    private MyAsynTask myAsynTask;
    private IChangeCountryView iChangeCountryView;
    private ChangeCounryBiz changeCounryBiz;
    /**
     * Written on the fetch task's worker thread and read in onPostExecute on the UI thread. It
     * keeps its previous value, null at first, if getAllCountryNames throws.
     */
    private List<String> countrys;

    public ChangeCountryPresenter(IChangeCountryView iChangeCountryView) {
        this.iChangeCountryView = iChangeCountryView;
        changeCounryBiz = new ChangeCounryBiz();
    }

    public void changeCountry(String country) {
        // An AsyncTask runs only once, so each call builds a new one. Overwriting the field means
        // cancelUpload reaches only the latest task.
        myAsynTask = new MyAsynTask();
        myAsynTask.execute(country);
    }

    public void getAllCountry() {
        // doInBackground never reads the empty string passed here.
        new GetCountrysTask().execute("");
    }

    public void cancelUpload() {
        if (myAsynTask != null) {
            // cancel(true) may interrupt the worker thread. A cancelled task runs onCancelled
            // instead of onPostExecute, so the view still gets a single onChangeResult.
            myAsynTask.cancel(true);
        }
    }

    //更改国家异步任务
    private class MyAsynTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            iChangeCountryView.onPreChange();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // Stays -1 when the biz throws IOException or JSONException, so the view receives -1
            // for a request that failed that way.
            int flag = -1;
            try {
                flag = changeCounryBiz.changeCountry(strings[0]);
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
            // On cancellation the view gets the fixed code 10011 in place of a biz result.
            iChangeCountryView.onChangeResult(10011);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            iChangeCountryView.onChangeResult(integer);
        }
    }

    //获取所有国家异步任务
    private class GetCountrysTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            iChangeCountryView.onPreChange();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // flag is never reassigned, so this task always returns -1 and onPostExecute ignores
            // it. The list travels through the countrys field instead.
            int flag = -1;
            try {
                countrys = changeCounryBiz.getAllCountryNames();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancelling a fetch reports 10011 through onChangeResult, the same path the change
            // task uses, not through hadGetAllCountry.
            iChangeCountryView.onChangeResult(10011);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            iChangeCountryView.hadGetAllCountry(countrys);
        }
    }
}
