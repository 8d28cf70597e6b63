/*
 * Prepares local storage when the app starts. getMusicFromAssets creates the working directories
 * under BaseDirectory and copies the bundled music assets into the music directory with a temp
 * prefix. appendMusic then builds the music_N.m4a files by passing tempmusic_N.m4a twice to
 * VideoEditHelper.appendVideos. It reads the temp files written by the copy step, so it must run
 * after it. Both steps check how many files the directory holds, which makes repeated launches
 * skip work already done. The two writeDefault methods copy the default image and video assets
 * into their own directories unconditionally.
 */
package com.evralix.mvp_biz;

import android.content.Context;
import android.util.Log;

import com.evralix.config.GduConfig;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.helper.VideoEditHelper;
import com.evralix.util.logs.YhLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SplashBiz {

    public void getMusicFromAssets(Context context) {
        // Five directories are made sure to exist. mkdirs also creates missing parents, and its
        // result is not checked.
        String tempPath = GduConfig.BaseDirectory + File.separator + GduConfig.MusicFileName;
        String tempVideoPath = GduConfig.BaseDirectory + File.separator + GduConfig.VideoTempFileName;
        String tempPicturePath = GduConfig.BaseDirectory + File.separator + GduConfig.ImageTempFileName;
        String tempMusicPath = GduConfig.BaseDirectory + File.separator + GduConfig.MusicDirectiry;
        String tempFlightRoutePath = GduConfig.BaseDirectory + File.separator + GduConfig.FlightRouteDirectiry;

        File tempVideoFlie = new File(tempVideoPath);
        if (!tempVideoFlie.exists()) {
            tempVideoFlie.mkdirs();
        }

        File tempFile = new File(tempPath);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }

        File tempPictureFile = new File(tempPicturePath);
        if (!tempPictureFile.exists()) {
            tempPictureFile.mkdirs();
        }

        File tempMusicFile = new File(tempMusicPath);
        if (!tempMusicFile.exists()) {
            tempMusicFile.mkdirs();
        }

        File tempFlightRouteFile = new File(tempFlightRoutePath);
        if (!tempFlightRouteFile.exists()) {
            tempFlightRouteFile.mkdirs();
        }

        // listFiles returns null when the path is not a readable directory, for example without
        // storage permission, so copying is skipped entirely.
        File inputFile = new File(tempPath);
        File[] childInputFile = inputFile.listFiles();

        if (childInputFile == null) {
            Log.e("SplashBiz","文件为空或未取得SD卡权限");
            return;
        }

        // Copying happens only while the directory holds fewer than 8 entries. Each asset gets a
        // temp prefix: asset x.m4a becomes tempx.m4a.
        if (childInputFile.length < 8&&childInputFile != null) {
            try {
                String[] filesNames = context.getAssets().list("music");

                for (int i = 0; i < filesNames.length; i++) {

                    InputStream inputStream = context.getAssets().open("music" + "/" + filesNames[i]);

                    FileOutputStream fileOutputStream = new FileOutputStream(tempPath + File.separator + "temp" +
                            filesNames[i]);

                    // Copies in 1 KB chunks until read returns -1 at end of stream, writing only
                    // the length bytes actually read.
                    byte[] temp = new byte[1024];

                    while (true) {
                        int length = inputStream.read(temp);

                        if (length == -1) {
                            break;
                        }
                        fileOutputStream.write(temp, 0, length);
                    }
                    fileOutputStream.flush();

                    fileOutputStream.close();
                    inputStream.close();
                }
            } catch (IOException e) {
                // One failing asset stops the loop; files already copied stay in place.
                Log.e("splash", "get music failed" + e.getMessage());
            }
        }

    }

    public void appendMusic() {
        String tempPath = GduConfig.BaseDirectory + File.separator + GduConfig.MusicFileName;

        /**视频编辑工具类**/
        VideoEditHelper videoEditHelper = new VideoEditHelper();

        List<String> source = new ArrayList<>();

        File inputFile = new File(tempPath);
        File[] childInputFile = inputFile.listFiles();

        if (childInputFile == null) {
            Log.e("SplashBiz","文件为空或未取得SD卡权限");
            return;
        }

        // Runs only while fewer than 16 files are present. N comes from the file count, not the
        // file names: with 8 files it processes tempmusic_1 to tempmusic_8.
        if (childInputFile.length < 16) {

            for (int i = 0; i < childInputFile.length; i++) {

                int outputId = i + 1;
                String targetPath = tempPath + File.separator + "tempmusic_" + outputId + ".m4a";
                String outputPath = tempPath + File.separator + "music_" + outputId + ".m4a";

                source.clear();
                source.add(targetPath);
                source.add(targetPath);

                try {
                    videoEditHelper.appendVideos(source, outputPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies every asset under default/img into ImageFileName, keeping the names. There is no
     * count check, so each call overwrites existing files, and IOException reaches the caller.
     */
    public void writeDefaultPicture2SD() throws IOException{
        String tempPath = GduConfig.BaseDirectory+File.separator+GduConfig.ImageFileName;
        File tempFile = new File(tempPath);

        if(!tempFile.exists()){
            tempFile.mkdirs();
        }

        String[] fileNames = GduApplication.getSingleApp().getAssets().list("default/img");

        for (int i = 0; i < fileNames.length; i++) {

            InputStream inputStream = GduApplication.getSingleApp().getAssets().open("default/img"+"/"+fileNames[i]);

            FileOutputStream fileOutputStream = new FileOutputStream(tempPath+File.separator+fileNames[i]);

            byte[] temp = new byte[1024];

            while (true){
                int length = inputStream.read(temp);
                if(length==-1){
                    break;
                }
                fileOutputStream.write(temp,0,length);
            }

            fileOutputStream.flush();

            fileOutputStream.close();
            inputStream.close();

        }
    }

    /**
     * The same copy as writeDefaultPicture2SD, for default/video into VideoLocalCache.
     */
    public void writeDefaultVideo2SD() throws IOException{

        YhLog.LogE("kkkkkkkkkkkkkkkkkkk");
        String tempPath = GduConfig.BaseDirectory+File.separator+GduConfig.VideoLocalCache;
        File tempFile = new File(tempPath);

        if(!tempFile.exists()){
            tempFile.mkdirs();
        }

        String[] fileNames = GduApplication.getSingleApp().getAssets().list("default/video");

        for (int i = 0; i < fileNames.length; i++) {

            InputStream inputStream = GduApplication.getSingleApp().getAssets().open("default/video"+"/"+fileNames[i]);

            FileOutputStream fileOutputStream = new FileOutputStream(tempPath+File.separator+fileNames[i]);

            byte[] temp = new byte[1024];

            while (true){
                int length = inputStream.read(temp);
                if(length==-1){
                    break;
                }
                fileOutputStream.write(temp,0,length);
            }

            fileOutputStream.flush();

            fileOutputStream.close();
            inputStream.close();

        }
    }
}
