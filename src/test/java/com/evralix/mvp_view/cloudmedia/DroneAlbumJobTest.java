/*
 * Runs DroneMultimediaLandActivity and MultiMediaBiz against a DroneStandIn that serves a
 * temporary folder's pic and video directories over HTTP on port 80, with its UDP side on a free
 * port. setUp writes two small JPEGs named OLD and NEW, sets the boot flag and the MGP03_WIFI
 * connection type, and creates the phone's image folder under GduConfig.BaseDirectory. tearDown
 * stops the drone, clears the static isDowning flag and destroys any screen it built. Tests either
 * go the user's way through AppDriver and the Media tab's chooser or build the activity through
 * open(); in both cases they wait for the photo fragment's adapter to list four rows, a month
 * header before each of the two photos.
 */
package com.evralix.mvp_view.cloudmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.host.AppDriver;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_biz.mainActivity.MultiMediaBiz;
import com.evralix.pro2.R;
import com.evralix.server.DroneDownlaodService;
import com.evralix.util.SPUtils;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.download.RestDownloadRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import drone.DroneStandIn;

/**
 * The drone album and download: DroneMultimediaLandActivity lists the drone's photos from its HTTP
 * file interface (uav.cgi op=select on port 80, over the direct Wi-Fi link), downloads the
 * selected ones through DroneDownlaodService into BaseDirectory/Image, deletes on the drone
 * (op=delete) and plays a video the phone has downloaded. The drone is the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DroneAlbumJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The drone, its folder and the directly built screen are per test; screen stays null in tests
     * that go through AppDriver.
     */
    private DroneStandIn drone;
    private File droneDir;
    private ActivityController<DroneMultimediaLandActivity> screen;

    /**
     * OLD's name carries the earlier timestamp and NEW's the later one; the ordering test depends
     * on that.
     */
    private static final String OLD = "P_20260305_101010000.jpg";
    private static final String NEW = "P_20260409_090807006.jpg";

    @Before
    public void setUp() throws IOException {
        // The screen is run as after a launcher start over the drone's Wi-Fi connection type.
        GlobalVariable.isNormalBoot = true;
        GlobalVariable.connType = GlobalVariable.ConnType.MGP03_WIFI;
        droneDir = tmp.newFolder("drone");
        new File(droneDir, "pic").mkdirs();
        new File(droneDir, "video").mkdirs();
        // Written through ImageIO so each is a valid 32 by 18 JPEG, not an empty file.
        ImageIO.write(new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB), "jpg", new File(droneDir, "pic/" + OLD));
        ImageIO.write(new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB), "jpg", new File(droneDir, "pic/" + NEW));
        // A free UDP port avoids clashes, while the HTTP side has to be on 80, where the listed
        // photo paths point.
        drone = new DroneStandIn(freeUdpPort(), 80, droneDir, 22.5431, 113.9470, true);
        drone.start();
        // The download target folder exists before any download is started into it.
        new File(GduConfig.BaseDirectory, GduConfig.ImageFileName).mkdirs();
    }

    @After
    public void tearDown() {
        if (drone != null) drone.stop();
        // isDowning is static, so a download left in flight by one test would otherwise still be
        // marked in the next.
        DroneMultimediaLandActivity.isDowning = false;
        if (screen != null) screen.pause().stop().destroy();
    }

    private static int freeUdpPort() throws IOException {
        // Binding to port 0 lets the system pick a free port, which is read and then released when
        // the socket closes, so the drone can bind it.
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    private void idle(long ms) {
        // Each step sleeps 50 ms of real time for the socket threads talking to the drone, then
        // advances the main looper by 50 ms; idle(100) is two steps. An interrupt ends the wait
        // early.
        for (long t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void waitFor(String what, BooleanSupplier ok) {
        // At most 100 rounds of idle(50), about 5 s, before the final check fails with the
        // description.
        for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) idle(50);
        assertTrue(what, ok.getAsBoolean());
    }

    private DroneMultimediaLandActivity open() {
        // The activity is set up directly, then held until its photo fragment and adapter exist
        // and list four rows.
        screen = Robolectric.buildActivity(DroneMultimediaLandActivity.class).setup();
        DroneMultimediaLandActivity a = screen.get();
        waitFor("photo list from the drone", () -> a.fragments[0] != null
                && a.fragments[0].adapterMultiMediaRecycler != null
                && a.fragments[0].adapterMultiMediaRecycler.data.size() == 4);
        return a;
    }

    private void click(DroneMultimediaLandActivity a, int id) {
        // performClick returns true only when a listener handled the click, so a dead button fails
        // here.
        assertTrue(a.findViewById(id).performClick());
        idle(100);
    }

    /** Ticks the tile of the drone file with this name, as in selection mode. */
    private void select(DroneMultimediaLandActivity a, String name) {
        // The grid is scrolled to the row first, because a holder exists only for rows that have
        // been bound; a null holder fails with the name. The click must set isSelect, which needs
        // selection mode to be on.
        RecyclerView grid = (RecyclerView) a.fragments[0].getView().findViewById(R.id.recycler_multimedia_frag);
        List<MultiMediaItemBean> data = a.fragments[0].adapterMultiMediaRecycler.data;
        for (int i = 0; i < data.size(); i++) {
            if (name.equals(data.get(i).name)) {
                grid.scrollToPosition(i);
                idle(100);
                RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(i);
                assertNotNull("tile of " + name, h);
                h.itemView.performClick();
                assertTrue(data.get(i).isSelect);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * The user's way in: the Media tab's Local key opens the chooser, whose drone entry opens this
     * album; the selected photo downloads through the service as the phone runs it once the screen
     * has started it (its download event follows the start by 100 ms).
     */
    @Test
    public void theMediaTabsChooserOpensTheDronesAlbumAndDownloadsTheSelectedPhoto() {
        AppDriver phone = openMediaChooser();
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(chooser.isShowing());
        // The chooser's drone entry closes the popup and opens the drone's album.
        chooser.getContentView().findViewById(R.id.tv_pop_layout_sdk).performClick();
        phone.idle(200);
        assertFalse(chooser.isShowing());
        DroneMultimediaLandActivity a = (DroneMultimediaLandActivity) phone.current();
        waitFor("photo list from the drone", () -> a.fragments[0] != null
                && a.fragments[0].adapterMultiMediaRecycler != null
                && a.fragments[0].adapterMultiMediaRecycler.data.size() == 4);
        List<MultiMediaItemBean> data = a.fragments[0].adapterMultiMediaRecycler.data;

        // Selection mode comes first; row 1 is NEW, since row 0 is the newest month's header.
        phone.click("tv_selectType");
        phone.click("recycler_multimedia_frag", 1);
        assertTrue(data.get(1).isSelect);
        phone.click("iv_cloud_donwFromDrone");
        File got = new File(GduConfig.BaseDirectory + "/" + GduConfig.ImageFileName, NEW);
        // Waits up to 100 rounds of 50 ms for the download-complete toast.
        for (int i = 0; i < 100 && !ShadowToast.showedToast(a.getString(R.string.Label_Cloud_Media_download_ok)); i++) phone.idle(50);
        assertTrue("download finished", ShadowToast.showedToast(a.getString(R.string.Label_Cloud_Media_download_ok)));
        assertTrue(got.isFile());
        // The downloaded file must match the drone's copy byte for byte in length.
        assertEquals(new File(droneDir, "pic/" + NEW).length(), got.length());
        // After completion the service queue is empty, the static flag is cleared and the tile is
        // marked as downloaded.
        assertTrue(DroneDownlaodService.getTasks().isEmpty());
        assertFalse(DroneMultimediaLandActivity.isDowning);
        assertTrue(data.get(1).showHadDowned);
        // the local album reloads its photo page after a download
        assertTrue(SPUtils.getBoolean(a, "hasDownloadPic"));
    }

    /** The app from its launcher, then the Media tab's Local key, which opens the chooser. */
    private static AppDriver openMediaChooser() {
        // The phone idles 2600 ms past the splash before the Media tab is opened.
        AppDriver phone = new AppDriver();
        phone.surroundings("HOME", 22.5431, 113.9480);
        phone.launch();
        phone.idle(2600);
        phone.click("ll_mainBottom_Media");
        phone.click("tv_mediFragment_location");
        return phone;
    }

    /** Media → the chooser's drone entry → Videos: a video the phone has downloaded plays to its end. */
    @Test
    public void aDownloadedVideoPlaysInTheViewer() throws IOException {
        String name = "V_20260409_090800000.mp4";
        File media = new File(GduConfig.BaseDirectory, GduConfig.MediaFileName);
        media.mkdirs();
        // The same clip goes to the drone's video folder and the phone's media folder, so the
        // listed video counts as downloaded and can be played locally.
        for (File f : new File[]{new File(droneDir, "video/" + name), new File(media, name)}) {
            Files.copy(getClass().getResourceAsStream("/video/V_3s.mp4"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        AppDriver phone = openMediaChooser();
        phone.click("tv_pop_layout_sdk");
        DroneMultimediaLandActivity a = (DroneMultimediaLandActivity) phone.current();
        phone.click("tv_labelVideo");
        // The video page lists two rows: the month header and the single clip.
        waitFor("video list from the drone", () -> a.fragments[1] != null && a.fragments[1].adapterMultiMediaRecycler != null
                && a.fragments[1].adapterMultiMediaRecycler.data.size() == 2);
        phone.idle(600);
        phone.click("recycler_multimedia_frag", 1);
        assertTrue(phone.current() instanceof CloudVideoDetailActivity);
        phone.click("checkbox_videoDetail_play");
        // 3600 ms covers the clip's three seconds with room to spare.
        phone.idle(3600);
        // the end: the time reached the video's length, and Play is offered again
        assertEquals("00:03", phone.text("tv_videoDetail_playTime"));
        assertFalse(((CheckBox) phone.find("checkbox_videoDetail_play")).isChecked());
    }

    @Test
    public void listsTheDronePhotosNewestFirst() {
        DroneMultimediaLandActivity a = open();
        List<MultiMediaItemBean> data = a.fragments[0].adapterMultiMediaRecycler.data;
        // newest first, a month header (no path) before each month, times from the file names
        assertNull(data.get(0).path);
        assertEquals(NEW, data.get(1).name);
        assertEquals("http://127.0.0.1/media/pic/" + NEW, data.get(1).path);
        assertNull(data.get(2).path);
        assertEquals(OLD, data.get(3).name);
        // Ordering by lastModified shows the times are read from the names, since both files were
        // written moments apart.
        assertTrue(data.get(1).lastModified > data.get(3).lastModified);
    }

    @Test
    public void deletesTheSelectedPhotoOnTheDrone() {
        DroneMultimediaLandActivity a = open();
        click(a, R.id.tv_selectType);
        select(a, OLD);
        click(a, R.id.iv_cloud_delete2Drone);
        // The delete key asks first; general_positive confirms it.
        View sure = ShadowDialog.getLatestDialog().findViewById(R.id.general_positive);
        sure.performClick();

        // The file must vanish on the drone, and the list reloads to NEW's header and tile only.
        waitFor("deleted on the drone", () -> !new File(droneDir, "pic/" + OLD).exists());
        waitFor("list reloaded", () -> a.fragments[0].adapterMultiMediaRecycler.data.size() == 2);
        assertTrue(new File(droneDir, "pic/" + NEW).exists());
        assertEquals(NEW, a.fragments[0].adapterMultiMediaRecycler.data.get(1).name);
    }

    @Test
    public void aPhotoStillDownloadingIsNotDeleted() {
        DroneMultimediaLandActivity a = open();
        String url = a.fragments[0].adapterMultiMediaRecycler.data.get(3).path;
        // Row 3 is OLD's tile; a task for its URL is added to the service's queue as if the
        // download were running.
        MyDownloadTask running = new MyDownloadTask(new RestDownloadRequest(url, RequestMethod.GET,
                GduConfig.BaseDirectory + "/" + GduConfig.ImageFileName, OLD, true, false), 7);
        DroneDownlaodService.getTasks().add(running);
        try {
            click(a, R.id.tv_selectType);
            select(a, OLD);
            click(a, R.id.iv_cloud_delete2Drone);
            assertEquals(a.getString(R.string.Label_Cloud_Media_downloading_cannot_delete), ShadowToast.getTextOfLatestToast());
            idle(300);
            assertTrue(new File(droneDir, "pic/" + OLD).exists());
            // The toast refuses the delete, the file stays on the drone and the list keeps its
            // four rows.
            assertEquals(4, a.fragments[0].adapterMultiMediaRecycler.data.size());
        } finally {
            // Removed in finally so later tests see an empty queue even after a failure.
            DroneDownlaodService.removeTask(running);
        }
    }

    /** The drone's video list: times from "created", what is already on the phone, pages of 20. */
    @Test
    public void videoListMarksWhatThePhoneHasAndPages() throws IOException {
        // 21 videos whose names differ only in a two-digit counter from 00 to 20, each holding one
        // byte.
        for (int k = 0; k < 21; k++) {
            try (FileOutputStream out = new FileOutputStream(new File(droneDir, String.format("video/V_20260409_0908%02d000.mp4", k)))) {
                out.write(k);
            }
        }
        File media = new File(GduConfig.BaseDirectory, GduConfig.MediaFileName);
        media.mkdirs();
        // The file with counter 20 counts as downloaded, and its duration of 5000 comes from the
        // metadata registered for its path.
        File downloaded = new File(media, "V_20260409_090820000.mp4");
        new FileOutputStream(downloaded).close();
        ShadowMediaMetadataRetriever.addMetadata(downloaded.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        File cache = new File(GduConfig.BaseDirectory, GduConfig.VideoLocalCache);
        cache.mkdirs();
        // The file with counter 19 sits in the local video cache, which sets isTransprintExit
        // instead of showHadDowned.
        new FileOutputStream(new File(cache, "V_20260409_090819000.mp4")).close();

        MultiMediaBiz biz = new MultiMediaBiz();
        // Page 1 gives one header and 20 videos, newest first, so counter 20 is row 1; type 2
        // marks a video row.
        List<MultiMediaItemBean> first = biz.queryVideo2Drone(RuntimeEnvironment.getApplication(), 1);
        assertEquals(21, first.size());
        assertNull(first.get(0).path);
        assertEquals("V_20260409_090820000.mp4", first.get(1).name);
        assertEquals("2026-04-09 09:08:20", first.get(1).lastModified_Str);
        assertTrue(first.get(1).showHadDowned);
        assertEquals(5000, first.get(1).duration);
        assertFalse(first.get(1).isTransprintExit);
        assertTrue(first.get(2).isTransprintExit);
        assertFalse(first.get(2).showHadDowned);
        assertEquals(2, first.get(1).type);

        // Page 2 holds the header and the one remaining, oldest video.
        List<MultiMediaItemBean> second = biz.queryVideo2Drone(RuntimeEnvironment.getApplication(), 2);
        assertEquals(2, second.size());
        assertEquals("V_20260409_090800000.mp4", second.get(1).name);
        // a drone that does not answer gives no list at all (the screen offers "load again")
        drone.stop();
        // With the drone stopped, the photo query returns null instead of an empty list.
        assertNull(biz.queryImg2Drone(RuntimeEnvironment.getApplication(), 1));
    }
}
