/*
 * Declares camera setting results as success and failure pairs, covering media clearing, photo
 * size, video size, compression format and preview size.
 */
package com.evralix.mvp_view.iview;

/**
 * Camera Biz 回调接口
 */
public interface ICameraSetBiz {
    //清除设备照片
    void clearSuccess();
    void clearFaile();
    // 设置图片大小
    void setPhotoSizeSuccess();
    void setPhotoSizeFaile();
    // 设置视频大小
    void setVideoSizeSuccess();
    void setVideoSizeFaile();
    // 设置视频压缩格式
    void setVideoCompressFormatSuccess();
    void setVideoCompressFormatFaile();
    // 设置预览视频大小
    void setPreViewVideoSuccess(int value);
    void setPreViewVideoFaile();
}
