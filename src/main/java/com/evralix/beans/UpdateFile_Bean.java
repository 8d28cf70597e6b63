/*
 * Describes one update file and turns it into a JSON string with name, MD5, length, path and id
 * keys. toJson takes name and length from the local file and picks a default target path unless
 * setPathDrone set one.
 */
package com.evralix.beans;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFile_Bean {

    public String pathLocal;//本地路径
    public String md5_Str;
    public boolean isJson;//是否是json 文件
    private String name;
    private int length;
    private String pathDrone;//飞机端路径
    public int id; //飞机序号：主控1，遥控2，相机3

    public UpdateFile_Bean() {
    }

    public String toJson() {
        //先看文件存否
        File file = new File(pathLocal);
        if (file.exists() && file.isFile()) {
            name = file.getName();
            length = (int) file.length();
        }

        JSONObject jsonObject = new JSONObject();
        // The chosen default is stored in the field, so later calls reuse it.
        if (TextUtils.isEmpty(pathDrone)) {
            if ("nfz".equals(name)) {
                pathDrone = "/usr/share/data/adsp/";
            } else {
                pathDrone = "/home/linaro/ota_package/";
            }
        }

        try {
            jsonObject.put("name", name);
            jsonObject.put("MD5", md5_Str);
            jsonObject.put("length", length);
            jsonObject.put("path", pathDrone);
            jsonObject.put("id", id);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setPathDrone(String path) {
        this.pathDrone = path;
    }
}
