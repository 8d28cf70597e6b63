package com.evralix.mini;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of /api/user/profile: {"error":0,"data":{"user":{..}}}.
 */
public class UserInfoBeanResult {

    private int error;
    @SerializedName("data")
    private UserData userInfoBean;

    public int getError() {
        return error;
    }

    public UserData getUserInfoBean() {
        return userInfoBean;
    }

    public static class UserData implements Serializable {
        private UserInfoBean user;

        public UserInfoBean getUser() {
            return user;
        }
    }
}
