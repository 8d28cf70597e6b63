/*
 * Registers a person with a remote service by POSTing identity, contact and region details through
 * HttpUtil.sendObjectPost. That call takes an Object-valued map, so some fields can go as
 * integers. Returns true when the reply's result is true. On false the service's message and
 * errorcode go into the bean the getter returns; empty replies and network or JSON errors also
 * give false.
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

public class UavRegisterPerInfoBiz {

    private UavRegisterInfoBean uavUserInfoBean = new UavRegisterInfoBean();

    public UavRegisterInfoBean getUavUserInfoBean() {
        return uavUserInfoBean;
    }

    public boolean startRegisterInfo(String member_name,
                   String member_mobile,
                   String member_truename,
                   String member_sex,
                   String papers_type,
                   String papers_num,
                   String member_email,
                   String regionIds,
                   String address
                   ){


        String url = "https://testfsop.caac.gov.cn/test2/service/test/factory/user/reg";
        String ver ="1.3";
        String messageid = UavStaticVar.MobileUUid;
        String factoryid = "YOUR_FACTORY_ID";
        // member_type is always sent as 1.
        String type = "1";
        //省/市/区 形式的地区编号
        String [] arrId = regionIds.split("/");


        // Values are Objects so that member_sex and papers_type can be sent as Integers while the
        // rest stay strings.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("ver",ver);
        map.put("messageid",messageid);
        map.put("factoryid",factoryid);
        map.put("member_type", type);
        map.put("member_name", member_name);
        map.put("member_mobile", member_mobile);
        map.put("member_truename", member_truename);
        // member_sex and papers_type must be numeric strings. Otherwise parseInt throws
        // NumberFormatException before any request is sent, and this method does not catch it.
        map.put("member_sex", Integer.parseInt(member_sex));
        map.put("papers_type", Integer.parseInt(papers_type));
        map.put("papers_num", papers_num);
        map.put("member_email", member_email);
        // regionIds needs at least two parts. "11/01" sends province 11 and city 01 with no area,
        // and "11/01/02" also sends area 02. A single part makes arrId[1] throw
        // ArrayIndexOutOfBoundsException.
        map.put("member_provinceid", arrId[0]);
        map.put("member_cityid", arrId[1]);
        if (arrId.length > 2) {
            map.put("member_areaid", arrId[2]);
        }
        map.put("address", address);
        String json = null;
        try {
            json = HttpUtil.sendObjectPost(url,map);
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

                // Read only on failure, so after a success the bean keeps any earlier failure's
                // message and errorcode.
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
