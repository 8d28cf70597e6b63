/*
 * Static Android helpers read device state (package version, locale, screen size, navigation bar,
 * Wi-Fi SSID, GPS, SD card), validate input with regexes, and swap server settings in
 * WebUrlConfig. Several write shared static state that other code reads later: updateCountryType
 * sets UavStaticVar.CountryType, SwitchAppEnvironment rewrites WebUrlConfig and notifies
 * ActionUtil, and loadPlanType sets GlobalVariable.planType. The distance methods map real
 * distances to displayed ones and back with matching piecewise scales.
 */
package com.evralix.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.config.WebUrlConfig;
import com.evralix.drone.PlanType;
import com.evralix.gduclient.util.ActionUtil;
import com.evralix.mvp_view.application.GduApplication;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 封装的工具类
 */
public class ToolManager { 
	private static ToolManager toolManager;

	/**
	 * Lazy creation is not synchronized, and the instance holds no state because every method is
	 * static.
	 */
	public static ToolManager getInstance(){
		if(toolManager == null)
			toolManager = new ToolManager();
		return toolManager;
	}
	/**
	 * 获取版本号
	 */
	public static int getVersionCode(Context context) {
		// getPackageInfo returns null when the lookup fails, so this needs the app's own package
		// to resolve.
		return getPackageInfo(context).versionCode;
	}
	/**
	 * 获取安装包信息
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}
	//抖动震动一下
		public static void VibratoSet(Context cx){
			Vibrator vibrator = (Vibrator) cx.getSystemService(Context.VIBRATOR_SERVICE);
			// 150 ms pulse; the VIBRATE permission is required.
			vibrator.vibrate(150);
		}
		
		//获取当前国家
		public static void updateCountryType(){
			Locale locale = GduApplication.getSingleApp().getResources().getConfiguration().locale;
			String country = locale.getCountry();
			// Mainland, Taiwan, Macau and Hong Kong all map to "cn"; any other code is stored as
			// is, e.g. "US".
			UavStaticVar.CountryType =(country.equals("CN")||country.equals("TW")||country.equals("MO")||country.equals("HK"))?"cn":country;
		}
		
		
		//获取当前手机屏幕高度
		public static int getWindow_height(){
			WindowManager manager = (WindowManager) GduApplication.getSingleApp().getSystemService(Context.WINDOW_SERVICE);
			// Pixel height as the default display reports it; it may leave out system bars, unlike
			// getHasVirtualKey.
			return manager.getDefaultDisplay().getHeight();
		}
		
		/*比较当前选择的语言*/
		public static boolean isZh() {  
	        Locale locale = GduApplication.getSingleApp().getResources().getConfiguration().locale;  
	        String language = locale.getLanguage();  
	        // A Chinese locale reports language "zh", so any Chinese variant counts.
	        if (language.endsWith("zh"))  
	            return true;  
	        else  
	            return false;  
			
		} 
		
		/**
		 * @Description: 检测设备是否包含底部虚拟按键
		 * @param context
		 * @return
		 */
		public static boolean checkDeviceHasNavigationBar(Context context) {

			boolean hasNavigationBar = false;

			Resources rs = context.getResources();

			// getIdentifier returns 0 when the framework has no such boolean, and then the default
			// false stays.
			int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");

			if (id > 0) {

				hasNavigationBar = rs.getBoolean(id);

			}

			try {

				Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");

				Method m = systemPropertiesClass.getMethod("get", String.class);

				// The hidden SystemProperties.get is static, so the receiver passed to invoke is
				// ignored; "1" means hardware keys (no bar) and "0" forces a bar. Any other value
				// or a reflection failure keeps the resource answer.
				String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");

				if ("1".equals(navBarOverride)) {

					hasNavigationBar = false;

				} else if ("0".equals(navBarOverride)) {

					hasNavigationBar = true;

				}

			} catch (Exception e) {

			}
			return hasNavigationBar;
		}
		
		/**
		 * @param wm
		 * @Description: 获取屏幕真实高度，失败时返回0
		 * @return
		 */
		public static int getHasVirtualKey(WindowManager wm) {

			Display display = wm.getDefaultDisplay();

			int realHeight = 0;

			DisplayMetrics metrics = new DisplayMetrics();

			@SuppressWarnings("rawtypes")

			Class c;

			try {

				c = Class.forName("android.view.Display");

				@SuppressWarnings("unchecked")

				Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);

				// getRealMetrics fills metrics with the full display size, system bars included;
				// on any reflection error the method returns 0.
				method.invoke(display, metrics);

				realHeight = metrics.heightPixels;

			} catch (Exception e) {

				e.printStackTrace();

			}

