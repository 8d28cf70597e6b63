package com.evralix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the phone's part for the app under Robolectric: the surroundings (Wi-Fi joined, granted
 * permissions, a location), the launcher start, and a user's clicks, typing and back presses. It keeps
 * the activity stack, starting each activity the app asks for.
 */
public class AppDriver {
    public static final String[] PERMISSIONS = {
            "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.READ_PHONE_STATE", "android.permission.SYSTEM_ALERT_WINDOW"};

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants the permissions the app asks for, joins a Wi-Fi network and sets a location and its address. */
    public void surroundings(String ssid, double lat, double lon) {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(wm).setConnectionInfo(info);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).simulateLocation(l);
        }
        PhoneGeocoder.place(lat, lon, System.getProperty("phone.city", "Shenzhen"), System.getProperty("phone.country", "China"));
    }

    /** Starts the launcher activity the manifest names, as the phone's home screen does. */
    public Activity launch() {
        com.evralix.mvp_view.mainActivity.FreshStart.reset();
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        start(launcher);
        idle(100);
        return current();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        ComponentName cn = intent.getComponent();
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cn.getClassName());
            ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, intent);
            if (!stack.isEmpty()) {
                current().getWindow();
                ctl(current()).pause().stop();
            }
            stack.add(ctl);
            ctl.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + cn, e);
        }
    }

    private ActivityController<? extends Activity> ctl(Activity a) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == a) return c;
        }
        return null;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Starts what the app asked for and drops what it finished, until nothing changes. */
    public void settle() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent next = null;
            for (int i = stack.size() - 1; i >= 0 && next == null; i--) {
                next = shadowOf(stack.get(i).get()).getNextStartedActivity();
            }
            if (next == null) next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    boolean top = i == stack.size() - 1;
                    ShadowActivity sa = shadowOf(c.get());
                    stack.remove(i);
                    c.pause().stop().destroy();
                    if (i > 0) {
                        Activity below = stack.get(i - 1).get();
                        Intent req = c.get().getIntent();
                        shadowOf(below).receiveResult(req, sa.getResultCode(), sa.getResultIntent());
                        if (top) stack.get(i - 1).restart().resume();
                    }
                    changed = true;
                }
            }
            if (changed) shadowOf(Looper.getMainLooper()).idle();
        }
        showTask();
    }

    /** What ActivityManager.getRunningTasks gives the app: its task, topped by the current activity. */
    private void showTask() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = stack.get(0).get().getComponentName();
            task.topActivity = current().getComponentName();
            tasks.add(task);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    /** Lets the app run for ms: real time for its threads, the same time for its main looper. */
    public void idle(long ms) {
        long step = 50;
        for (long t = 0; t < ms; t += step) {
            try {
                Thread.sleep(Math.min(step, ms - t));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, ms - t)));
            settle();
        }
        settle();
    }

    public View find(String idName) {
        Activity a = current();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id " + idName);
        View v = a.getWindow().getDecorView().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " on " + a.getClass().getSimpleName());
        return v;
    }

    public String text(String idName) {
        return ((TextView) find(idName)).getText().toString();
    }

    public void click(String idName) {
        View v = find(idName);
        if (!v.performClick() && v instanceof CompoundButton) ((CompoundButton) v).toggle();
        idle(100);
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        idle(50);
    }

    public void back() {
        current().onBackPressed();
        idle(100);
    }

    /** The current activity and its visible views: id name, class, text, checked, enabled. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        if (a == null) return "(no activity)\n";
        sb.append("== ").append(a.getClass().getName()).append('\n');
        dump(a.getWindow().getDecorView(), 0, sb);
        return sb.toString();
    }

    private void dump(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = null;
        if (v.getId() != View.NO_ID) {
            try {
                String pkg = v.getResources().getResourcePackageName(v.getId());
                if (!"android".equals(pkg)) id = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException ignored) {
            }
        }
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        if (id != null || (text != null && !text.isEmpty())) {
            for (int i = 0; i < depth; i++) sb.append("  ");
            sb.append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (text != null && !text.isEmpty()) sb.append(" \"").append(text.replace('\n', ' ')).append('"');
            if (v instanceof CompoundButton) sb.append(((CompoundButton) v).isChecked() ? " [checked]" : " [unchecked]");
            if (!v.isEnabled()) sb.append(" [disabled]");
            sb.append('\n');
            depth++;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth, sb);
        }
    }
}
