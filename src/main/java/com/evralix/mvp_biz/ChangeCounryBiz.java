/*
 * Changes the signed-in user's country through PersonDetailBiz, and lists the country names for
 * the current language from CountryUtils. Both calls may block on I/O, so callers should run them
 * off the UI thread.
 */
package com.evralix.mvp_biz;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.util.CountryUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ChangeCounryBiz {

    /**
     * 修改个人信息(修改国籍)
     * @param country
     * @return
     * @throws IOException
     * @throws JSONException
     */
    public int changeCountry(String country) throws IOException, JSONException {
        // Sends only the country field and the current access token. The returned int is whatever
        // PersonDetailBiz.changePersonDetail reports, and IO or JSON errors pass to the caller.
        PersonDetailBiz biz = new PersonDetailBiz();
        Map<String,String> map = new HashMap<>();
        map.put("country",country);
        map.put("access_token", GduApplication.getSingleApp().getToken());
        return biz.changePersonDetail(map);
    }

    /**
     * 获取所有国籍名称
     * @return
     * @throws IOException
     */
    public List<String> getAllCountryNames() throws IOException {
        return CountryUtils.getCurrentLanguageCountrys();
    }

}
