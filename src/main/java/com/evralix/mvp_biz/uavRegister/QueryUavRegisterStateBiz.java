/*
 * Asks a remote registration service whether the drone with serial GlobalVariable.SN is
 * registered, using a GET whose query string getParams builds. The answer is recorded in the
 * UavRegisterInfoBean the getter returns. On a true result the bean's list holds one UavInfoBean
 * per entry. On a false result the bean holds message, new_uav_ident and errorcode, with an empty
 * list. The method returns true only for a parsed true result.
 */
package com.evralix.mvp_biz.uavRegister;

import android.text.TextUtils;

import com.evralix.beans.UavInfoBean;
import com.evralix.beans.UavRegisterInfoBean;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryUavRegisterStateBiz {

    /**
     * Reused across calls. Each call replaces its list, but message, new_uav_ident and errorcode
     * from an earlier false result stay until overwritten.
     */
    private UavRegisterInfoBean uavUserInfoBean = new UavRegisterInfoBean();

    public UavRegisterInfoBean getUavUserInfoBean() {
        return uavUserInfoBean;
    }

    public boolean startQueryUavState() {
        String url = "https://testfsop.caac.gov.cn/test2/service/test/factory/useruav/exist";
        String ver ="1.3";
        String messageid = UavStaticVar.MobileUUid;
        String factoryid = "YOUR_FACTORY_ID";


        Map<String,String> map = new HashMap<String,String>();
        map.put("ver",ver);
        map.put("messageid",messageid);
        map.put("factoryid",factoryid);
        map.put("uav_number",GlobalVariable.SN);

        // For example, ver=1.3 and uav_number=X give ?ver=1.3&uav_number=X, with the pair order
        // set by the HashMap's iteration order.
        String params = getParams(map);

        StringBuffer sb=new StringBuffer();
        sb.append(url);
        sb.append(params);

        String json = HttpUtil.sendGet(sb.toString());


        // An empty reply returns false before the bean is touched.
        if (TextUtils.isEmpty(json)) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean result = jsonObject.getBoolean("result");


            // The bean's list is replaced before the result is read. A false result or a parse
            // error after this point therefore leaves it empty, rather than holding a previous
            // call's entries.
            uavUserInfoBean.uavInfoBeanList = new ArrayList<UavInfoBean>();
            // Entries collect in this local list and join the bean's list only after every item
            // has parsed. A bad item thus leaves the bean's list empty.
            List<UavInfoBean> uavInfoBeanList = new ArrayList<UavInfoBean>();


            if (result) {
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {

                    UavInfoBean uavInfoBean = new UavInfoBean();

                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    uavInfoBean.uav_model = jsonObject1.getString("uav_model");
                    uavInfoBean.prd_name = jsonObject1.getString("prd_name");
                    uavInfoBean.uav_addtime = jsonObject1.getString("uav_addtime");
                    uavInfoBean.uav_state = jsonObject1.getString("uav_state");
                    uavInfoBean.uav_expiry_date = jsonObject1.getString("uav_expiry_date");
                    uavInfoBean.uav_qrcodelink = jsonObject1.getString("uav_qrcodelink");
                    uavInfoBeanList.add(uavInfoBean);

                }

            }

            // These three keys are read only on failure. If one is missing, the catch is reached
            // and the method still returns false.
            if (!result) {
                uavUserInfoBean.message = jsonObject.getString("message");
                uavUserInfoBean.new_uav_ident = jsonObject.getString("new_uav_ident");
                uavUserInfoBean.errorcode = jsonObject.getInt("errorcode");
                return false;
            }
            uavUserInfoBean.uavInfoBeanList.addAll(uavInfoBeanList);
            return true;


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    //拼接成 ?key=value&key=value 形式的查询字符串
    public static String getParams(Map<String, String> params) {
        StringBuffer sb = new StringBuffer();
        String source = "";
        // A null or empty map yields an empty string, so no '?' is appended.
        if (params != null && params.size() > 0) {
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            sb.append("?");
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                sb.append(entry.getKey() + "=");
                sb.append(entry.getValue() + "&");
            }

            // Drops the '&' left after the last pair. The map is non-empty here, so that '&'
            // always exists and is the last one.
            sb.deleteCharAt(sb.lastIndexOf("&"));
            source = sb.toString();
        }
        return source;
    }
}
