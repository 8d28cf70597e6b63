/*
 * Holds three values fixed at construction, an int type, a key-frame flag and an int pts, each
 * returned unchanged by its getter; none is range-checked.
 */
package com.evralix.event;

/**
 * 接收到视频数据事件
 *
 */

public class VideoComeEvent {

    //数据类型
    private int type;
    //是否是关键帧
    private boolean isKeyFrame;
    //时间戳
    private int pts;

    public VideoComeEvent(int type , boolean isKeyFrame ,int pts){
        this.type = type;
        this.isKeyFrame = isKeyFrame;
        this.pts = pts;

    }

    public int getType() {
        return type;
    }

    public boolean isKeyFrame() {
        return isKeyFrame;
    }

    public int getPts() {
        return pts;
    }
}
