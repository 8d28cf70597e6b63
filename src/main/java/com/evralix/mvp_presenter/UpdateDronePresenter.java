/*
 * Downloads the flight-control update archive and reuses a copy already present in the app's temp
 * directory. Cancel and pause calls pass straight through to UpdateDroneBiz.
 */
package com.evralix.mvp_presenter;

import com.evralix.config.GduConfig;
import com.evralix.mvp_biz.UpdateDroneBiz;
import com.evralix.mvp_view.iview.IUpdateDrone;
import com.evralix.util.logs.RonLog;
import com.yolanda.nohttp.download.DownloadListener;

import java.io.File;

public class UpdateDronePresenter {
    private IUpdateDrone iUpdateDrone;
    private UpdateDroneBiz updateDroneBiz;
    private String url_flyControl ="http://www.firmware-host.example/cn/download/Firmware_cn/FCSFirmwareDownloadandUpdateTool.zip";
    private String downName;

    public UpdateDronePresenter(IUpdateDrone iUpdateDrone) {
        this.iUpdateDrone = iUpdateDrone;
        updateDroneBiz =new UpdateDroneBiz();
    }



    /**
     * 下载飞控的升级版本
     * @param downName   外部调用只需传入不带扩展名的文件名，扩展名由内部补上
     * @param listener
     */
    public void downLoadFlyControlVersion(String downName, DownloadListener listener){

        // The extension is taken from the URL's last dot, dot included, so a name of "fc" becomes
        // "fc.zip" for this URL.
        int lastIndex= url_flyControl.lastIndexOf(".");
        String subFileRex=url_flyControl.substring(lastIndex);

        this.downName =downName+subFileRex;

        RonLog.LogE("downName:"+this.downName);

        String filePath= GduConfig.BaseDirectory+"/"+ GduConfig.TempFileName;

        File file=new File(filePath, this.downName);

        // If a file with the same name already exists, it is reported finished at once through
        // onFinish with 0 and its path, and no download starts.
        if(file.exists()){
            listener.onFinish(0,file.getPath());
        }else{
            updateDroneBiz.beginDown(url_flyControl,filePath,this.downName,listener);
        }
        
    }

    public void cancelUpload(){
        updateDroneBiz.cancelUpload();
    }

    public void pauseDownload() {
        updateDroneBiz.pauseDownload();
    }
}
