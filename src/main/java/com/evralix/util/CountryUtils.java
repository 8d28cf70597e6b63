/*
 * Handles country values stored as "code|name" strings and the locale-specific region lists kept
 * in assets. currentCountry reads the default locale and selects one of three region files, which
 * getCurrentLanguageCountrys and GetCurrentLanguageNameWithName read line by line. showCountry and
 * the Splice methods split the stored string on "|". The remaining helpers read plain asset files,
 * check for VPN interfaces, look up a banner image and resolve a country code from global state,
 * telephony or language.
 */
package com.evralix.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.util.logs.RonLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class CountryUtils {


    /**
     * One of three locale codes returned by currentCountry; any locale other than CN or TW maps to
     * EN_TYPE.
     */
    public static final byte CN_TYPE = 1;

    public static final byte EN_TYPE = 2;

    public static final byte TW_TYPE = 3;

    /**
     * 添加国家
     */
    public static String AppendCountry(String keyCountry, String valueCountry) {
        // If either part is empty or null, the result is the default "CN|China"; otherwise ("US",
        // "United States") gives "US|United States".
        String Area = "CN|China";
        if (!TextUtils.isEmpty(valueCountry) && !TextUtils.isEmpty(keyCountry)) {
            Area = keyCountry + '|' + valueCountry;
        }
        return Area;
    }

    public static String showCountry(String valuue){
        RonLog.LogE("country:"+valuue);
        if (TextUtils.isEmpty(valuue)){
            return GduApplication.getSingleApp().getResources().getString(R.string.Sex_secret);
        }else {
            // split takes a regular expression, so the pipe is escaped; "JP|Japan" splits into
            // ["JP", "Japan"].
            String[] split = valuue.split("\\|");
            // With no "|" the whole value is shown as is. split also drops trailing empty strings,
            // so "JP|" is returned unchanged.
            if (split.length == 1){
                return valuue;
            }else {
                // A CN locale shows the part after the pipe and any other locale shows the part
                // before it, so "JP|Japan" shows either "Japan" or "JP".
                if (currentCountry() == CN_TYPE){
                    return split[1];
                }else {
                    return split[0];
                }
            }
        }
    }

    /**
     * Throws IOException to the caller if the asset cannot be opened or read.
     */
    public static List<String> getCurrentLanguageCountrys() throws IOException {

        List<String> countryLists = new ArrayList<>();
        byte b = currentCountry();
        InputStream inputStream;
        // The asset file is chosen by currentCountry: zh_CN for CN, zh_TW for TW, and the English
        // file for everything else.
        switch (b) {
            case CN_TYPE:
                inputStream = GduApplication.getSingleApp().getResources().getAssets().open("regioncode_zh_CN.txt");

                break;
            case TW_TYPE:
                inputStream = GduApplication.getSingleApp().getResources().getAssets().open("regioncode_zh_TW.txt");

                break;
            default:
                inputStream = GduApplication.getSingleApp().getResources().getAssets().open("regioncode_en.txt");
                break;
        }
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        String tempString;
        while ((tempString = reader.readLine()) != null) {
            // Lines that contain an underscore are left out of the returned list.
            if (!tempString.contains("_")){
                countryLists.add(tempString);
            }
        }
        inputStreamReader.close();
        inputStream.close();
        return countryLists;
    }

    /**
     * Returns the text after the first "|", or "" when the input is null, empty or has no pipe.
     */
    public static String SpliceCountry(String str){
        String country = "";
        if (!TextUtils.isEmpty(str)) {
            String[] split = str.split("\\|");
            if (split.length>1) {
                // A string without "|" splits into one element and leaves the country empty.
                country = split[1];
            }
        }
        return country;
    }

    public static String SpliceCountryAbbreviation(String str){
        String country = "CN";
        if (!TextUtils.isEmpty(str)) {
            String[] split = str.split("\\|");
            // Any non-empty string splits into at least one element, so "CN|China" gives "CN" and
            // "|China" gives "". Null or empty input keeps the default "CN".
            if (split.length>0) {
                country = split[0];
            }
        }
        return country;
    }

    public static String GetCurrentLanguageNameWithName(String name) throws IOException {
        if (TextUtils.isEmpty(name)) {
            return "";
        } else {
            // Only the code before the pipe is matched; for example, "US|United States" looks for
            // a line starting with "US".
            String s = name.split("\\|")[0];
            String languageStr = "";
            InputStream inputStream;
            byte b = currentCountry();
            switch (b) {
                case CN_TYPE:
                    inputStream = GduApplication.getSingleApp().getResources().getAssets().open("regioncode_zh_CN.txt");

                    break;
                case TW_TYPE:
                    inputStream = GduApplication.getSingleApp().getResources().getAssets().open("regioncode_zh_TW.txt");

                    break;
                default:
                    inputStream = GduApplication.getSingleApp().getResources().getAssets().open("regioncode_en.txt");
                    break;
            }
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String tempString = null;


            while ((tempString = reader.readLine()) != null) {
                // This is a prefix match: the first line that begins with the code is returned
                // whole, and "" is returned when no line matches.
                if (tempString.startsWith(s)) {
                    languageStr = tempString;
                    break;
                }
            }
            inputStreamReader.close();
            inputStream.close();
            return languageStr;
        }

    }

    public static  String getBinner(String str){
        if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            // The first two characters, lowercased, name the image, so "CN|China" looks for a file
            // ending in "cn.png". Input shorter than two characters throws
            // StringIndexOutOfBoundsException.
            String substring = str.substring(0, 2).toLowerCase() + ".png";
            try {
                String[] strings = GduApplication.getSingleApp().getAssets().list("banner");
                int length = strings.length;
                for (int i = 0; i < length; i++) {
                    String string = strings[i];
                    // Uses endsWith rather than equals, so any file whose name ends with the
                    // two-letter name matches, and the first one listed is returned.
                    if (string.endsWith(substring)) {
                        return "banner/" + string;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Returned when no banner matches or when listing the folder fails.
        return "banner";
    }

    public static byte currentCountry() {
        // Uses the default JVM locale, whereas isZh reads the locale from the app resources'
        // configuration, so the two can differ.
        Locale locale = Locale.getDefault();
        String translatorCountry = locale.getCountry();
        if (translatorCountry.equals("CN")) {
            return CountryUtils.CN_TYPE;
        } else if (translatorCountry.equals("TW")) {
            return CountryUtils.TW_TYPE;
        } else {
            return CountryUtils.EN_TYPE;
        }
    }


    public static String[] read(Context context,String fileNmame ){
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileNmame);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            List<String> tempArr = new ArrayList<>();
            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                // Blank lines are skipped. On IOException the method logs the error, closes the
                // stream and returns null.
                if (!tempString.isEmpty()) {
                    tempArr.add(tempString);
                }
            }
            return tempArr.toArray(new String[0]);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    public static String contrastCountry(Context context, String albpha, String fileNmame, String languageCode) {
        InputStream inputStream = null;
        InputStream inputStream2 = null;

        try {

            inputStream = context.getAssets().open(fileNmame);
            inputStream2 = context.getAssets().open(languageCode);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            InputStreamReader inputStreamReader1 = new InputStreamReader(inputStream2);

            BufferedReader reader = new BufferedReader(inputStreamReader);
            BufferedReader reader2 = new BufferedReader(inputStreamReader1);


            String tempString = null;
            String tempString1 = null;

            String alphaAs2East = null;
            // First pass: the first line of fileNmame that contains albpha supplies its first two
            // characters as a code.
            while ((tempString1 = reader.readLine()) != null) {
                if (tempString1.contains(albpha)) {
                    alphaAs2East = tempString1.substring(0, 2);
                    break;
                }
            }

            // Second pass: the first line of languageCode that contains that code is returned from
            // its fourth character on, trimmed, so "AB Foo" would give "Foo". Null is returned
            // when either pass finds nothing or reading fails.
            while ((tempString = reader2.readLine()) != null) {
                if (alphaAs2East != null && tempString.contains(alphaAs2East)) {
                   return tempString.substring(3).trim();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (inputStream2 != null) {
                    inputStream2.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    public static boolean isVpnUsed() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if(niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    // Interfaces that are down or have no addresses are skipped before the name
                    // check.
                    if(!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    Log.d("TAG", "isVpnUsed() NetworkInterface Name: " + intf.getName());
                    // Only the names tun0 and ppp0 count as a VPN. Any error while listing
                    // interfaces is logged and the method returns false.
                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())){
                        return true; // The VPN is up
                    }
                }
            }
        } catch (Throwable e){
            e.printStackTrace();
        }
        return false;
    }


    public static boolean isZh(){
        Locale locale = GduApplication.getSingleApp().getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Chinese for any region, such as zh-CN or zh-TW, has the language code "zh", so both
        // return true.
        if (language.endsWith("zh")){
            return true;
        }else {
            return false;
        }
    }


    public static String getCountryCode(Context context) {
        if (context == null) {
            return null;
        }
        // Sources are tried in order: GlobalVariable.countryCode, then the telephony lookup, then
        // the language lookup. The first non-empty value wins, and the language result is returned
        // even if it is empty. A null context returns null before any lookup.
        String country_code = GlobalVariable.countryCode;
        if (!TextUtils.isEmpty(country_code)) {
            return country_code;
        }

        country_code = CountryCodeUtil.getCountryCodeByTelephony(context);
        if (!TextUtils.isEmpty(country_code)) {
            return country_code;
        }

        country_code = CountryCodeUtil.getCountryCodeByLanguage(context);
        return country_code;
    }
}
