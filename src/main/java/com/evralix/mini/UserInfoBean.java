package com.evralix.mini;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "user" object of /api/user/profile, as the action parses it with Gson.
 */
public class UserInfoBean implements Serializable {

    private String email;
    private String avatar;
    private String sex;
    private String nickname;
    @SerializedName("country")
    private String codeCountry;
    @SerializedName("published_num")
    private String productNum;
    @SerializedName("collect_num")
    private String collectNum;
    private int is_validate_email;

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSex() {
        return sex;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCodeCountry() {
        return codeCountry;
    }

    public String getProductNum() {
        return productNum;
    }

    /**
     * The profile has one count of published works; it is both the product and my-product number.
     */
    public String getMyProductNum() {
        return productNum;
    }

    public String getCollectNum() {
        return collectNum;
    }

    public int getIs_validate_email() {
        return is_validate_email;
    }
}
