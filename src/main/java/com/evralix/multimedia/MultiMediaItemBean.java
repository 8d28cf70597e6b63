/*
 * Describes one media file for display: its name, size, path, cover, duration and type, plus flags
 * the list screen sets. The type field holds one of the IMAGE, MEDIA or MEDIA_NoNeedMuxer codes
 * below. The class is Serializable, so instances can be written out whole, for example to pass
 * between screens.
 */
package com.evralix.multimedia;

import java.io.Serializable;

public class MultiMediaItemBean implements Serializable {
    /**
     * 图片
     */
    public static final int IMAGE = 1;
    /**
     * 视频、音频
     */
    public static final int MEDIA = 2;
    /**
     * 视频、音频
     */
    public static final int MEDIA_NoNeedMuxer = 3;
    /**
     * 文件名称
     */
    public String name;
    /**
     * 文件大小
     */
    public String size;
    /**
     * 文件的路径地址
     */
    public String path;
    /**
     * 视频时长
     */
    public int duration;
    /**
     * 视频封面图
     */
    public String coverPath;

    public int videoHeight;
    /**
     * 文件类型（根据此类型来确定具体是什么东西）
     */
    public int type;
    /**
     * 创建文件的日期
     */
    public long lastModified;
    /**
     * 创建文件的日期(字符串)
     */
    public String lastModified_Str;

    public int position;//位置

    public boolean isSelect;

    public boolean showHadDowned = false;

    public boolean isTransprintExit = false;

    //是否已有源文件
    public boolean HadDownSource = false;

}
