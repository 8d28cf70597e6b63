/*
 * Records a raw H.264 stream to a fixed temporary file, then muxes it with an AAC track into an
 * MP4 through a native method. The expected order is startSaveFile, then saveFile for each chunk,
 * then closeSaveFile, which closes the stream and starts the mux.
 */
package com.evralix.library;

import android.text.TextUtils;

import com.evralix.config.GduConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RonMuxerHelper {
    private FileOutputStream fileOutputStream;
    private String path;
    private String mp4Path;//需要存放的绝对路径，例如 :  gduconfig.BaseDirectory+"/名字.mp4"
    private String aacPath;// 为null、""或文件不存在时使用默认音频
    public void startSaveFile(String aacPath,String mp4Path){
        this.mp4Path =mp4Path;
        this.aacPath = aacPath;
        // The temp path is fixed, so each recording truncates the same file; a new stream opens
        // only when none is open, so a second start before close keeps the old stream while
        // replacing the target paths.
        path = GduConfig.BaseDirectory+"/"+ GduConfig.TempFileName+"/ron004.h264";
        if (null==fileOutputStream){
            File file=new File(path);
            if (!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            try {
                fileOutputStream=new FileOutputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // The stream stays null here, so later saveFile calls silently write nothing.
                return;
            }
        }

    }
    public void saveFile(byte[] bytes,int off,int len){
        try {
            if(null!=fileOutputStream){
                fileOutputStream.write(bytes,off,len);
                fileOutputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void closeSaveFile(){
        if (null!=fileOutputStream){
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileOutputStream=null;
        }

        // closeSaveFile needs a prior startSaveFile; otherwise mp4Path is null and creating the
        // File throws.
        File file=new File(mp4Path);
        if (!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        if (TextUtils.isEmpty(aacPath)||!new File(aacPath).exists()){
            aacPath=GduConfig.BaseDirectory+"/avfiterPic/music_00.aac";
        }
        // Muxing runs even if nothing was written or the temp file never opened.
        muxer(path,aacPath,mp4Path);

    }
    private native void muxer(String h264Path,String aacPath,String mp4Path);

}