			return realHeight;
		}
	
		
		/**
		 * @param window
		 * @Description: 隐藏底部虚拟按键
		 */
		public static void setHideVirtualKey(Window window) {

			int flag = 0;

			// From API 19 IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide
			// again; earlier versions use LOW_PROFILE instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

				//19以后

				flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

			} else {

				//16以后,19以前

				flag = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

			}

			window.getDecorView().setSystemUiVisibility(flag);

		}
		
		public static void SwitchAppEnvironment(boolean isDebug){
			// Overwrites the shared API base, image base, storage bucket and both manual
			// locations, then passes the same flag to ActionUtil.changeEnvironment; code that read
			// the old values earlier keeps them.
			if(isDebug){
				WebUrlConfig.BASEURL = "https://203.0.113.10:8088";
				WebUrlConfig.qiNiuBaseUrl = "http://dev-images.example/";
				WebUrlConfig.bucket = "dev-bucket";
				WebUrlConfig.DOC_ZH = "http://203.0.113.10/uav/Public/Uploads/introduction_zh.pdf";
				WebUrlConfig.DOC_EN = "http://203.0.113.10/uav/Public/Uploads/introduction.pdf";
				ActionUtil.changeEnvironment(true);
			}else{
				WebUrlConfig.BASEURL = "https://api.drone-vendor.example";
				WebUrlConfig.qiNiuBaseUrl = "http://image.drone-vendor.example/";
				WebUrlConfig.bucket = "prod-bucket";
				WebUrlConfig.DOC_ZH = "http://download.drone-vendor.example/app/mgp03/file/UserManual_cn.pdf";
				WebUrlConfig.DOC_EN = "http://download.drone-vendor.example/app/mgp03/file/UserManual_en.pdf";
				ActionUtil.changeEnvironment(false);
			}
		}

		/**
		 * 获取当前连接WiFi的SSID
		 */
		public static String getConnectWifiSsid(){
			WifiManager wifiManager = (WifiManager) GduApplication.context.getSystemService(Context.WIFI_SERVICE);
			String wifiId = wifiManager.getConnectionInfo().getSSID();
			// Android wraps a UTF-8 SSID in double quotes, so "\"Home\"" becomes "Home"; an
			// unquoted value is returned unchanged.
			if(wifiId.startsWith("\"") && wifiId.endsWith("\"")){
				wifiId = wifiId.substring(1,wifiId.length()-1);
			}
			return wifiId;
		}
		
		public static DisplayMetrics getScreenWidth2Height(Activity activity){
			DisplayMetrics dm = new DisplayMetrics();
			// getMetrics fills dm in place; callers read widthPixels and heightPixels from it.
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			return dm;
		}
		
		public static boolean isEmail(String email) {
			String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
			return Pattern.compile(str).matcher(email).matches();
		}
		
		public static boolean isPhone(String phone) {
			// Eleven digits starting 13x, 14x, 15x except 154, 17x or 18x, e.g. "13812345678"
			// matches.
			String str = "^((17[0-9])|(14[0-9])|(13[0-9])|(15[^4,\\D])|(18[0,0-9]))\\d{8}$";
			return Pattern.compile(str).matcher(phone).matches();
		}
		
		public static boolean isPositiveDecimal(String value){
			// Matches an optional '+', then "0." followed only by digits 1-9 (e.g. "0.5") or a
			// number without a leading zero, a dot and any digits (e.g. "3.14", "12."); the method
			// returns the negated match.
			String regex = "\\+{0,1}[0]\\.[1-9]*|\\+{0,1}[1-9]\\d*\\.\\d*";
			boolean flag = Pattern.compile(regex).matcher(value).matches();
			return !flag;
		}
		
		public static boolean checkMessageContainIllegal(String s){//判断用户输入信息是否含有不合法字符
			// The class lists forbidden ASCII and full-width symbols; matches() with '*' succeeds
			// only if every character is allowed, so the negation is true when any forbidden one
			// appears, and an empty string gives false.
			String str = "[^`~$%^&*+=|{}''\\[\\]<>/?~\uffe5%\u2026\u2026&*\u2014\u2014+|{}\u3010\u3011\u2018\u2019\u00a5\uff06]*";
			return !Pattern.compile(str).matcher(s).matches();
		}
		
		/**
		 * 获取当前程序的版本名
		 */
		public static String getVersionName(Context context) {
			String versionName = "";
			try {
				// ---get the package info---
				PackageManager pm = context.getPackageManager();
				// Looks up a fixed package name, not context's; on NameNotFoundException the empty
				// string is returned.
				PackageInfo pi = pm.getPackageInfo("com.evralix.pro2", 0);
				versionName = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return versionName;
		}
		/**
		 * 关闭键盘
		 * @param activity
		 */
		public static void closeKeyboard(Activity activity){
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// hideSoftInputFromWindow only hides, so a hidden keyboard stays hidden.
			imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
		}
		
		/**
		 * 判断手机是否开启gps定位
		 */
		public static boolean isOpenGPS() {
			LocationManager locationManager = (LocationManager)GduApplication.context.getSystemService(Context.LOCATION_SERVICE);
			// 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
			boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// Only the GPS provider is checked; network location is not considered.
			if (!gps) {
				return false;
			}
			return true;
		}
		
		/**
		 * Generate a random string containing at least two digits
		 * @param isNum true digits only，false digits + letters
		 */
		public static String getRandom(boolean isNum, int len) {
			String result = "";
			String baseStr = "";
			int numLen = 0;
			if(isNum){
				baseStr = "1234567890";
			}else{
				// 63 characters: ten digits, 52 letters and '-'.
				baseStr = "1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-";
			}
			// Draws whole strings again until one holds at least two digits, so len must be at
			// least 2 for this to end; with isNum every draw is a digit and one pass is enough.
			do{
				int i = 0;
				numLen = 0;
				result = "";
				while(i < len) {
					// floor(random * length) yields an index from 0 to length - 1.
					int number = (int) Math.floor(Math.random() * baseStr.length());
					char c = baseStr.charAt(number);
					if('0' <= c && c <= '9'){
						numLen ++;
					}
					result += baseStr.charAt(number);
					i++;
				}
			}while(numLen < 2);
			return result;
		}

		public static boolean isWifiVersionDrone(){
			// True only for the two O2Plan variants Normal and 5.8G.
			return GlobalVariable.planType == PlanType.O2Plan_Normal || GlobalVariable.planType == PlanType.O2Plan_5_8G;
		}
		public static void loadPlanType(){
			SPUtils.getInt(GduApplication.context, "user_last_plantype");
			GlobalVariable.planType = PlanType.O2Plan_ByrdT;
		}

		/**
		 * True when the insertSD flag is set or SdCardSum is above 0.
		 */
		public static boolean isInsertSDCard(){
			if(GlobalVariable.insertSD){
				return true;
			}else {
				if(GlobalVariable.SdCardSum > 0){
					return true;
				}else {
					return false;
				}
			}
		}

	/**
	 * Inverse of PDRealDidstance2FakeDistance: up to 30000 unchanged, up to 48000 undoes
	 * 1.8x-24000, above that divides by 1.2; e.g. 42000 gives (42000+24000)/1.8 = 36666 and 60000
	 * gives 50000.
	 */
	public static int PDFakeDistance2RealDistance(int distance){
		if (distance<=30000){
			return distance;
		}else if (distance<=48000){
			return (int)((1.0*distance+24000)/1.8);
		}else {
			return (int)(1.0*distance/1.2);
		}
	}

	/**
	 * Breakpoints match the inverse: real 30000 stays 30000 and real 40000 becomes 48000; the cast
	 * truncates, so 36666 gives 41998 rather than 42000.
	 */
	public static int PDRealDidstance2FakeDistance(int distance){
		if (distance<=30000){
			return distance;
		}else if (distance<=40000){
			return (int)(1.8*distance-24000);
		}else {
			return (int)(1.2*distance);
		}
	}

	public static int Realdis2Fakedis(int input, int Limit, int MaxDistance){

		// E.g. Limit 1000, MaxDistance 500, input 1250: over 250 gives factor 1 + 250*0.2/500 =
		// 1.1, result 1375; at over >= 500 the factor stays 1.2.
		if (input>Limit) {
			int over = input - Limit;
			// 超出阈值部分线性放大，最多放大到1.2倍
			return (int)(input * (over < MaxDistance ? over * 0.2f / MaxDistance + 1.0f : 1.2f));
		}
		else
		 return input;
	}


	
}
