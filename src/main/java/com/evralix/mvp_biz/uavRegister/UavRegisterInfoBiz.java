/*
 * Registers one drone to a user's mobile number with a remote service by POSTing the drone's
 * details. Returns true when the reply's result is true. On a false result the service's message
 * and errorcode are stored in the bean the getter returns. Empty replies, network errors and
 * unparsable replies also return false.
 */
package com.evralix.mvp_biz.uavRegister;

import android.text.TextUtils;

import com.evralix.beans.UavRegisterInfoBean;
import com.evralix.config.UavStaticVar;
import com.evralix.util.HttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UavRegisterInfoBiz {

    /**
     * Written only on a false result, so after a success it still holds whatever a previous
     * failure stored.
     */
    private UavRegisterInfoBean uavUserInfoBean = new UavRegisterInfoBean();

    public UavRegisterInfoBean getUavUserInfoBean() {
        return uavUserInfoBean;
    }

    public boolean startRegisterUavInfo(
            String member_mobile,
            String uav_number,
            String uav_ident,
            String uav_qrcode,
            String uav_model,
            String uav_purpose,
            String uav_purpose_other
    ){


        String url = "https://testfsop.caac.gov.cn/test2/service/test/factory/useruav/reg";
        String ver ="1.3";
        String messageid = UavStaticVar.MobileUUid;
        String factoryid = "YOUR_FACTORY_ID";

        Map<String,String> map = new HashMap<String,String>();
        map.put("ver",ver);
        map.put("messageid",messageid);
        map.put("factoryid",factoryid);
        map.put("member_mobile",member_mobile);
        // uav_own is always sent as 1; no parameter can change it.
        map.put("uav_own","1");
        map.put("uav_number",uav_number);
        map.put("uav_ident",uav_ident);
        map.put("uav_model",uav_model);
        map.put("uav_purpose",uav_purpose);
        map.put("uav_qrcode",uav_qrcode);
        map.put("uav_purpose_other",uav_purpose_other);
        String json = null;
        try {
            json = HttpUtil.sendPost(url,map);
            if (TextUtils.isEmpty(json)) {
                return false;
            }
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
                boolean result = jsonObject.getBoolean("result");

                if (result) {
                    return true;
                }

                // A missing message or errorcode key throws JSONException, which leads to the
                // final return false.
                uavUserInfoBean.message = jsonObject.getString("message");
                uavUserInfoBean.errorcode = jsonObject.getInt("errorcode");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }



        return false;

    }
}
