/*
 * Handles password-recovery requests. sendFindPwd runs FindPwdBiz.sendFindPwd in an AsyncTask,
 * calling beginSubmit on the view before and submitResult after, both on the UI thread, with -1 in
 * place of the result when an IOException or JSONException is thrown. getVerifyCode executes a
 * GetVerifyCodeAction with a new ActionHandler. The two listener interfaces are the callback types
 * that getVerifyCode and updatePassword accept.
 */
package com.evralix.mvp_presenter;

import android.os.AsyncTask;

import com.evralix.gduclient.action.GetVerifyCodeAction;
import com.evralix.gduclient.handler.ActionHandler;
import com.evralix.mvp_biz.FindPwdBiz;
import com.evralix.mvp_view.iview.IFindPwdView;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;

public class FindPwdPresenter
{

    private IFindPwdView iFindPwdView;
    private FindPwdBiz findPwdBiz;




    public FindPwdPresenter(IFindPwdView iFindPwdView)
    {
        this.iFindPwdView = iFindPwdView;
        findPwdBiz = new FindPwdBiz();
    }

    public void sendFindPwd(String account, String verifyCode)
    {
        // The account is sent as strings[0] and the verify code as strings[1], the order
        // doInBackground reads them in.
        new FeedBackAysn().execute(account, verifyCode);
    }

    /**
     * A private inner class, separate from the class of the same name in FeedBackPrensenter.
     */
    private class FeedBackAysn extends AsyncTask<String, Integer, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            iFindPwdView.beginSubmit();
        }

        @Override
        protected void onPostExecute(Integer integer)
        {
            super.onPostExecute(integer);
            iFindPwdView.submitResult(integer);
        }

        @Override
        protected Integer doInBackground(String... strings)
        {
            try
            {
                return findPwdBiz.sendFindPwd(strings[0], strings[1]);
            } catch (IOException e)
            {
                e.printStackTrace();
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Reached only after one of the two caught exceptions, so the view receives -1 for
            // both.
            return -1;
        }
    }

    /**
     * Callback type accepted by getVerifyCode.
     */
    public interface OnVerifyCodeGetListener{
        void onVerifyCodeGet();

    }


    public void getVerifyCode(OnVerifyCodeGetListener listener){
        // Each call builds a new action and a new handler, so nothing is shared between calls.
        new GetVerifyCodeAction("").execute(true, new ActionHandler(){


            @Override
            public void doActionStart()
            {

            }

            @Override
            public void doActionResponse(int i, Serializable serializable)
            {

            }

            @Override
            public void doActionRawData(Serializable serializable)
            {

            }

            @Override
            public void doActionEnd()
            {

            }
        });
    }

    /**
     * Callback type accepted by updatePassword.
     */
    public interface OnUpdatePasswordListener{
        void onUpdatePassword();
    }

    public void updatePassword(OnUpdatePasswordListener listener){

    }

}
