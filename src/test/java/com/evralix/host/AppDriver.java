/*
 * Plays the phone around the app under Robolectric and keeps its own stack of ActivityControllers.
 * settle() takes each activity and service the app started from the shadow application. It sends
 * each one to an app activity, the phone's permission question or a recorded outside screen, and
 * destroys finished activities after passing their results down. idle(ms) is the clock: it sleeps
 * and moves the main looper by the same time in 50 ms steps, settling after each, and every user
 * action ends with it. Views are looked up only in windows() and are touched only when
 * unreachable() finds nothing in the way.
 */
package com.evralix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.amap.api.maps.TextureMapView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Plays the phone's part for the app under Robolectric: the surroundings (Wi-Fi joined, granted
 * permissions, a location), the launcher start, and a user's clicks, typing and back presses. It keeps
 * the activity stack, starting each activity the app asks for. Like a finger, it reaches only what
 * the screen shows: the current activity's window and the dialogs and popups over it. It plays the
 * rest of the phone too: its permission questions, the other apps the app opens (camera, gallery,
 * settings, share, installer) with their answers, the services the app starts, its notifications,
 * its mounted storage and its sounds.
 */
public class AppDriver {
    /**
     * Granted by surroundings(), refused by refusePermissions(), and the set runtime() treats as
     * the user's to answer, except SYSTEM_ALERT_WINDOW.
     */
    public static final String[] PERMISSIONS = {
            "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.READ_PHONE_STATE", "android.permission.SYSTEM_ALERT_WINDOW"};

