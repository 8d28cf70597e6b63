/*
 * Stand-in for the vendor's web API (working replacement), part: accounts. Users registered by
 * e-mail or phone, sessions (the access_token the app sends as a form field), the phone
 * verification codes (made at random here and written to the log in place of a text message),
 * e-mail checks and password resets (the mail is written to the log; the same new password until a
 * sign-in uses it, as the app asks twice), profile, password change,
 * binding a phone or an e-mail, and the feedback users send. Everything is kept in memory.
 * Passwords and verification codes arrive as the MD5 hex the app makes (MD5Util): the stored
 * password is what the app sent. Not thread-safe: WebApiServer calls it under its one lock.
 */
package webapi;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

final class Accounts {

    /** Salt of the sign the app sends with /api/sms/ver_code: MD5(mobile + salt) (PhoneSecurityCodePresenter). */
    static final String SMS_SIGN_SALT = "YOUR_SMS_SIGN_SALT";
    /** Country prefix the app puts before every phone number it sends. */
    static final String AREA_CODE = "0086";

    private static final long CODE_VALID_MS = 10 * 60 * 1000L;
    private static final long CODE_INTERVAL_MS = 60 * 1000L;
    private static final int CODE_MAX_TRIES = 5;
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern MOBILE = Pattern.compile("^\\+?\\d{8,20}$");

    static final class User {
        final int id;
        String email = "";
        String mobile = "";
        String password;
        String nickname;
        String sex = "0";
        String country = "";
        String avatar = "";
        boolean emailValidated;
        /** The password an e-mail reset mailed, until a sign-in uses it. */
        String resetPassword;

        User(int id) {
            this.id = id;
        }
    }

    private static final class Session {
        final int uid;
        final long issued;

        Session(int uid, long issued) {
            this.uid = uid;
            this.issued = issued;
        }
    }

    private static final class Code {
        final String code;
        final long made;
        int tries;

        Code(String code, long made) {
            this.code = code;
            this.made = made;
        }
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Code> smsCodes = new LinkedHashMap<>();
    private final Map<String, Integer> emailChecks = new LinkedHashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final long tokenTtlMs;
    private int nextId = 1;
    /** Counts of published and collected topics for the profile. */
    Content content;

    Accounts(long tokenTtlMs) {
        this.tokenTtlMs = tokenTtlMs;
    }

    /**
     * The user an access_token belongs to; null when the token is unknown, was replaced by a later
     * sign-in or password change, or is older than the token lifetime (the app is then answered
     * 100001 and goes back to login).
     */
    User userOf(String token) {
        if (token == null || token.isEmpty()) return null;
        Session s = sessions.get(token);
        if (s == null) return null;
        if (System.currentTimeMillis() - s.issued > tokenTtlMs) {
            sessions.remove(token);
            return null;
        }
        return users.get(s.uid);
    }

    User user(int id) {
        return users.get(id);
    }

    /** Feedback received so far, oldest first. */
    List<Map<String, Object>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Answers the account paths; null when the path is not one of them. */
    Map<String, Object> handle(Req r) {
        switch (r.path) {
            case "/api/user/register": return registerByEmail(r);
            case "/api/user/register/mob": return registerByMobile(r);
            case "/api/user/login": return loginByEmail(r);
            case "/api/user/login/mob": return loginByMobile(r);
            case "/api/sms/ver_code": return sendCode(r);
            case "/api/user/validate_mobile": return validateMobile(r);
            case "/api/user/validate_email": return validateEmail(r);
            case "/api/user/reset_password": return resetByEmail(r);
            case "/api/user/reset_password/mob": return resetByMobile(r);
            case "/api/user/profile": return profile(r);
            case "/api/user/update_profile": return updateProfile(r);
            case "/api/user/update_password": return updatePassword(r);
            case "/api/user/set_account": return bindEmail(r);
            case "/api/user/set_account/mob": return bindMobile(r);
            case "/api/other/feedback": return feedback(r);
            default: return null;
        }
    }

    /** The link written to the log by validate_email: marks the address as checked. */
    String confirmEmail(String code) {
        Integer uid = emailChecks.remove(code);
        User u = uid == null ? null : users.get(uid);
        if (u == null) return null;
        u.emailValidated = true;
        WebApiServer.log("e-mail " + u.email + " of user " + u.id + " confirmed");
        return u.email;
    }

    // ---- registration and sign-in ----

