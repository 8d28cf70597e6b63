/*
 * Callback contract an uploader reports to: start, progress percent, error or end status, and
 * sendData2Usb, through which UsbUpdateFile_Saga2 hands out each framed packet.
 */
package com.evralix.upload_tool;

import com.evralix._enum.Update_Status;

/**
 * UsbUpdateFile 回调
 */
public interface UsbUpdateFile_CB {

    /** 进度百分比 0 - 100*/
    void update_progress(float a);

    /** 更新错误*/
    void update_err(Update_Status status);

    /** 更新成功*/
    void update_end(Update_Status status);

    /** 更新开始*/
    void update_start();

    /** Rc升级开始*/
    void update_startRc(Update_Status result);

    void sendData2Usb(byte[] data, int len);
}
