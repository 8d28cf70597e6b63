/*
 * Loaders report through the nested listener, while the count and by-name lookups return directly.
 * Paged results carry their page number so a caller can match each result to its request.
 */
package com.evralix.flightrecord.list.model;

import java.util.List;

/** 
*flight record biz,load flight recorders
 */
public interface IFlightRecordBiz {
	public void getAllFlightRecords(OnFlightRecordListener onFlightRecordListener);
	public void getFlightRecordsByPage(OnFlightRecordListener onFlightRecordListener,int page);
	public List<FlightRecordPoint> getFlightRecordByName(String name);
	public int getFlightRecordNum();
	public interface OnFlightRecordListener{
		public void onPageFlightRecordGot(List<FlightRecordLine> flightRecords,int page);
		public void onAllFlightRecordGot(List<FlightRecordLine> ArrayList);
	}
}
