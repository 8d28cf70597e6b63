/*
 * Tells a picture apart from a video.
 */
package com.evralix.multimedia;

public enum MultimediaType {
    /**
     * 图片
     */
    PICTURE,
    /**
     * 视频
     */
    VIDEO
}
