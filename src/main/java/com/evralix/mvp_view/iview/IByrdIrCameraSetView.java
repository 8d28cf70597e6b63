/*
 * Declares view callbacks that report camera setting results as no-argument success and failure
 * pairs. It has the same method set as IByrdIrCameraSetBiz, with the auto-shutter pair listed
 * first.
 */
package com.evralix.mvp_view.iview;

public interface IByrdIrCameraSetView {

    //自动拍照 开关
    void setAutoShutterSwitch_openSucess();
    void setAutoShutterSwitch_openFail();

    /**
     * 清除设备照片
     */
    void clearSuccess();
    /**
     * Each pair is called with no data, so a view that needs the new value must read it from
     * elsewhere.
     */
    void clearFaile();

    void setMainSwitchSuccess();
    void setMainSwitchFailed();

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
