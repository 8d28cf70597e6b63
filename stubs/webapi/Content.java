/*
 * Stand-in for the vendor's web API (working replacement), part: what signed-in users keep on the
 * server. Flight logs (/api/other/log_upload, log_list, log_detail) and topics (/api/topic/*:
 * publish, lists, like, collect, delete). Kept in memory. Not thread-safe: WebApiServer calls it
 * under its one lock.
 */
package webapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Content {

    /** Where the uploaded media are read from (the app's WebUrlConfig.qiNiuBaseUrl); this server serves that host too. */
    static final String MEDIA_BASE = "http://image.vendor.example/";
    static final int LOG_PAGE_SIZE = 10;
    static final int TOPIC_PAGE_SIZE = 10;

    private static final String[] LOG_FIELDS = {
            "started_at", "location", "duration", "height", "distance", "weather", "flight_path", "aircraft_type"};

    private static final class FlightLog {
        final int id;
        final int uid;
        final Map<String, String> fields = new LinkedHashMap<>();

        FlightLog(int id, int uid) {
            this.id = id;
            this.uid = uid;
        }

        long startedAt() {
            return Long.parseLong(fields.get("started_at"));
        }
    }

    private static final class Topic {
        final int id;
        final int uid;
        String title;
        String mediaUrl;
        String cover;
        String size;
        int type;
        long createdAt;
        final Set<Integer> likes = new LinkedHashSet<>();
        final Set<Integer> collects = new LinkedHashSet<>();

        Topic(int id, int uid) {
            this.id = id;
            this.uid = uid;
        }
    }

    private final Accounts accounts;
    private final List<FlightLog> logs = new ArrayList<>();
    private final Map<Integer, Topic> topics = new LinkedHashMap<>();
    private int nextLogId = 1;
    private int nextTopicId = 1;

    Content(Accounts accounts) {
        this.accounts = accounts;
    }

    int publishedCount(int uid) {
        int n = 0;
        for (Topic t : topics.values()) if (t.uid == uid) n++;
        return n;
    }

    int collectedCount(int uid) {
        int n = 0;
        for (Topic t : topics.values()) if (t.collects.contains(uid)) n++;
        return n;
    }

    /** Answers the flight log and topic paths; null when the path is not one of them. */
    Map<String, Object> handle(Req r) {
        switch (r.path) {
            case "/api/other/log_upload": return logUpload(r);
            case "/api/other/log_list": return logList(r);
            case "/api/other/log_detail": return logDetail(r);
            case "/api/topic/tlist": return topicList(r);
            case "/api/topic/publish": return publish(r);
            case "/api/topic/published_list": return publishedList(r);
            case "/api/topic/collected_list": return collectedList(r);
            case "/api/topic/delete": return delete(r);
            case "/api/topic/like": return mark(r, true, true);
            case "/api/topic/unlike": return mark(r, true, false);
            case "/api/topic/collect": return mark(r, false, true);
            case "/api/topic/uncollect": return mark(r, false, false);
            default: return null;
        }
    }

    // ---- flight logs ----

    private Map<String, Object> logUpload(Req r) {
        Accounts.User u = accounts.userOf(r.param("access_token"));
        if (u == null) return WebApiServer.fail(WebApiServer.TOKEN_INVALID);
        try {
            Long.parseLong(r.param("started_at"));
            Integer.parseInt(r.param("duration"));
            Float.parseFloat(r.param("height"));
            Float.parseFloat(r.param("distance"));
        } catch (NumberFormatException e) {
            return WebApiServer.fail(WebApiServer.BAD_PARAMS);
        }
        // the app marks a record as sent by its start time: the same record sent again replaces the first copy
        FlightLog log = null;
        for (FlightLog l : logs) {
            if (l.uid == u.id && l.fields.get("started_at").equals(r.param("started_at"))) log = l;
        }
        if (log == null) {
            log = new FlightLog(nextLogId++, u.id);
            logs.add(log);
        }
        for (String f : LOG_FIELDS) {
            log.fields.put(f, r.param(f));
        }
        WebApiServer.log("user " + u.id + " uploaded flight log " + log.id);
        return WebApiServer.ok(Json.obj("log_id", log.id));
    }

    private Map<String, Object> logList(Req r) {
        Accounts.User u = accounts.userOf(r.param("access_token"));
        if (u == null) return WebApiServer.fail(WebApiServer.TOKEN_INVALID);
        List<FlightLog> mine = new ArrayList<>();
        int maxDuration = 0;
        double maxHeight = 0;
        double maxDistance = 0;
        for (FlightLog l : logs) {
            if (l.uid != u.id) continue;
            mine.add(l);
            maxDuration = Math.max(maxDuration, Integer.parseInt(l.fields.get("duration")));
            maxHeight = Math.max(maxHeight, Double.parseDouble(l.fields.get("height")));
            maxDistance = Math.max(maxDistance, Double.parseDouble(l.fields.get("distance")));
        }
        mine.sort((a, b) -> Long.compare(b.startedAt(), a.startedAt()));
        List<Object> list = new ArrayList<>();
        for (FlightLog l : page(mine, pageOf(r), LOG_PAGE_SIZE)) {
            list.add(Json.obj(
                    "id", String.valueOf(l.id),
                    "started_at", l.fields.get("started_at"),
                    "location", l.fields.get("location"),
                    "duration", l.fields.get("duration"),
                    "height", l.fields.get("height"),
                    "distance", l.fields.get("distance"),
                    "weather", l.fields.get("weather"),
                    "aircraft_type", l.fields.get("aircraft_type")));
        }
        return WebApiServer.ok(Json.obj(
                "recode", Json.obj("max_duration", maxDuration, "max_height", maxHeight, "max_distance", maxDistance),
                "list", list));
    }

    private Map<String, Object> logDetail(Req r) {
        Accounts.User u = accounts.userOf(r.param("access_token"));
        if (u == null) return WebApiServer.fail(WebApiServer.TOKEN_INVALID);
        for (FlightLog l : logs) {
            if (String.valueOf(l.id).equals(r.param("log_id")) && l.uid == u.id) {
                Map<String, Object> log = Json.obj("id", String.valueOf(l.id));
                log.putAll(l.fields);
                return WebApiServer.ok(Json.obj("fly_log", log));
            }
        }
        return WebApiServer.fail(WebApiServer.RECORD_MISSING);
    }

    // ---- topics ----

    private Map<String, Object> publish(Req r) {
        Accounts.User u = accounts.userOf(r.param("access_token"));
        if (u == null) return WebApiServer.fail(WebApiServer.TOKEN_INVALID);
        String media = r.param("media_url");
        String type = r.param("type");
        if (media.isEmpty() || !(type.equals("1") || type.equals("2"))) return WebApiServer.fail(WebApiServer.BAD_PARAMS);
        Topic t = new Topic(nextTopicId++, u.id);
        t.title = r.param("title");
        t.mediaUrl = media;
        t.cover = r.param("cover").isEmpty() ? media : r.param("cover");
        t.size = r.param("size");
        t.type = Integer.parseInt(type);
        t.createdAt = System.currentTimeMillis() / 1000;
        topics.put(t.id, t);
        WebApiServer.log("user " + u.id + " published topic " + t.id + " (" + media + ")");
        return WebApiServer.ok(Json.obj("topic_id", t.id));
    }

    private Map<String, Object> topicList(Req r) {
        Accounts.User viewer = accounts.userOf(r.param("access_token"));
        List<Topic> all = new ArrayList<>(topics.values());
        all.sort((a, b) -> b.id - a.id);
        List<Object> list = new ArrayList<>();
        for (Topic t : page(all, pageOf(r), TOPIC_PAGE_SIZE)) {
            list.add(Json.obj("topic", topicJson(t, viewer), "user", ownerJson(t.uid)));
        }
        return WebApiServer.ok(list);
    }

    private Map<String, Object> publishedList(Req r) {
        Accounts.User viewer = accounts.userOf(r.param("access_token"));
        if (viewer == null) return WebApiServer.fail(WebApiServer.TOKEN_INVALID);
        int uid = viewer.id;
        try {
            if (!r.param("uid").isEmpty() && Integer.parseInt(r.param("uid")) > 0) uid = Integer.parseInt(r.param("uid"));
        } catch (NumberFormatException e) {
            return WebApiServer.fail(WebApiServer.BAD_PARAMS);
        }
        if (accounts.user(uid) == null) return WebApiServer.fail(WebApiServer.NO_ACCOUNT);
        List<Topic> theirs = new ArrayList<>();
        for (Topic t : topics.values()) if (t.uid == uid) theirs.add(t);
        theirs.sort((a, b) -> b.id - a.id);
        List<Object> list = new ArrayList<>();
        for (Topic t : page(theirs, pageOf(r), TOPIC_PAGE_SIZE)) list.add(topicJson(t, viewer));
        return WebApiServer.ok(Json.obj("user", ownerJson(uid), "topics", list));
    }

    private Map<String, Object> collectedList(Req r) {
        Accounts.User viewer = accounts.userOf(r.param("access_token"));
        if (viewer == null) return WebApiServer.fail(WebApiServer.TOKEN_INVALID);
        List<Topic> kept = new ArrayList<>();
        for (Topic t : topics.values()) if (t.collects.contains(viewer.id)) kept.add(t);
        kept.sort((a, b) -> b.id - a.id);
        List<Object> list = new ArrayList<>();
        for (Topic t : page(kept, pageOf(r), TOPIC_PAGE_SIZE)) {
            list.add(Json.obj("topic", topicJson(t, viewer), "user", ownerJson(t.uid)));
        }
        return WebApiServer.ok(list);
    }

    private Map<String, Object> delete(Req r) {
        Accounts.User u = accounts.userOf(r.param("access_token"));
        if (u == null) return WebApiServer.fail(WebApiServer.TOKEN_INVALID);
        Topic t = topicOf(r);
        if (t == null) return WebApiServer.fail(WebApiServer.TOPIC_MISSING);
        if (t.uid != u.id) return WebApiServer.fail(WebApiServer.DELETE_FAILED);
        topics.remove(t.id);
        WebApiServer.log("user " + u.id + " deleted topic " + t.id);
        return WebApiServer.ok(null);
    }

    private Map<String, Object> mark(Req r, boolean like, boolean on) {
        Accounts.User u = accounts.userOf(r.param("access_token"));
        if (u == null) return WebApiServer.fail(WebApiServer.TOKEN_INVALID);
        Topic t = topicOf(r);
        if (t == null) return WebApiServer.fail(WebApiServer.TOPIC_MISSING);
        Set<Integer> set = like ? t.likes : t.collects;
        if (on) {
            if (!set.add(u.id) && like) return WebApiServer.fail(WebApiServer.ALREADY_LIKED);
        } else {
            set.remove(u.id);
        }
        return WebApiServer.ok(Json.obj("like_num", t.likes.size(), "collect_num", t.collects.size()));
    }

    private Topic topicOf(Req r) {
        try {
            return topics.get(Integer.parseInt(r.param("topic_id")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Map<String, Object> topicJson(Topic t, Accounts.User viewer) {
        return Json.obj(
                "id", t.id,
                "title", t.title,
                "media_url", mediaUrl(t.mediaUrl),
                "cover", mediaUrl(t.cover),
                "type", t.type,
                "size", t.size,
                "like_num", t.likes.size(),
                "collect_num", t.collects.size(),
                "is_liked", viewer != null && t.likes.contains(viewer.id) ? 1 : 0,
                "is_collected", viewer != null && t.collects.contains(viewer.id) ? 1 : 0,
                "created_at", t.createdAt);
    }

    private Map<String, Object> ownerJson(int uid) {
        Accounts.User u = accounts.user(uid);
        if (u == null) return Json.obj("id", uid, "nickname", "", "avatar", "", "country", "");
        return Json.obj("id", u.id, "nickname", u.nickname, "avatar", mediaUrl(u.avatar), "country", u.country);
    }

    private static String mediaUrl(String keyOrUrl) {
        if (keyOrUrl == null || keyOrUrl.isEmpty() || keyOrUrl.startsWith("http")) return keyOrUrl == null ? "" : keyOrUrl;
        return MEDIA_BASE + keyOrUrl;
    }

    private static int pageOf(Req r) {
        try {
            return Math.max(1, Integer.parseInt(r.param("page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
