/*
 * Forwards camera media settings to CameraSetBiz and relays the biz's result callbacks to
 * ICamreaSetView, renaming them on the way. For example, clearSuccess becomes clearMediaSuccess
 * and setVideoSizeFaile becomes setVideoFaile. Only the preview callback carries data, an int that
 * is handed on unchanged.
 */
package com.evralix.mvp_presenter;

import com.evralix.mvp_biz.CameraSetBiz;
import com.evralix.mvp_view.iview.ICameraSetBiz;
import com.evralix.mvp_view.iview.ICamreaSetView;

public class CameraSetPresenter implements ICameraSetBiz {

    private ICamreaSetView iCamreaSetView;
    private final CameraSetBiz cameraSetBiz;

    public CameraSetPresenter(ICamreaSetView iCamreaSetView) {
        this.iCamreaSetView = iCamreaSetView;
        // The biz calls back into this presenter, and the view field is assigned first so those
        // calls can reach it.
        cameraSetBiz = new CameraSetBiz(this);
    }

    public void clearData() {
        cameraSetBiz.clearMediaData();
    }

    public void setVideoCompressFormat(int format) {
        cameraSetBiz.setVideoCompressFormat(format);
    }

    public void setVideoSize(int videoSize) {
        // The biz method here is named VideoSize, not setVideoSize.
        cameraSetBiz.VideoSize(videoSize);
    }

    public void setPreVideoSize(int previewVideoSize) {
        // The preview size goes to the biz method setPreVideo.
        cameraSetBiz.setPreVideo(previewVideoSize);
    }

    public void setPhotoSize(int photoSize) {
        cameraSetBiz.setPhotoSize(photoSize);
    }

    @Override
    public void clearSuccess() {
        iCamreaSetView.clearMediaSuccess();
    }

    @Override
    public void clearFaile() {
        // The view method is spelled ClearMediaFaile, with a capital C.
        iCamreaSetView.ClearMediaFaile();
    }

    @Override
    public void setVideoSizeSuccess() {
        iCamreaSetView.setVideoSuccess();
    }

    @Override
    public void setVideoSizeFaile() {
        iCamreaSetView.setVideoFaile();
    }

    @Override
    public void setPreViewVideoSuccess(int requestResolution) {
        // The int received is passed to the view exactly as the biz supplied it.
        iCamreaSetView.setPreViewSuccess(requestResolution);
    }

    @Override
    public void setPreViewVideoFaile() {
        iCamreaSetView.setPreViewFaile();
    }

    @Override
    public void setPhotoSizeSuccess() {
        iCamreaSetView.setPhotoSuccess();
    }

    @Override
    public void setPhotoSizeFaile() {
        iCamreaSetView.setPhotoFaile();
    }

    @Override
    public void setVideoCompressFormatSuccess() {
        iCamreaSetView.setVideoCompressFormatSuccess();
    }

    @Override
    public void setVideoCompressFormatFaile() {
        iCamreaSetView.setVideoCompressFormatFaile();
    }
}
