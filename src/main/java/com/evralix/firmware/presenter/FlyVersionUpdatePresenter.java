/*
 * Drives one firmware update from the screen side. startDownload builds a local file name and
 * hands the download to FlyVersionUpdateBiz. uploadVersion picks a target name on the aircraft by
 * firmware type and starts the upload, and startUpdate asks the biz to send the update command.
 * The biz reports back through the IFlyVersionUpdateBiz methods this class implements, and each
 * report goes straight to the matching lFlyVersionUpdateView method.
 */
package com.evralix.firmware.presenter;

import com.evralix.drone.FirmwareType;
import com.evralix.firmware.UpgradeUtils;
import com.evralix.firmware.view.lFlyVersionUpdateView;
import com.evralix.mvp_biz.FlyVersionUpdateBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.yolanda.nohttp.download.DownloadListener;

public class FlyVersionUpdatePresenter implements IFlyVersionUpdateBiz{
    private lFlyVersionUpdateView iFlyVersionUpdateView;
    private final FlyVersionUpdateBiz flyVersionUpdateBiz;
    private String name;
    private final String uploadUrl = "http://127.0.0.1/uav.cgi?fileName=";
    private final String uploadUsb = "http://127.0.0.1:7068/uav.cgi?fileName=";
    private final String uploadUrlGmail = "http://127.0.0.1/uav.cgi?fileName=GDUSMB.bin";
    private final String uploadUrlGmailUsb = "http://127.0.0.1:7068/uav.cgi?fileName=GDUSMB.bin";
    private final String uploadUrlBatter = "http://127.0.0.1/uav.cgi?fileName=battery.hex";
    private final String uploadUrlBatterUsb = "http://127.0.0.1:7068/uav.cgi?fileName=battery.hex";
    private final String uploadURlOTA = "http://127.0.0.1/uav.cgi?fileName=";
    private final String uploadURlOTAUsb = "http://127.0.0.1:7068/uav.cgi?fileName=";

    /**
     * The biz gets this presenter as its listener, so its results come back to the overridden
     * callbacks at the end of the class.
     */
    public FlyVersionUpdatePresenter(lFlyVersionUpdateView iFlyVersionUpdateView) {
        this.iFlyVersionUpdateView = iFlyVersionUpdateView;
        flyVersionUpdateBiz = new FlyVersionUpdateBiz(this);
    }

    /**
     * 下载固件
     * @param firmwareType
     * @param fileName
     * @param concentric 监听返回
     */
    public void startDownload(byte firmwareType, String fileName, String downUrl, DownloadListener concentric) {
        // The computed name is kept in the name field and passed, together with the folder from
        // UpgradeUtils.getPlanTypeFilePath(), as the download destination.
        name = UpgradeUtils.getFirmwareFileName(firmwareType,fileName);
        flyVersionUpdateBiz.downloadVersionFly(UpgradeUtils.getPlanTypeFilePath(),name,downUrl,concentric);
    }

    public void pauseDownlaod() {
        flyVersionUpdateBiz.downLoadPause();
    }

    /**
     * 上传固件
     * @param fileName
     * @param newVession
     * @param firmwareType
     */
    public void uploadVersion(String fileName, String newVession, byte firmwareType) {
        // Types without a case here fall through the switch, and nothing is uploaded for them. For
        // gimbal and battery types the third argument is a fixed name, which plusUpload does not
        // read because it uses its own fixed targets for those types.
        switch (FirmwareType.get(firmwareType)) {
            case FLY_FIRMWARE:
                plusUpload(firmwareType,fileName,newVession);
                break;

            case GIMBAL_4K_FIRMWARE:
            case GIMBAL_10X_FIRMWARE:
            case GIMBAL_30X_FIRMWARE:
            case GIMBAL_GTIR800_FIRMWARE:
                plusUpload(firmwareType,fileName,"GDUSMB.bin");
                break;

            case OTA_FIRMWARE:
                plusUpload(firmwareType,fileName,newVession);
                break;

            case AP12_FIRMWARE:
                plusUpload(firmwareType,fileName,newVession);
                break;

            case BATTER_FIRMWARE:
                plusUpload(firmwareType,fileName,"battery.hex");
                break;


        }
    }

