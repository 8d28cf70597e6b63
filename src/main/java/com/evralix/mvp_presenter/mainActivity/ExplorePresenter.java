/*
 * Loads explore topics, optionally with ad banners, and performs actions on a topic, each in its
 * own AsyncTask. A topic fetch fills a fresh list per run and reports a status plus that list. An
 * action reports its status with the topic id and action so the view can match it. I/O or JSON
 * failures become a status of -1.
 */
package com.evralix.mvp_presenter.mainActivity;

import android.app.Activity;
import android.os.AsyncTask;

import com.evralix.beans.AdBanner;
import com.evralix.beans.TopicBean;
import com.evralix.mvp_biz.mainActivity.ExploreBiz;
import com.evralix.mvp_view.iview.mainActivity.IExploreFragView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ExplorePresenter {
    protected IExploreFragView iExploreFragView;
    protected ExploreBiz exploreBiz;
    private Activity activity;

    public ExplorePresenter(Activity context, IExploreFragView iMainActivityView) {
        this.iExploreFragView = iMainActivityView;
        this.exploreBiz = new ExploreBiz();
        activity = context;
    }

    /**
     * Leaves the view, business object and activity null, and the fetch and action tasks
     * dereference the first two, so those must be set before use.
     */
    public ExplorePresenter() {

    }

    public void getTopicData(Map<String, String> args) {
        // The execute argument is the flag: "" fetches topics only, while the "1" sent by
        // getTopicDataAndADS also loads banners.
        new ExploreAsyn(args).execute("");
    }

    public void getTopicDataAndADS(Map<String, String> args) {
        new ExploreAsyn(args).execute("1");
    }

    public void acitonTopic(String accessToken, int topicId, byte action, int type) {
        // The 0 passed to execute is never read, because everything the task needs travels through
        // its constructor.
        new ActionTopicAsyn(accessToken, topicId, action, type).execute(0);
    }


    private class ExploreAsyn extends AsyncTask<String, Integer, Integer> {
        List<AdBanner> ads;
        List<TopicBean> data;
        public Map<String, String> args;
        String flag;

        public ExploreAsyn(Map<String, String> args) {
            this.args = args;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Integer doInBackground(String... params) {
            flag = params[0];
            data = new ArrayList<>();
            try {
                // Banners are fetched before topics, so if getAdBanners throws, getExplore is
                // skipped and the view gets -1 with an empty list.
                if (flag.equals("1")) {
                    ads = exploreBiz.getAdBanners();
                }
                return exploreBiz.getExplore(args, data);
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
            // Banners reach the view before the topics callback, and only when the flag was "1"
            // and at least one banner came back.
            if (flag.equals("1") && ads != null && ads.size() > 0) {
                iExploreFragView.hadADBanners(ads);
            }
            iExploreFragView.hadGetTopic(integer, data);
        }
    }

    private class ActionTopicAsyn extends AsyncTask<Integer, Integer, Integer> {
        private String token;
        private int topicId;
        private byte actionType;
        private int type;

        ActionTopicAsyn(String token, int topicId, byte action, int type) {
            this.token = token;
            this.topicId = topicId;
            this.actionType = action;
            this.type = type;
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            Map<String, String> argsMap = new HashMap<>();
            argsMap.put("access_token", this.token);
            argsMap.put("topic_id", String.valueOf(this.topicId));
            // The map carries the token, the topic id as text (42 becomes "42"), and type fixed at
            // "3"; the action byte goes to action2Topic as a separate argument.
            argsMap.put("type", "3");

            try {
                return exploreBiz.action2Topic(argsMap, this.actionType);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer aBoolean) {
            super.onPostExecute(aBoolean);
            iExploreFragView.actionTopicResult(aBoolean, topicId, actionType);
        }
    }
}
