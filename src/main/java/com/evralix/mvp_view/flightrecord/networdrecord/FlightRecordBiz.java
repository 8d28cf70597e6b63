/*
 * Talks to the flight-log endpoints under WebUrlConfig.BASEURL and turns their JSON replies into
 * beans. Each public int method posts a form that carries the token from TokenDao and blocks on
 * HttpUtil.sendPost. It returns the server's "error" field, or -1 for an empty reply, an I/O
 * failure or a parse failure, and downloadList also returns -2 for an empty page. The parsed list
 * and the detail bean are kept in fields, and a caller reads them through the getters after the
 * matching download returns. The presenter makes these calls from AsyncTask background work.
 */
package com.evralix.mvp_view.flightrecord.networdrecord;

import android.text.TextUtils;

import com.evralix.config.WebUrlConfig;
import com.evralix.dao.TokenDao;
import com.evralix.mvp_view.flightrecord.DetailFlightRecordBean;
import com.evralix.mvp_view.flightrecord.PlanRecordBean;
import com.evralix.util.HttpUtil;
import com.evralix.util.SpInfoUtils;
import com.evralix.util.logs.BBLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 上传飞行历史:包括接口请求、json解析
 */

public class FlightRecordBiz {
    /**
     * 获取飞行历史列表的响应集合
     */
    private List<PlanRecordBean> recordListBean;

    /**
     * 获取飞行历史详细信息的响应实例
     */
    private DetailFlightRecordBean bean;

    /**
     * Created lazily on the first downloadList call, and only that method writes through it.
     */
    private SpInfoUtils spInfoUtils;



