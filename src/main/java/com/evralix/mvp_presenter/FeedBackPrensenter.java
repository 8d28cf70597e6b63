/*
 * Submits user feedback on a background thread through an AsyncTask. The view's beginSubmit runs
 * on the UI thread before the work starts, and submitResult runs there afterwards with
 * FeedBackBiz's result, or -1 when that call throws an IOException or JSONException.
 */
package com.evralix.mvp_presenter;

import android.os.AsyncTask;

import com.evralix.mvp_biz.FeedBackBiz;
import com.evralix.mvp_view.iview.IFeedBackView;

import java.io.IOException;

import org.json.JSONException;

public class FeedBackPrensenter
{

    private IFeedBackView iFeedBackView;
    private FeedBackBiz feedBackBiz;
    /**
     * Held in a field and read by doInBackground when it runs, not when execute is called.
     */
    private String code;



    public FeedBackPrensenter(IFeedBackView iFeedBackView)
    {
        this.iFeedBackView = iFeedBackView;
        feedBackBiz = new FeedBackBiz();
    }

    public void submitFeedBack(String feedBackContent,String feedBackTel,String code)
    {
        this.code = code;
        // Argument order matters: doInBackground reads the content as strings[0] and the phone
        // number as strings[1].
        new FeedBackAysn().execute(feedBackContent,feedBackTel);
    }

    private class FeedBackAysn extends AsyncTask<String,Integer,Integer>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            iFeedBackView.beginSubmit();
        }

        @Override
        protected void onPostExecute(Integer integer)
        {
            super.onPostExecute(integer);
            iFeedBackView.submitResult(integer);
        }

        @Override
        protected Integer doInBackground(String... strings)
        {
            try
            {
                return feedBackBiz.submitFeedBack(strings[0],strings[1],code);
            } catch (IOException e)
            {
                e.printStackTrace();
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Both kinds of exception reach the view as the same -1.
            return -1;
        }
    }
}
