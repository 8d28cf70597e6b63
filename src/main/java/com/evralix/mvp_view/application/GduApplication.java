/*
 * Application object that the rest of the app reaches through getSingleApp, or through the static
 * context once onCreate has run. onCreate configures the image loader, NoHttp and FileDownloader,
 * then builds the download queue, the drone link and the control server. init later resets the
 * per-run user state but keeps the link objects already made. Screens register in the activity
 * list so that one of them can close all the others, and toasts from any thread go to one reused
 * Toast on the main looper. Four image option sets are built on first use.
 */
package com.evralix.mvp_view.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evralix.dao.TokenDao;
import com.evralix.mvp_view.helper.NoFlyZoneHelper;
import de.greenrobot.event.EventBus;
import com.evralix.mvp_view.helper.RealControlHelper.O2ControlHelper;
import com.evralix.pro2.R;
import com.evralix.server.DroneControlServer;
import com.evralix.server.WifiConnServer;
import com.evralix.socket.GduCommunication;
import com.evralix.usb_lib.AccessoryEngine;
import com.evralix.util.UserInfoUtils;
import com.evralix.views.RonToast;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadQueue;

import java.util.LinkedList;
import java.util.List;

/**
 * The application: sets up the libraries nothing else sets up (Universal Image Loader, NoHttp,
 * FileDownloader) and holds what the screens share: the drone link (gduCommunication), the Wi-Fi
 * connection server, the remote's control server, the download queue, the open activities and
 * the image options.
 */
public class GduApplication extends Application {

    /**
     * Null until onCreate runs; getSingleApp returns it as it is.
     */
    private static GduApplication singleApp;
    /** The application context, set in onCreate. */
    public static Context context;
    /** Phone position in degrees; 0, 0 until the phone has been located. */
    public static double gpsLat, gpsLon;

    /** Commands to the drone over the UDP link. */
    public GduCommunication gduCommunication;
    /**
     * Set from outside through setWifiConnServer; neither onCreate nor init assigns it.
     */
    public WifiConnServer wifiConnServer;
    /** Stick-mode requests to the remote. */
    public DroneControlServer controlServer;
    /** The USB accessory link to the remote; null while none is open. */
    public AccessoryEngine accessoryEngine;
    /**
     * Taken from NoHttp in onCreate, after NoHttp.initialize.
     */
    public DownloadQueue downloadQueue;
    /** Created by the real-control screen. */
    public O2ControlHelper o2ControlHelper;
    /** The real-control screen's own toast; null until that screen has been opened. */
    public RonToast toast;
    /**
     * Only other code writes and reads it; nothing here sets it, so it starts false.
     */
    public boolean mainActivityHadCreated;

    /**
     * Open activities in the order they were added; addActivity keeps out nulls and duplicates.
     */
    private final List<Activity> activityList = new LinkedList<>();
    private UserInfoUtils userInfoUtils;
    /** The user allowed uploads over mobile data for this run. */
    private boolean canUsePhoneNet;
    /**
     * Bound to the main looper so that show can hand work to the UI thread from any other thread.
     */
    private Handler mainHandler;
    /**
     * Created on the first message and reused for every later one.
     */
    private Toast mToast;

    /**
     * Each is built on first use by its getter and kept for the life of the process.
     */
    private DisplayImageOptions imageOption;
    private DisplayImageOptions optionsHead;
    private DisplayImageOptions optionsPhoto;
    private DisplayImageOptions optionsCover;

    public static GduApplication getSingleApp() {
        return singleApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so whatever is initialized after this line already finds the
        // instance and the context in place.
        singleApp = this;
        context = getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());

        // The image loader is configured once here, before any screen can ask it for a picture.
        initImageLoader();
        NoHttp.initialize(this);
        FileDownloader.setup(this);

