/*
 * Copies the first stored plan record into a new DetailFlightRecordBean for the detail screen.
 */
package com.evralix.mvp_view.flightrecord;

import java.util.List;

/********
 * 
 * 数据的替换 
 ********/
public class ReplaceDataHelper {

	/******* 本地数据替换为显示的数据********/
	public DetailFlightRecordBean replaceDataBean(List<PlanRecordBean> planRecordBeans) {
		PlanRecordBean planRecordBean = null;
		DetailFlightRecordBean detailFlightRecordBean = null;
		// A null or empty list returns null; only the element at index 0 is used, and any others
		// are ignored.
		if (planRecordBeans != null && planRecordBeans.size() > 0) {
			planRecordBean = planRecordBeans.get(0);
			detailFlightRecordBean = new DetailFlightRecordBean();
			detailFlightRecordBean.setTimestamp(planRecordBean.getTimestamp());
			detailFlightRecordBean.setStartPlace(planRecordBean.getStartPlace());
			detailFlightRecordBean.setMaxHeight(planRecordBean.getMaxHeight());
			detailFlightRecordBean.setMaxDistense(planRecordBean.getMaxDistense());
			detailFlightRecordBean.setMaxflightDuration(planRecordBean.getFlightime());// 日志飞行时间
			detailFlightRecordBean.setWeather(planRecordBean.getWeather());// 设置天气
			detailFlightRecordBean.setJson(planRecordBean.getJson());
			detailFlightRecordBean.setPlaneType(planRecordBean.getPlaneStyle());
			return detailFlightRecordBean;
		}
		return null;
	}
	
	
	
}
