package com.evralix.mvp_view.iview;

/**
 * Receives the server-side size of a picture or video.
 */
public interface ITopicPictureView {
    /**服务端返回图片和视频的服务端size
     * @param code 为-1 则取不到大小
     * */
    void getNetFileLength(int code,int size);
}
