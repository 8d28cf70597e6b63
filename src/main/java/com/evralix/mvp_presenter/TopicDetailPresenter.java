/*
 * Extends the explore presenter with topic deletion for the topic detail screen. The constructor
 * points the inherited view and biz fields at the detail view and at TopicDetailBiz, so inherited
 * explore operations act on this screen. Deletion runs on an AsyncTask that posts the token and
 * topic id, then reports the code to deleteTopicResult.
 */
package com.evralix.mvp_presenter;

import android.os.AsyncTask;

import com.evralix.dao.TokenDao;
import com.evralix.mvp_biz.TopicDetailBiz;
import com.evralix.mvp_presenter.mainActivity.ExplorePresenter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.ITopicDetailView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class TopicDetailPresenter extends ExplorePresenter{

    private ITopicDetailView iTopicDetailView;
    private TopicDetailBiz topicDetailBiz;

    public TopicDetailPresenter(ITopicDetailView iTopicDetailView) {
        this.iTopicDetailView = iTopicDetailView;
        topicDetailBiz = new TopicDetailBiz();

        // These assignments come after both own fields are set, so the inherited fields receive
        // the new objects. The compiler accepts them only because the detail view and biz are
        // subtypes of the explore types.
        iExploreFragView = this.iTopicDetailView;
        exploreBiz = topicDetailBiz;
    }

    public void deleteTopic(int topicID) {
        DeleteTopicAysn deleteTopicAysn = new DeleteTopicAysn();
        deleteTopicAysn.execute(topicID);
    }

    private class DeleteTopicAysn extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... topicID) {
            new TokenDao();

            Map<String, String> posts = new HashMap<>();
            posts.put("access_token", GduApplication.getSingleApp().getToken());
            // The id is sent as a decimal string, so 42 becomes "42".
            posts.put("topic_id", topicID[0] + "");
            try {
                return topicDetailBiz.deleteTopic(posts);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // -1 is reported to deleteTopicResult when the request or the JSON parsing throws.
            return -1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            iTopicDetailView.deleteTopicResult(integer);
        }
    }
}
