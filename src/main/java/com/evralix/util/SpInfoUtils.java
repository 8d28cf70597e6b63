/*
 * Wraps one private SharedPreferences file with typed getters and setters, and lists the key names
 * stored in it for profile, flight limit, locale and version settings. Each constructor takes the
 * context from GduApplication, stores it in the static mContext shared by all instances, and opens
 * either the default file or one named by the caller. Every write commits synchronously, and every
 * read falls back to a default when the key is missing.
 */
package com.evralix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evralix.mvp_view.application.GduApplication;

public class SpInfoUtils {
    public static final String ISHint = "ishint";
    /**
     * Opened by each constructor; all reads and writes of this instance go through it.
     */
    private SharedPreferences sp;
    /**
     * Static, so every new instance overwrites it for all others.
     */
    public static Context mContext;
    public final String SP_File = "sp_file";


    public static final String sp_userId = "userid";
    public static final String sp_nickname = "nickname";
    public static final String sp_sex = "sex";
    public static final String sp_country = "country";
    public static final String sp_province = "province";
    public static final String sp_city = "city";
    public static final String sp_Product = "product";
    public static final String sp_Collect = "collect";
    public static final String sp_focusOnNum = "focusonNum";
    public static final String sp_fansNum = "fansNum";
    public static final String sp_avatar = "avatar";
    public static final String sp_thirdParty = "thirdParty";

    public static final String sp_email = "email";
    public static final String sp_is_validate_email = "is_validate_email";

    public static final String MAX_DURATION = "maxdurations";
    public static final String MAX_DISTANCE = "maxdistance";
    public static final String MAX_HEIGHT = "maxheight";
    public static final String Label_Unit = "units_setup"; //单位设置 0：公制    1：英制
    public static final String Local_NickName = "local_NickName";
    public static final String Local_avatar = "Local_avatar";
    public static final String Local_CountryName = "countryname";
    public static final String Local_CountryIconPath = "countryiconpath";

    public static final String sf_Version = "sf_Version";//本地版本号

    public static final String sf_platformname = "platformname";//数据传输通道 0133遥控器|3298A转接模块|84130wifi
    public static final String sf_VersionCode = "sf_VersionCode";//固件版本号

    public static final String L0CAL_VERSION = "cc_fc_ca_gb";//不同国家的语言版本标识
    
    public static final String CONN_SETTING = "conn_setting";//连接设置
    
    public static final String MGP01 = "1";
    public static final String ANDROIND = "1";

    
    /**
     * Opens the file named by SP_File, so instances made this way share the same stored values.
     */
    public  SpInfoUtils(){
        mContext  = GduApplication.context;
        sp = mContext.getSharedPreferences(SP_File, Context.MODE_PRIVATE);
    }

    /**
     * Lets a caller keep values in a separate file; opening the same name again reaches the same
     * stored data.
     */
    public SpInfoUtils(String file_name){
    	mContext  = GduApplication.getSingleApp().context;
        sp = mContext.getSharedPreferences(file_name, Context.MODE_PRIVATE);
    }

    public void putString(String key,String value){
        // commit() writes to disk on the calling thread before returning, and its success result
        // is dropped.
        sp.edit().putString(key, value).commit();
    }

    public String getString(String key,String defString){
        return sp.getString(key, defString);
    }

    public String getString(String key){
        // Returns null when the key is absent.
        return sp.getString(key, null);
    }

    public int getInt(String key,int defInt){
        return sp.getInt(key, defInt);
    }
    public int getInt(String key){
        // A missing key reads as 0, so it can't be told apart from a stored 0.
        return sp.getInt(key, 0);
    }

    public void putInt(String key,int value){
        sp.edit().putInt(key, value).commit();
    }

    public boolean getBoolean(String key,boolean defBoolean){
        return sp.getBoolean(key, defBoolean);
    }

    public void putBoolean(String key,boolean value){
        sp.edit().putBoolean(key, value).commit();
    }


    public void putFloat (String key, float value){
        sp.edit().putFloat(key, value).commit();
    }

    public float getFloat (String key,float defValue){
       return  sp.getFloat(key, defValue);
    }

    public float getFloat (String key){
        return  sp.getFloat(key, (float) 0.0);
    }

    public void clean(){
        // Removes every key in this instance's file only, not in other files opened by name.
        sp.edit().clear().commit();
    }

}
