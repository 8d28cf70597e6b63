/*
 * Declares view callbacks that match the camera settings results, with different names, plus an
 * onBackPress callback.
 */
package com.evralix.mvp_view.iview;

/**
 * 相机设置 回调接口
 */

public interface ICamreaSetView {
    void onBackPress();
    //清除照片
    void ClearMediaFaile();
    void clearMediaSuccess();
    // 设置图片大小
    void setPhotoSuccess();
    void setPhotoFaile();
    // 设置视频大小
    void setVideoSuccess();
    void setVideoFaile();
    // 设置视频压缩格式
    void setVideoCompressFormatSuccess();
    void setVideoCompressFormatFaile();
    // 相机预览视频大小
    void setPreViewSuccess(int value);
    void setPreViewFaile();
}
