/*
 * Sends profile edits and email-verification requests for the person-detail screen on AsyncTasks
 * and reports results to IPersonDetailView. An avatar change uploads a local image path through
 * PersonDetailBiz and reports the resulting URL under the key "avatar". Any other field is posted
 * as a single key/value pair together with the access token. The task records the key and value it
 * handled, so the view gets them with the result code whether the task completes or is cancelled.
 */
package com.evralix.mvp_presenter;

import android.os.AsyncTask;

import com.evralix.mvp_biz.PersonDetailBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IPersonDetailView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PersonDetailPresenter {
    private IPersonDetailView iPersonDetailView;
    private PersonDetailBiz personDetailBiz;

    public PersonDetailPresenter(IPersonDetailView iPersonDetailView) {
        this.iPersonDetailView = iPersonDetailView;
        personDetailBiz = new PersonDetailBiz();
    }

    /**
     * execute passes (key, value), which doInBackground reads as params[0] and params[1].
     */
    public void changePersonExceptAvatar(String param, String content) {
        (new MyAsynTask(false)).execute(param, content);
    }

    /**
     * Only the image path is passed; key and value are set inside the task once the upload
     * returns.
     */
    public void changePersonAvatar(String avatarPath) {
        (new MyAsynTask(true)).execute(avatarPath);
    }


    // 验证邮箱
    public void verifyEmail(String email) {
        EmailAsynTask emailAsynTask = new EmailAsynTask();
        emailAsynTask.execute(email);
    }

    /**
     * 修改用户信息，头像与其他字段分开处理
     */
    private class MyAsynTask extends AsyncTask<String, Integer, Integer> {

        /**
         * Fixed at construction; it decides which branch doInBackground takes.
         */
        private boolean isAvater;
        private String value;
        private String key;

        public MyAsynTask(boolean isAvater) {
            this.isAvater = isAvater;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            iPersonDetailView.onPreChange();
        }

        /**
         * On cancellation the view still gets onChangeResult, with a fixed code and whatever key
         * and value the background work had set by then, which may be null.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            iPersonDetailView.onChangeResult(
                    10011, key, value);
        }

        @Override
        protected Integer doInBackground(String... params) {

            // 1.表示头像被修改了，params为头像的路径
            if (isAvater) {
                try {
                    int result = personDetailBiz.changePersonHead(params[0]);
                    // The URL is read from a field on the biz right after changePersonHead
                    // returns, so it belongs to this upload.
                    value = personDetailBiz.headPathURL;
                    key = "avatar";
                    return result;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {// 2.表示除了头像被修改了，params为0：key，1：value
                Map<String, String> posts = new HashMap<String, String>();
                // The field name itself becomes the map key, so ("nickname", "abc") posts
                // nickname=abc plus access_token.
                posts.put(params[0], params[1]);
                value = params[1];
                key = params[0];
                String token = GduApplication.getSingleApp().getToken();
                posts.put("access_token", token);
                try {
                    return personDetailBiz.changePersonDetail(posts);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached only when either branch caught an exception. The view then gets -1 with the
            // key and value set so far, which are null if the avatar upload threw.
            return -1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            iPersonDetailView.onChangeResult(integer, key, value);
        }
    }

    /**
     * 验证邮箱
     */
    private class EmailAsynTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // No checked exception is handled here; the biz result goes straight to hadSendEmail.
            return personDetailBiz.sendCheckEmail(params[0]);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            iPersonDetailView.hadSendEmail(integer);
        }
    }
}
