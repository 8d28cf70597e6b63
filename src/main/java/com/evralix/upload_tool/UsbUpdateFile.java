package com.evralix.upload_tool;

/**
 * 升级功能接口封装
 *  依赖 UsbUpdateFile_CB 进度回调接口
 */
public interface UsbUpdateFile {

    /**
     * 开始更新
     * @param pathLocal     本地文件路径
     * @param md52          文件md5
     * @return  返回开始更新是否成功(多次连续调用有概率进入无法开始更新)
     */
    public boolean startUpdate(String pathLocal, String md52, boolean isJson);

    /**
     * 发送数据
     */
    boolean sendData(byte[] data, int pos, int len);

    /**
     * 接受数据
     */
    byte[] receiveData();

    /**
     * 设置监听
     */
    void setUsbUpdateFileCb(UsbUpdateFile_CB usbUpdateFileCb);

    /**
     * Implementations here may leave this empty, so calling it does not by itself end a running
     * transfer.
     */
    void stopUpdate();

    /**
     * Only the first byte is read where this is implemented; it carries an acknowledgement status.
     */
    void setSomeStatus(byte... status);

}