    private Map<String, Object> registerByEmail(Req r) {
        String email = r.param("email").toLowerCase(Locale.ROOT);
        String password = r.param("password");
        if (email.isEmpty()) return WebApiServer.fail(WebApiServer.NO_ACCOUNT_NAME);
        if (!EMAIL.matcher(email).matches()) return WebApiServer.fail(WebApiServer.BAD_EMAIL);
        if (password.isEmpty()) return WebApiServer.fail(WebApiServer.BAD_PARAMS);
        if (byEmail(email) != null) return WebApiServer.fail(WebApiServer.EMAIL_TAKEN);
        User u = newUser(password);
        u.email = email;
        u.nickname = email.substring(0, email.indexOf('@'));
        WebApiServer.log("user " + u.id + " registered by e-mail " + email);
        return WebApiServer.ok(Json.obj("access_token", newSession(u), "uid", u.id));
    }

    private Map<String, Object> registerByMobile(Req r) {
        String mobile = r.param("mobile");
        String password = r.param("password");
        if (!MOBILE.matcher(mobile).matches()) return WebApiServer.fail(WebApiServer.BAD_MOBILE);
        if (password.isEmpty()) return WebApiServer.fail(WebApiServer.BAD_PARAMS);
        if (byMobile(mobile) != null) return WebApiServer.fail(WebApiServer.MOBILE_TAKEN);
        int check = useCode(mobile, r.param("ver_code"));
        if (check != WebApiServer.OK) return WebApiServer.fail(check);
        User u = newUser(password);
        u.mobile = mobile;
        u.nickname = "user" + mobile.substring(Math.max(0, mobile.length() - 4));
        WebApiServer.log("user " + u.id + " registered by phone " + mobile);
        return WebApiServer.ok(Json.obj("access_token", newSession(u), "uid", u.id, "mobile", mobile));
    }

    private Map<String, Object> loginByEmail(Req r) {
        String email = r.param("email").toLowerCase(Locale.ROOT);
        if (email.isEmpty()) return WebApiServer.fail(WebApiServer.NO_ACCOUNT_NAME);
        User u = byEmail(email);
        if (u == null) return WebApiServer.fail(WebApiServer.NO_ACCOUNT);
        if (!u.password.equalsIgnoreCase(r.param("password"))) return WebApiServer.fail(WebApiServer.WRONG_PASSWORD);
        u.resetPassword = null;
        WebApiServer.log("user " + u.id + " signed in by e-mail");
        return WebApiServer.ok(Json.obj("access_token", newSession(u), "uid", u.id, "email", u.email));
    }

    private Map<String, Object> loginByMobile(Req r) {
        String mobile = r.param("mobile");
        if (mobile.isEmpty() || mobile.equals(AREA_CODE)) return WebApiServer.fail(WebApiServer.NO_ACCOUNT_NAME);
        User u = byMobile(mobile);
        if (u == null) return WebApiServer.fail(WebApiServer.NO_ACCOUNT);
        if (!u.password.equalsIgnoreCase(r.param("password"))) return WebApiServer.fail(WebApiServer.WRONG_PASSWORD);
        u.resetPassword = null;
        WebApiServer.log("user " + u.id + " signed in by phone");
        return WebApiServer.ok(Json.obj("access_token", newSession(u), "uid", u.id, "mobile", u.mobile));
    }

    // ---- verification codes ----

    private Map<String, Object> sendCode(Req r) {
        String mobile = r.param("mobile");
        if (!MOBILE.matcher(mobile).matches()) return WebApiServer.fail(WebApiServer.BAD_MOBILE);
        if (!md5(mobile + SMS_SIGN_SALT).equalsIgnoreCase(r.param("sign"))) return WebApiServer.fail(WebApiServer.BAD_SIGN);
        long now = System.currentTimeMillis();
        Code old = smsCodes.get(mobile);
        if (old != null && now - old.made < CODE_INTERVAL_MS) return WebApiServer.fail(WebApiServer.CODE_TOO_OFTEN);
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(mobile, new Code(code, now));
        WebApiServer.log("SMS to " + mobile + ": verification code " + code + " (valid 10 minutes)");
        return WebApiServer.ok(null);
    }

