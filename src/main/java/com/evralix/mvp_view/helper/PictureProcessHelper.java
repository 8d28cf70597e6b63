/*
 * Helpers for photos and place names. setLocationInfo reads GPS tags from a photo's EXIF data and
 * passes them to getLocation. getLocation reverse-geocodes with the platform Geocoder when Google
 * Play services report usable, and otherwise with the AMap GeocodeSearch. The result goes into the
 * shared static mLocation, set synchronously on the Geocoder path and later in a callback on the
 * AMap path. saveBmp writes a bitmap next to a given file. initLocation shows a stored region
 * string in a TextView, converted through CountryUtils depending on service and locale checks.
 */
package com.evralix.mvp_view.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evralix.util.CountryUtils;
import com.evralix.util.SPUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class PictureProcessHelper {

    private static PictureProcessHelper instance;
    private PictureProcessHelper() {}

    public static PictureProcessHelper getInstance() {
        if (instance == null) {
            instance = new PictureProcessHelper();
        }
        return instance;
    }

    /**
     * Last place name found. It stays at its previous value (initially empty) when a lookup finds
     * nothing or has not finished yet.
     */
    public static String mLocation = "";

    /**
     * An IOException from opening the EXIF data is only printed, leaving mLocation unchanged.
     */
    public static void setLocationInfo(String path, Context context) {
        try {
            ExifInterface exif = new ExifInterface(path);
            String mLatitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String mLongitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String latRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String lonRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            // The string read from TAG_GPS_LATITUDE gets a leading minus sign when the latitude
            // ref is S. The string read from the longitude tag gets one when the longitude ref is
            // W.
            if (mLongitude != null && "S".equals(latRef)) {
                mLongitude = "-" + mLongitude;
            }
            if (mLatitude != null && "W".equals(lonRef)) {
                mLatitude = "-" + mLatitude;
            }

            getLocation(mLatitude, mLongitude, context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true for SUCCESS and also for SERVICE_VERSION_UPDATE_REQUIRED, so an outdated Play
     * services install still selects the Geocoder path.
     */
    public static boolean servicesOk(Context context) {
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        int result = googleApi.isGooglePlayServicesAvailable(context);
        if (result == ConnectionResult.SUCCESS) {
            return true;
        } else if (result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            return true;
        }
        return false;
    }

    /**
     * Returns mLocation right after starting the lookup. On the AMap path the callback has not run
     * yet, so the returned value is whatever an earlier lookup left. If either coordinate is
     * missing, no lookup runs.
     */
    public static String getLocation(String mLatitude, String mLongitude, Context context) {

        Double latitude = getLocationData(mLatitude);
        Double longtitude = getLocationData(mLongitude);
        if (latitude != null && longtitude != null) {
            if (servicesOk(context)) {
                getLocaitonByGoogle(longtitude, latitude, context);
            } else {
                getLocationByGuide(longtitude, latitude, context);
            }
        }
        return mLocation;
    }

    /**
     * Takes the number before the first '/' and divides it by 10,000,000. For example,
     * "1143056000/10000000,0/1,0/1" gives 114.3056. A negative sign added in setLocationInfo is
     * kept by parseDouble. A non-empty string with no '/' makes substring throw.
     */
    public static Double getLocationData(String mLocationData) {
        Double latitude;
        if (!TextUtils.isEmpty(mLocationData)) {
            int index = mLocationData.indexOf('/');
            latitude = Double.parseDouble(mLocationData.substring(0, index)) / 10000000;

        } else {
            return null;
        }
        return latitude;

    }

    /**
     * Asks for at most one address and stores "country_locality". A null country or locality
     * appears as the text null. An IOException leaves mLocation unchanged.
     */
    private static void getLocaitonByGoogle(double latitude, double longitude, Context context) {

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> result;
        StringBuilder builder = new StringBuilder();
        try {
            result = geocoder.getFromLocation(latitude, longitude, 1);
            if (result != null) {
                if (result.size() > 0) {
                    Address address = result.get(0);
                    builder.append(address.getCountryName()).append("_");
                    builder.append(address.getLocality());
                    mLocation = builder.toString();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first argument goes into LatLonPoint's first slot and the second into its second slot.
     */
    private static void getLocationByGuide(double altitude, double latitude, Context context) {

        LatLonPoint latLonPoint = new LatLonPoint(altitude, latitude);
        GeocodeSearch geocoderSearch = new GeocodeSearch(context);
        // Search radius is 200 metres, using the autonavi coordinate type.
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200f, "autonavi");
        geocoderSearch.getFromLocationAsyn(regeocodeQuery);

        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                if (regeocodeResult != null) {
                    // Only the city of the returned address is kept, replacing mLocation from the
                    // callback.
                    mLocation = regeocodeResult.getRegeocodeAddress().getCity();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }
        });
    }


    /**
     * The new file goes into the directory of path, named with the current millisecond time and
     * the suffix _.jpg. A path with no '/' makes substring throw. The returned path is given even
     * if writing failed.
     */
    public static String saveBmp(String path, Bitmap bmp) {
        String dir = path.substring(0, path.lastIndexOf("/"));
        String imagePath = dir + File.separator + System.currentTimeMillis() + "_.jpg";//设置文件名
        FileOutputStream fos;
        File file = new File(imagePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            fos = new FileOutputStream(file);
            // The bitmap is encoded as PNG, a lossless format for which Android ignores the
            // quality value of 50.
            bmp.compress(Bitmap.CompressFormat.PNG, 50, fos);

            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    /**
     * Both branches read a stored region string from SPUtils and convert it with
     * CountryUtils.contrastCountry. The two table file names are passed in opposite order,
     * depending on whether Play services and a VPN are both detected.
     */
    public void initLocation(Context context, String fromGmsKey, String fromGuideKey, TextView textView) {

        String location = "";
        // gm可用，vpn可用
        // 从sharepref中取出 region

        // 对region 字符串做处理
        if (servicesOk(context) && CountryUtils.isVpnUsed()) {
            String region = SPUtils.getString(context, fromGmsKey);
            location = CountryUtils.contrastCountry(context, region, "regioncode__en.txt", "regioncode_zh__CN.txt");
            // On the Play services path, the converted text is shown when the device locale
            // country is CN or the conversion returned non-null. Otherwise the raw stored region
            // is shown.
            if (context.getResources().getConfiguration().locale.getCountry().equals("CN") || location != null) {
                textView.setText(location);

            } else {
                textView.setText(region);

            }

        } else {
            // 从SP中取出地址--高德
            String region = SPUtils.getString(context, fromGuideKey);
            location = CountryUtils.contrastCountry(context, region, "regioncode_zh__CN.txt", "regioncode__en.txt");
            // On the AMap path, the converted text is shown only when the locale country is not CN
            // and the conversion returned non-null. A CN locale always shows the raw stored
            // region.
            if (!context.getResources().getConfiguration().locale.getCountry().equals("CN") && location != null) {
                textView.setText(location);

            } else {
                textView.setText(region);
            }

        }

    }

}
