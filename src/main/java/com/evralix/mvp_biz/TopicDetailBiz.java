/*
 * Deletes one of the user's topics by posting the caller's parameters to the delete endpoint;
 * everything else is inherited from ExploreBiz.
 */
package com.evralix.mvp_biz;

import com.evralix.config.WebUrlConfig;
import com.evralix.mvp_biz.mainActivity.ExploreBiz;
import com.evralix.util.HttpUtil;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

public class TopicDetailBiz extends ExploreBiz{

    /**
     * 删除自己的某条图片
     * @param parameter 参数列表
     * @return 服务器返回结果的判断值
     */
    public int deleteTopic(Map<String,String> parameter) throws IOException, JSONException {

        int returnValue ;

        String url = WebUrlConfig.BASEURL+"/api/topic/delete";

        String result = HttpUtil.sendPost(url,parameter);

        // The raw response is judged by HttpUtil.httpResultIsOk, and its code is returned
        // unchanged.
        returnValue = HttpUtil.httpResultIsOk(result);

        return returnValue;
    }
}
