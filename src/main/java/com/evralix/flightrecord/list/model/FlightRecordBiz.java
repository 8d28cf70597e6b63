/*
 * Loads flight logs from a directory set in GduConfig, one file per flight, and turns each file
 * into a FlightRecordLine holding its decoded FlightRecordPoint samples. The public loaders start
 * a new thread for each request and pass the result to an OnFlightRecordListener. Each file goes
 * through readFlightRecord, then parseFlightRecord (which splits raw bytes into 196-byte frames at
 * a three-byte marker), then parseOneFlightRecord, which decodes the frame's two halves with
 * parseFlightRecordA and parseFlightRecordB. Paging uses the count cached by getFlightRecordNum,
 * so that method must run first, and several fields carry satellite, distance and height values
 * from one frame to the next.
 */
package com.evralix.flightrecord.list.model;

import android.content.Context;

import com.evralix.config.GduConfig;
import com.evralix.drone.FlightMode;
import com.evralix.drone.FlyingState;
import com.evralix.util.ByteUtils;
import com.evralix.util.ByteUtilsLowBefore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class FlightRecordBiz implements IFlightRecordBiz {
	/**
	 * Every entry in this directory is taken as one flight record file, with no filter on name or
	 * type.
	 */
	private final String FLIGHT_RECORD_PATH = GduConfig.BaseDirectory + "/" + GduConfig.DroneFlogFile;
	private Calendar mCalendar;
	private Context mContext;
	private int mRecordTotalNum;
	
	public FlightRecordBiz(Context context){
		// each record's UTC hour is shifted by 8 hours below: the calendar counts in that zone
		mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		mContext = context;
	}

	/**
	 * Decodes every file on a new thread and calls the listener from that thread; the list is null
	 * if the directory does not exist.
	 */
	@Override
	public void getAllFlightRecords(final OnFlightRecordListener onFlightRecordListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				onFlightRecordListener.onAllFlightRecordGot(getAllFlightRecordsAsync());
			}
		}).start();
	}

	/**
	 * Same as above for one page; the page number is passed back with the result so callers can
	 * match results to requests.
	 */
	@Override
	public void getFlightRecordsByPage(final OnFlightRecordListener onFlightRecordListener, final int page) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				onFlightRecordListener.onPageFlightRecordGot(getFlightRecordAsyncByPage(page),page);
			}
		}).start();
	}
	
	/**
	 * Counts the entries in the log directory and caches the count in mRecordTotalNum, which
	 * paging depends on; the result is 0 when the directory is missing or cannot be listed.
	 */
	@Override
	public int getFlightRecordNum(){
		final int NUM = 0;
		File dir = new File(FLIGHT_RECORD_PATH);
		if(dir.exists()){
			if(dir.listFiles() != null){
				mRecordTotalNum = dir.listFiles().length;
				return mRecordTotalNum;
			}else return NUM;
		}else
			return NUM;
	}
	
	private List<FlightRecordLine> getFlightRecordAsyncByPage(int page){
		File dir = new File(FLIGHT_RECORD_PATH);
		if(!dir.exists())
			return null;
		//determine the page is valid
		final int NUM_PER_PAGE = 10;//10 records per page
		// Example: page 2 gives indexStart 20 and indexEnd 30, which is cut to 25 when there are
		// 25 files; a start at or past the cached count returns null, and so does every page if
		// the count was never fetched.
		int indexStart = page * NUM_PER_PAGE;
		if(indexStart >= mRecordTotalNum)
			return null;
		List<FlightRecordLine> recordLines = new ArrayList<FlightRecordLine>();
		File[] records = dir.listFiles();
		int indexEnd = indexStart + NUM_PER_PAGE;
		if(indexEnd > mRecordTotalNum){//in case the index is out of Bounds
			indexEnd = mRecordTotalNum;
		}
		// drawable counts only the records that decoded and restarts at 0 on each page, so ids are
		// not file indexes; files with no points are dropped, so a page can hold fewer than ten
		// lines, and listFiles gives no guaranteed order.
		for(int i = indexStart, drawable = 0; i < indexEnd; i++){
			File file = records[i];
			String fileName = file.getName();
			List<FlightRecordPoint> recordPoints = readFlightRecord(file);
			if(recordPoints == null || recordPoints.size() <= 0)
				continue;
			FlightRecordLine recordLine = new FlightRecordLine();
			recordLine.setId(drawable);
			recordLine.setRecordName(fileName);
			recordLine.setRecordPoints(recordPoints);
			FlightRecordPoint point1 = recordPoints.get(0);
			// The location is the first point's latitude and longitude joined by a comma.
			recordLine.setLocation(point1.getLat()+","+point1.getLng());
			recordLines.add(recordLine);
			drawable ++;
		}
		return recordLines;
	}
	private List<FlightRecordLine> getAllFlightRecordsAsync(){
		File dir = new File(FLIGHT_RECORD_PATH);
		if(!dir.exists()){
			return null;
		}
		List<FlightRecordLine> recordLines = new ArrayList<FlightRecordLine>();
		int drawable1 = 0;
		for(File file : dir.listFiles()){
			String fileName = file.getName();
			List<FlightRecordPoint> recordPoints = readFlightRecord(file);
			if(recordPoints == null || recordPoints.size() <= 0)
				continue;
			FlightRecordLine recordLine = new FlightRecordLine();
			recordLine.setId(drawable1);
			recordLine.setRecordName(fileName);
			recordLine.setRecordPoints(recordPoints);
			FlightRecordPoint point1 = recordPoints.get(0);
			recordLine.setLocation(point1.getLat()+","+point1.getLng());
			recordLines.add(recordLine);
			drawable1 ++;
		}
		return recordLines;
	}
	
	/**
	 * Reads the whole file into one buffer sized by available(); if the file cannot be opened,
	 * data stays null and the file yields no points.
	 */
	private List<FlightRecordPoint> readFlightRecord(File file){
		if(file == null){
			return null;
		}
		byte[] data = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			data = new byte[fis.available()];
			fis.read(data);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return parseFlightRecord(data);
	}
	
	private int versionIndex;
	/**
	 * Frame size: 3 marker bytes, two 95-byte halves, and bytes 98 to 100, which are never
	 * decoded.
	 */
	private final int RECORD_LEN = 196;
	/**
	 * Each occurrence of the bytes 10, 0x62, 0x01 starts a new buffer seeded with that marker, and
	 * the buffer collected before it is parsed first; bytes before the first marker are skipped.
	 */
	private List<FlightRecordPoint> parseFlightRecord(byte[] data){
		if(data == null)
			return null;
		List<FlightRecordPoint> flightRecordPoints = new ArrayList<FlightRecordPoint>();
		int i = 0, j = 0;
		byte[] temp = null;
		while(i<data.length){
			if( (i+2<data.length) && (data[i] == 10) && (data[i+2]==0x01) && (data[i+1]==0X62) ){
				if(temp != null){
					FlightRecordPoint recordPoint = parseOneFlightRecord(temp);
					if(recordPoint != null)
						flightRecordPoints.add(recordPoint);
				}
				temp = new byte[RECORD_LEN];
				temp[0] = 10;
				temp[1] = 0x62;
				temp[2] = 0x01;
				i += 3;
				j = 3;
			}else{
				if(j==RECORD_LEN){
					temp = new byte[RECORD_LEN];
					i++;
					continue;
				}
				if(temp==null){
					i++;
					continue;
				}
				temp[j++] = data[i++];
			}
		}
		return flightRecordPoints;
	}
	
	/**
	 * b1 becomes the high byte and b2 the low byte, so 0x01 and 0x2C give 300; a high byte of 0x80
	 * or more comes out negative in the short.
	 */
	private short appendByte(byte b1,byte b2){
		int t = (0x0000FF00 & (b1&0x000000ff)<<8);
		t |= (b2&0x000000ff);
		return (short) t;
	}
	private byte versonIndex_low;
	/**
	 * Copies frame bytes 3–97 into half A and bytes 101–195 into half B, each into a 98-byte array
	 * whose last three bytes stay zero; a point is returned only if half A decodes.
	 */
	private FlightRecordPoint parseOneFlightRecord(byte[] data){
		FlightRecordPoint recordPoint = new FlightRecordPoint();
		byte[] dataA = new byte[98];
		System.arraycopy(data, 3, dataA, 0, 95);
		byte[] dataB = new byte[98];
		System.arraycopy(data, 101, dataB, 0, 95);
		if(!(parseFlightRecordA(dataA,recordPoint) == null)){
			parseFlightRecordB(dataB,recordPoint);
		}else{
			return null;
		}
		return recordPoint;
	}
	private byte lastSatellite;
	private FlightRecordPoint parseFlightRecordA(byte[] bytes,FlightRecordPoint recordPoint){
		// The float at offset 16 is converted from radians to degrees and truncated to two
		// decimals, so 1.0 rad gives 57.29.
		recordPoint.setPlaneAngle((int)( (float)(ByteUtils.byte2float(bytes, 16) * 180/Math.PI) *100 ) / 100f);
		if(lastSatellite != bytes[20]){
			lastSatellite = bytes[20];
		}
		recordPoint.setGpsNum(lastSatellite);
		byte g = bytes[21];
		byte h = bytes[22];
		byte i = bytes[23];
		// Adding 8 can push the hour past 23; the lenient Calendar carries it over, so hour 20
		// becomes 04:00 on the next day.
		byte j = (byte) (bytes[24] + 8);
		byte k = bytes[25];
		byte l = bytes[26];
		// Calendar months are zero-based. January becomes month 12 of the previous year, which the
		// lenient Calendar rolls forward: year 19, month 1 gives set(2018, 12, …), which is
		// January 2019. A year below 18 after this step gives no point.
		if((h == 1)){
			g -= 1;
			h = 12;
		}else{
			h -= 1;
		}
		/**
		 * 21-->Y
		 * 22-->M
		 * 23-->D
		 * 24-->H (shifted by 8 hours)
		 * 25-->M
		 * 26-->S
		 */
		if(g < 18)
			return null;
		     mCalendar.set(g+2000, h, i, j, k, l);
		     recordPoint.setTime(mCalendar.getTimeInMillis());
		 lastDistenseHight = bytes[42];	
		 // Distance is a 16-bit value with byte 42 as the high byte and byte 48 as the low byte
		 // (0x01 and 0x2C give 300); it is cached in lastDistance.
		 short lastDistance = (short) ((lastDistenseHight&0X000000FF)*256+(bytes[48]&0x000000FF));
		 if(lastDistance != this.lastDistance){
				this.lastDistance = lastDistance;
				if(lastSatellite >= 8 && lastSatellite <= 40) {
					lastDistance = this.lastDistance;
					recordPoint.setDistance(lastDistance);
				}else{
					recordPoint.setDistance(this.lastDistance);
				}
		 }else {
			recordPoint.setDistance(lastDistance);
		}
		  //compute height
		int height = ByteUtilsLowBefore.byte2short(bytes, 44)&0xffff;
		// realHeight is recomputed only when the raw value changes; a repeated raw value reuses
		// the stored result.
		if(lastHeight != height){
			lastHeight = height;
			if(height>20000){
				if(height<32768){
					realHeight = height-20000;
				}else{
					realHeight = (height-65536)*10;
				}
			}else{
				realHeight = height*10;
			}
		}
		float height1 = realHeight/100.0f;
		// Heights strictly between -1 and 1 become 0; -1.0 itself is kept.
		if(height1 < 1 && height1 > -1)
			height1 = 0;
		    recordPoint.setHeight(height1);
		    recordPoint.setPower(bytes[49]);
		    recordPoint.setShakingCoefficient(bytes[50]);
		    final byte FLYING_MANNER_RELATIONSHIP = bytes[51];
		    recordPoint.setVibrationCoefficient(bytes[52]);
		    recordPoint.setTemperature(bytes[53]);
		    recordPoint.setPitchAngle(ByteUtilsLowBefore.byte2Int(bytes, 58));
		    recordPoint.setRollAngle(ByteUtilsLowBefore.byte2Int(bytes, 62));
		    // A zero at byte 71 forces POSE; otherwise byte 51 selects SPORT (3) or NORMAL (2),
		    // and any other value leaves the mode unset.
		    if(bytes[71] == 0x00){
		    	recordPoint.setFlightModel(FlightMode.POSE);
		    }else if(FLYING_MANNER_RELATIONSHIP == 3){
		    	recordPoint.setFlightModel(FlightMode.SPORT);
		    }else if(FLYING_MANNER_RELATIONSHIP == 2){
		    	recordPoint.setFlightModel(FlightMode.NORMAL);
		    }
			// The speed magnitude is truncated to an integer and then divided by 100, so
			// components 300 and 400 give 500 and then 5.0.
			short speedX1 = ByteUtils.byte2short(bytes, 36);
			short speedY1 = appendByte(bytes[79],bytes[89]);
			long speed;
			float speedf;
			speed = (int) (Math.sqrt(speedX1*speedX1 + speedY1*speedY1)/100 * 100);
			speedf = speed/100f;
			// The magnitude is never negative, so this only turns raw magnitudes 0 to 2 into 0.
			if(speedf >= -0.02 && speedf <= 0.02)
				speedf = 0.0f;
			recordPoint.setSpeed(speedf);
			//fly time
			short flyTime1 = ByteUtilsLowBefore.byte2short(bytes, 86);
			 recordPoint.setFlyTime(flyTime1*1000);
			 return recordPoint;
		
	}
	/**
	 * Half B: the flying state is byte 1, the warning is an int at 22, GPS confidence is byte 41,
	 * and longitude (79) and latitude (83) are integers scaled by 10^7, so 314159265 gives
	 * 31.4159265.
	 */
	private FlightRecordPoint parseFlightRecordB(byte[] bytes,FlightRecordPoint recordPoint){
		 recordPoint.setFlightStatus(FlyingState.get(bytes[1]));
		 recordPoint.setWarn(ByteUtilsLowBefore.byte2Int(bytes, 22));
		 recordPoint.setGpsConfidence(bytes[41]);
		 int lat = ByteUtilsLowBefore.byte2Int(bytes, 83);
		 recordPoint.setLat(lat/10000000.0);
		 int lng = ByteUtilsLowBefore.byte2Int(bytes,79);
		 recordPoint.setLng(lng/10000000.0);
		 return recordPoint;
	}
	/**
	 * These fields persist across frames and across loads; every loader thread started on one
	 * instance shares them.
	 */
	private byte lastDistenseHight;
	private short lastDistance;
	private int lastHeight; 
	private int realHeight;
	@Override
	public List<FlightRecordPoint> getFlightRecordByName(String name) {
		
		return null;
	}

}