    /** Checks the MD5 of a code the app sends against the last code made for the number; a right code is used up. */
    private int useCode(String mobile, String verCodeMd5) {
        Code c = smsCodes.get(mobile);
        if (c == null || verCodeMd5.isEmpty()) return WebApiServer.CODE_WRONG;
        if (System.currentTimeMillis() - c.made > CODE_VALID_MS) {
            smsCodes.remove(mobile);
            return WebApiServer.CODE_EXPIRED;
        }
        if (!md5(c.code).equalsIgnoreCase(verCodeMd5)) {
            if (++c.tries >= CODE_MAX_TRIES) {
                smsCodes.remove(mobile);
                return WebApiServer.TOO_MANY_TRIES;
            }
            return WebApiServer.CODE_WRONG;
        }
        smsCodes.remove(mobile);
        return WebApiServer.OK;
    }

    private Map<String, Object> validateMobile(Req r) {
        String mobile = r.param("mobile");
        if (!MOBILE.matcher(mobile).matches()) return WebApiServer.fail(WebApiServer.BAD_MOBILE);
        int check = useCode(mobile, r.param("ver_code"));
        return check == WebApiServer.OK ? WebApiServer.ok(null) : WebApiServer.fail(check);
    }

    private Map<String, Object> validateEmail(Req r) {
        String email = r.param("email").toLowerCase(Locale.ROOT);
        if (!EMAIL.matcher(email).matches()) return WebApiServer.fail(WebApiServer.BAD_EMAIL);
        User u = byEmail(email);
        if (u == null) return WebApiServer.fail(WebApiServer.EMAIL_NOT_BOUND);
        String code = randomHex(12);
        emailChecks.put(code, u.id);
        WebApiServer.log("mail to " + email + ": confirm your address at " + r.base() + "/api/user/confirm_email?code=" + code);
        return WebApiServer.ok(null);
    }

    // ---- passwords ----

    private Map<String, Object> resetByEmail(Req r) {
        String email = r.param("email").toLowerCase(Locale.ROOT);
        if (!EMAIL.matcher(email).matches()) return WebApiServer.fail(WebApiServer.BAD_EMAIL);
        User u = byEmail(email);
        if (u == null) return WebApiServer.fail(WebApiServer.NO_ACCOUNT);
        if (u.resetPassword == null) u.resetPassword = randomHex(4);
        String plain = u.resetPassword;
        u.password = md5(plain);
        endSessions(u.id);
        WebApiServer.log("mail to " + email + ": your password was reset, the new password is " + plain);
        return WebApiServer.ok(null);
    }

    private Map<String, Object> resetByMobile(Req r) {
        String mobile = r.param("mobile");
        if (!MOBILE.matcher(mobile).matches()) return WebApiServer.fail(WebApiServer.BAD_MOBILE);
        if (r.param("password").isEmpty()) return WebApiServer.fail(WebApiServer.BAD_PARAMS);
        User u = byMobile(mobile);
        if (u == null) return WebApiServer.fail(WebApiServer.NO_ACCOUNT);
        int check = useCode(mobile, r.param("ver_code"));
        if (check != WebApiServer.OK) return WebApiServer.fail(check);
        u.password = r.param("password");
        endSessions(u.id);
        WebApiServer.log("user " + u.id + " reset the password by phone");
        return WebApiServer.ok(null);
    }

    private Map<String, Object> updatePassword(Req r) {
        User u = userOf(r.param("access_token"));
        if (u == null) return WebApiServer.fail(WebApiServer.TOKEN_INVALID);
        if (r.param("new_password").isEmpty()) return WebApiServer.fail(WebApiServer.BAD_PARAMS);
        if (!u.password.equalsIgnoreCase(r.param("old_password"))) return WebApiServer.fail(WebApiServer.OLD_PASSWORD_WRONG);
        u.password = r.param("new_password");
        WebApiServer.log("user " + u.id + " changed the password");
        return WebApiServer.ok(Json.obj("access_token", newSession(u)));
    }

    // ---- profile and binding ----

    private Map<String, Object> profile(Req r) {
        User u = userOf(r.param("access_token"));
        if (u == null) return WebApiServer.fail(WebApiServer.TOKEN_INVALID);
        return WebApiServer.ok(Json.obj("user", userJson(u)));
    }

    Map<String, Object> userJson(User u) {
        return Json.obj(
                "id", u.id,
                "email", u.email,
                "mobile", u.mobile,
                "avatar", u.avatar,
                "sex", u.sex,
                "nickname", u.nickname,
                "country", u.country,
                "published_num", String.valueOf(content == null ? 0 : content.publishedCount(u.id)),
                "collect_num", String.valueOf(content == null ? 0 : content.collectedCount(u.id)),
                "is_validate_email", u.emailValidated ? "1" : "0");
    }