    /**
     * 上传飞行历史接口【未同步到服务器的数据上传到服务器】
     *
     * @return 返回错误
     */
    public int upload(String started_at, String location, String duration, String height, String distance, String weather, String flight_path, String aircraft_type) {
        // -1 stays the result unless a parsed "error" value replaces it, so a reply without that
        // key throws JSONException and also ends as -1.
        int error = -1;
        Map<String, String> map = new HashMap<>();
        map.put("access_token", new TokenDao().getToken());
        map.put("started_at", started_at);
        map.put("location", location);
        map.put("duration", duration);
        map.put("height", height);
        map.put("distance", distance);
        map.put("weather", weather);
        map.put("flight_path", flight_path);
        map.put("aircraft_type", aircraft_type);
        try {
            // Every argument is sent as a string, so the presenter converts numbers with
            // String.valueOf before calling.
            String result = HttpUtil.sendPost(WebUrlConfig.BASEURL + "/api/other/log_upload", map);
            BBLog.LogE("FlightRecordBiz -set", result + "");
            // An empty or null body is reported as -1 without trying to parse it.
            if (TextUtils.isEmpty(result))
                return error;
            try {
                JSONObject jsonObject = new JSONObject(result);
                error = jsonObject.getInt("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return error;
    }

    /**
     * 返回获取到的飞行历史列表实例
     */
    public List<PlanRecordBean> getRecordBeanList() {
        return recordListBean;
    }

    /**下载历史飞行列表
     */
    public int downloadList(String page) {
        if(spInfoUtils==null){
            spInfoUtils = new SpInfoUtils();
        }
        int error = -1;
        Map<String, String> map = new HashMap<>();
        map.put("access_token", new TokenDao().getToken());
        map.put("page", page);
        try {
            String result = HttpUtil.sendPost(WebUrlConfig.BASEURL + "/api/other/log_list", map);
            BBLog.LogE("FlightRecordBiz-get", result + ":" + page);
            if (TextUtils.isEmpty(result))
                return error;
            try {
                JSONObject jsonObject = new JSONObject(result);
                error = jsonObject.getInt("error");
                // The max stats and the list are read only when the code is 0. Any other server
                // code is returned as it is, and recordListBean keeps its previous contents, which
                // are null before any successful page.
                if (error == 0) {
                    JSONObject max_recode_object = jsonObject.getJSONObject("data").getJSONObject("recode");
                    // A plain cast, so a max_duration sent as a string or a floating-point number
                    // throws ClassCastException, which is caught below and reported as -1.
                    int max_duration = (int) max_recode_object.get("max_duration");
                    // String.valueOf followed by parseFloat accepts the value whether the JSON
                    // holds a number or a numeric string, so 12.5 and "12.5" both give 12.5f. A
                    // JSON null becomes "null", fails with NumberFormatException and gives -1.
                    String max_height_string = String.valueOf(max_recode_object.get("max_height"));
                    float max_height = Float.parseFloat(max_height_string);

                    String max_distance_string = String.valueOf(max_recode_object.get("max_distance"));
                    float max_distance = Float.parseFloat(max_distance_string);
                    // The totals are saved before the list is checked, so even an empty last page
                    // updates the stored maxima.
                    spInfoUtils.putInt("maxdurations", max_duration);//最大飞行时长
                    spInfoUtils.putFloat("maxheight", max_height);//最大飞行高度
                    spInfoUtils.putFloat("maxdistance", max_distance);//最大飞行距离

                    JSONArray dataArray = jsonObject.getJSONObject("data").getJSONArray("list");

                    // -2 marks a requested page with no entries, which is distinct from the -1
                    // failure, and the previous list is left in place.
                    if (dataArray.length() <= 0) {
                        return -2;//已获取服务端最后一页
                    }
                    // A fresh list replaces the field for each page, so pages are not accumulated
                    // here. If an entry fails to parse midway, the field holds the entries read so
                    // far while -1 is returned.
                    recordListBean = new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        PlanRecordBean bean = new PlanRecordBean();
                        JSONObject order = dataArray.getJSONObject(i);
                        // Each field is read as a string and then parsed, so a non-numeric value
                        // throws NumberFormatException, which is caught below and reported as -1.
                        bean.setUid(Integer.parseInt(order.getString("id")));//飞行记录id
                        bean.setTimestamp(Integer.parseInt(order.getString("started_at")));//出发时间
                        bean.setStartPlace(order.getString("location"));//位置信息
                        bean.setFlightime(Integer.parseInt(order.getString("duration")));//飞行总时间
                        bean.setMaxHeight(Float.parseFloat(order.getString("height")));//米
                        bean.setMaxDistense(Float.parseFloat(order.getString("distance")));//以米为单位
                        recordListBean.add(bean);
                    }
                }
            } catch (JSONException | NumberFormatException | ClassCastException e) {
                e.printStackTrace();
                error = -1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return error;
    }

    /**返回获取到的详细信息实例
     */
    public DetailFlightRecordBean getDetailRecordBean() {
        return bean;
    }

    /**下载对应历史飞行具体信息
     */
    public int downloadDetail(int logId) {
        int error = -1;
        Map<String, String> map = new HashMap<>();
        BBLog.LogE("FlightRecordBiz-log_id", String.valueOf(logId));
        map.put("access_token", new TokenDao().getToken());
        map.put("log_id", String.valueOf(logId));
        try {
            String result = HttpUtil.sendPost(WebUrlConfig.BASEURL + "/api/other/log_detail", map);
            BBLog.LogE("FlightRecordBiz-get-detail", result + "");
            if (TextUtils.isEmpty(result))
                return error;
            try {
                JSONObject jsonObject = new JSONObject(result);
                error = jsonObject.getInt("error");
                // The bean is replaced only on error 0. On any other result, getDetailRecordBean
                // still returns the bean from the last successful detail call, or null.
                if (error == 0) {
                    JSONObject order = jsonObject.getJSONObject("data").getJSONObject("fly_log");
                    // If a later field fails to parse, this new bean stays in the field partly
                    // filled while -1 is returned.
                    bean = new DetailFlightRecordBean();
                    bean.setId(order.getString("id"));
                    bean.setTimestamp(Integer.parseInt(order.getString("started_at")));//出发时间
                    bean.setStartPlace(order.getString("location"));//位置信息
                    bean.setMaxflightDuration(Integer.parseInt(order.getString("duration")));//飞行总时间
                    bean.setMaxHeight(Float.parseFloat(order.getString("height")));//米
                    bean.setMaxDistense(Float.parseFloat(order.getString("distance")));//以米为单位
                    bean.setWeather(order.getString("weather"));
                    // flight_path is kept as the raw string from the reply and is not parsed here.
                    bean.setJson(order.getString("flight_path"));
                }

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                error = -1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return error;
    }
}
