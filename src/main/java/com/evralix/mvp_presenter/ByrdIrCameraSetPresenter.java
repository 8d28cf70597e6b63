/*
 * Relays IR camera settings between a view and ByrdIrCameraSetBiz. Each public setter hands its
 * value straight to the biz object. The biz reports back through the IByrdIrCameraSetBiz callbacks
 * this class implements. Each callback is forwarded unchanged to the view method of the same name.
 * The presenter keeps no settings state of its own, so the view learns an outcome only when the
 * biz invokes one of these callbacks.
 */
package com.evralix.mvp_presenter;

import com.evralix.mvp_biz.ByrdIrCameraSetBiz;
import com.evralix.mvp_view.iview.IByrdIrCameraSetBiz;
import com.evralix.mvp_view.iview.IByrdIrCameraSetView;

public class ByrdIrCameraSetPresenter implements IByrdIrCameraSetBiz {

    /**
     * Receives every outcome callback; it is set once in the constructor and never replaced here.
     */
    private IByrdIrCameraSetView iCamreaSetView;
    private final ByrdIrCameraSetBiz cameraSetBiz;

    public ByrdIrCameraSetPresenter(IByrdIrCameraSetView iCamreaSetView) {
        this.iCamreaSetView = iCamreaSetView;
        // Passing this lets the biz call the result methods below. The view field is assigned on
        // the line before, so it is already set if the biz calls back from inside its own
        // constructor.
        cameraSetBiz = new ByrdIrCameraSetBiz(this);
    }

    public void clearData() {
        // Nothing is returned; the view hears the result only through clearSuccess or clearFaile.
        cameraSetBiz.clearMediaData();
    }

    public void setRecordFrequency(int frequency) {
        cameraSetBiz.setRecordFrequency(frequency);
    }

    public void setPhotoStore(int photoStore) {
        cameraSetBiz.setPhotoStore(photoStore);
    }

    public void setVideoStore(int videoStore) {
        cameraSetBiz.setVideoStore(videoStore);
    }

    public void setMeasureArea(int measureArea) {
        cameraSetBiz.setMeasureArea(measureArea);
    }

    /**
     * The boolean is passed on as is, and no result comes back from this call. Any outcome reaches
     * the view only through a callback further down.
     */
    public void setMainSwitch(boolean ismSwitch) {
        cameraSetBiz.setMainSwitch(ismSwitch);
    }

    public void setPointInfoSwitch(boolean ispSwitch) {
        cameraSetBiz.setPointInfoSwitch(ispSwitch);
    }

    public void setOverlayInfoSwitch(boolean isoSwitch) {
        cameraSetBiz.setOverlayInfoSwitch(isoSwitch);
    }

    /**
     * Forwards to the biz method named setAutoShutterOpen. The matching callbacks in this class
     * are setAutoShutterSwitch_openSucess and setAutoShutterSwitch_openFail, spelled as they
     * stand.
     */
    public void setAutoOpenShuuter(boolean isautoSwitch) {
        cameraSetBiz.setAutoShutterOpen(isautoSwitch);
    }

    /**
     * From here down, every method only delegates to the view. None of them switches threads, so
     * each runs on whichever thread the biz calls it from.
     */
    @Override
    public void clearSuccess() {
        iCamreaSetView.clearSuccess();
    }

    @Override
    public void clearFaile() {
        iCamreaSetView.clearFaile();
    }

    @Override
    public void setRecordFrequencySuccess() {
        iCamreaSetView.setRecordFrequencySuccess();
    }

    @Override
    public void setRecordFrequencyFailed() {
        iCamreaSetView.setRecordFrequencyFailed();
    }

    @Override
    public void setPhotoStoreSuccess() {
        iCamreaSetView.setPhotoStoreSuccess();
    }

    @Override
    public void setPhotoStoreFailed() {
        iCamreaSetView.setPhotoStoreFailed();
    }

    @Override
    public void setVideoStoreSuccess() {
        iCamreaSetView.setVideoStoreSuccess();
    }

    @Override
    public void setVideoStoreFailed() {
        iCamreaSetView.setVideoStoreFailed();
    }

    @Override
    public void setMeasureAreaSuccess() {
        iCamreaSetView.setMeasureAreaSuccess();
    }

    @Override
    public void setMeasureAreaFailed() {
        iCamreaSetView.setMeasureAreaFailed();
    }

    @Override
    public void setMainSwitchSuccess() {
        iCamreaSetView.setMainSwitchSuccess();

    }

    @Override
    public void setMainSwitchFailed() {
        iCamreaSetView.setMainSwitchFailed();

    }

    @Override
    public void setPointInfoSuccess() {
        iCamreaSetView.setPointInfoSuccess();
    }

    @Override
    public void setPointInfoFailed() {
        iCamreaSetView.setPointInfoFailed();
    }

    @Override
    public void setOverlayInfoSuccess() {
        iCamreaSetView.setOverlayInfoSuccess();

    }

    @Override
    public void setOverlayInfoFailed() {
        iCamreaSetView.setOverlayInfoFailed();

    }

    /**
     * The auto shutter has only these open success and fail callbacks, relayed unchanged.
     */
    @Override
    public void setAutoShutterSwitch_openSucess() {
        iCamreaSetView.setAutoShutterSwitch_openSucess();
    }

    @Override
    public void setAutoShutterSwitch_openFail() {
        iCamreaSetView.setAutoShutterSwitch_openFail();
    }

}
