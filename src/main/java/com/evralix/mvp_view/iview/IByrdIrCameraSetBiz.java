/*
 * Declares camera setting results as success and failure pairs with no arguments, one pair for
 * each operation. Its method names are the same as those in IByrdIrCameraSetView, though declared
 * in a different order. Neither interface extends the other.
 */
package com.evralix.mvp_view.iview;

public interface IByrdIrCameraSetBiz {

    //清除设备内照片
    void clearSuccess();
    /**
     * The failure callbacks carry no reason or code, so an implementer can only tell which
     * operation failed, not why.
     */
    void clearFaile();

    void setMainSwitchSuccess();
    void setMainSwitchFailed();

    void setAutoShutterSwitch_openSucess();
    void setAutoShutterSwitch_openFail();

    void setPointInfoSuccess();
    void setPointInfoFailed();

    void setMeasureAreaSuccess();
    void setMeasureAreaFailed();

    void setOverlayInfoSuccess();
    void setOverlayInfoFailed();

    void setPhotoStoreSuccess();
    void setPhotoStoreFailed();

    void setVideoStoreSuccess();
    void setVideoStoreFailed();

    void setRecordFrequencySuccess();
    void setRecordFrequencyFailed();

}
