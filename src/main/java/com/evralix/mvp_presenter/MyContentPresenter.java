/*
 * Runs the network calls behind both the user's own page and another user's home page on
 * AsyncTasks, and reports back through IMyContentView. getTopics loads one page of either
 * collected or sent topics, acitonTopic sends an action for one topic, and beginGetUserInfo
 * fetches a profile. Each task builds its request in the background, then hands the result code
 * and filled data to the view in onPostExecute on the UI thread. All three tasks share the single
 * MyContentBiz created in the constructor.
 */
package com.evralix.mvp_presenter;

import android.os.AsyncTask;

import com.evralix.beans.TopicBean;
import com.evralix.beans.UserInfoBean;
import com.evralix.dao.TokenDao;
import com.evralix.mvp_biz.MyContentBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IMyContentView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 我的页面与别人主页，逻辑是一致的
 */
public class MyContentPresenter {

    private IMyContentView iMyContentView;
    private MyContentBiz myContentBiz;

    public MyContentPresenter(IMyContentView iMyContentView) {
        this.iMyContentView = iMyContentView;
        myContentBiz = new MyContentBiz();
    }

    /**
     * Arguments go to the task in the order (page, uid), so doInBackground reads page from
     * params[0] and uid from params[1]; swapping them would query the wrong user.
     */
    public void getTopics(int page,byte type,int uid){
        MyContentAsyn myContentAsyn = new MyContentAsyn(type);
        myContentAsyn.execute(page,uid);
    }

    private class MyContentAsyn extends AsyncTask<Integer,Integer,Integer>{

        /**
         * Each task gets its own list, so concurrent loads never mix results. The biz call fills
         * it on the background thread and onPostExecute passes it to the view whatever its
         * contents, even after a failure.
         */
        private List<TopicBean> data;
        private byte type;

                {
                    data = new ArrayList<>();
                }

        public MyContentAsyn(byte type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // beginTopics runs on the UI thread before the request starts, so the view can show
            // its loading state first.
            iMyContentView.beginTopics();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            TokenDao tokenDao = new TokenDao();
            String token = GduApplication.getSingleApp().getToken();
            tokenDao.getUID();

            Map<String,String> posts = new HashMap<>();
            posts.put("access_token", token);
            posts.put("uid", String.valueOf(params[1]));
            posts.put("page", String.valueOf(params[0]));

            try {
                if (type==2){ // 如果是我的收藏帖子
                    return myContentBiz.getCollectTopics(posts,data);
                }else{
                    return myContentBiz.getMySendTopics(posts,data);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // -1 is the failure code when the request or the JSON parsing throws. The view
            // receives it together with the type, so it can tell which list failed.
            return -1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            iMyContentView.hadTopics(integer,type,data);
        }

    }

    public void acitonTopic(String token,int topicID,byte actionType){
        ActionTopicAsyn actionTopicAsyn = new ActionTopicAsyn(token, topicID, actionType);
        // The execute argument is never read; token, topic id and action type travel in the task's
        // fields instead.
        actionTopicAsyn.execute(0);
    }

    /**
     * 收藏，点赞，举报
     */
    private class ActionTopicAsyn extends AsyncTask<Integer,Integer,Integer> {

        private String token;
        private int topicId;// 帖子ID
        private byte actionType;// 操作类型
        // 1.点赞，2，收藏，3.举报

        ActionTopicAsyn(String token, int topicId, byte actionType) {
            this.token = token;
            this.topicId = topicId;
            this.actionType = actionType;
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            Map<String, String> posts = new HashMap<>();
            posts.put("access_token", token);
            posts.put("topic_id", String.valueOf(topicId));
            posts.put("type", "3");

            try {
                // The action type goes to the biz separately from the map. The same value is
                // echoed back to the view with the topic id in onPostExecute, so the view can
                // update the right item.
                return myContentBiz.action2Topic(posts, actionType);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return -1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            iMyContentView.actionTopicResult(integer,topicId,actionType);
        }
    }

    public void beginGetUserInfo(String token) {
        GetUserInfoAysn getUserInfoAysn = new GetUserInfoAysn(token);
        getUserInfoAysn.execute();
    }

    /**
     *  获取用户信息
     */
    private class GetUserInfoAysn extends AsyncTask<Integer,Integer,Integer>{

        private String token;
        private UserInfoBean userInfoBean;

        public GetUserInfoAysn(String token) {
            this.token = token;
            userInfoBean = new UserInfoBean();
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            // No checked exceptions are handled here. The biz call returns an int directly and
            // receives the same bean that onPostExecute later hands to the view.
            return myContentBiz.getUserInfo(token,userInfoBean);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            iMyContentView.hadGetUserInfo(integer,userInfoBean);
        }
    }

}
