/*
 * Stand-in for two outside services the app calls besides the vendor's web API (plain stand-ins,
 * answered by the same server):
 * - the current-weather API (/data/2.5/weather?lat=&lon=&APPID=): no real weather here. The
 *   answer is worked out from the position alone by a fixed rule, so the same place always gets
 *   the same weather: temperature falls with latitude, wind and sky follow from the coordinates'
 *   digits. It has the fields WeatherBiz reads (main.temp in kelvin, wind.speed, weather[].id).
 * - the civil aviation authority's drone real-name registration test service
 *   (.../factory/useruav/exist, useruav/list, useruav/reg, user/reg): owners and drones registered
 *   here are kept in memory, and the queries answer from them. Not thread-safe: WebApiServer calls
 *   it under its one lock.
 */
package webapi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Outside {

    static final String AVIATION_PREFIX = "/test2/service/test/factory/";
    static final String QRCODE_LINK = "https://uas.caac.gov.cn/public/qrcode/";

    /** Error codes the registration screens react to. */
    static final int NO_OWNER = 1011;
    static final int OWNER_EXISTS = 1012;
    static final int BAD_REQUEST = 1001;
    static final int NOT_REGISTERED = 1702;
    static final int REGISTERED_TO_OTHER = 1703;

    private static final int[] SKY = {800, 800, 801, 802, 803, 804, 500, 300, 701, 200};

    private static final class Drone {
        final String number;
        final String ident;
        final String mobile;
        final Map<String, String> fields;
        final long addedAt;

        Drone(String number, String ident, String mobile, Map<String, String> fields) {
            this.number = number;
            this.ident = ident;
            this.mobile = mobile;
            this.fields = fields;
            this.addedAt = System.currentTimeMillis();
        }
    }

    private final Map<String, Map<String, String>> owners = new LinkedHashMap<>();
    private final Map<String, Drone> drones = new LinkedHashMap<>();

    // ---- weather ----

    void weather(Req r) throws java.io.IOException {
        // Any non-empty APPID or appid is accepted here; the real weather service also checks the
        // key itself and answers 401 "Invalid API key" for one it does not know.
        if (r.param("APPID").isEmpty() && r.param("appid").isEmpty()) {
            r.sendJson(401, Json.obj("cod", 401, "message", "Invalid API key."));
            return;
        }
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(r.param("lat"));
            lon = Double.parseDouble(r.param("lon"));
        } catch (NumberFormatException e) {
            r.sendJson(400, Json.obj("cod", "400", "message", "Nothing to geocode"));
            return;
        }
        // the fixed rule: 30 C at the equator, 0.5 C less per degree of latitude, +-3 C with longitude
        double tempK = 273.15 + 30 - 0.5 * Math.abs(lat) + 3 * Math.sin(Math.toRadians(lon));
        long digits = Math.abs(Math.round(lat * 100)) + Math.abs(Math.round(lon * 100));
        double wind = 1 + (digits % 90) / 10.0;
        int sky = SKY[(int) (digits % SKY.length)];
        // The answer always carries the icon "01d", city id 0 and an empty name, whereas the real
        // weather service picks the icon from the sky and the time of day and names the nearest
        // place with its city id.
        r.sendJson(200, Json.obj(
                "coord", Json.obj("lon", lon, "lat", lat),
                "weather", single(Json.obj("id", sky, "main", skyName(sky), "description", skyName(sky).toLowerCase(Locale.ROOT), "icon", "01d")),
                "base", "stations",
                "main", Json.obj("temp", Math.round(tempK * 100) / 100.0, "pressure", 1013, "humidity", 40 + digits % 50),
                "wind", Json.obj("speed", wind, "deg", digits % 360),
                "clouds", Json.obj("all", sky == 800 ? 0 : 75),
                "dt", System.currentTimeMillis() / 1000,
                "id", 0,
                "name", "",
                "cod", 200));
    }

    private static String skyName(int id) {
        if (id == 800) return "Clear";
        if (id > 800) return "Clouds";
        if (id >= 700) return "Mist";
        if (id >= 500) return "Rain";
        if (id >= 300) return "Drizzle";
        return "Thunderstorm";
    }

    // ---- drone real-name registration ----

    /** Answers the registration service paths; false when the path is not one of them. */
    boolean aviation(Req r) throws java.io.IOException {
        if (!r.path.startsWith(AVIATION_PREFIX)) return false;
        switch (r.path.substring(AVIATION_PREFIX.length())) {
            case "useruav/exist": r.sendJson(200, uavExists(r)); return true;
            case "useruav/list": r.sendJson(200, uavList(r)); return true;
            case "useruav/reg": r.sendJson(200, registerUav(r)); return true;
            case "user/reg": r.sendJson(200, registerOwner(r)); return true;
            default: return false;
        }
    }

    private Map<String, Object> uavExists(Req r) {
        String number = r.param("uav_number");
        Drone d = drones.get(number);
        if (d == null) {
            return Json.obj("result", false, "errorcode", NOT_REGISTERED, "message", "The drone is not registered",
                    "new_uav_ident", identFor(number));
        }
        return Json.obj("result", true, "message", "", "list", single(droneJson(d, true)));
    }

    private Map<String, Object> uavList(Req r) {
        String number = r.param("uav_number");
        Drone d = drones.get(number);
        Map<String, Object> m = Json.obj(
                "result", d != null,
                "message", d != null ? "" : "The drone is not registered",
                "member_mobile_exists", d != null && owners.containsKey(d.mobile),
                "uav_info_complete", d != null && !d.fields.getOrDefault("uav_model", "").isEmpty(),
                "uav_number_exists", d != null,
                "uav_number_mobile", d != null ? d.mobile : "",
                "uav_ident_exists", d != null,
                "uav_ident_mobile", d != null ? d.mobile : "");
        if (d == null) {
            m.put("errorcode", NOT_REGISTERED);
            return m;
        }
        List<Object> list = new ArrayList<>();
        for (Drone x : drones.values()) {
            if (x.mobile.equals(d.mobile)) list.add(droneJson(x, false));
        }
        m.put("list", list);
        return m;
    }

    private Map<String, Object> registerUav(Req r) {
        String mobile = r.param("member_mobile");
        String number = r.param("uav_number");
        if (number.isEmpty() || mobile.isEmpty()) return refuse(BAD_REQUEST, "uav_number and member_mobile are required");
        if (!owners.containsKey(mobile)) return refuse(NO_OWNER, "No real-name registration for this phone number");
        Drone old = drones.get(number);
        if (old != null && !old.mobile.equals(mobile)) {
            Map<String, Object> m = refuse(REGISTERED_TO_OTHER, "The drone is registered to another owner");
            m.put("uav_number_mobile", old.mobile);
            return m;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (String k : new String[]{"uav_own", "uav_model", "uav_purpose", "uav_purpose_other", "uav_qrcode"}) fields.put(k, r.param(k));
        String ident = r.param("uav_ident").isEmpty() ? identFor(number) : r.param("uav_ident");
        drones.put(number, new Drone(number, ident, mobile, fields));
        WebApiServer.log("drone " + number + " registered to " + mobile + " as " + ident);
        return Json.obj("result", true, "message", "");
    }

    private Map<String, Object> registerOwner(Req r) {
        String mobile = r.param("member_mobile");
        if (mobile.isEmpty() || r.param("member_truename").isEmpty() || r.param("papers_num").isEmpty()) {
            return refuse(BAD_REQUEST, "member_mobile, member_truename and papers_num are required");
        }
        if (owners.containsKey(mobile)) return refuse(OWNER_EXISTS, "This phone number is already registered");
        owners.put(mobile, new LinkedHashMap<>(r.params));
        WebApiServer.log("drone owner registered: " + mobile);
        return Json.obj("result", true, "message", "");
    }

    private static Map<String, Object> refuse(int code, String message) {
        return Json.obj("result", false, "errorcode", code, "message", message);
    }

    private static Map<String, Object> droneJson(Drone d, boolean withQr) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        Map<String, Object> m = Json.obj(
                "uav_model", d.fields.getOrDefault("uav_model", ""),
                "prd_name", d.fields.getOrDefault("uav_model", ""),
                "uav_addtime", day.format(new Date(d.addedAt)),
                "uav_state", "0",
                "uav_expiry_date", day.format(new Date(d.addedAt + 365L * 24 * 3600 * 1000)));
        if (withQr) m.put("uav_qrcodelink", QRCODE_LINK + d.ident);
        return m;
    }

    /** The registration number the service gives a drone serial: the same serial always gets the same one. */
    private static String identFor(String number) {
        return String.format(Locale.ROOT, "UAS%08d", Math.abs((long) number.hashCode()) % 100000000L);
    }

    private static List<Object> single(Object o) {
        List<Object> l = new ArrayList<>();
        l.add(o);
        return l;
    }
}
