/*
 * Keeps the login token, user email, mobile number and a numeric id in a private SharedPreferences
 * file named TokenDao. Each save writes one key and calls commit, which writes synchronously.
 * Getters return fixed defaults when a key is missing. The token is also held in a field, so
 * repeated reads skip the preferences lookup.
 */
package com.evralix.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evralix.mvp_view.application.GduApplication;

public class TokenDao {
    private SharedPreferences sf;
    private final String sp_name = "TokenDao";

    private final String sp_token_Label = "sp_taken_Label";
    private final String UserEmail_Label = "UserEmail_Label";
    private final String UserMobile_Label = "UserMobile_Label";
    private final String uid_label = "unit_label";

    public TokenDao() {
        sf = GduApplication.getSingleApp().getSharedPreferences(sp_name, Context.MODE_PRIVATE);
    }



    public void saveEmail(String email){
        SharedPreferences.Editor edit = sf.edit();
        edit.putString(UserEmail_Label,email);
        edit.commit();
    }

    public String getUserEmail(){
        // A missing email reads as an empty string, while a missing mobile below reads as null.
        return sf.getString(UserEmail_Label,"");
    }


    public void saveMobile(String phone){
        SharedPreferences.Editor edit = sf.edit();
        edit.putString(UserMobile_Label,phone);
        edit.commit();
    }

    public String getUserMobile(){
        return sf.getString(UserMobile_Label,null);
    }


    public void saveUID(int id){
        SharedPreferences.Editor edit = sf.edit();
        edit.putInt(uid_label,id);
        edit.commit();
    }

    public int getUID(){
        // A UID that was never saved reads as 0.
        return sf.getInt(uid_label,0);
    }

    private String token;

    /**
     * The token is cached after the first non-empty read; setToken and clearToken also update
     * the cache, so a later change is seen by this instance.
     */
    public String getToken() {

        // The cache is refilled only while it is empty, so a token stored as empty is read again
        // on every call.
        if (TextUtils.isEmpty(token)) {
            // The constructor already sets sf, so this check only matters if sf is null.
            if (sf == null) {
                sf = GduApplication.getSingleApp().getSharedPreferences(sp_name, Context.MODE_PRIVATE);
            }
            token = sf.getString(sp_token_Label, "");
        }
        return token;
    }

    public void setToken(String token) {
        if (sf == null) {
            sf = GduApplication.getSingleApp().getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = sf.edit();
        edit.putString(sp_token_Label, token);
        edit.commit();
        // Updating the cache after the commit keeps getToken consistent with the value just
        // written.
        this.token = token;
    }


    public void clearToken(){
        if (sf == null) {
            sf = GduApplication.getSingleApp().getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = sf.edit();
        edit.putString(sp_token_Label, "");
        edit.commit();
        token = "";
    }
}