    private void plusUpload(byte firmwareType,String fileName,String newVession){
        // The upload starts inside the callback of setImgSet with arguments 1 and 6, so it waits
        // for that socket reply. The callback goes on to upload whatever resultCode it carries.
        GduApplication.getSingleApp().gduCommunication.setImgSet((byte) 1, (byte) 6, new SocketCallBack() {
            @Override
            public void callBack(byte resultCode, GduFrame gduFrame) {
        // The type picks the target file name in the upload query. For example, FLY_FIRMWARE with
        // newVession "1.0.5" asks for GDUUpdate_1.0.5.tar.gz, OTA_FIRMWARE with "1.0.5" asks for
        // 1.0.5.des3, and all four gimbal types share GDUSMB.bin.
        switch (FirmwareType.get(firmwareType)) {
            case FLY_FIRMWARE:
                flyVersionUpdateBiz.uploadSaga("http://127.0.0.1:7068/uav.cgi?fileName=GDUUpdate_"+newVession+".tar.gz",
                                fileName,firmwareType);
                break;

            case GIMBAL_4K_FIRMWARE:
            case GIMBAL_10X_FIRMWARE:
            case GIMBAL_30X_FIRMWARE:
            case GIMBAL_GTIR800_FIRMWARE:
                flyVersionUpdateBiz.uploadSaga("http://127.0.0.1:7068/uav.cgi?fileName=GDUSMB.bin",
                                fileName,firmwareType);

                break;

            case OTA_FIRMWARE:
                flyVersionUpdateBiz.uploadSaga("http://127.0.0.1:7068/uav.cgi?fileName="+newVession+".des3",
                                fileName,firmwareType);
                break;

            // Example: newVession "2.1" gives the target name Video_C201d_2.1.bin.
            case AP12_FIRMWARE:
                flyVersionUpdateBiz.uploadSaga("http://127.0.0.1:7068/uav.cgi?fileName=Video_C201d_"+newVession+".bin",
                                fileName,firmwareType);
                break;

            case BATTER_FIRMWARE:
                flyVersionUpdateBiz.uploadSaga("http://127.0.0.1:7068/uav.cgi?fileName=battery.hex",
                                fileName,firmwareType);
                break;
        }
        }
        });
    }

    /**
     * 发送通知
     */
    public void notifyConn() {
        flyVersionUpdateBiz.startUplod();
    }

    /**
     * 固件更新
     * @param firmwareType
     */
    public void startUpdate(byte firmwareType) {
        // The firmware type is passed through unchanged, so the biz sends the update command for
        // that type.
        flyVersionUpdateBiz.startUpdateVersion(firmwareType);
    }

    @Override
    public void uploadFaile() {
        iFlyVersionUpdateView.uploadFirmwareFailed();
    }

    @Override
    public void uploadSuccess() {
        iFlyVersionUpdateView.uploadFirmwareSuccess();
    }

    /**
     * A failed or successful update command reaches the view as startUpdateFailed or startUpdate.
     */
    @Override
    public void sendCommondFaile() {
        iFlyVersionUpdateView.startUpdateFailed();
    }

    @Override
    public void sendCommonfSuccess() {
        iFlyVersionUpdateView.startUpdate();
    }

    /**
     * There are two progress paths: sendProgress carries an integer progress with a current size,
     * while progress carries a single float that is passed on as is.
     */
    @Override
    public void sendProgress(int progress, long currentSize) {
        iFlyVersionUpdateView.uploadProgress(progress,currentSize);
    }

    @Override
    public void progress(float p) {
        iFlyVersionUpdateView.progress(p);
    }
}