    /**
     * Bottom first; current() is the last entry, and results go from an entry to the one below it.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The intent each activity was started with, as the app gave it (results are matched on it). */
    private final Map<Activity, Intent> requests = new IdentityHashMap<>();
    /** Screens of the phone's other apps that the app opened, the top one last, and who opened each. */
    private final List<Intent> outside = new ArrayList<>();
    /**
     * Parallel to outside, index for index: the activity that opened each outside screen.
     * leaveOutside removes the last of both together.
     */
    private final List<Activity> outsideFrom = new ArrayList<>();
    /** The phone's question "Allow ...?" now showing; null when none. */
    private Question question;
    /** The app's running services by class name, and the last start id each got. */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Counts the starts per service; the count is the start id given to startCommand and compared
     * with the ids the service passes to stopSelf.
     */
    private final Map<String, Integer> startIds = new LinkedHashMap<>();

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Grants the permissions the app asks for, joins a Wi-Fi network and sets a location and its
     * address. The storage is mounted; sounds and videos play (a media player plays a video as long as
     * its MP4 header says and any other sound a second: PhoneVideoView.mediaInfo; PhoneSoundPool loads).
     */
    public void surroundings(String ssid, double lat, double lon) {
        // Grants every permission in PERMISSIONS, so the app finds them granted without a
        // question.
        shadowOf(app()).grantPermissions(PERMISSIONS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Media players get their duration from PhoneVideoView.mediaInfo.
        ShadowMediaPlayer.setMediaInfoProvider(PhoneVideoView::mediaInfo);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Wi-Fi is the active network, so the app sees itself online without mobile data.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // the phone's networks: the Wi-Fi joined, mobile data down while on Wi-Fi
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is wrapped in double quotes, the form WifiInfo uses for a UTF-8 network name.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(wm).setConnectionInfo(info);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled and get the same fix, so the app finds it whichever provider
        // it asks.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lon);
            // The fix is timed now, so it is current when the app reads it.
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).simulateLocation(l);
        }
        // The city and country for the geocoder come from the phone.city and phone.country system
        // properties, with fixed defaults.
        PhoneGeocoder.place(lat, lon, System.getProperty("phone.city", "Shenzhen"), System.getProperty("phone.country", "China"));
    }

    /**
     * The remote controller plugged into the phone's USB port: its cable to the controller stand-in
     * on that port becomes the accessory's file, the phone lists the accessory (the app's USB
     * permission granted), sends the attach broadcast and charges from it (the battery broadcast).
     */
    public void usbAttach(int controllerPort) throws IOException {
        PhoneUsb.plug(controllerPort);
        UsbAccessory rc = new UsbAccessory("Evralix", "AR8020", "remote controller", "1.0", null, "RC0001");
        UsbManager um = (UsbManager) app().getSystemService(Context.USB_SERVICE);
        shadowOf(um).setAttachedUsbAccessory(rc);
        // The accessory permission is granted up front, so the app can open the accessory without
        // the phone asking.
        shadowOf(um).grantPermission(rc);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED).putExtra(UsbManager.EXTRA_ACCESSORY, rc));
        charging(BatteryManager.BATTERY_PLUGGED_USB);
        // Runs the app for 100 ms so it handles the attach and battery broadcasts.
        idle(100);
    }

    /** The controller pulled out: the cable ends, the accessory goes, the phone runs on battery. */
    public void usbDetach() {
        UsbManager um = (UsbManager) app().getSystemService(Context.USB_SERVICE);
        // The accessory is read before it is cleared, so the detach broadcast can name it; nothing
        // is broadcast when none was attached.
        UsbAccessory[] rc = um.getAccessoryList();
        shadowOf(um).setAttachedUsbAccessory(null);
        if (rc != null) {
            app().sendBroadcast(new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED).putExtra(UsbManager.EXTRA_ACCESSORY, rc[0]));
        }
        charging(0);
        // the cable goes as the phone tells the app, at once (the app's reads end until it stops)
        PhoneUsb.unplug();
        // The looper runs once at once, so the app handles the detach before the 100 ms idle that
        // follows.
        shadowOf(Looper.getMainLooper()).idle();
        idle(100);
    }

    private void charging(int plugged) {
        // Sent sticky, so a later registration for battery changes gets it at once; the level is
        // 80 of a scale of 100.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** The app's permissions refused, as on a phone where the user said no or was never asked. */
    public void refusePermissions() {
        shadowOf(app()).denyPermissions(PERMISSIONS);
    }

    /** Copies the folder's tree onto the phone's storage (its root), with the files' times, before the app starts. */
    public void putFiles(File from) throws IOException {
        // The root of the phone's external storage, where the copied tree lands.
        Path to = Environment.getExternalStorageDirectory().toPath();
        try (Stream<Path> all = Files.walk(from.toPath())) {
            // Files.walk visits a folder before its contents, so each folder exists before its
            // files are copied into it. Copies replace existing files and keep attributes such as
            // the modified time.
            for (Path p : (Iterable<Path>) all::iterator) {
                // The relative path goes through a string, so a source and target on different
                // file systems still combine; the walk's root maps onto the storage root itself.
                Path t = to.resolve(from.toPath().relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    /** Starts the launcher activity the manifest names, as the phone's home screen does. */
    public Activity launch() {
        com.evralix.mvp_view.mainActivity.FreshStart.reset();
        // The launcher intent comes from the manifest's launcher activity through the package
        // manager.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        start(launcher);
        idle(100);
        return current();
    }

    private void start(Intent intent) {
        // Only for intents that name their component: the class name is taken from it.
        start(intent, intent.getComponent());
    }

    /** Starts the activity cn with a parcelled copy of the intent, as the phone hands it over. */
    @SuppressWarnings("unchecked")
    private void start(Intent intent, ComponentName cn) {
        try {
            // The activity class is loaded by name; a name with no class becomes an
            // IllegalStateException.
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cn.getClassName());
            // The controller gets a parcelled copy with the component set, while requests keeps
            // the intent the app gave, because results are matched against that one.
            ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, parcelled(intent).setComponent(cn));
            if (!stack.isEmpty()) {
                current().getWindow();
                // The activity below is paused and stopped before the new one is set up.
                ctl(current()).pause().stop();
            }
            stack.add(ctl);
            requests.put(ctl.get(), intent);
            // The phone turns before setup, so the new activity is created in its manifest
            // orientation and shownLandscape records how it was first shown.
            turnTo(declared(cn));
            shownLandscape.put(ctl.get(), rotation != Surface.ROTATION_0);
            // setup() takes the new activity through create, start, resume and visible.
            ctl.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + cn, e);
        }
    }

    /** The intent written to a parcel and read back, as it passes from one component to another. */
    private static Intent parcelled(Intent in) {
        // Null passes through unchanged, for an activity that finished without a result intent.
        if (in == null) return null;
        Parcel p = Parcel.obtain();
        try {
            in.writeToParcel(p, 0);
            // The parcel is rewound to its start before the intent is read back.
            p.setDataPosition(0);
            Intent out = Intent.CREATOR.createFromParcel(p);
            // The test's class loader lets the copy unparcel the app's own Parcelable and
            // Serializable extras.
            out.setExtrasClassLoader(AppDriver.class.getClassLoader());
            return out;
        } finally {
            // The parcel is always returned to the pool, even when writing or reading fails.
            p.recycle();
        }
    }

    /**
     * Where an intent the app started goes: an activity of the app (named, or found by its
     * filters), the phone's permission question, or another app's screen (no component here).
     */
    private void open(Intent next) {
        Activity from = current();
        // A permission request arrives as a started activity with this action and becomes the
        // phone's question instead of a screen.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            ask(new Question(from, next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES), next));
            return;
        }
        ComponentName cn = next.getComponent();
        if (cn == null) {
            // An intent without a component is resolved through its filters; only an activity of
            // this package counts as part of the app, and anything else opens outside.
            ResolveInfo ri = app().getPackageManager().resolveActivity(next, 0);
            if (ri != null && ri.activityInfo != null && app().getPackageName().equals(ri.activityInfo.packageName)) {
                cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
        }
        if (cn == null || !cn.getPackageName().equals(app().getPackageName())) {
            // The app's activity is paused and stopped only when the first outside screen opens;
            // another outside screen on top leaves it as it is.
            if (outside.isEmpty() && from != null) ctl(from).pause().stop();
            outside.add(next);
            outsideFrom.add(from);
        } else {
            start(next, cn);
        }
    }

    /**
     * A linear search by identity; null when the activity is no longer on the stack.
     */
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
        // Repeats until a whole pass changes nothing, since starting one activity, running a
        // service or delivering a result can make the app start or finish another.
        boolean changed = true;
        while (changed) {
            changed = false;
            // One started activity is taken per pass, and each later pass takes the next.
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                open(next);
                changed = true;
            }
            changed |= runServices();
            // Walks from the top down, so removing entry i does not move the entries still to be
            // visited.
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    // Whether the finished one was on top is noted before it is removed from the
                    // stack.
                    boolean top = i == stack.size() - 1;
                    ShadowActivity sa = shadowOf(c.get());
                    stack.remove(i);
                    shownLandscape.remove(c.get());
                    c.pause().stop().destroy();
                    if (i > 0) {
                        Activity below = stack.get(i - 1).get();
                        // The finished activity's original intent goes back with its result, so
                        // the activity below can match it to the request code it used.
                        Intent req = requests.remove(c.get());
                        shadowOf(below).receiveResult(req, sa.getResultCode(), parcelled(sa.getResultIntent()));
                        // The activity below comes back on screen only when the finished one was
                        // on top; one finished under another just delivers its result.
                        if (top) {
                            // The phone turns for the activity about to show before it restarts.
                            turn();
                            stack.get(i - 1).restart().resume();
                        }
                    }
                    changed = true;
                }
            }
            // The looper runs after each changing pass, so the app's reactions take place before
            // the next pass looks for them.
            if (changed) shadowOf(Looper.getMainLooper()).idle();
        }
        // Once nothing changes, the orientation and the running tasks are brought in line with the
        // activity now on top.
        turn();
        showTask();
    }

    /** How the phone is turned: Surface.ROTATION_0 upright, ROTATION_90 landscape, ROTATION_270 landscape turned over. */
    private int rotation = Surface.ROTATION_0;
    /** Whether each activity was last shown in landscape: one kept under another hears of a turn only when it shows again. */
    private final Map<Activity, Boolean> shownLandscape = new IdentityHashMap<>();

    /** The orientation an activity's manifest entry asks for. */
    private int declared(ComponentName cn) {
        try {
            // The orientation the manifest declares for the activity, or unspecified when the
            // package manager does not know it.
            return app().getPackageManager().getActivityInfo(cn, 0).screenOrientation;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }

    /** Turns the phone as an orientation asks: landscape (turned over for reverse landscape), else upright. */
    private void turnTo(int orientation) {
        // Reverse landscape gives 270, landscape or sensor landscape gives 90, and every other
        // value, portrait and unspecified included, gives upright 0.
        int r = orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ? Surface.ROTATION_270
                : orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ? Surface.ROTATION_90 : Surface.ROTATION_0;
        if (r == rotation) return;
        // Resource qualifiers change only between upright and landscape; a turn from 90 to 270
        // keeps "land".
        if ((r == Surface.ROTATION_0) != (rotation == Surface.ROTATION_0)) {
            RuntimeEnvironment.setQualifiers(r == Surface.ROTATION_0 ? "+port" : "+land");
        }
        rotation = r;
        // The display reports the new rotation on every change, including 90 to 270.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(r);
    }

    /**
     * Turns the phone as the activity on top asks (the orientation it set, else its manifest's).
     * Shown now in another orientation than before, the activity takes the change of the
     * configuration itself where its manifest says so, and is made again otherwise, as on a phone.
     */
    private void turn() {
        Activity a = current();
        if (a == null) return;
        // An orientation set with setRequestedOrientation wins over the manifest's.
        int asked = a.getRequestedOrientation();
        turnTo(asked != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ? asked : declared(a.getComponentName()));
        boolean land = rotation != Surface.ROTATION_0;
        // put returns the previous value: null on the first showing, which is no change, and an
        // equal value, which needs nothing.
        Boolean was = shownLandscape.put(a, land);
        if (was == null || was == land) return;
        ActivityController<? extends Activity> c = ctl(a);
        // configurationChange either calls onConfigurationChanged on the same activity or makes it
        // again, depending on the manifest; when it is made again, c.get() returns the new
        // instance.
        c.configurationChange(app().getResources().getConfiguration(), app().getResources().getDisplayMetrics());
        if (c.get() != a) {
            // The intent and orientation records move to the new instance, so results and later
            // turns still find it.
            requests.put(c.get(), requests.remove(a));
            shownLandscape.put(c.get(), shownLandscape.remove(a));
        }
    }

    /** Runs the services the app started or stopped, as the phone does: create, then start command. */
    @SuppressWarnings("unchecked")
    private boolean runServices() {
        boolean changed = false;
        // Takes every started service in turn; the loop's update marks a change after each one,
        // even one nothing answers.
        for (Intent s; (s = shadowOf(app()).getNextStartedService()) != null; changed = true) {
            ComponentName cn = serviceOf(s);
            if (cn == null) continue;  // nothing on the phone answers it
            String name = cn.getClassName();
            ServiceController<? extends Service> c = services.get(name);
            try {
                if (c == null) {
                    // A parcelled copy of the start intent is built into the service, as with
                    // activities.
                    c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), parcelled(s));
                    // onCreate with no looper run before the start command: the phone queues both at
                    // once, ahead of the app's later messages (create() would run the looper between)
                    c.get().onCreate();
                    services.put(name, c);
                } else {
                    // A later start of a running service hands it the new intent, with no second
                    // onCreate.
                    c.withIntent(parcelled(s));
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no service " + name, e);
            }
            // merge gives 1 on the first start and adds 1 on each later one, so a second start
            // gets id 2.
            int id = startIds.merge(name, 1, Integer::sum);
            Object shadow = Shadow.extract(c.get());
            // The shadow's stop records are reset by reflection, so a stopSelf before this start
            // does not count against it.
            ReflectionHelpers.setField(shadow, "selfStopped", false);
            ReflectionHelpers.setField(shadow, "stopSelfId", 0);
            ReflectionHelpers.setField(shadow, "stopSelfResultId", 0);
            c.startCommand(0, id);
        }
        // Services the app stopped with stopService are destroyed, if they are running.
        for (Intent s; (s = shadowOf(app()).getNextStoppedService()) != null; ) {
            ComponentName cn = serviceOf(s);
            if (cn != null && services.containsKey(cn.getClassName())) {
                services.remove(cn.getClassName()).destroy();
                changed = true;
            }
        }
        // Iterates over a copy of the names, since services are removed inside the loop.
        for (String name : new ArrayList<>(services.keySet())) {
            org.robolectric.shadows.ShadowService shadow = shadowOf(services.get(name).get());
            // The larger of the two recorded ids, from stopSelf(id) or stopSelfResult(id); 0 means
            // a plain stopSelf(). Started twice (ids 1, 2), stopSelf(1) keeps the service running
            // and stopSelf(2) ends it.
            int id = Math.max(shadow.getStopSelfId(), shadow.getStopSelfResultId());
            if (shadow.isStoppedBySelf() && (id == 0 || id == startIds.get(name))) {
                services.remove(name).destroy();
                changed = true;
            }
        }
        return changed;
    }

    private ComponentName serviceOf(Intent s) {
        // A named component is taken as it is; otherwise the package manager resolves the intent,
        // and null means nothing on the phone answers it.
        if (s.getComponent() != null) return s.getComponent();
        ResolveInfo ri = app().getPackageManager().resolveService(s, 0);
        return ri == null || ri.serviceInfo == null ? null
                : new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
    }

    /** A permission request: the activity that asked, what, and the request's intent. */
    private static class Question {
        final Activity from;
        final String[] permissions;
        final Intent intent;

        Question(Activity from, String[] permissions, Intent intent) {
            this.from = from;
            this.permissions = permissions;
            this.intent = intent;
        }
    }

    /** A permission the user is asked for; the others are granted or refused without a question. */
    private static boolean runtime(String permission) {
        // A permission outside PERMISSIONS is never put to the user, and neither is
        // SYSTEM_ALERT_WINDOW.
        return Arrays.asList(PERMISSIONS).contains(permission) && !permission.endsWith("SYSTEM_ALERT_WINDOW");
    }

    /** As the phone: no question where all are granted already or none is the user's to grant. */
    private void ask(Question q) {
        // granted holds when every asked permission is granted; userGrants holds when at least one
        // of them is the user's to answer.
        boolean granted = true, userGrants = false;
        for (String p : q.permissions) {
            granted &= app().checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
            userGrants |= runtime(p);
        }
        // Answered at once with allow false: nothing new is granted, so the results show the
        // present state.
        if (granted || !userGrants) answer(q, false);
        else question = q;
    }

    private void answer(Question q, boolean allow) {
        int[] results = new int[q.permissions.length];
        for (int i = 0; i < results.length; i++) {
            // Allow grants only the permissions the user answers; the rest keep their state.
            if (allow && runtime(q.permissions[i])) shadowOf(app()).grantPermissions(q.permissions[i]);
            // Each result is what checkSelfPermission now returns, PERMISSION_GRANTED or
            // PERMISSION_DENIED.
            results[i] = app().checkSelfPermission(q.permissions[i]);
        }
        Intent data = new Intent();
        data.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, q.permissions);
        data.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The result code is always RESULT_OK; the outcome for each permission travels in the
        // extras.
        shadowOf(q.from).receiveResult(q.intent, Activity.RESULT_OK, data);
    }

    /**
     * The user's answer on the phone's screen: to the permission question, allow grants what it
     * asks; on a settings screen the app opened, allow turns on the app's permissions there (and
     * installing apps from it). deny refuses (or turns them off).
     */
    public void allow(boolean yes) {
        if (question != null) {
            Question q = question;
            question = null;
            answer(q, yes);
        } else if (!outside.isEmpty() && String.valueOf(outside.get(outside.size() - 1).getAction()).startsWith("android.settings.")) {
            if (yes) shadowOf(app()).grantPermissions(PERMISSIONS);
            else shadowOf(app()).denyPermissions(PERMISSIONS);
            // The same answer also sets whether the app may install packages.
            shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(yes);
        } else {
            throw new IllegalStateException("nothing asks for a permission");
        }
        idle(100);
    }

    /**
     * Answers the other app's screen on top as it would: the file (a picture for the camera,
     * gallery or crop) written where the app asked (MediaStore.EXTRA_OUTPUT) and handed back as the
     * result's data (and, where the app asks for return-data, as its bitmap); RESULT_OK.
     */
    public void answer(File file) throws IOException {
        if (outside.isEmpty()) throw new IllegalStateException("no other app is open");
        Intent asked = outside.get(outside.size() - 1);
        Intent result = new Intent();
        if (file != null) {
            // Only an existing regular file is accepted as the answer.
            if (!file.isFile()) throw new IllegalArgumentException("no file " + file);
            // When the app asked for output at a Uri, the file is copied there through the content
            // resolver.
            Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (out != null) {
                try (OutputStream o = app().getContentResolver().openOutputStream(out)) {
                    Files.copy(file.toPath(), o);
                }
            }
            // The result's data is the output Uri when one was given, else the file's own Uri.
            result.setData(out != null ? out : Uri.fromFile(file));
            // An app that asks for return-data also gets the file decoded as a bitmap under
            // "data".
            if (asked.getBooleanExtra("return-data", false)) result.putExtra("data", BitmapFactory.decodeFile(file.getPath()));
        }
        leaveOutside(Activity.RESULT_OK, result);
    }

    private void leaveOutside(int code, Intent result) {
        Intent asked = outside.remove(outside.size() - 1);
        Activity from = outsideFrom.remove(outsideFrom.size() - 1);
        // The opener returns to the screen only when this was the last outside screen and the
        // opener is still on top; it restarts before the result and resumes after it.
        boolean back = outside.isEmpty() && from == current();
        if (back) ctl(from).restart();
        try {
            shadowOf(from).receiveResult(asked, code, parcelled(result));
        } catch (NullPointerException notForResult) {
            // started without a request code: nothing goes back
        }
        if (back) ctl(from).resume();
        idle(100);
    }

    /** The screens of other apps the app opened, the top one last. */
    public List<Intent> outside() {
        // A read-only view of the live list, so callers see later changes but cannot make them.
        return Collections.unmodifiableList(outside);
    }

    /** The notifications the app shows, as the phone's notification shade lists them. */
    public String notifications() {
        StringBuilder sb = new StringBuilder();
        StatusBarNotification[] all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
        for (int i = 0; i < all.length; i++) {
            android.os.Bundle x = all[i].getNotification().extras;
            sb.append("notification ").append(i).append(": ").append(x.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" - ").append(x.getCharSequence(Notification.EXTRA_TEXT));
            // The percentage is added only when a maximum is set, using integer division: 30 of
            // 120 gives 25%.
            if (x.getInt(Notification.EXTRA_PROGRESS_MAX) > 0) {
                sb.append(' ').append(x.getInt(Notification.EXTRA_PROGRESS) * 100 / x.getInt(Notification.EXTRA_PROGRESS_MAX)).append('%');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /** Taps notification n of the shade: its content intent is sent; an auto-cancel one goes. */
    public void tapNotification(int n) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] all = shadowOf(nm).getActiveNotifications();
        // n counts from 0 over the active notifications; one past the end is an error naming how
        // many there are.
        if (n >= all.length) throw new IllegalArgumentException(all.length + " notifications");
        Notification note = all[n].getNotification();
        if (note.contentIntent == null) throw new IllegalStateException("notification " + n + " opens nothing");
        try {
            note.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException("notification " + n + " is cancelled");
        }
        // An auto-cancel notification is removed by its tag and id after its intent is sent, as
        // the shade does.
        if ((note.flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(all[n].getTag(), all[n].getId());
        idle(100);
    }

    /** What ActivityManager.getRunningTasks gives the app: its task, topped by the current activity. */
    private void showTask() {
        // One task at most: its base is the bottom of the stack and its top the current activity;
        // an empty stack gives no task.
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
        // a service that the last action started is created and started before the looper's later
        // messages, as on a phone (the looper's frames can move its clock well past one step)
        runServices();
        // Steps of 50 ms, the last one shorter: 120 ms runs as 50, 50 and 20, with real sleep and
        // looper time equal in each.
        long step = 50;
        for (long t = 0; t < ms; t += step) {
            try {
                Thread.sleep(Math.min(step, ms - t));
            } catch (InterruptedException e) {
                // An interrupt restores the thread's flag and ends the wait early, without the
                // final settle.
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, ms - t)));
            // Pagers' computeScroll runs each step, so a pager's smooth scroll moves on as frames
            // would move it.
            for (View w : windows()) drawScrolls(w);
            // Settling after each step lets an activity the app starts partway through appear
            // within the wait.
            settle();
        }
        settle();
    }

    /** What the phone's next frame does for a pager moving to a page: its scroll goes on (computeScroll). */
    private static void drawScrolls(View v) {
        if (v instanceof ViewPager) v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) drawScrolls(((ViewGroup) v).getChildAt(i));
        }
    }

    /**
     * The current activity's window, then the dialogs and popup windows shown over it (bottom first):
     * the windows whose token is the activity's or one of those windows', and system windows.
     */
    public List<View> windows() {
        List<View> out = new ArrayList<>();
        Activity a = current();
        if (a == null) return out;
        View decor = a.getWindow().getDecorView();
        out.add(decor);
        // The set grows as windows are added, so a popup over a dialog is found through the
        // dialog's token when the dialog comes earlier in the order the windows were added.
        Set<IBinder> tokens = new HashSet<>();
        tokens.add(a.getWindow().getAttributes().token);
        tokens.add(decor.getWindowToken());
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (w == decor || w.getVisibility() != View.VISIBLE
                    || !(w.getLayoutParams() instanceof WindowManager.LayoutParams)) continue;
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            // Windows of system types, from FIRST_SYSTEM_WINDOW up, are listed whatever their
            // token.
            if ((lp.token != null && tokens.contains(lp.token))
                    || lp.type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                out.add(w);
                tokens.add(w.getWindowToken());
            }
        }
        return out;
    }

    /** A window that keeps a finger from the windows under it: a dialog, a focusable popup. */
    private static boolean modal(View window) {
        if (!(window.getLayoutParams() instanceof WindowManager.LayoutParams)) return false;
        int flags = ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
        // A window blocks the ones under it unless it is FLAG_NOT_FOCUSABLE or
        // FLAG_NOT_TOUCH_MODAL.
        return (flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
    }

    /** Shown, with a size, and not on a pager page beside the one showing. */
    private static boolean onScreen(View v) {
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && !offPage(v);
    }

    private static boolean offPage(View v) {
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (besidePage(c)) return true;
        }
        return false;
    }

    /** A page of a ViewPager that the pager doesn't show now. */
    private static boolean besidePage(View c) {
        if (!(c.getParent() instanceof ViewPager)) return false;
        ViewPager pager = (ViewPager) c.getParent();
        // Off the pager when the page's right edge is at or left of the scroll position, or its
        // left edge at or past the scroll plus the width. With width 1080 and scrollX 1080, the
        // page at 0–1080 is beside, and the one at 1080–2160 shows.
        return c.getRight() <= pager.getScrollX() || c.getLeft() >= pager.getScrollX() + pager.getWidth();
    }

    private static String shownText(View v) {
        CharSequence t = null;
        if (v instanceof TextView) {
            t = ((TextView) v).getText();
            // An empty edit field falls back to its hint, and any view without text to its content
            // description.
            if ((t == null || t.length() == 0) && v instanceof EditText) t = ((EditText) v).getHint();
        }
        if (t == null || t.length() == 0) t = v.getContentDescription();
        // Newlines become spaces and the ends are trimmed, so a label on several lines matches a
        // text written on one.
        return t == null ? "" : t.toString().replace('\n', ' ').trim();
    }

    /** The word a view without text shows a reader (its content description), as the user reads it. */
    private static String described(View v) {
        CharSequence d = v.getContentDescription();
        return d == null ? "" : d.toString().replace('\n', ' ').trim();
    }

    /** The views in the windows, top window first, that match: by id, or (id 0) by shown text. */
    private List<View> matches(int id, String text) {
        List<View> out = new ArrayList<>();
        List<View> ws = windows();
        // Windows are searched from the top, so matches in a dialog come before those in the
        // activity under it.
        for (int i = ws.size() - 1; i >= 0; i--) collect(ws.get(i), id, text, out);
        // Only when no view has the text exactly, a second pass with a "*" prefix makes collect
        // look for views containing the text, ignoring case.
        if (out.isEmpty() && id == 0) {
            for (int i = ws.size() - 1; i >= 0; i--) collect(ws.get(i), 0, "*" + text, out);
        }
        // a name of digits reads as an id (getIdentifier); with no view of that id, it is a text
        if (out.isEmpty() && id != 0 && text.matches("\\d+")) return matches(0, text);
        return out;
    }

    private static void collect(View v, int id, String text, List<View> out) {
        // Three modes: a non-zero id compares ids; a text starting with "*" looks for the rest
        // inside the shown text and description; any other text must equal one of them, ignoring
        // case.
        if (id != 0 ? v.getId() == id : text.startsWith("*")
                ? (shownText(v) + "\n" + described(v)).toLowerCase().contains(text.substring(1).toLowerCase())
                : shownText(v).equalsIgnoreCase(text) || described(v).equalsIgnoreCase(text)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, text, out);
        }
    }

    public boolean isId(String name) {
        return idOf(name) != 0;
    }

    /** Whether a view in the windows shows exactly that text or {word}. */
    public boolean shows(String text) {
        List<View> out = new ArrayList<>();
        // Looks for an exact text only, ignoring case, with no containment fallback.
        for (View w : windows()) collect(w, 0, text, out);
        return !out.isEmpty();
    }

    /** A view that tap() reaches by a click: clickable and enabled itself or in a row, or a list's item. */
    private static boolean tappable(View v) {
        // Climbs to the nearest clickable ancestor, stopping at a list's item.
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        // A clickable view counts only when enabled; a non-clickable one counts only as an item of
        // an AdapterView.
        return v.isClickable() ? v.isEnabled() : v.getParent() instanceof AdapterView;
    }

    private int idOf(String idName) {
        Activity a = current();
        // 0 when no activity is showing or no id of that name exists in the app's package.
        return a == null ? 0 : a.getResources().getIdentifier(idName, "id", a.getPackageName());
    }

    /**
     * The view with that id (or, where no id has that name, showing that text): the one on screen
     * where the id repeats (the visible pager page), else one shown, else any; among those, one a
     * finger can tap.
     */
    public View find(String idName) {
        return find(idName, AppDriver::tappable);
    }

    /** As find(idName), preferring among views shown alike the one that prefer takes. */
    private View find(String idName, java.util.function.Predicate<View> prefer) {
        Activity a = current();
        int id = idOf(idName);
        // A name shaped like an id, starting lowercase with letters, digits and underscores, that
        // is neither an id nor a shown text is an error at once. Other names fail below when
        // nothing matches.
        if (id == 0 && idName.matches("[a-z][A-Za-z0-9_]*") && matches(0, idName).isEmpty()) {
            throw new IllegalArgumentException("no id " + idName);
        }
        View best = null;
        int bestScore = -1;
        for (View v : matches(id, idName)) {
            // 4 for on screen, 2 for shown but off it, 0 otherwise, plus 1 when prefer holds; the
            // strict > keeps the first on ties. A copy on a hidden page (2 + 1) loses to the one
            // on screen (4).
            int score = (onScreen(v) ? 4 : v.isShown() ? 2 : 0) + (prefer.test(v) ? 1 : 0);
            if (score > bestScore) {
                best = v;
                bestScore = score;
            }
        }
        if (best == null) throw new IllegalArgumentException("no view " + idName + " on " + a.getClass().getSimpleName());
        return best;
    }

    public String text(String idName) {
        return ((TextView) find(idName)).getText().toString();
    }

    /**
     * A key with no size of its own: an image key without its picture, a view the app draws
     * itself. At 0 px the layout gives it none (the layouts' placeholders and sizes, an open issue);
     * it is tapped where it stands, with a note, so that the jobs behind it can be reached.
     */
    private boolean noPicture(View v) {
        // Counts only a view with no width or height that sizeless() accepts; the note is reported
        // with the next toasts().
        boolean none = (v.getWidth() == 0 || v.getHeight() == 0) && sizeless(v);
        if (none) notes.add("note: " + nameOf(v) + " has no size on this screen (0 px); tapped where it stands");
        return none;
    }

    private static boolean sizeless(View v) {
        if (v instanceof android.widget.ImageView) return ((android.widget.ImageView) v).getDrawable() == null;
        // An image view without a drawable, or a leaf view from outside the android package that
        // is neither a group nor a text view.
        return !(v instanceof ViewGroup) && !(v instanceof TextView) && !v.getClass().getName().startsWith("android.");
    }

    private final List<String> notes = new ArrayList<>();

    private static String nameOf(View v) {
        try {
            // The id's resource name, or the class name when the view has no id the resources
            // know.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException noId) {
            return v.getClass().getSimpleName();
        }
    }

    /** Why a finger can't reach v, or null when it can. */
    private String unreachable(View v, String name) {
        return unreachable(v, name, 50, 50);
    }

    /** Why a finger put on v at (x %, y %) of its size can't reach it, or null when it can. */
    private String unreachable(View v, String name, float x, float y) {
        // Checked in the order a finger meets them: another app, the phone's question, a dialog
        // above, then the view's own state, and last what covers it.
        if (!outside.isEmpty()) return name + " is under another app's screen (back or answer first)";
        if (question != null) return name + " is under the phone's question (allow or deny first)";
        List<View> ws = windows();
        View root = v.getRootView();
        // Only windows above v's own window are checked, from the top down; any modal one blocks.
        for (int i = ws.size() - 1; i >= 0 && ws.get(i) != root; i--) {
            if (modal(ws.get(i))) return name + " is under a dialog";
        }
        if (!v.isShown()) return name + " is hidden";
        // A view with no size passes only as a sizeless key, which is tapped where it stands.
        if ((v.getWidth() == 0 || v.getHeight() == 0) && !noPicture(v)) return name + " is 0 px";
        if (offPage(v)) return name + " is on a page not shown";
        if (!v.isEnabled()) return name + " is disabled";
        return covered(v, name, x, y);
    }

    /**
     * Why a finger put on v at (x %, y %) (its page scrolled to show it first) doesn't meet v, or null
     * when the view that takes the touch there is v, one inside it or the row or item it sits in.
     */
    private String covered(View v, String name, float fx, float fy) {
        // A view with no size skips the hit test.
        if (v.getWidth() == 0 || v.getHeight() == 0) return null;
        // requestRectangleOnScreen scrolls the parents to show the view and returns true when it
        // scrolled; the 50 ms idle lets the scroll take place before positions are read.
        if (v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true)) idle(50);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The point in window pixels: 50 % of a width of 200 is 100 to the right of the view's
        // left edge.
        float x = at[0] + onView(v.getWidth(), fx), y = at[1] + onView(v.getHeight(), fy);
        // Every ancestor must hold the point; a point outside any of them is cut off from view.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            c.getLocationInWindow(at);
            if (x < at[0] || y < at[1] || x >= at[0] + c.getWidth() || y >= at[1] + c.getHeight()) {
                return name + " is off the screen";
            }
        }
        View taker = taker(v.getRootView(), x, y);
        // The touch reaches v when the view taking it is v or inside v.
        for (View c = taker; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c == v) return null;
        }
        // It also reaches v when the taker is an ancestor of v, such as the row it sits in.
        for (View c = v; taker != null && c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c == taker) return null;
        }
        // When no view takes the touch, nothing is in the way.
        return taker == null ? null : name + " is under " + nameOf(taker);
    }

    /** The view that takes a touch at (x, y) of v, as the screen hands it on: the top child first. */
    private static View taker(View v, float x, float y) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            List<View> children = new ArrayList<>();
            for (int i = 0; i < g.getChildCount(); i++) children.add(g.getChildAt(i));
            // Sorted by Z ascending; the sort is stable, so children of equal Z keep their drawing
            // order. Walking from the end tries the highest, last-drawn child first.
            children.sort(java.util.Comparator.comparing(View::getZ));
            for (int i = children.size() - 1; i >= 0; i--) {
                View c = children.get(i);
                if (c.getVisibility() != View.VISIBLE) continue;
                // Moves the point into the child's coordinates by adding the parent's scroll and
                // subtracting the child's offset, and through the inverse matrix when the child is
                // transformed.
                float[] p = {x + g.getScrollX() - c.getLeft(), y + g.getScrollY() - c.getTop()};
                if (!c.getMatrix().isIdentity()) {
                    android.graphics.Matrix inverse = new android.graphics.Matrix();
                    c.getMatrix().invert(inverse);
                    inverse.mapPoints(p);
                }
                if (p[0] < 0 || p[1] < 0 || p[0] >= c.getWidth() || p[1] >= c.getHeight()) continue;
                View t = taker(c, p[0], p[1]);
                if (t != null) return t;
            }
        }
        // v itself takes the touch only when no child inside it does.
        return takesTouch(v) ? v : null;
    }

    /** Whether a view keeps a touch put on it: a key, a view with a touch listener or its own touch handling. */
    private static boolean takesTouch(View v) {
        if (v.isClickable() || v.isLongClickable() || v.isContextClickable()) return true;
        // View's private listener record is read by reflection to find a touch listener set on it.
        Object listeners = ReflectionHelpers.getField(v, "mListenerInfo");
        if (listeners != null && ReflectionHelpers.getField(listeners, "mOnTouchListener") != null) return true;
        // A text view takes a touch only with a movement method and some text, as links do.
        if (v instanceof TextView) return ((TextView) v).getMovementMethod() != null && ((TextView) v).getText().length() > 0;
        if (v instanceof android.widget.AbsSeekBar || v instanceof AdapterView) return v.isEnabled();
        try {
            // A class that overrides onTouchEvent, other than View and VideoView themselves,
            // counts as handling touches itself.
            Class<?> handler = v.getClass().getMethod("onTouchEvent", MotionEvent.class).getDeclaringClass();
            return handler != View.class && handler != android.widget.VideoView.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Taps the view with that id, or showing that text, as a finger would: only one the screen
     * shows, enabled, and clickable itself or inside a clickable row or list item; one that is not
     * gets a plain touch, as a custom view takes it.
     */
    public void click(String idName) {
        tap(find(idName), idName);
    }

    /**
     * Taps row N (from 0) of the list or grid with that id (a gallery's tap selects and centres the
     * item), or, where the id is no list, the Nth view on screen that carries the id or shows that text.
     */
    public void click(String idName, int n) {
        View v = find(idName);
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            // Asking for a row at or past the count is an error naming how many rows there are.
            if (n >= list.getCount()) throw new IllegalArgumentException(idName + " has " + list.getCount() + " rows");
            // A child's index is its position minus the first visible one; null means the row is
            // off screen, and setSelection scrolls it in.
            if (list.getChildAt(n - list.getFirstVisiblePosition()) == null) {
                list.setSelection(n);
                idle(50);
            }
            View row = list.getChildAt(n - list.getFirstVisiblePosition());
            String why = row == null ? idName + " row " + n + " is off the screen" : unreachable(row, idName + " row " + n);
            if (why != null) throw new IllegalStateException(why);
            // a phone's tap on a gallery's item also selects it, moving it to the centre
            if (list instanceof android.widget.Gallery) ((android.widget.Gallery) list).setSelection(n, true);
            // The item click goes through the list with the row, its position and its id, as a
            // finger's tap on it would.
            list.performItemClick(row, n, list.getItemIdAtPosition(n));
            idle(100);
            return;
        }
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            if (n >= count) throw new IllegalArgumentException(idName + " has " + count + " items");
            // An item with no view holder is off screen; the list scrolls to it and gets 50 ms to
            // lay it out.
            if (list.findViewHolderForAdapterPosition(n) == null) {
                list.scrollToPosition(n);
                idle(50);
            }
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(n);
            if (h == null) throw new IllegalStateException(idName + " item " + n + " is off the screen");
            tap(h.itemView, idName + " item " + n);
            return;
        }
        List<View> seen = new ArrayList<>();
        // The Nth on-screen match, counted in matches' order: top window first, depth-first within
        // a window.
        for (View m : matches(idOf(idName), idName)) if (onScreen(m)) seen.add(m);
        if (n >= seen.size()) throw new IllegalArgumentException(seen.size() + " views " + idName + " on screen");
        tap(seen.get(n), idName + " " + n);
    }

    private void tap(View v, String name) {
        String why = unreachable(v, name);
        if (why != null) throw new IllegalStateException(why);
        View target = v;
        // Climbs to the nearest clickable ancestor, as tappable does, stopping at a list item.
        while (!target.isClickable() && target.getParent() instanceof View
                && !(target.getParent() instanceof AdapterView)) {
            target = (View) target.getParent();
        }
        // A non-clickable list item becomes an item click at its own position.
        if (target.getParent() instanceof AdapterView && !target.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int pos = list.getPositionForView(target);
            list.performItemClick(target, pos, list.getItemIdAtPosition(pos));
        } else if (target.isClickable()) {
            if (!target.isEnabled()) throw new IllegalStateException(name + " is disabled");
            target.performClick();
        } else if (!touch(v)) {
            throw new IllegalStateException(name + " is not clickable");
        }
        idle(100);
    }

    /** Holds a finger on the view with that id or text: a long press. */
    public void hold(String idName) {
        View v = find(idName);
        String why = unreachable(v, idName);
        if (why != null) throw new IllegalStateException(why);
        while (!v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (!v.isLongClickable()) throw new IllegalStateException(idName + " takes no long press");
        v.performLongClick();
        idle(100);
    }

    /**
     * A finger put on the view with that id at (x1 %, y1 %) of its width and height (its page
     * scrolled to show it), moved in steps to (x2 %, y2 %), held there for holdMs, then lifted;
     * the touches go to its window as the phone's screen sends them.
     */
    public void touch(String idName, float x1, float y1, float x2, float y2, long holdMs) {
        View v = find(idName);
        String why = unreachable(v, idName, x1, y1);
        if (why != null) throw new IllegalStateException(why);
        View root = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float ax = at[0] + onView(v.getWidth(), x1), ay = at[1] + onView(v.getHeight(), y1);
        float bx = at[0] + onView(v.getWidth(), x2), by = at[1] + onView(v.getHeight(), y2);
        // Every event of the gesture shares the same down time; only each event's own time moves
        // on.
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, ax, ay, 0));
        // With the same start and end point there are no moves, only down, hold and up.
        boolean moves = ax != bx || ay != by;
        // Ten moves with 30 ms between them, evenly spaced: from x 100 to x 200 the third move is
        // at 130.
        for (int i = 1; moves && i <= 10; i++) {
            idle(30);
            long t = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE,
                    ax + (bx - ax) * i / 10, ay + (by - ay) * i / 10, 0));
        }
        if (holdMs > 0) idle(holdMs);
        long up = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, bx, by, 0));
        idle(100);
    }

    /** The point at pct % of a view's size: 100 % is its last pixel. */
    private static float onView(int size, float pct) {
        // Capped at the last pixel: 100 % of 200 gives 199, and 50 % gives 100.
        return Math.min(size * pct / 100f, size - 1);
    }

    /** A plain touch (down, up) at the view's centre; false when the view takes no touch. */
    private static boolean touch(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        // Sent to the view itself, so the coordinates are relative to it and nothing above it sees
        // the touch.
        boolean took = v.dispatchTouchEvent(down);
        if (took) {
            // The up follows 50 ms later, and only when the view took the down.
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        }
        return took;
    }

    public void type(String idName, String text) {
        // Among views matched alike, an edit field is preferred over a label showing the same
        // text.
        View v = find(idName, w -> w instanceof EditText);
        String why = unreachable(v, idName);
        if (why != null) throw new IllegalStateException(why);
        if (!(v instanceof EditText)) throw new IllegalArgumentException(idName + " is no edit field");
        // The field is focused first, as a tap would do, before its text is set.
        v.requestFocus();
        ((EditText) v).setText(text);
        idle(50);
    }

    /** Back: a dialog or popup on top takes it (it closes, if it lets itself), else the activity. */
    public void back() {
        // Back on the phone's question refuses what it asks.
        if (question != null) {
            allow(false);
            return;
        }
        if (!outside.isEmpty()) {
            // Back on another app's screen closes it with RESULT_CANCELED and no data.
            leaveOutside(Activity.RESULT_CANCELED, null);
            return;
        }
        List<View> ws = windows();
        View top = ws.isEmpty() ? null : ws.get(ws.size() - 1);
        // A dialog or popup on top gets a back key down and up and decides itself whether to
        // close; without one, the activity gets onBackPressed.
        if (top != null && top != current().getWindow().getDecorView()) {
            long t = SystemClock.uptimeMillis();
            top.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            top.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        } else {
            current().onBackPressed();
        }
        idle(100);
    }

    /**
     * How many of the shown toasts have been reported already, so toasts() reports each one only
     * once.
     */
    private int toastsSeen;

    /** The toasts shown since the last call, one a line, after the shell's notes. */
    public String toasts() {
        StringBuilder sb = new StringBuilder();
        // The notes are reported first and then cleared, so each appears once.
        for (String n : notes) sb.append(n).append('\n');
        notes.clear();
        List<Toast> shown = shadowOf(app()).getShownToasts();
        for (; toastsSeen < shown.size(); toastsSeen++) {
            Toast t = shown.get(toastsSeen);
            // The text is read from the shadow's private field; a toast built with its own view
            // has none there, so the texts in that view are joined instead.
            Object text = ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(t), "text");
            String s = text != null ? text.toString() : t.getView() == null ? "" : allText(t.getView());
            sb.append("toast: ").append(s.replace('\n', ' ')).append('\n');
        }
        return sb.toString();
    }

    private static String allText(View v) {
        // Depth-first, joining the non-empty texts with single spaces.
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = allText(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(t);
            }
        }
        return sb.toString();
    }

    /**
     * The current activity and its visible views (id name, class, text, checked, enabled; a list's
     * row count), then each dialog or popup window over it, the top one last.
     */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        if (a == null) return "(no activity)\n";
        // When another app's screen is on top, only that screen is shown; the app's windows are
        // left out.
        if (!outside.isEmpty()) {
            Intent top = outside.get(outside.size() - 1);
            sb.append("== another app: ").append(describe(top)).append('\n')
                    .append("  (back returns to the app; answer [FILE] gives it a result; a settings screen takes allow/deny)\n");
        }
        for (View w : outside.isEmpty() ? windows() : Collections.<View>emptyList()) {
            if (w == a.getWindow().getDecorView()) {
                sb.append("== ").append(a.getClass().getName()).append(rotation == Surface.ROTATION_90 ? " (landscape)"
                        : rotation == Surface.ROTATION_270 ? " (landscape turned over)" : "").append('\n');
            } else {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
                // A window of a sub-window type is a popup; any other window over the activity is
                // a dialog.
                boolean popup = lp.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                        && lp.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
                sb.append(popup ? "== popup\n" : "== dialog\n");
            }
            dump(w, 0, sb);
        }
        if (question != null) {
            // The question lists the asked permissions without their "android.permission." prefix.
            sb.append("== the phone asks: allow ").append(app().getPackageManager().getApplicationLabel(app().getApplicationInfo()))
                    .append(" to use ").append(String.join(", ", question.permissions).replace("android.permission.", ""))
                    .append("? (allow | deny)\n");
        }
        String notes = notifications();
        // Each notification line is prefixed with "-- ".
        if (!notes.isEmpty()) sb.append("-- ").append(notes.trim().replace("\n", "\n-- ")).append('\n');
        return sb.toString();
    }

    /** An intent as the user would read it: its action, data, type, and its extras. */
    private static String describe(Intent in) {
        // A wrapped intent, such as a chooser's, is described inside its wrapper as "ACTION of
        // INNER".
        Intent inner = in.getParcelableExtra(Intent.EXTRA_INTENT);
        StringBuilder sb = new StringBuilder(String.valueOf(in.getAction()));
        if (inner != null) sb.append(" of ").append(describe(inner));
        if (in.getData() != null) sb.append(' ').append(in.getData());
        if (in.getType() != null) sb.append(" (").append(in.getType()).append(')');
        if (in.getExtras() != null) {
            for (String k : in.getExtras().keySet()) {
                if (k.equals(Intent.EXTRA_INTENT)) continue;
                // Extra keys lose their "android.intent.extra." prefix; the wrapped intent is
                // described above instead of listed.
                sb.append(' ').append(k.replace("android.intent.extra.", "")).append('=').append(in.getExtras().get(k));
            }
        }
        return sb.toString();
    }

    private void dump(View v, int depth, StringBuilder sb) {
        // A view that is not visible is skipped with everything inside it.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = null;
        if (v.getId() != View.NO_ID) {
            try {
                String pkg = v.getResources().getResourcePackageName(v.getId());
                // Framework ids are left out and the view is shown with "-"; an id the resources
                // cannot name is treated the same.
                if (!"android".equals(pkg)) id = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException ignored) {
            }
        }
        // A pager page off screen is skipped with its contents.
        if (besidePage(v)) return;
        boolean blank = v.getWidth() == 0 || v.getHeight() == 0;
        // A view with no size is listed only when it is a clickable sizeless key, the kind
        // unreachable() still lets be tapped, and is marked [0 px].
        boolean seen = !blank || sizeless(v) && v.isClickable();
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        String hint = v instanceof EditText && text.isEmpty() ? shownText(v) : "";
        String word = text.isEmpty() && hint.isEmpty() ? described(v) : "";
        // Only views with an id, text, hint or description are printed; a view not printed adds no
        // indent, so its children keep its depth.
        if (seen && (id != null || !text.isEmpty() || !hint.isEmpty() || !word.isEmpty())) {
            for (int i = 0; i < depth; i++) sb.append("  ");
            sb.append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (!text.isEmpty()) sb.append(" \"").append(text.replace('\n', ' ')).append('"');
            if (!hint.isEmpty()) sb.append(" hint \"").append(hint).append('"');
            if (!word.isEmpty()) sb.append(" {").append(word).append('}');
            if (v instanceof CompoundButton) sb.append(((CompoundButton) v).isChecked() ? " [checked]" : " [unchecked]");
            else if (v instanceof Checkable && ((Checkable) v).isChecked()) sb.append(" [checked]");
            // selected as a whole: a selected row or tab, not each view inside it
            if (v.isSelected() && !(v.getParent() instanceof View && ((View) v.getParent()).isSelected())) sb.append(" [selected]");
            if (!v.isEnabled()) sb.append(" [disabled]");
            if (v instanceof TextureMapView) sb.append(" (").append(((TextureMapView) v).getMap()).append(')');
            if (blank) sb.append(" [0 px]");
            if (v instanceof AdapterView) sb.append(" (").append(((AdapterView<?>) v).getCount()).append(" rows)");
            if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
                sb.append(" (").append(((RecyclerView) v).getAdapter().getItemCount()).append(" items)");
            }
            sb.append('\n');
            depth++;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth, sb);
        }
    }
}
