/*
 * Callbacks that FlightRecordPresenter invokes on the main thread: BeginUpload when an upload or a
 * list download starts, then one method per request carrying its error code and any parsed result.
 */
package com.evralix.mvp_view.flightrecord.networdrecord;

import com.evralix.mvp_view.flightrecord.DetailFlightRecordBean;
import com.evralix.mvp_view.flightrecord.PlanRecordBean;

import java.util.List;

public interface IFlightRecordView {
    /**
     * 同步数据回调
     */
    void UploadSuccess(int error);
    /**
     * 下载数据回调
     */
    void DownloadListSuccess(int error, List<PlanRecordBean> recordBeanList);
    /**
     * 下载详细飞行记录回调
     */
    void DownloadDetailSuccess(int error, DetailFlightRecordBean bean);

    /**
     * 开始同步数据
     */
    void BeginUpload();

}
