/*
 * POSTs a serial number to a remote service to list the drones registered under it, and records
 * the reply in the UavRegisterInfoBean the getter returns. Every parsed reply must carry message
 * and the mobile and ident existence fields. The item list is read only when result is true, and
 * errorcode only when it is false. Returns true only for a parsed true result; empty replies,
 * network errors and JSON errors return false.
 */
package com.evralix.mvp_biz.uavRegister;

import android.text.TextUtils;

import com.evralix.beans.UavInfoBean;
import com.evralix.beans.UavRegisterInfoBean;
import com.evralix.config.UavStaticVar;
import com.evralix.util.HttpUtil;
import com.evralix.util.logs.BBLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryUserRegisterDroneBiz {

    /**
     * Reused across calls, so fields not rewritten by a call keep earlier values.
     */
    private UavRegisterInfoBean uavUserInfoBean = new UavRegisterInfoBean();

    public UavRegisterInfoBean getUavUserInfoBean() {
        return uavUserInfoBean;
    }

    public boolean queryUserRegisterDrone(String uav_number){
        String url = "https://testfsop.caac.gov.cn/test2/service/test/factory/useruav/list";
        String ver ="1.3";
        String messageid = UavStaticVar.MobileUUid;
        String factoryid = "YOUR_FACTORY_ID";
        Map<String,String> map = new HashMap<String,String>();
        map.put("ver",ver);
        map.put("messageid",messageid);
        map.put("factoryid",factoryid);
        map.put("uav_number", uav_number);
        String json = null;
        try {
            json = HttpUtil.sendPost(url,map);
            if (TextUtils.isEmpty(json)) {
                return false;
            }
            BBLog.LogI("QueryUserRegisterDroneBiz", json);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
                boolean result = jsonObject.getBoolean("result");


                // The list is reset before the status fields are read. A missing status key then
                // throws and returns false with the list empty.
                uavUserInfoBean.uavInfoBeanList = new ArrayList<UavInfoBean>();
                List<UavInfoBean> uavInfoBeanList = new ArrayList<UavInfoBean>();
                uavUserInfoBean.message = jsonObject.getString("message");
                uavUserInfoBean.member_mobile_exists = jsonObject.getBoolean("member_mobile_exists");
                uavUserInfoBean.uav_info_complete = jsonObject.getBoolean("uav_info_complete");
                uavUserInfoBean.uav_number_exists = jsonObject.getBoolean("uav_number_exists");
                uavUserInfoBean.uav_number_mobile = jsonObject.getString("uav_number_mobile");
                uavUserInfoBean.uav_ident_exists = jsonObject.getBoolean("uav_ident_exists");
                uavUserInfoBean.uav_ident_mobile = jsonObject.getString("uav_ident_mobile");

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
                        // Unlike the state query, uav_qrcodelink is not read from these items.
                        uavInfoBeanList.add(uavInfoBean);

                    }
                    uavUserInfoBean.uavInfoBeanList.addAll(uavInfoBeanList);

                    return true;
                }

                // Reached only when result is false; the method then falls through to return
                // false.
                uavUserInfoBean.errorcode = jsonObject.getInt("errorcode");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A network failure returns false with the bean untouched.
            return false;
        }



        return false;
    }
}
