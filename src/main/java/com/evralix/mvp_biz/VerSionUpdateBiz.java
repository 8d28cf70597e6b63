/*
 * Asks the update check API for the latest package of project 6, type 1, in the current
 * CountryType language, and on success appends one VersionDataBean to versionDataBean.
 */
package com.evralix.mvp_biz;

import android.text.TextUtils;

import com.evralix.beans.VersionDataBean;
import com.evralix.config.UavStaticVar;
import com.evralix.config.WebUrlConfig;
import com.evralix.util.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerSionUpdateBiz {

    /**
     * Returns the list itself, so callers see entries added by later calls.
     */
    public List<VersionDataBean> getVersionDataBean() {
        return versionDataBean;
    }
    /*返回内容集合*/
    public List<VersionDataBean> versionDataBean = new ArrayList<>();

    /**
     * 获取更新包信息
     */
    public int updateVersion() {
        // Returns 0 only when the reply parses with error 0. An empty reply, a non-zero error, an
        // IO failure or a missing JSON field all give -1, and the server's error code is not
        // passed on.
        Map<String, String> map = new HashMap<>();
        map.put("project", "6");
        map.put("type", "1");
        map.put("lang", UavStaticVar.CountryType);
        try {
            String result = HttpUtil.sendPost(WebUrlConfig.BASEURL + "/api/other/update_check", map);
            if (TextUtils.isEmpty(result)) return -1;
            try {
                JSONObject jsonObject = new JSONObject(result);
                int error = jsonObject.getInt("error");
                if (error == 0) {
                    VersionDataBean dataBean = new VersionDataBean();
                    dataBean.version_code = jsonObject.getJSONObject("data").getString("version_code");
                    dataBean.version = jsonObject.getJSONObject("data").getString("version");
                    dataBean.download_url = jsonObject.getJSONObject("data").getString("download_file");
                    dataBean.version_log = jsonObject.getJSONObject("data").getString("version_log");
                    // When file_name is null or absent, the name is the text after the last '/' of
                    // the download URL, e.g. a/b/app.apk gives app.apk; with no '/', lastIndexOf
                    // is -1 and the whole URL is used.
                    if (jsonObject.getJSONObject("data").isNull("file_name"))
                        dataBean.file_name = dataBean.download_url.substring(dataBean.download_url.lastIndexOf("/") + 1);
                    else
                        dataBean.file_name = jsonObject.getJSONObject("data").getString("file_name");
                    // The list is never cleared, so each successful call adds another entry.
                    versionDataBean.add(dataBean);
                    return 0;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }


}
