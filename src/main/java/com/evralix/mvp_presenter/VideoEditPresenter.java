/*
 * Drives a video editing screen. Thumbnails for a list of clips are loaded on an AsyncTask and
 * then handed to the view. Total durations and joining clips run synchronously on the calling
 * thread. A reorder helper moves one thumbnail inside the view's list and pushes the list back to
 * the view.
 */
package com.evralix.mvp_presenter;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.evralix.mvp_biz.VideoEditBiz;
import com.evralix.mvp_view.iview.VideoEditView;
import com.evralix.util.logs.RonLog;

import java.util.List;

public class VideoEditPresenter {
    private VideoEditView videoEditView;
    private VideoEditBiz videoEditBiz;
    private AsyncTask<List<String>, Integer, List<Bitmap>> asyncTask;
    public VideoEditPresenter(VideoEditView videoEditView) {
        this.videoEditView = videoEditView;
        videoEditBiz = new VideoEditBiz();
    }

    public void getVideoThumb(List<String> filePathList){
        asyncTask = new MyAsync();
        asyncTask.execute(filePathList);
    }

    public void getDuration(List<String> filePathList){
        List<Integer> list = videoEditBiz.getTotalDuration(filePathList);
        videoEditView.updateTotalTime(list);
    }

    /**
     * Runs on the caller's thread, so the view only gets appendComplete once appendVideo returns
     * its output path.
     */
    public void transVideo(List<String> dataList){
        String path = videoEditBiz.appendVideo(dataList);
        videoEditView.appendComplete(path);
    }

    public class MyAsync extends AsyncTask<List<String>, Integer, List<Bitmap>> {

        @Override
        protected List<Bitmap> doInBackground(List<String>... params) {
            RonLog.LogE("params[0]:"+params[0]);
            return  videoEditBiz.getThunmBnail(params[0]);
        }

        @Override
        protected void onPostExecute(List<Bitmap> bitmaps) {
            videoEditView.updateVideoThum(bitmaps);
            super.onPostExecute(bitmaps);
        }
    }

    //改变顺序
    public void changeBmpList( List<Bitmap> dataList, int curId, int toId){
        Log.e("change","curid"+curId+" toId"+toId);
        // With zero or one item there is nothing to move, so the list is sent back unchanged.
        if(dataList.size() <= 1){
            videoEditView.updateVideoThum(dataList);
            return;
        }
        Bitmap remove = dataList.get(curId);
        dataList.remove(curId);
        if(toId == dataList.size()){
            dataList.add(toId-1,remove);
        }else if( toId == 0){
            dataList.add(0,remove);
        }else if(toId > curId){
            dataList.add(toId-1,remove);
        }else {
            dataList.add(toId,remove);
        }
        videoEditView.updateVideoThum(dataList);
    }
}
