/*
 * Saves a user profile into the private SharedPreferences file sp_userInfo and rebuilds it from
 * there. saveUserInfo writes each profile field in one editor commit, and getUserInfo reads them
 * back with defaults. The single-key methods read or write any label by name. Every value is
 * stored as a string, including the email-validation flag.
 */
package com.evralix.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.evralix.beans.UserInfoBean;
import com.evralix.mvp_view.application.GduApplication;

public class UserInfoDao {

    private SharedPreferences sp;
    private final String sp_name = "sp_userInfo";

    public final String label_mobile = "mobile";
    public final String label_Product = "label_Product";
    public final String label_codeCountry = "label_codeCountry";
    public final String label_My_ProductNum = "label_MyProductNum";
    public final String label_Collect = "label_Collect";
    public final String label_is_validate_email = "label_is_validate_email";

    public static final String label_avatar = "avatar";
    public static final String label_email = "email";
    public static final String label_nickname = "nickname";

    public static final String label_country = "country";
    public static final String label_province = "province";
    public static final String label_city = "city";
    public static final String label_sex = "sex";

    public UserInfoDao() {
        sp = GduApplication.getSingleApp().getSharedPreferences(sp_name, Context.MODE_PRIVATE);
    }

    /**
     * Writes one string under any label, such as one of the label constants, in its own commit.
     */
    public void saveUserInfo_property(String label, String value) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(label, value);
        edit.commit();
    }

    /**
     * Saving a bean overwrites every field listed below, and all the changes land together in one
     * commit.
     */
    public void saveUserInfo(UserInfoBean info) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(label_avatar, info.avatar);
        edit.putString(label_email, info.email);
        edit.putString(label_mobile, info.mobile);
        edit.putString(label_sex, info.sex);
        edit.putString(label_nickname, info.nickname);

        edit.putString(label_country, info.country);
        edit.putString(label_province, info.province);
        edit.putString(label_city, info.city);
        edit.putString(label_Product, info.productNum);
        edit.putString(label_My_ProductNum, info.myProductNum);
        edit.putString(label_Collect, info.collectNum);
        // The int flag is stored as text, and getUserInfo parses it back with Integer.parseInt.
        edit.putString(label_is_validate_email, info.is_validate_email + "");

        edit.putString(label_codeCountry, info.codeCountry);
        edit.commit();
    }

    /**
     * A missing label reads as an empty string.
     */
    public String getUserInfoproperty(String label) {
        return sp.getString(label, "");
    }

    public UserInfoBean getUserInfo() {
        UserInfoBean info = new UserInfoBean();
        info.avatar = sp.getString(label_avatar, "");
        info.email = sp.getString(label_email, "");
        String mobile = sp.getString(label_mobile, "");
        if (mobile != null && mobile.length() > 0) {
            // The stored mobile number comes back without its first four characters, so a saved
            // abcd5678 is returned as 5678. An empty value stays empty.
            info.mobile = mobile.substring(4, mobile.length());
        } else {
            info.mobile = "";
        }
        info.nickname = sp.getString(label_nickname, "");

        info.country = sp.getString(label_country, "");
        info.city = sp.getString(label_city, "");
        info.province = sp.getString(label_province, "");
        info.sex = sp.getString(label_sex, "");
        // The count fields default to "0" rather than an empty string when they were never saved.
        info.productNum = sp.getString(label_Product, "0");
        info.myProductNum = sp.getString(label_My_ProductNum, "0");
        info.collectNum = sp.getString(label_Collect, "0");
        // A missing flag defaults to "0", which parses to 0.
        info.is_validate_email = Integer.parseInt(sp.getString(label_is_validate_email, "0"));
        info.codeCountry = sp.getString(label_codeCountry, "");
        return info;
    }

    public void clear() {
        // Removes every key in sp_userInfo only; the TokenDao preferences file is untouched.
        sp.edit().clear().commit();
    }

}