    private Map<String, Object> updateProfile(Req r) {
        User u = userOf(r.param("access_token"));
        if (u == null) return WebApiServer.fail(WebApiServer.TOKEN_INVALID);
        boolean any = false;
        if (r.has("nickname")) {
            String nick = r.param("nickname");
            if (nick.isEmpty()) return WebApiServer.fail(WebApiServer.BAD_PARAMS);
            for (User other : users.values()) {
                if (other != u && nick.equals(other.nickname)) return WebApiServer.fail(WebApiServer.NICKNAME_TAKEN);
            }
            u.nickname = nick;
            any = true;
        }
        if (r.has("sex")) {
            String sex = r.param("sex");
            if (!sex.equals("0") && !sex.equals("1") && !sex.equals("2")) return WebApiServer.fail(WebApiServer.BAD_PARAMS);
            u.sex = sex;
            any = true;
        }
        if (r.has("country")) {
            u.country = r.param("country");
            any = true;
        }
        if (r.has("avatar")) {
            u.avatar = r.param("avatar");
            any = true;
        }
        if (!any) return WebApiServer.fail(WebApiServer.BAD_PARAMS);
        WebApiServer.log("user " + u.id + " updated the profile");
        return WebApiServer.ok(Json.obj("user", userJson(u)));
    }

    private Map<String, Object> bindEmail(Req r) {
        User u = userOf(r.param("access_token"));
        if (u == null) return WebApiServer.fail(WebApiServer.TOKEN_INVALID);
        String email = r.param("email").toLowerCase(Locale.ROOT);
        if (!EMAIL.matcher(email).matches()) return WebApiServer.fail(WebApiServer.BAD_EMAIL);
        User other = byEmail(email);
        if (other != null && other != u) return WebApiServer.fail(WebApiServer.EMAIL_BOUND_TO_OTHER);
        if (!email.equals(u.email)) {
            u.email = email;
            u.emailValidated = false;
        }
        WebApiServer.log("user " + u.id + " bound e-mail " + email);
        return WebApiServer.ok(null);
    }

    private Map<String, Object> bindMobile(Req r) {
        User u = userOf(r.param("access_token"));
        if (u == null) return WebApiServer.fail(WebApiServer.TOKEN_INVALID);
        String mobile = r.param("mobile");
        if (!MOBILE.matcher(mobile).matches()) return WebApiServer.fail(WebApiServer.BAD_MOBILE);
        User other = byMobile(mobile);
        if (other != null && other != u) return WebApiServer.fail(WebApiServer.MOBILE_BOUND_TO_OTHER);
        int check = useCode(mobile, r.param("ver_code"));
        if (check != WebApiServer.OK) return WebApiServer.fail(check);
        u.mobile = mobile;
        WebApiServer.log("user " + u.id + " bound phone " + mobile);
        return WebApiServer.ok(null);
    }

    // ---- feedback ----

    private Map<String, Object> feedback(Req r) {
        String email = r.param("email");
        String suggestion = r.param("suggestion");
        if (!EMAIL.matcher(email).matches()) return WebApiServer.fail(WebApiServer.BAD_EMAIL);
        if (suggestion.isEmpty()) return WebApiServer.fail(WebApiServer.BAD_PARAMS);
        Map<String, Object> item = Json.obj(
                "id", feedback.size() + 1,
                "email", email,
                "suggestion", suggestion,
                "project", r.param("project"),
                "os", r.param("os"),
                "version", r.param("version"),
                "created_at", System.currentTimeMillis() / 1000);
        feedback.add(item);
        WebApiServer.log("feedback " + item.get("id") + " from " + email + ": " + suggestion);
        return WebApiServer.ok(null);
    }

    // ---- helpers ----

    private User newUser(String password) {
        User u = new User(nextId++);
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    /** A new token for the user; the user's earlier tokens stop working (signed in elsewhere). */
    private String newSession(User u) {
        endSessions(u.id);
        String token = randomHex(16);
        sessions.put(token, new Session(u.id, System.currentTimeMillis()));
        return token;
    }

    private void endSessions(int uid) {
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().uid == uid) it.remove();
        }
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (!u.mobile.isEmpty() && u.mobile.equals(mobile)) return u;
        }
        return null;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
