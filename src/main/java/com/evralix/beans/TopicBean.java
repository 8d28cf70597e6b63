package com.evralix.beans;

import java.io.Serializable;

/**
 * Serializable, so field changes affect stored or passed instances; title, country and bannerPath
 * start as empty strings instead of null.
 */
public class TopicBean implements Serializable {

    public String title = "";
    public String country = "";
    public String avatar; //头像
    public String nickname; //昵称
    public String cover;//封面
    /**
     * Timestamp held in an int.
     */
    public int created_at;//时间戳

    //1已点赞，2未点赞
    public int is_liked;

    //1已收藏，2未收藏
    public int is_collected;

    public int like_num; //点赞数
    public int collect_num;//收藏数
    public int is_recommend;// 0 否 1是
    public String media_url;
    public int topicId;
    /**
     * type codes: 0 for video, 1 for image.
     */
    public int type; //0 视频， 1 图片
    public int uid;

    public String bannerPath = "";
}
