/*
 * Looks up stored file info for a topic picture preview. A task posts the image name as the key
 * along with the configured bucket and gets back a pair of ints from the biz. It passes them to
 * the view as a result code and a file length.
 */
package com.evralix.mvp_presenter;

import android.os.AsyncTask;

import com.evralix.config.WebUrlConfig;
import com.evralix.mvp_biz.TopicPictureBiz;
import com.evralix.mvp_view.iview.ITopicPictureView;
import com.evralix.util.logs.RonLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 话题图片预览
 */
public class TopicPicturePresenter {
    private ITopicPictureView iTopicPictureView;
    private TopicPictureBiz topicPictureBiz;

    public TopicPicturePresenter(ITopicPictureView iTopicPictureView) {
        this.iTopicPictureView = iTopicPictureView;
        topicPictureBiz = new TopicPictureBiz();
    }

    public void getPictureSize(String url, String imageName) {
        TopicAysn topicAysn = new TopicAysn();
        topicAysn.execute(url, imageName);
    }

    private class TopicAysn extends AsyncTask<String, Integer, Integer> {

        /**
         * Set on the background thread and read in onPostExecute; it stays 0 if the lookup throws.
         */
        private int length;

        @Override
        protected Integer doInBackground(String... params) {
            Map<String, String> posts = new HashMap<>();

            RonLog.LogE("key:"+params[1]+",bucket"+ WebUrlConfig.bucket);
            posts.put("key", params[1]);
            posts.put("bucket", WebUrlConfig.bucket);

            try {
                // Index 0 becomes the task's result code and index 1 is kept as the length, so the
                // biz must return at least two elements.
                int[] netFileInfo = topicPictureBiz.get7NiuFileInfo(posts);
                length = netFileInfo[1];
                return netFileInfo[0];
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // On an exception the view receives -1 with a length of 0.
            return -1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            iTopicPictureView.getNetFileLength(integer, length);
        }
    }
}
