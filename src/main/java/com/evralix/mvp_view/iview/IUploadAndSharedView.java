/*
 * Declares getters the caller reads from the view, namely title, index, path and type. Callbacks
 * report upload start, progress as a double, completion with a file key, and a share result.
 */
package com.evralix.mvp_view.iview;

public interface IUploadAndSharedView {
    String getShareTitle();
    /**获取INVITE的MediaList中的index*/
    int getShareIndex();
    String getMediaPath();
    int getMediaType();
    void beginUpload();
    /**上传结果  后台返回的fileKey*/
    void uploadComplete(int result,String fileKey,int currentIndex);
    void uploadProgress(double progress);
    /**是否显示直接分享按钮*/
    void showDirectShareButton(boolean isShow);
    /**-1 分享获取视频路径失败 -2 分享上传失败 -3 操作太频繁  10010 成功*/
    void toastShareResult(int result);
}
