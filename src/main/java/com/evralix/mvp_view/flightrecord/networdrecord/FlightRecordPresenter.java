/*
 * Runs the three FlightRecordBiz network calls on AsyncTask worker threads and reports the results
 * to an IFlightRecordView. Each public method starts a new task. Its onPreExecute and
 * onPostExecute run on the main thread, where the view is told that the call began and then gets
 * the error code plus whatever the shared FlightRecordBiz holds in its list or detail field. An
 * upload marks each successfully sent record in the local database by its timestamp.
 */
package com.evralix.mvp_view.flightrecord.networdrecord;

import android.content.Context;
import android.os.AsyncTask;

import com.evralix.mvp_view.flightrecord.FlightRecordDBManage;
import com.evralix.mvp_view.flightrecord.PlanRecordBean;

import java.util.List;

public class FlightRecordPresenter {
    private List<PlanRecordBean> group_recordBean;
    private Context ct;
    private IFlightRecordView iFlightRecordView;
    private FlightRecordBiz flightRecordBiz;

    /**
     * Set true on the worker thread when an upload starts and false after UploadSuccess has been
     * delivered. The list and detail downloads do not touch it.
     */
    public boolean isUploading = false;

    public FlightRecordPresenter(Context ct, IFlightRecordView iFlightRecordView) {
        this.ct = ct;
        this.iFlightRecordView = iFlightRecordView;
        flightRecordBiz = new FlightRecordBiz();
    }

    /**
     * 上传之前未上传至服务端的留档数据
     *
     * @param recordBeanList
     **/
    public void StartUploadList(List<PlanRecordBean> recordBeanList) {
        new UploadAysn().execute(recordBeanList);
    }

    /**
     * 下载历史记录列表
     */
    public void UploadDownload(int page) {
        new DownloadAysn().execute(String.valueOf(page));
    }

    /**
     * 下载对应RecordId详细信息的飞行记录轨迹
     */
    public void UploadDetailedFlightData(int record_Id) {
        new UploadDetailedAysn().execute(record_Id);
    }

    /**
     * 上传数据异步类
     */
    private class UploadAysn extends AsyncTask<List<PlanRecordBean>, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            iFlightRecordView.BeginUpload();
        }

        @Override
        protected Integer doInBackground(List<PlanRecordBean>... groupRecordBean) {
            int error;
            isUploading = true;
            group_recordBean = groupRecordBean[0];
            for (int i = 0; i < group_recordBean.size(); i++) {
                // Only records whose upload flag is 0 are sent, and the rest are skipped.
                if (group_recordBean.get(i).getIsupload() == 0) {
                    // The start time is also the value that UpDateIsupload receives to mark the
                    // local row.
                    int timeStamp = group_recordBean.get(i).getTimestamp();
                    String location = group_recordBean.get(i).getStartPlace();
                    String duration = String.valueOf(group_recordBean.get(i).getFlightime());
                    String height = String.valueOf(group_recordBean.get(i).getMaxHeight());
                    String distance = String.valueOf(group_recordBean.get(i).getMaxDistense());
                    String weather = group_recordBean.get(i).getWeather();
                    String flight_path = group_recordBean.get(i).getJson();
                    String aircraft_type = group_recordBean.get(i).getPlaneStyle();
                    error = flightRecordBiz.upload(String.valueOf(timeStamp), location, duration, height, distance, weather, flight_path, aircraft_type);
                    // A failed record keeps its flag at 0, so a later StartUploadList sends it
                    // again, and no error is collected.
                    if (error == 0)
                        FlightRecordDBManage.getInstance(ct).UpDateIsupload(timeStamp);
                }
            }
            // The view always receives 0 here, whatever the individual uploads returned.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            iFlightRecordView.UploadSuccess(integer);
            isUploading = false;
            super.onPostExecute(integer);
        }
    }

    /**
     * 下载数据异步类
     */
    private class DownloadAysn extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list download reuses BeginUpload as its start signal.
            iFlightRecordView.BeginUpload();
        }

        @Override
        protected Integer doInBackground(String... page) {
            return flightRecordBiz.downloadList(page[0]);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // On -1 or -2, the list passed here is the one from the last successful page, or null.
            iFlightRecordView.DownloadListSuccess(integer, flightRecordBiz.getRecordBeanList());
            super.onPostExecute(integer);
        }
    }

    /**
     * 下载详细数据异步类
     */
    private class UploadDetailedAysn extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            // Unlike the other tasks, a detail download sends no start callback.
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... record_Id) {
            return flightRecordBiz.downloadDetail(record_Id[0]);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            iFlightRecordView.DownloadDetailSuccess(integer, flightRecordBiz.getDetailRecordBean());
            super.onPostExecute(integer);
        }
    }


}
