/*
 * Wraps three server calls for the discovery page: fetching the topic list, posting a like,
 * unlike, collect or uncollect action on a topic, and fetching banner ads. Each call posts a
 * parameter map to a path under WebUrlConfig.BASEURL through HttpUtil and waits for the reply
 * string. The topic-list and banner calls read an "error" field from the JSON reply, where 0 means
 * success. The methods share no state, can be called in any order, and pass IOException and
 * JSONException on to the caller.
 */
package com.evralix.mvp_biz.mainActivity;

import android.text.TextUtils;

import com.evralix.beans.AdBanner;
import com.evralix.beans.TopicBean;
import com.evralix.config.WebUrlConfig;
import com.evralix.util.CountryUtils;
import com.evralix.util.HttpUtil;
import com.evralix.util.RonStringUtils;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExploreBiz {

    /**
     * 获取首页发现页数据
     */
    public int getExplore(Map<String, String> para,
                          List<TopicBean> dst_lists) throws IOException, JSONException{
        String sendPost = HttpUtil.sendPost(WebUrlConfig.BASEURL+ "/api/topic/tlist", para,
                true);
        YhLog.LogE("result=" + sendPost);
        // dst starts at -1, so an empty reply yields -1. When the reply parses, the server's error
        // code is returned as it is, and dst_lists is filled only when that code is 0.
        int dst = -1;
        if (!TextUtils.isEmpty(sendPost)) {
            JSONObject jsonObject1 = new JSONObject(sendPost);
            dst = jsonObject1.getInt("error");
            //如果数据返回正常，找到数据数组
            if(dst == 0){
                JSONArray dataArray = jsonObject1.getJSONArray("data");
                // Parsed topics go into the caller-supplied list instead of being returned, so the
                // caller must pass a non-null list and read results from it.
                RonStringUtils.parseTopicJsonArray(dataArray,dst_lists);
            }
        }
        // A null reply has already left dst at -1, because TextUtils.isEmpty treats null as empty,
        // so this check returns the same value.
        if (sendPost==null) {
            return -1;
        }
        return dst;
    }

    /**
     * 发现页专辑相关操作，点赞，取消点赞，收藏，取消收藏
     * @param action 1-like   2-unlike   3-collect  4-uncollect
     */
    public int action2Topic(Map<String, String> param,byte action) throws IOException, JSONException{
        String url ="";
        switch (action){
            case 1:
                url = WebUrlConfig.BASEURL+ "/api/topic/like";
                break;
            case 2:
                url = WebUrlConfig.BASEURL+ "/api/topic/unlike" ;
                break;
            case 3:
                url = WebUrlConfig.BASEURL+ "/api/topic/collect";
                break;
            case 4:
                url = WebUrlConfig.BASEURL+ "/api/topic/uncollect";
                break;
        }
        // The reply is judged by HttpUtil.httpResultIsOk, and its int result is passed straight
        // back to the caller.
        return HttpUtil.httpResultIsOk(HttpUtil.sendPost(url,param));
    }

    /**
     * 获取广告的网址地址
     */
    public List<AdBanner> getAdBanners() throws IOException, JSONException {
        //获取广告的网址
        HashMap<String, String> para_banner_adurl
                = new HashMap<>();
        //自定义参数
        para_banner_adurl.put("project", "3");
        //国家代码为1、3时使用中文，其余使用英文
        if(CountryUtils.currentCountry()==CountryUtils.CN_TYPE ||
                CountryUtils.currentCountry()==CountryUtils.TW_TYPE ){
            para_banner_adurl.put("lang", "cn");

        }else {
            para_banner_adurl.put("lang", "en");

        }
        String sendPost = HttpUtil.sendPost(WebUrlConfig.BASEURL + "/api/index/banner",
                para_banner_adurl,true);
        // Returns null, not an empty list, on an empty reply or a nonzero error code, so callers
        // must null-check. An error code of 0 with an empty data array yields an empty list.
        if (TextUtils.isEmpty(sendPost)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(sendPost);
        int ret_adUrl = jsonObject.getInt("error");
        if (ret_adUrl == 0) {
            List<AdBanner> urls = new ArrayList<AdBanner>();
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                AdBanner bean = new AdBanner();
                //限制图片宽度为480
                bean.imgUrl = jsonArray.getJSONObject(i).getString("image")+"?imageView2/0/w/480";
                bean.href = jsonArray.getJSONObject(i).getString("href");
                urls.add(bean);
            }
            RonLog.LogE("获取广告的数量为:"+urls.size());
            return urls;
        }
        return null;
    }




}
