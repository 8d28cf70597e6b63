/*
 * Lazy singleton over one private SharedPreferences file named by UAV_FILE, opened through the
 * context taken from GduApplication when the instance is built. The public final strings are key
 * names that callers pass to the typed get and put methods; they are instance fields, so they are
 * reached through getInstance(). Each accessor reopens the file by name, and each write is
 * committed with commit(), so the value is stored before the call returns. setNull drops both the
 * instance and the static context, and the next getInstance() rebuilds them.
 */
package com.evralix.mvp_view.flightrecord;

import android.content.Context;
import android.content.SharedPreferences;

import com.evralix.mvp_view.application.GduApplication;

/**
 * 类说明：对SharePerferences封装
 */
public class SpUtils {
	/**
	 * Static and shared by every instance. All accessors dereference it, so it must be non-null
	 * when they run.
	 */
	public static Context mContext;
	private static SpUtils mSpUtils ;
	public final String MsC1 = "msexpandC1";
	public final String MsC2 = "msexpandC2";
	public final String MoreVideo_CurPositon = "videocurposition";
	public final String MorePhoto_CurPositon = "photocurposition";
	public final String MAPTYPE="maptype";
	public final String Timestamp = "fr_timestamp";
	public final String Startplace = "fr_startplace";
	public final String Maxhight = "fr_Maxhight";
	public final String Maxdistance = "fr_Maxdistance";
	public final String Flighttime = "fr_flighttime";
	public final String Weather = "fr_weather";
	public final String Json = "fr_json";
	public final String START_PLACE_INFO = "fr_statrplace";
	public final String STARTTIME = "StartTime2minute2second";
	public final String irdaTmpByte = "irdatmpbyte";
	public final String irdaPcStyleByte = "irdapcstylebyte";
	public final String irdaPcStylePosition = "irdapcstyleposition";
	public final String IRDAZOOM = "irdazoom";
	public final String TMPSTYLE = "tmpstyle";
	public final String EVZoom = "evzoom" ;
	public final String ISOZoom = "isozoom" ;
	public final String WBZoom = "wbzoom" ;
	public final String ZOOMC1 = "zoomexpandC1";
	public final String ZOOMC2 = "zoomexpandC2";
	public final String PHOTOMODE   = "photomode";
	public final String VIDEO_SIZE_002 = "video_size_002";
	public final String VIDEO_SIZE_003 = "video_size_003";
	public final String VIDEO_SIZE_006 = "video_size_006";
	public final String PHOTO_SIZE_006 = "photo_size_006";
	public final String VIDEOFORMAT = "video_format";
	public final String ccVERSION = "ccVersion";
	public final String FIRST_IN_MAIN = "isFisrtInMain";
	public final String CONTROL_MODE  = "controlMode";

	public final String EV            = "ev";
	public final String ISO           = "iso";
	public final String WB            = "wb";
	public final String LOCAL         = "local_media";
	public final String GRID          = "showGrid";
	public final String SOUND         = "sound";
	public final String PATH          = "display_flight_track";
	public final String LASTLNG       = "lastPositionLng";
	public final String LASTLAT       = "lastPositionLat";

	public final String LASTGOOGLELNG = "googleLastPositionLng";
	public final String LASTGOOGLELAT = "googleLastPositionLat";

	public final String C1 = "expandC1";
	public final String C2 = "expandC2";

	public final String ALTLMT = "height_limit";
	public final String DISLMT = "distance_limit_number";
	public final String BACKALT = "back_height";
	public final String DISALTLMT = "freshman_mode";

	public final String FPV = "fpv";
	public final String MAINFIRST = "first_in_main";
	public final String MAPFIRST = "first_in_map";
	public final String UNIT = "units_setup";

	public final String LASTTRACKHEIGHT = "last_height";
	public final String LASTNOPROMPT = "no_prompt";

	public final String CCVERSION = "ccversion" ;
	public final String FCVERSION = "fcversion";
	public final String CAVERSION = "camera_version";
	public final String IMAGETRANSTYPE = "transiamge_type";
	public final String IMAGETRANVERSION = "transiamge_version";
	public final String GIVersion = "gimbal_version";
	public final String DISCLAIMER = "disclaimer";
	