        // Comes after NoHttp.initialize, which it depends on.
        downloadQueue = NoHttp.newDownloadQueue();
        userInfoUtils = new UserInfoUtils();
        // The link object exists from the start: the Wi-Fi connection server and the USB engines
        // reach its socket as soon as they are made.
        gduCommunication = new GduCommunication();
        controlServer = new DroneControlServer();
        // The no-fly zones the map draws and the drone gets on connect: built-in file, then updates.
        if (!EventBus.getDefault().isRegistered(NoFlyZoneHelper.getInstance())) {
            // Skipped while the helper is already registered on the default EventBus, so it is not
            // initialized twice.
            NoFlyZoneHelper.getInstance().init(this);
        }
    }

    /**
     * Called by the splash screen at each normal start, after the permissions are granted and
     * GlobalVariable.init(): what the user allowed or what was counted in an earlier run of the
     * same process does not carry over.
     */
    public void init() {
        // Mobile-data uploads are not allowed again until the user agrees once more in this run.
        canUsePhoneNet = false;
        // A fresh UserInfoUtils drops whatever the previous one held.
        userInfoUtils = new UserInfoUtils();
        // Replaced only when missing, so the link built in onCreate stays the same object for
        // everything that already uses it.
        if (gduCommunication == null) {
            gduCommunication = new GduCommunication();
        }
        if (controlServer == null) {
            controlServer = new DroneControlServer();
        }
    }

    private void initImageLoader() {
        // NORM_PRIORITY - 2 is priority 3, below the UI thread. The disk cache holds 50 * 1024 *
        // 1024 = 52,428,800 bytes under MD5 file names. LIFO loads the most recently requested
        // pictures first. denyCacheImageMultipleSizesInMemory keeps only one decoded size of each
        // image in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(getImageOption())
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Shows msg as a short toast. Callable from any thread; a new message replaces the one shown.
     */
    public void show(final String msg) {
        // On the main thread the toast shows at once. Any other thread posts it to mainHandler,
        // because a Toast has to be shown from a thread with a Looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(msg);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(msg);
                }
            });
        }
    }

    private void showToast(String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public String getToken() {
        // Each call makes a new TokenDao and reads the stored token; nothing is cached here.
        return new TokenDao().getToken();
    }

    /**
     * Stores the login token; "" signs the user out.
     */
    public void setToken(String token) {
        // Writes through a new TokenDao; this class keeps no copy of the token.
        new TokenDao().setToken(token);
    }

    public UserInfoUtils getUserInfoUtils() {
        return userInfoUtils;
    }

    public WifiConnServer getWifiConnServer() {
        return wifiConnServer;
    }

    public void setWifiConnServer(WifiConnServer wifiConnServer) {
        this.wifiConnServer = wifiConnServer;
    }

    public Context getGDUContext() {
        // Returns the application object itself, not an activity context.
        return this;
    }

    public void setCanUsePhoneNet(boolean canUsePhoneNet) {
        this.canUsePhoneNet = canUsePhoneNet;
    }

    public boolean isCanUsePhoneNet() {
        return canUsePhoneNet;
    }

    // ------------------------------------------------------------------ 打开的页面

    public void addActivity(Activity activity) {
        // A null activity, or one already listed, is ignored, so calling this twice from the same
        // screen leaves a single entry.
        if (activity != null && !activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        // Removing an activity that is not in the list does nothing.
        activityList.remove(activity);
    }

    /**
     * Finishes every open activity except the given one.
     */
    public void finishOtherActivities(Activity activity) {
        // The loop runs over a copy because entries are removed from activityList inside it;
        // removing from the list being iterated would throw ConcurrentModificationException.
        for (Activity open : new LinkedList<>(activityList)) {
            // Compared by reference; a null argument finishes every listed activity.
            if (open != activity) {
                activityList.remove(open);
                // Activities that are already finishing are only dropped from the list, not
                // finished a second time.
                if (!open.isFinishing()) {
                    open.finish();
                }
            }
        }
    }

    // ------------------------------------------------------------------ 图片加载选项

    /**
     * Pictures in lists and previews: a placeholder while loading and on failure, cached in
     * memory and on disk.
     */
    public DisplayImageOptions getImageOption() {
        if (imageOption == null) {
            // RGB_565 stores 2 bytes per pixel instead of 4, which halves the memory but drops
            // alpha. considerExifParams turns photos by their EXIF orientation.
            imageOption = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_photo_video)
                    .showImageForEmptyUri(R.drawable.default_photo_video)
                    .showImageOnFail(R.drawable.default_photo_video)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return imageOption;
    }

    /**
     * User pictures: round, with the default head when there is none.
     */
    public DisplayImageOptions getOptionsHead() {
        if (optionsHead == null) {
            // CircleBitmapDisplayer crops the picture to a circle. The same head drawable covers
            // loading, an empty URI and a failed load.
            optionsHead = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_head)
                    .showImageForEmptyUri(R.drawable.default_head)
                    .showImageOnFail(R.drawable.default_head)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new CircleBitmapDisplayer())
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return optionsHead;
    }

    /**
     * Covers of photos and videos kept on the server.
     */
    public DisplayImageOptions getOptionsPhoto() {
        if (optionsPhoto == null) {
            // Unlike getImageOption there is no loading placeholder; only an empty URI or a failed
            // load shows the default picture.
            optionsPhoto = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.default_photo_video)
                    .showImageOnFail(R.drawable.default_photo_video)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return optionsPhoto;
    }

    /**
     * The last photo or video taken, from a local file: kept in memory only, and no placeholder,
     * so the earlier cover stays until the new one is decoded.
     */
    public DisplayImageOptions getOptionsCover() {
        if (optionsCover == null) {
            // The source is already a local file, so only the memory cache is used.
            optionsCover = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(false)
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return optionsCover;
    }
}
