/*
 * Writes the files used for sharing into the record directory. saveBitmap stores a PNG.
 * exportExcel builds an .xls named after the line's start time, with one row of time, latitude and
 * longitude per point, and hands ExcelUtils the temp.png path to embed. The title row is read from
 * string resources into a static array in the constructor, so every new instance rewrites it.
 * PlaybackPresenter calls saveBitmap with temp.png before exportExcel.
 */
package com.evralix.flightrecord.playback.presenter;

import android.content.Context;
import android.graphics.Bitmap;

import com.evralix.config.GduConfig;
import com.evralix.flightrecord.R;
import com.evralix.flightrecord.list.model.FlightRecordLine;
import com.evralix.flightrecord.list.model.FlightRecordPoint;
import com.evralix.flightrecord.utils.ExcelUtils;
import com.evralix.util.TimeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareRecordHelper {
    private static final String RECORD_EXCEL_PATH = GduConfig.BaseDirectory + "/" +
            GduConfig.DroneFlogExcelFile;

    private static String[] title ;
    private List<FlightRecordPoint> flightRecordPoints;
    private List<List<String>> recordList;
    private String filePath;
    private File file;
    private Context mContext;
    public ShareRecordHelper(Context context){
        mContext = context;

        title = new String[3];
        title[0] = context.getResources().getString(R.string.record_time);
        title[1] = context.getResources().getString(R.string.record_lat);
        title[2] = context.getResources().getString(R.string.record_lng);
    }

    public void saveBitmap(Bitmap bitmap,String imgPath){
        String path = GduConfig.BaseDirectory + File.separator + GduConfig.DroneFlogExcelFile+File.separator;
        File file = new File(path, imgPath);
        // The path ends in a separator, so the parent is the record directory itself.
        makeDir(file.getParentFile());
        // Any older file with the same name is removed before the new image is written.
        if(file.exists()){
            file.delete();
        }
        try {
            FileOutputStream out=new FileOutputStream(file);
            // PNG is lossless, and Bitmap.compress ignores the quality value for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String exportExcel(FlightRecordLine flightRecordLine){
        flightRecordPoints = flightRecordLine.getRecordPoints();
        String timeStr = TimeUtil.getTime(flightRecordLine.getTime(), "yyyy-MM-dd HH:mm:ss");
        // The name carries the formatted time, including its spaces and colons.
        String excelName = timeStr + ".xls";
        filePath = RECORD_EXCEL_PATH + "/" +excelName;
        file = new File(RECORD_EXCEL_PATH);
        makeDir(file);
        ExcelUtils.initExcel(filePath, title );
            String path=GduConfig.BaseDirectory + "/" + GduConfig.DroneFlogExcelFile+"/temp.png";
        ExcelUtils.writeRecordLineToExcel(getRecordData(), filePath,  path,6,18,mContext);
            return  excelName;
    }
    /**
     * 将数据集合 转化成List<List<String>>
     * @return
     */
    private List<List<String>> getRecordData(){
        // Builds one row per point in list order: formatted time, then latitude and longitude
        // turned into text by concatenation.
        recordList = new ArrayList<>();
        for(int j = 0 ; j < flightRecordPoints.size() ; j++ ){
            FlightRecordPoint flightRecordPoint = flightRecordPoints.get(j);
            ArrayList<String> beanList = new ArrayList<>();
            beanList.add(TimeUtil.getTime(flightRecordPoint.getTime(), "yyyy-MM-dd HH:mm:ss"));
            beanList.add(""+flightRecordPoint.getLat());
            beanList.add(""+flightRecordPoint.getLng());
            recordList.add(beanList);
        }
        return recordList;
    }

    /**
     * 创建文件夹
     * @param file
     */
    public void makeDir(File file){
        // Recurses up to the first existing ancestor, then creates directories top-down on the way
        // back. The mkdir results are not checked, and an existing directory is left as it is.
        if(!file.getParentFile().exists()){
            makeDir(file.getParentFile());
            file.mkdir();
            return;
        }
        file.mkdir();
    }
}
