/*
 * Builds the lists behind a media gallery: local images and MP4 videos found in folders under
 * GduConfig.BaseDirectory, and image or video listings fetched from an HTTP endpoint on 127.0.0.1.
 * Each list method collects MultiMediaItemBean entries, sorts them newest first with
 * FileComparator, then walks the sorted list. Before the first entry of each calendar month it
 * inserts a header item whose path is null, whose name is empty and whose lastModified is midnight
 * on the first of that month. The two FileFilter fields decide which files count as images or
 * videos. The remote queries mark entries whose name matches a file already on disk, and
 * save2Cover caches a thumbnail for a local video.
 */
package com.evralix.mvp_biz.mainActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.util.BitmapUtil;
import com.evralix.util.HttpUtil;
import com.evralix.util.RonStringUtils;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiMediaBiz {
    private Integer defaultType=1;
    //按修改时间倒序排序
    public class FileComparator implements Comparator<MultiMediaItemBean> {
        @Override
        public int compare(MultiMediaItemBean o1, MultiMediaItemBean o2) {
            // The arguments are swapped so that larger, newer timestamps sort first. Long.compare
            // is used instead of subtraction, which could overflow the int result.
            return Long.compare(o2.lastModified, o1.lastModified);
        }
    }



    /**
     * 获取图片媒体文件列表，并按月插入时间分组项
     */
    public ArrayList<MultiMediaItemBean> getImageListAndSort() {
        RonLog.LogE("开始查找");
        ArrayList<MultiMediaItemBean> mMultiMediaList = new ArrayList<>();
        //照片
        File mediaDir = new File(GduConfig.BaseDirectory + "/"
                + GduConfig.ImageFileName);
        if (mediaDir.exists()) {
            // listFiles returns null when the path is not a readable directory, hence the null
            // check. fileFilter keeps only .jpg, .png and .jpeg names in any letter case.
            File[] mImageFile = mediaDir.listFiles(fileFilter);
            if (mImageFile != null) {
                for (int i = 0; i < mImageFile.length; i++) {
                    File tempFile = mImageFile[i];
                    MultiMediaItemBean item = new MultiMediaItemBean();
                    item.name = tempFile.getName();
                    item.path = tempFile.getPath();
                    item.coverPath = tempFile.getPath();
                    item.lastModified = tempFile.lastModified();

                    item.type = MultiMediaItemBean.IMAGE;
                    // A name ending in "_.jpg" marks the entry with HadDownSource false; every
                    // other image in this folder gets true.
                    if(tempFile.getName().endsWith("_.jpg")){
                        item.HadDownSource=false;
                    } else {
                        item.HadDownSource=true;
                    }
                    mMultiMediaList.add(item);
                }
            }
        }

        //查看暂存文件夹
        File viewTempDir = new File(GduConfig.BaseDirectory + "/"
                + GduConfig.ImageTempFileName);
        if (viewTempDir.exists()) {
            // Files from the temp folder are not given a HadDownSource value here.
            File[] mViewTempFile = viewTempDir.listFiles(fileFilter);
            if (mViewTempFile != null) {
                for (int i = 0; i < mViewTempFile.length; i++) {
                    File tempFile = mViewTempFile[i];
                    MultiMediaItemBean item = new MultiMediaItemBean();
                    item.name = tempFile.getName();
                    item.path = tempFile.getPath();
                    item.coverPath = tempFile.getPath();
                    item.lastModified = tempFile.lastModified();
                    item.type = MultiMediaItemBean.IMAGE;
                    mMultiMediaList.add(item);
                }
            }
        }
        // Sorting must come before the header pass below, which relies on newest-first order to
        // detect month changes.
        Collections.sort(mMultiMediaList, new FileComparator());

        Calendar calendar = Calendar.getInstance();
        // start holds the first millisecond of the month of the last inserted header, so any later
        // item at or after it belongs to that same month.
        long start = 0l;
        int i = 0;
        // Example: items from the 20th and the 5th of one month and the 10th of the month before
        // sort as [20th, 5th, 10th]. At i=0, header H1 is inserted and i jumps to 2. The 5th is
        // not earlier than H1's start, so i becomes 3. The 10th is earlier, so H2 goes in at 3 and
        // i becomes 5, which ends the loop with [H1, 20th, 5th, H2, 10th].
        while (mMultiMediaList.size() - 1 >= i) {
            MultiMediaItemBean mediaItem = mMultiMediaList.get(i);
            // At i==0 the check is bypassed, so the newest entry always gets a header. An empty
            // list skips the loop and is returned empty.
            if(i!=0&&start<=mediaItem.lastModified){
                i=i+1;
                continue;
            }
            calendar.clear();
            calendar.setTimeInMillis(mediaItem.lastModified);
            int year =calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            calendar.clear();
            // clear() zeroes the seconds and milliseconds, so start is exactly 00:00:00.000 on the
            // 1st, in the default time zone used by Calendar.getInstance().
            calendar.set(year, month, 1,0,0);
            start =calendar.getTimeInMillis();
            MultiMediaItemBean timeItem = new MultiMediaItemBean();
            timeItem.lastModified = start;
            timeItem.path = null;
            timeItem.name = "";
            // Inserting at i shifts the current item to i+1, so i advances by 2 to move past both
            // the header and that item.
            mMultiMediaList.add(i, timeItem);
            i=i+2;
        }

        RonLog.LogE("查找的个数："+mMultiMediaList.size());
        return mMultiMediaList;
    }

    /**
     * 获取Video列表
     */
    public ArrayList<MultiMediaItemBean> getVideoListAndSort(boolean isOpenTransPint) {
        RonLog.LogE("开始查找====video");
        // currentThreadTimeMillis counts only CPU time used by this thread, so time spent waiting
        // on the file system is not part of the later comparison.
        long l = SystemClock.currentThreadTimeMillis();
        ArrayList<MultiMediaItemBean> mMultiMediaList = new ArrayList<>();

        //原视频文件夹
        File mediaDir = new File(GduConfig.BaseDirectory + "/"
                + GduConfig.MediaFileName);
        if (mediaDir.exists()) {
            // Videos from the main media folder are flagged HadDownSource true and get no
            // coverPath. Entries from the two other folders use the video's own path as cover.
            File[] mViewTempFile = mediaDir.listFiles(fileVideoFilter);
            if (mViewTempFile != null) {
                for (int i = 0; i < mViewTempFile.length; i++) {
                    File tempFile = mViewTempFile[i];
                    MultiMediaItemBean item = new MultiMediaItemBean();
                    item.name = tempFile.getName();
                    item.path = tempFile.getPath();
                    item.lastModified = tempFile.lastModified();
                    item.type = MultiMediaItemBean.MEDIA;
                    item.HadDownSource = true;
                    mMultiMediaList.add(item);
                }
            }
        }

        //查找缓冲文件
        File mediaDir_vedioTemp = new File(GduConfig.BaseDirectory + "/"
                + GduConfig.VideoLocalCache);
        if (mediaDir_vedioTemp.exists()) {
            File[] mViewTempFile = mediaDir_vedioTemp.listFiles(fileVideoFilter);
            if (mViewTempFile != null) {
                for (int i = 0; i < mViewTempFile.length; i++) {
                    File tempFile = mViewTempFile[i];
                    MultiMediaItemBean item = new MultiMediaItemBean();
                    item.name = tempFile.getName();
                    item.path = tempFile.getPath();
                    item.coverPath = tempFile.getPath();
                    item.lastModified = tempFile.lastModified();
                    item.type = MultiMediaItemBean.MEDIA;
                    mMultiMediaList.add(item);
                }
            }
        }

        //只有不开启实时传图时才能去查找合成的文件
        if(!isOpenTransPint){
            //合成后的视频
            final File viewMergeFile = new File(GduConfig.BaseDirectory + "/"
                    + GduConfig.ViedoMerge);
            if (viewMergeFile.exists()) {
                File[] mViewTempFile = viewMergeFile.listFiles(fileVideoFilter);
                if (mViewTempFile != null) {
                    for (int i = 0; i < mViewTempFile.length; i++) {
                        File tempFile = mViewTempFile[i];
                        MultiMediaItemBean item = new MultiMediaItemBean();
                        item.name = tempFile.getName();
                        item.path = tempFile.getPath();
                        item.coverPath = tempFile.getPath();
                        item.lastModified = tempFile.lastModified();

                        item.type = MultiMediaItemBean.MEDIA;
                        mMultiMediaList.add(item);
                    }
                }
            }
        }

        Collections.sort(mMultiMediaList, new FileComparator());

        Calendar calendar = Calendar.getInstance();
        long start = 0l;
        int i = 0;
        // This is the same month-header pass as in getImageListAndSort.
        while (mMultiMediaList.size() - 1 >= i) {
            MultiMediaItemBean mediaItem = mMultiMediaList.get(i);
            if(i!=0&&start<=mediaItem.lastModified){
                i=i+1;
                continue;
            }
            calendar.clear();
            calendar.setTimeInMillis(mediaItem.lastModified);
            int year =calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            calendar.clear();
            calendar.set(year, month, 1,0,0);
            start =calendar.getTimeInMillis();
            MultiMediaItemBean timeItem = new MultiMediaItemBean();
            timeItem.lastModified = start;
            timeItem.path = null;
            timeItem.name = "";
            mMultiMediaList.add(i, timeItem);
            i=i+2;
        }

        RonLog.LogE("查找的个数Video："+mMultiMediaList.size());
        //查找过快时至少等待1秒
        if (SystemClock.currentThreadTimeMillis() - l < 1000) {
            try {
                // The sleep is a full second, not the remainder, so a fast scan returns after at
                // least one extra second and blocks the caller's thread meanwhile. An interrupt
                // only cuts the sleep short and is logged.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return mMultiMediaList;
    }


    /**
     * 获取图片视频列表（本地缓存的视频+暂存的图片）
     */
    public ArrayList<MultiMediaItemBean> getImageVideoListAndSort() {
        // Unlike getVideoListAndSort, this scans only the video cache folder and the image temp
        // folder. It mixes MEDIA and IMAGE entries into one newest-first list with month headers
        // and does not wait for a minimum time.
        ArrayList<MultiMediaItemBean> mMultiMediaList = new ArrayList<>();
        //查找本地视频缓存文件
        File mediaDir_vedioTemp = new File(GduConfig.BaseDirectory + "/"
                + GduConfig.VideoLocalCache);
        if (mediaDir_vedioTemp.exists()) {
            File[] mViewTempFile = mediaDir_vedioTemp.listFiles(fileVideoFilter);
            if (mViewTempFile != null) {
                for (int i = 0; i < mViewTempFile.length; i++) {
                    File tempFile = mViewTempFile[i];
                    MultiMediaItemBean item = new MultiMediaItemBean();
                    item.name = tempFile.getName();
                    item.path = tempFile.getPath();
                    item.coverPath = tempFile.getPath();
                    item.lastModified = tempFile.lastModified();
                    item.type = MultiMediaItemBean.MEDIA;
                    mMultiMediaList.add(item);
                }
            }
        }

        //查看暂存文件夹
        File viewTempDir = new File(GduConfig.BaseDirectory + "/"
                + GduConfig.ImageTempFileName);
        if (viewTempDir.exists()) {
            File[] mViewTempFile = viewTempDir.listFiles(fileFilter);
            if (mViewTempFile != null) {
                for (int i = 0; i < mViewTempFile.length; i++) {
                    File tempFile = mViewTempFile[i];
                    MultiMediaItemBean item = new MultiMediaItemBean();
                    item.name = tempFile.getName();
                    item.path = tempFile.getPath();
                    item.coverPath = tempFile.getPath();
                    item.lastModified = tempFile.lastModified();
                    item.type = MultiMediaItemBean.IMAGE;
                    mMultiMediaList.add(item);
                }
            }
        }
        Collections.sort(mMultiMediaList, new FileComparator());
        Calendar calendar = Calendar.getInstance();
        long start = 0l;
        int i = 0;
        while (mMultiMediaList.size() - 1 >= i) {
            MultiMediaItemBean mediaItem = mMultiMediaList.get(i);
            if(i!=0&&start<=mediaItem.lastModified){
                i=i+1;
                continue;
            }
            calendar.clear();
            calendar.setTimeInMillis(mediaItem.lastModified);
            int year =calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            calendar.clear();
            calendar.set(year, month, 1,0,0);
            start =calendar.getTimeInMillis();
            MultiMediaItemBean timeItem = new MultiMediaItemBean();
            timeItem.lastModified = start;
            timeItem.path = null;
            timeItem.name = "";
            mMultiMediaList.add(i, timeItem);
            i=i+2;
        }
        RonLog.LogE("查找的个数："+mMultiMediaList.size());
        return mMultiMediaList;
    }


    /**
     * 缓存本地Video-Mp4的封面
     * @param path
     */
    public static void save2Cover(String path,String fileName,long lastModified){
        //判断是否存在图片文件
        File mFile_cameMode = new File(RonStringUtils.createVideoThumbnailName(fileName));
        // A cached cover newer than the video's lastModified is kept. An equal or older one is
        // deleted and rebuilt. When no cover exists, its parent directory is created first so the
        // save below can write into it.
        if(mFile_cameMode.exists() && mFile_cameMode.lastModified() >lastModified){
            //若文件存在，且时间正常，则不处理当前的文件。
            return;
        }else if(mFile_cameMode.exists() ){
            //若文件存在，且时间不对，则删除当前文件
            mFile_cameMode.delete();
        }else {
            if(!mFile_cameMode.getParentFile().exists()){
                mFile_cameMode.getParentFile().mkdirs();
            }
        }
        RonLog.LogE("开始创建封面。。。。");
        // 480, 480 and the final argument are passed to BitmapUtil unchanged. A null bitmap means
        // no thumbnail was made, and the method returns with no cover file, since any outdated one
        // was already deleted above.
        Bitmap vedioCover = BitmapUtil.getVideoThumbnail(
                path, 480, 480,
                1);
        if (vedioCover==null) {
            return;
        }
        try {
            RonLog.LogE("开始保存封面。。。。");
            // The file name comes from the same derivation as the existence check, so the next
            // call finds this file. A write failure is logged and otherwise ignored.
            BitmapUtil.saveImageToSD(
                    RonStringUtils.createVideoThumbnailName(fileName), vedioCover, 100);
            RonLog.LogE("保存封面结束。。。。");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the duration in milliseconds, or -1 on any retriever error or a missing metadata
     * value.
     */
    private int getMp4Legnth(String path) {
        String time;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any failure opening or reading the file is caught and turned into "-1". release runs
            // in finally, so the retriever is freed on both the success and the failure path.
            retriever.setDataSource(path);
            time = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
            e.printStackTrace();
            time = "-1";
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // extractMetadata returns null when the duration key is absent, which also maps to -1.
        if (time == null) {
            time = "-1";
        }

        return Integer.parseInt(time);
    }

    /**
     * This formatter is held by the instance and used only by strTime2long.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private long strTime2long(String dateStr) {
        try {
            return sdf.parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returns 0 when the string cannot be parsed as yyyy-MM-dd HH:mm:ss.
        return 0l;
    }



    public FileFilter fileFilter=new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // Lower-casing first makes the suffix test case-insensitive, so names like IMG.JPG and
            // a.Png both pass.
            String name = pathname.getName().toLowerCase();
            if (name.endsWith(".jpg")
                    || name.endsWith(".png")
                    || name.endsWith(".jpeg")) {
                return true;
            }
            return false;
        }
    };

    public FileFilter fileVideoFilter=new FileFilter() {

        @Override
        public boolean accept(File pathname) {
            String name = pathname.getName().toLowerCase();
            // Only the .mp4 suffix counts as video, in any letter case.
            if (name.endsWith(".mp4")) {

                return true;
            }
            return false;
        }
    };

    /**
     * 查询飞机中的图片数据
     *
     * @param startPos 图片的起始位置
     */
    public List<MultiMediaItemBean> queryImg2Drone(Context mContext, int startPos) {
        List<MultiMediaItemBean> result= new ArrayList<>();
        YhLog.LogE("开始查询图片列表");
        try {
            String result_string = null;
            if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                result_string = HttpUtil.sendGet("http://127.0.0.1:7068/uav.cgi?op=select&type="+"pic"
                        +"&startPos="+startPos);
            } else {
                result_string = HttpUtil.sendGet("http://127.0.0.1/uav.cgi?op=select&type="+"pic"
                        +"&startPos="+startPos);
            }
            // A null reply returns null. Any exception thrown later is caught at the bottom and
            // returns result as it stands, which may be empty, or partly filled, unsorted and
            // without headers, so callers must handle both outcomes.
            if(result_string==null){
                return null;
            }
            Calendar mCalendar = Calendar.getInstance();
            //查询本地下载文件
            File mFile_sub = new File(GduConfig.BaseDirectory
                    + "/"
                    + GduConfig.ImageFileName);
            // The downloaded images are listed once before the loop, so each remote entry is
            // compared against the same snapshot. The array is null when the folder is missing,
            // which the inner check allows.
            File[] listFiles = mFile_sub.listFiles(fileFilter);

            JSONObject rootJsonObj = new JSONObject(result_string);
            JSONArray list = rootJsonObj.getJSONArray("data");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            for (int i = 0; i < list.length(); i++) {
                JSONObject jsonObject1 = list.getJSONObject(i);
                String path = jsonObject1.getString("path");
                String size = jsonObject1.getString("size");
                String thumb = jsonObject1.getString("thumb");
                String title = jsonObject1.getString("title");
                String created = jsonObject1.getString("created");
                String[] split = title.split("_");
                // The timestamp comes from the title, not from "created". The second and third
                // underscore-separated pieces, with the extension cut from the third, are joined
                // into a 17-digit string of year, month, day, hour, minute, second and
                // milliseconds. A title with fewer pieces throws and ends the whole parse.
                long l1 = sdf.parse(split[1] + split[2].split("\\.")[0]).getTime();
                MultiMediaItemBean multiMediaItemBean = new MultiMediaItemBean();
                multiMediaItemBean.path = path;
                multiMediaItemBean.lastModified = l1;
                // lastModified_Str keeps "created" up to its first dot.
                multiMediaItemBean.lastModified_Str = created.split("\\.")[0];
                multiMediaItemBean.type = MultiMediaItemBean.IMAGE;
                multiMediaItemBean.coverPath = thumb;
                multiMediaItemBean.name = title;
                multiMediaItemBean.size = size;
                //遍历本地文件，如果存在，则标记为已下载
                if(listFiles!=null) {
                    for (int i1 = 0; i1 < listFiles.length; i1++) {
                        File file = listFiles[i1];
                        // Matching is by exact file name, and the loop does not stop at the first
                        // hit.
                        if(multiMediaItemBean.name.equals(file.getName())){
                            //设置已经下载过的标志
                            multiMediaItemBean.showHadDowned=true;
                        }
                    }
                }
                result.add(multiMediaItemBean);

            }
            //排序
            Collections.sort(result, new FileComparator());

            // This is the same month-header pass as in the local list methods, applied here to the
            // remote entries.
            int i = 0;
            long start = 0l;
            while(result.size()-1>=i){
                MultiMediaItemBean mediaItem = result.get(i);
                if(i!=0&&start<=mediaItem.lastModified){
                    i=i+1;
                    continue;
                }
                mCalendar.clear();
                mCalendar.setTimeInMillis(mediaItem.lastModified);
                int year =mCalendar.get(Calendar.YEAR);
                int month = mCalendar.get(Calendar.MONTH);
                mCalendar.clear();
                mCalendar.set(year, month, 1,0,0);
                start =mCalendar.getTimeInMillis();
                MultiMediaItemBean timeItem = new MultiMediaItemBean();
                timeItem.lastModified = start;
                timeItem.path = null;
                timeItem.name = "";
                result.add(i, timeItem);
                i=i+2;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * 查询飞机中的视频数据
     *
     * @param startPos 视频的起始位置
     */
    public List<MultiMediaItemBean> queryVideo2Drone(Context mContext, int startPos) {
        List<MultiMediaItemBean> result= new ArrayList<>();

        RonLog.LogE("开始查询视频列表");
        try {
            Calendar mCalendar = Calendar.getInstance();

            String result_string = null;

            if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB) {
                result_string = HttpUtil.sendGet("http://127.0.0.1:7068/uav.cgi?op=select&type="+"video"
                        +"&startPos="+startPos);
            } else {
                result_string = HttpUtil.sendGet("http://127.0.0.1/uav.cgi?op=select&type="+"video"
                        +"&startPos="+startPos);
            }
            if(result_string==null){
                return null;
            }
            //查询本地下载文件
            File mFile_sub_drone = new File(GduConfig.BaseDirectory
                    +"/"
                    + GduConfig.MediaFileName);
            // MediaFileName holds downloaded videos and VideoLocalCache holds cached ones. Each
            // folder is listed once, and a missing folder yields null, so its match loop is
            // skipped.
            File[] listFiles_drone_downed= mFile_sub_drone.listFiles(fileVideoFilter);

            //查询本地已加载缓存文件
            File mFile_sub_local = new File(GduConfig.BaseDirectory
                    +"/"
                    +GduConfig.VideoLocalCache);
            File[] listFiles_local_downed= mFile_sub_local.listFiles(fileVideoFilter);



            JSONObject rootJsonObj = new JSONObject(result_string);
            JSONArray list = rootJsonObj.getJSONArray("data");
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = 0; i < list.length(); i++) {
                JSONObject jsonObject1 = list.getJSONObject(i);
                String path = jsonObject1.getString("path");
                String size = jsonObject1.getString("size");
                String thumb = jsonObject1.getString("thumb");
                String title = jsonObject1.getString("title");
                String created = jsonObject1.getString("created");
                // Here the timestamp comes from "created". Everything after its first dot is
                // dropped before parsing as yyyy-MM-dd HH:mm:ss, so any sub-second part is
                // discarded. The same trimmed text is stored in lastModified_Str.
                long l = sdf.parse(created.split("\\.")[0]).getTime();
                MultiMediaItemBean multiMediaItemBean = new MultiMediaItemBean();
                multiMediaItemBean.path = path;
                multiMediaItemBean.lastModified = l;
                multiMediaItemBean.lastModified_Str = created.split("\\.")[0];
                multiMediaItemBean.type = MultiMediaItemBean.MEDIA;
                multiMediaItemBean.coverPath=thumb;
                multiMediaItemBean.name=title;
                multiMediaItemBean.size=size;

                //查看视频是否已下载
                if(listFiles_drone_downed!=null) {
                    for (int i1 = 0; i1 < listFiles_drone_downed.length; i1++) {
                        File file = listFiles_drone_downed[i1];
                        if(multiMediaItemBean.name.equals(file.getName())){
                            //设置已经下载过的标志
                            multiMediaItemBean.showHadDowned=true;
                            // Only downloaded matches read their duration, from the local copy
                            // through getMp4Legnth; -1 means the duration could not be read.
                            multiMediaItemBean.duration=getMp4Legnth(file.getPath());
                        }
                    }
                }
                //查看本地缓存中是否存在该视频
                if(listFiles_local_downed!=null) {
                    for (int i2 = 0; i2 < listFiles_local_downed.length; i2++) {
                        File file = listFiles_local_downed[i2];
                        if(multiMediaItemBean.name.equals(file.getName())){
                            // A match in the cache folder sets only isTransprintExit; it leaves
                            // showHadDowned unchanged.
                            multiMediaItemBean.isTransprintExit=true;
                        }
                    }
                }

                result.add(multiMediaItemBean);

            }
            //排序
            Collections.sort(result, new FileComparator());

            int i = 0;
            long start = 0l;
            while(result.size()-1>=i){
                MultiMediaItemBean mediaItem = result.get(i);
                if(i!=0&&start<=mediaItem.lastModified){
                    i=i+1;
                    continue;
                }
                mCalendar.clear();
                mCalendar.setTimeInMillis(mediaItem.lastModified);
                int year =mCalendar.get(Calendar.YEAR);
                int month = mCalendar.get(Calendar.MONTH);
                mCalendar.clear();
                mCalendar.set(year, month, 1,0,0);
                start =mCalendar.getTimeInMillis();
                MultiMediaItemBean timeItem = new MultiMediaItemBean();
                timeItem.lastModified = start;
                timeItem.path = null;
                timeItem.name = "";
                result.add(i, timeItem);
                i=i+2;
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
