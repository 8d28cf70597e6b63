/*
 * Static helpers shared across the app: regex and character checks on user input, formatting of
 * durations, distances, speeds and timestamps, building remote URLs and upload keys, mapping
 * server error codes to string resources, and turning topic JSON from the server into TopicBean
 * lists. The class holds no state, and each method stands alone. Several methods read global
 * configuration (WebUrlConfig, GduConfig, GlobalVariable) or use the application singleton for
 * string resources. The timestamp helpers differ in unit: some take seconds and others
 * milliseconds, so check each before passing a value.
 */
package com.evralix.util;

import android.text.TextUtils;

import com.evralix.beans.TopicBean;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.WebUrlConfig;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RonStringUtils {
    /**
     * 正则表达式，判断邮箱格式是否正确
     *
     * @param user_name
     * @return
     */
    public static boolean isEmail(String user_name) {
        // The pattern accepts a local part of letters, digits, underscore, hyphen and dot. After
        // the @ it needs either a bracketed three-part numeric prefix or one or more
        // dot-terminated labels, then 2 to 4 letters or 1 to 3 digits, with an optional closing
        // bracket. matches() requires the whole string to fit.
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

        Pattern pattern = Pattern.compile(str);
        Matcher matcher = pattern.matcher(user_name);
        return matcher.matches();
    }


    /**
     * 检查该项目中是否包含双浮点数,单浮点数形式
     *
     * @param project
     * @return
     */
    public static boolean isDoubleOrFloat(String project) {
        // Allows an optional leading sign followed by any run of digits and dots in any order and
        // count. "-1.5" and "3" pass, and so do empty text, a lone sign and "1.2.3", because only
        // the character set is checked, not whether the text parses as a number.
        String str = "^[-\\+]?[.\\d]*$";
        Pattern pattern = Pattern.compile(str);
        Matcher matcher = pattern.matcher(project);
        return matcher.matches();
    }

    public static boolean isNumeric(String str) {
        // Null or empty text is never numeric.
        if(TextUtils.isEmpty(str)){
            return false;
        }
        // Every character must be a digit, so signs, decimal points and spaces make the result
        // false. Character.isDigit also accepts non-ASCII Unicode digits.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a yyyyMMdd date in the default time zone. When ver is present it is read as seconds
     * since the epoch; otherwise otaVersionTimeL is used directly as milliseconds. A non-numeric
     * ver throws NumberFormatException.
     */
    public static String otaVerson2ShowVersion(String ver,long otaVersionTimeL){
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        if(TextUtils.isEmpty(ver)){
            return format.format(new Date(otaVersionTimeL));
        }else{
            // Long arithmetic turns seconds into milliseconds without int overflow, e.g. "86400"
            // becomes 86400000 ms, one day after the epoch.
            return format.format(new Date(Long.parseLong(ver) * 1000));
        }
    }

    //根据yyyyMMdd日期字符串拿到秒级时间戳，失败返回-1
    public static long getLTimestampFromData(String ver){
        // Wraps getTimestampFromDate and turns its empty-string failure result into -1, so callers
        // compare against -1 instead of catching.
        String str = getTimestampFromDate(ver);
        if(!TextUtils.isEmpty(str)){
            return Long.parseLong(str);
        }else{
            return -1;
        }
    }


    //根据yyyyMMdd日期字符串拿到秒级时间戳，失败返回空字符串
    public static String getTimestampFromDate(String ver){
        // Parses in the default time zone, so the result is the seconds value of that day's local
        // midnight; integer division drops the milliseconds. Any parse failure, including null
        // input, is caught and yields "".
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        try {
            return String.valueOf((format.parse(ver)).getTime() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 生成短视频相关地址
     * @param id
     * @return
     */
    public static String createHtmlUrl(int id){
        // Appends the id as the last path segment, e.g. id 42 gives BASEURL followed by
        // "/view/1/42".
        return WebUrlConfig.BASEURL+"/view/1/"+id;
    }

    /**
     * @param _duration 是秒为单位
     * @return
     */
    public static String duration2Str(int _duration) {
        // Splits the seconds into hours, minutes and seconds. The hour field and its colon appear
        // only when at least one full hour is present: 3725 gives "01:02:05" and 65 gives "01:05".
        // Hours are not capped, so 360000 gives "100:00:00".
        StringBuffer str = new StringBuffer();
        int t1 = _duration;
        int housr = (t1 / 60) / 60;
        int min = (t1 / 60) % 60;
        int second = t1 % 60;
        // Hours below 10 are zero-padded to two digits; larger counts print in full.
        if (housr > 0) {// 需要显示 小时
            if (housr < 10) {
                str.append(0);
                str.append(housr);
            } else {
                str.append(housr);
            }

            str.append(":");
        }
        // For non-negative input, minutes and seconds are below 60 after the modulo, so padding
        // below 10 always yields exactly two digits.
        if (min >= 10) {
            str.append(min);
        } else {
            str.append(0);
            str.append(min);
        }
        str.append(":");
        if (second >= 10) {
            str.append(second);
        } else {
            str.append(0);
            str.append(second);
        }
        return str.toString();
    }

    public static String append2URl(String suffix){
        // Null or empty input gives an empty string rather than a bare base URL.
        if(TextUtils.isEmpty(suffix)){
            return "";
        }else if(suffix.startsWith("http:") || suffix.startsWith("https:")){
            return suffix;
        }else{
            GduConfig.isCN();
            // No separator is inserted, so the suffix is joined to the base exactly as given.
            return WebUrlConfig.qiNiuBaseUrl+suffix;
        }
    }

    /**
     * 生成个性化的上传文件名称
     */
    public static String createUp7NiuKey(int uid, int type){
        // Builds "mgp02/<uid>/android/<epoch seconds>", with ".jpg" for Type_IMAGE and ".mp4" for
        // every other type. The time has one-second resolution, so two keys made for the same uid
        // and type within one second are identical.
        StringBuffer sb = new StringBuffer();
        sb.append("mgp02/");
        sb.append(uid);
        sb.append("/");
        sb.append("android/");
        sb.append(String.valueOf(new Date().getTime()/1000));
        if(type == GduConfig.Type_IMAGE){
            sb.append(".jpg");
        }else{
            sb.append(".mp4");
        }
        return sb.toString();
    }

    /**
     *  通过传入的视频s2s120613_182650.mp4,确定视频缩略图的名称和路径
     * @param videoName
     * @return
     */
    public static String createVideoThumbnailName(String videoName) {
        // String.replace is literal and replaces every ".mp4" occurrence, so "clip.mp4" becomes
        // ".../cache/clip.jpg"; a name without ".mp4" is used unchanged.
        String str = GduConfig.BaseDirectory + "/" + GduConfig.MediaFileName
                + "/cache/" +
                videoName.replace(".mp4", ".jpg");

        File dirS = new File(GduConfig.BaseDirectory + "/" + GduConfig.MediaFileName
                + "/cache");

        // A plain file sitting at the cache path is removed so a directory can later take its
        // place; the directory itself is not created here.
        if(dirS.isFile()){
            dirS.delete();
        }

        return str;
    }

    /**
     * Each array element must hold "topic" and "user" objects. A missing key throws JSONException,
     * and a non-numeric id, flag or count throws NumberFormatException; either way, beans keeps
     * the elements parsed before the failure. Numbers are read with getString and then parsed, so
     * both JSON numbers and numeric strings work.
     */
    public static void parseTopicJsonArray(JSONArray jsonObject, List<TopicBean> beans) throws JSONException, IOException {
        TopicBean topicBean;
        // Fetched once before the loop and used to expand each user's country value.
        List<String> countryList = CountryUtils.getCurrentLanguageCountrys();
        for (int i = 0; i < jsonObject.length(); i++) {
            topicBean = new TopicBean();
            topicBean.topicId = Integer.parseInt(jsonObject.getJSONObject(i).getJSONObject("topic").getString("id"));
            topicBean.avatar = jsonObject.getJSONObject(i).getJSONObject("user").getString("avatar");
            topicBean.cover = jsonObject.getJSONObject(i).getJSONObject("topic").getString("cover");
            topicBean.is_collected = Integer.parseInt(jsonObject.getJSONObject(i).getJSONObject("topic").getString("is_collected"));
            topicBean.is_liked = Integer.parseInt(jsonObject.getJSONObject(i).getJSONObject("topic").getString("is_liked"));
            topicBean.like_num = Integer.parseInt(jsonObject.getJSONObject(i).getJSONObject("topic").getString("like_num"));
            topicBean.media_url = jsonObject.getJSONObject(i).getJSONObject("topic").getString("media_url");

            topicBean.type = Integer.parseInt(jsonObject.getJSONObject(i).getJSONObject("topic").getString("type"));

            // Type 2 becomes Type_MEDIA and keeps the server cover. Any other type becomes
            // Type_IMAGE, and its cover is derived from media_url by appending an image-size
            // query.
            if (topicBean.type == 2) {
                topicBean.cover = jsonObject.getJSONObject(i).getJSONObject("topic").getString("cover");
                topicBean.type = GduConfig.Type_MEDIA;
            } else {
                topicBean.type = GduConfig.Type_IMAGE;
                topicBean.cover = topicBean.media_url + "?imageView2/0/w/480";
            }

            topicBean.nickname = jsonObject.getJSONObject(i).getJSONObject("user").getString("nickname");
            topicBean.uid = Integer.parseInt(jsonObject.getJSONObject(i).getJSONObject("user").getString("id"));
            try {
                // A missing or non-numeric created_at does not abort the element; the value falls
                // back to 7810.
                topicBean.created_at = Integer.parseInt(jsonObject.getJSONObject(i).getJSONObject("topic").getString("created_at"));
            }catch (Exception e){
                topicBean.created_at = 7810;
            }

            topicBean.country = jsonObject.getJSONObject(i).getJSONObject("user").getString("country");

            if(!TextUtils.isEmpty(topicBean.country)){
                // The text before the first "|" is used as a prefix, and the first countryList
                // entry starting with it replaces the raw value. For "x|y" the prefix is "x", so
                // an entry beginning "x1" also matches if it comes first. With no match, the raw
                // server value is kept.
                String num = topicBean.country.split("\\|")[0];
                for (String cs: countryList) {
                    if(cs.startsWith(num)){
                        topicBean.country =cs;
                        break;
                    }
                }
            }

            // Runs for empty countries too, passing the raw value to getBinner.
            topicBean.bannerPath = CountryUtils.getBinner(topicBean.country);
            topicBean.title = jsonObject.getJSONObject(i).getJSONObject("topic").getString("title");

            // Beans are appended, so anything already in the list stays.
            beans.add(topicBean);
        }
    }

    /**
     * Unlike parseTopicJsonArray, reads one shared "user" object and a flat "topics" array whose
     * items carry topic fields directly. It also fills collect_num but leaves country and
     * bannerPath unset.
     */
    public static void parseUserPublishTopicJsonArray(JSONObject jsonObje, List<TopicBean> beans) throws JSONException, IOException {
        JSONArray jsonObject =jsonObje.getJSONArray("topics");
        JSONObject jsonUser =jsonObje.getJSONObject("user");

        TopicBean topicBean;

        for (int i = 0; i < jsonObject.length(); i++) {
            topicBean = new TopicBean();
            topicBean.avatar = jsonUser.getString("avatar");
            // getInt accepts either a JSON number or a numeric string.
            topicBean.uid = jsonUser.getInt("id");
            topicBean.nickname = jsonUser.getString("nickname");

            topicBean.topicId = Integer.parseInt(jsonObject.getJSONObject(i).getString("id"));
            topicBean.collect_num = Integer.parseInt(jsonObject.getJSONObject(i).getString("collect_num"));
            topicBean.cover = jsonObject.getJSONObject(i).getString("cover");
            topicBean.is_collected = Integer.parseInt(jsonObject.getJSONObject(i).getString("is_collected"));
            topicBean.is_liked = Integer.parseInt(jsonObject.getJSONObject(i).getString("is_liked"));
            topicBean.like_num = Integer.parseInt(jsonObject.getJSONObject(i).getString("like_num"));
            topicBean.media_url = jsonObject.getJSONObject(i).getString("media_url");

            topicBean.type = Integer.parseInt(jsonObject.getJSONObject(i).getString("type"));

            // Uses the same type and cover mapping as parseTopicJsonArray.
            if (topicBean.type == 2) {
                topicBean.cover = jsonObject.getJSONObject(i).getString("cover");
                topicBean.type = GduConfig.Type_MEDIA;
            } else {
                topicBean.type = GduConfig.Type_IMAGE;
                topicBean.cover = topicBean.media_url + "?imageView2/0/w/480";
            }

            // A bad created_at is only printed, and the bean keeps whatever value TopicBean was
            // constructed with, unlike the fixed fallback in parseTopicJsonArray.
            try {
                topicBean.created_at = Integer.parseInt(jsonObject.getJSONObject(i).getString("created_at"));
            }catch (Exception e){
                e.printStackTrace();
            }

            topicBean.title = jsonObject.getJSONObject(i).getString("title");

            beans.add(topicBean);
        }
    }


    /**
     * 检查字符串是否包含非法的特殊字符
     *
     * @param str
     * @return
     */
    public static boolean checkStrContainIllegal(String str) {
        // The character class is negated and matches() must cover the whole string, so the regex
        // matches only text free of every listed ASCII and escaped Unicode symbol. Negating the
        // result makes the method return true when at least one listed character appears; empty
        // text gives false.
        String regEx = "[^`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\uff1f\u00a5\uff06]*";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(str);
        return !matcher.matches();
    }

    /**
     * wifi ssid 警告
     */
    public static boolean checkWifiIllegal(String str){
        // Returns true when the text contains anything outside the escaped Unicode range, ASCII
        // letters, digits and underscore. Spaces and hyphens therefore mark a name as illegal,
        // while empty text is legal.
        String regEx = "^[\u4e00-\u9fa5a-zA-Z0-9_]*$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(str);
        return !matcher.matches();
    }


    /**
     * 将数字转为对应字符串
     * @param isSpeedDistance true 时使用速度单位
     * @return str
     */
    public static String disValue2String(DecimalFormat speedFormat,double distanceOrspeed,boolean isSpeedDistance){
        // When showAsInch is set, the value is multiplied by 3.28 and given the ft labels;
        // otherwise it keeps its value and gets the m labels. Above 100 it is rounded by adding
        // 0.5 and truncating; up to 100 it uses the caller's DecimalFormat. For example, 50 with
        // showAsInch becomes 164.0, which is over 100, so the output is "164" plus the ft label.
        StringBuffer sb = new StringBuffer();
        if(GlobalVariable.showAsInch){
            distanceOrspeed *= 3.28;
            // The 100 threshold is checked after conversion, so 30.5 becomes 100.04 and is printed
            // as a whole number.
            if(distanceOrspeed > 100){
                sb.append((int) (distanceOrspeed+0.5));
            }else{
                sb.append(speedFormat.format(distanceOrspeed));
            }
            if(isSpeedDistance){
                // The label text comes from the application singleton, which must already exist
                // when this runs.
                sb.append(GduApplication.getSingleApp().getString(R.string.Label_ft_speed));
            }else{
                sb.append(GduApplication.getSingleApp().getString(R.string.Label_ft));
            }
        }else{
            if(distanceOrspeed > 100){
                sb.append((int) (distanceOrspeed + 0.5));
            }else{
                sb.append(speedFormat.format(distanceOrspeed));
            }
            if(isSpeedDistance){
                sb.append(GduApplication.getSingleApp().getString(R.string.Label_m_speed));
            }else{
                sb.append(GduApplication.getSingleApp().getString(R.string.Label_m));
            }
        }
        return sb.toString();
    }

    public static String timeL2Str(long timestamp){
        // Takes milliseconds and formats in the default time zone as year-month-day hour:minute.
        // The month is Calendar's zero-based value plus one, and month and day are not padded.
        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.ZONE_OFFSET);

        calendar.clear();
        calendar.setTimeInMillis(timestamp);
        calendar.add(Calendar.MILLISECOND, 0);

        StringBuffer sb = new StringBuffer();

        sb.append(calendar.get(Calendar.YEAR));
        sb.append("-");
        sb.append(calendar.get(Calendar.MONTH) + 1);
        sb.append("-");
        sb.append(calendar.get(Calendar.DAY_OF_MONTH));

        sb.append(" ");

        // Hour and minute always get two digits, so hour 9 and minute 7 give "09:07".
        if(calendar.get(Calendar.HOUR_OF_DAY)<10){
            sb.append("0");
        }
        sb.append(calendar.get(Calendar.HOUR_OF_DAY));
        sb.append(":");
        if(calendar.get(Calendar.MINUTE)<10){
            sb.append("0");
        }
        sb.append(calendar.get(Calendar.MINUTE));

        return sb.toString();
    }
    public static String SwitchTimestamp_ymdhm(long Timestamp) {

        // Takes seconds rather than milliseconds; long multiplication avoids int overflow. The
        // output uses 24-hour time and drops seconds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmm");
        return formatter.format(new Date(Timestamp * 1000));
    }

    /**
     * 返回的值用于获取字符串
     * @param code errorcode
     * @return 字符串资源id，未知错误码返回0
     */
    public static int getErrorCodeStrRes(int code){
        // Any code without a case leaves 0, so callers should treat 0 as "no message" before
        // looking up text. -1 maps to a connection error. Covered codes are 100001–100039, 100047,
        // 100053, 100065–100068 and 20011–20015; a code in any gap returns 0, and case order does
        // not affect the result.
        int err_msg = 0;
        switch (code) {
            case -1:
                err_msg = R.string.Error_ConnWeb;
                break;
            case 100001:
                err_msg = R.string.Error_100001;
                break;
            case 100002:
                err_msg = R.string.Error_100002;
                break;
            case 100003:
                err_msg = R.string.Error_100003;
                break;
            case 100004:
                err_msg = R.string.Error_100004;
                break;
            case 100005:
                err_msg = R.string.Error_100005;
                break;
            case 100006:
                err_msg = R.string.Error_100006;
                break;
            case 100007:
                err_msg = R.string.Error_100007;
                break;
            case 100008:
                err_msg = R.string.Error_100008;
                break;
            case 100009:
                err_msg = R.string.Error_100009;
                break;
            case 100010:
                err_msg = R.string.Error_100010;
                break;
            case 100011:
                err_msg = R.string.Error_100011;
                break;
            case 100012:
                err_msg = R.string.Error_100012;
                break;
            case 100013:
                err_msg = R.string.Error_100013;
                break;
            case 100014:
                err_msg = R.string.Error_100014;
                break;
            case 100015:
                err_msg = R.string.Error_100015;
                break;
            case 100016:
                err_msg = R.string.Error_100016;
                break;
            case 100017:
                err_msg = R.string.Error_100017;
                break;
            case 100018:
                err_msg = R.string.Error_100018;
                break;
            case 100019:
                err_msg = R.string.Error_100019;
                break;
            case 100020:
                err_msg = R.string.Error_100020;
                break;
            case 100021:
                err_msg = R.string.Error_100021;
                break;
            case 100022:
                err_msg = R.string.Error_100022;
                break;
            case 100023:
                err_msg = R.string.Error_100023;
                break;
            case 100024:
                err_msg = R.string.Error_100024;
                break;
            case 100025:
                err_msg = R.string.Error_100025;
                break;
            case 100026:
                err_msg = R.string.Error_100026;
                break;
            case 100027:
                err_msg = R.string.Error_100027;
                break;
            case 100028:
                err_msg = R.string.Error_100028;
                break;
            case 100029:
                err_msg = R.string.Error_100029;
                break;
            case 100030:
                err_msg = R.string.Error_100030;
                break;
            case 100031:
                err_msg = R.string.Error_100031;
                break;
            case 100032:
                err_msg = R.string.Error_100032;
                break;
            case 100033:
                err_msg = R.string.Error_100033;
                break;
            case 100034:
                err_msg = R.string.Error_100034;
                break;
            case 100035:
                err_msg = R.string.Error_100035;
                break;
            case 100036:
                err_msg = R.string.Error_100036;
                break;
            case 100037:
                err_msg = R.string.Error_100037;
                break;
            case 100038:
                err_msg = R.string.Error_100038;
                break;
            case 100039:
                err_msg = R.string.Error_100039;
                break;

            case 100053:
                err_msg = R.string.Error_100053;
                break;

            case 100065:
                err_msg = R.string.Error_100065;
                break;
            case 100066:
                err_msg = R.string.Error_100066;
                break;
            case 100067:
                err_msg = R.string.Error_100067;
                break;
            case 100068:
                err_msg = R.string.Error_100068;
                break;

            case 100047:
                err_msg = R.string.Error_100047;
                break;

            case 20011:
                err_msg = R.string.Error_20011;
                break;
            case 20012:
                err_msg = R.string.Error_20012;
                break;
            case 20013:
                err_msg = R.string.Error_20013;
                break;
            case 20014:
                err_msg = R.string.Error_20014;
                break;
            case 20015:
                err_msg = R.string.Error_20015;
                break;

        }
        return err_msg;
    }
}
