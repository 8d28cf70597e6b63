/*
 * Wraps the user's content endpoints: the two topic lists, user info, and like or collect actions
 * on a topic. The two list methods share one pattern. They add the stored access token to the
 * caller's map, post it, and return 0 on success, the server's error code on failure, or -1 when
 * the response is empty. On success they hand the data node to a RonStringUtils parser that fills
 * the caller's list. The other two methods return codes produced elsewhere, from MyFragBiz and
 * HttpUtil.httpResultIsOk.
 */
package com.evralix.mvp_biz;

import android.text.TextUtils;

import com.evralix.beans.TopicBean;
import com.evralix.beans.UserInfoBean;
import com.evralix.config.WebUrlConfig;
import com.evralix.dao.TokenDao;
import com.evralix.mvp_biz.mainActivity.MyFragBiz;
import com.evralix.util.HttpUtil;
import com.evralix.util.RonStringUtils;
import com.evralix.util.logs.BBLog;
import com.evralix.util.logs.RonLog;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyContentBiz {


    /**
     * 获取个人的晒图列表
     * @param parameter 参数列表
     * @param topicBeanList topic列表
     * @return 0表示成功，否则为服务器错误码，-1表示无返回
     */
    public int getMySendTopics(Map<String, String> parameter, List<TopicBean> topicBeanList) throws JSONException, IOException {

        int returnValue = 0;
        TokenDao tokenDao = new TokenDao();
        String accessToken = tokenDao.getToken();
        // The token is written into the caller's own map, replacing any existing access_token
        // entry, so the map still holds it after the call.
        parameter.put("access_token", accessToken);

        String url = WebUrlConfig.BASEURL + "/api/topic/published_list";

        String result = HttpUtil.sendPost(url, parameter, true);
        RonLog.LogE("getMySendTopics:" + result);

        // A null or empty response gives -1. A non-empty response must be a JSON object with an
        // integer error field, or a JSONException goes to the caller.
        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = new JSONObject(result);
            int error = jsonObject.getInt("error");
            if (error == 0) {
                // For the published list, data is read as an object and passed whole to the
                // parser. getCollectTopics reads data as an array instead.
                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                RonStringUtils.parseUserPublishTopicJsonArray(jsonObjectData, topicBeanList);
            } else {
                returnValue = error;
            }
        } else {
            returnValue = -1;
        }

        return returnValue;
    }

    /**
     * 获取我搜集的晒图
     * @param parameter 参数
     * @param topicBeanList topic列表
     * @return 0表示成功，否则为服务器错误码，-1表示无返回
     */
    public int getCollectTopics(Map<String, String> parameter, List<TopicBean> topicBeanList) throws JSONException, IOException {
        int returnValue = 0;

        TokenDao tokenDao = new TokenDao();
        String accessToken = tokenDao.getToken();
        parameter.put("access_token", accessToken);

        String url = WebUrlConfig.BASEURL + "/api/topic/collected_list";

        String result = HttpUtil.sendPost(url, parameter, true);

        BBLog.LogI("getCollectTopics", result);

        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = new JSONObject(result);
            int error = jsonObject.getInt("error");
            if (error == 0) {

                // Here data must be a JSON array; an object in this place throws JSONException.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                RonStringUtils.parseTopicJsonArray(jsonArray, topicBeanList);
            } else {
                returnValue = error;
            }
        } else {
            returnValue = -1;
        }

        return returnValue;
    }

    /**
     * 初始调用接口获取个人信息
     * @param accessToken token
     * @param userInfoBean 个人的信息
     * @return 返回请求是否成功
     */
    public int getUserInfo(String accessToken, UserInfoBean userInfoBean) {

        MyFragBiz myFragBiz = new MyFragBiz();
        // Delegates to MyFragBiz with the caller's token and bean, and returns its code unchanged.
        return myFragBiz.getUserInfoBean(accessToken, userInfoBean);

    }

    /**
     * 对晒图进行点赞、取消点赞、收藏、取消收藏
     * @param parameter 参数列表
     * @return 服务器返回的数值
     */
    public int action2Topic(Map<String, String> parameter, byte actionType) throws IOException, JSONException {

        String url = "";

        // Only actionType 1 to 4 selects an endpoint: like, unlike, collect or uncollect. Any
        // other value leaves url as the empty string passed to sendPost.
        switch (actionType) {
            case 1:
                url = WebUrlConfig.BASEURL + "/api/topic/like";
                break;
            case 2:
                url = WebUrlConfig.BASEURL + "/api/topic/unlike";
                break;
            case 3:
                url = WebUrlConfig.BASEURL + "/api/topic/collect";
                break;
            case 4:
                url = WebUrlConfig.BASEURL + "/api/topic/uncollect";
                break;
        }

        // Unlike the list methods, nothing is added to parameter here; it is posted exactly as the
        // caller built it.
        String s = HttpUtil.sendPost(url, parameter);

        return HttpUtil.httpResultIsOk(s);
    }


}