	public final String RECORD_COMPLETE = "record_complete" ;
	public final String LAST_RECORD_NAME = "last_record_name" ;
	
	public final String APP_REMOTE_CODE = "app_remote_code";
	public final String APP_REMOTE_NAME = "app_remote_name";
	public final String APP_UPDATE_URL = "app_update_url";
	
	public final String CC_REMOTE = "cc_remote_version" ;
	public final String FC_REMOTE = "fc_remote_version" ;
	public final String CA_REMOTE = "ca_remote_version" ;
	public final String GB_REMOTE = "gb_remote_version" ;
	/**
	 * Name of the single preferences file behind every accessor; changing it leaves all values
	 * stored under the old name unread.
	 */
	private final String UAV_FILE = "uavFile";

	public final String MAP_SETUP = "map_setup"; //地图设置
	
	public final String IS_FIRST_ENTER = "firstEnter";
	/**
	 * Private, so getInstance is the only way in; it reads GduApplication.context at construction
	 * time, so that context must already be set.
	 */
	private SpUtils() {
		mContext = GduApplication.context;
	}
	public final String DeformityCheck = "DeformityCheck";
	/**
	 * synchronized makes the null check and the creation one step, so concurrent first calls still
	 * share one instance.
	 */
	public synchronized static SpUtils getInstance(){
		if (mSpUtils==null) {
			mSpUtils = new SpUtils() ;
		}
		
		return mSpUtils ;
	}
	
	/**
	 * Clears the static singleton and context, then requests a garbage collection; later accessor
	 * calls need a fresh getInstance() first, which reloads the context.
	 */
	public void setNull(){
		mSpUtils = null ;
		mContext = null ;
		System.gc() ;
	}
	
	/**
	 * Read and flip: the first call sees the default true, stores false and returns true, and
	 * every later call returns false, e.g. true, false, false for three calls in a row.
	 */
	public boolean isFirstEnter(){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(UAV_FILE,Context.MODE_PRIVATE);
		boolean isFirstEnter= sharedPreferences.getBoolean(IS_FIRST_ENTER, true);
		if (isFirstEnter) {
			sharedPreferences.edit().putBoolean(IS_FIRST_ENTER,false).commit();
		}
		return isFirstEnter;
	}
	
	/**
	 * putString and put perform the same write, and both overwrite any earlier value for the key.
	 */
	public  void putString(String key , String value ){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(key, value).commit();
	}
	
	public  String getString(String key , String defValue ){
		return mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE).getString(key, defValue);
	}
	
	public  void remove(String key){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE);
		sharedPreferences.edit().remove(key).commit();
	}
	
	/**
	 * A missing key yields the empty string here; use the two-argument form for another default.
	 */
	public  String get(String key ) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}
	
	public  String get(String key,String defValue ) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, defValue);
	}
	
	public  void put(String key , String value ){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(key, value).commit();
	}
	
	/**
	 * Defaults when the key is absent are 0 for getInt and false for getBoolean; a key stored
	 * under a different type makes SharedPreferences throw ClassCastException.
	 */
	public   int getInt(String key) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, 0);
	}
	
	public   int getInt(String key,int defValue) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, defValue);
	}
	
	public void putInt(String key, int value) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt(key, value).commit();
	}
	
	public   boolean getBoolean(String key ) {
		return mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE).getBoolean(key, false);
	}
	
	public   boolean getBoolean(String key,boolean defValue) {
		return mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}
	
	public void putBoolean(String key, boolean value ) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(key, value).commit();
	}
	
	/**
	 * putfloat and getfloat store and read a float under the key, with the caller's default
	 * returned when it is absent.
	 */
	public   void putfloat(String key, float value) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE);
		sharedPreferences.edit().putFloat(key, value).commit();
	}
	
	public   float getfloat(String key,float dvefalue) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(UAV_FILE, Context.MODE_PRIVATE);
		
		return sharedPreferences.getFloat(key, dvefalue);
	}
}
