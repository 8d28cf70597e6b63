/*
 * Drives the app through AppDriver from launch to the Media tab, over real files in BaseDirectory:
 * two photos from different months in the image folder and two copies of a 3-second MP4 in the
 * media folder. setUp makes the files and opens the tab. The tests reach the photo grid through
 * MultiMediaFragment's first page and its adapter's data, tap tiles by file path and answer
 * confirm dialogs. They then check the files on disk, the gallery copies, the broadcasts, the
 * result intents and the text of the info and video screens.
 */
package com.evralix.mvp_view.mainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.evralix.config.GduConfig;
import com.evralix.host.AppDriver;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.helper.AdapterMultiMediaRecycler;
import com.evralix.mvp_view.locaolmedia.MediaInfoActivity;
import com.evralix.mvp_view.locaolmedia.PictureDetailActivity;
import com.evralix.mvp_view.locaolmedia.VideoDetailActivity;
import com.evralix.pro2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The local album and the local viewer, as a user reaches them: launcher → Media tab → the photo
 * page lists BaseDirectory/Image month by month; select, delete, copy to the gallery; tap a photo
 * or, on the video page, a video.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumJobTest {

    private final AppDriver phone = new AppDriver();
    private File march;
    private File april;

    @Before
    public void setUp() throws IOException {
        // Reset comes first, so this launch builds its tab fragments anew rather than reusing ones
        // a previous test left in statics.
        FreshStart.reset();
        File images = new File(GduConfig.BaseDirectory, GduConfig.ImageFileName);
        images.mkdirs();
        // Each photo falls in its own month, so the grid shows two month headers.
        march = photo(images, "P_20260305_101010000.jpg", 2026, Calendar.MARCH, 5);
        april = photo(images, "P_20260409_101010000.jpg", 2026, Calendar.APRIL, 9);
        // a 3-second MP4 (made for the tests) on the video page
        File media = new File(GduConfig.BaseDirectory, GduConfig.MediaFileName);
        media.mkdirs();
        File video = new File(media, "V_20260410_101010000.mp4");
        Files.copy(getClass().getResourceAsStream("/video/V_3s.mp4"), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // and an older one behind it
        Files.copy(video.toPath(), new File(media, "V_20260408_101010000.mp4").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // One minute older than the copied file, so it sorts behind it as the second video.
        new File(media, "V_20260408_101010000.mp4").setLastModified(video.lastModified() - 60000);
        phone.surroundings("HOME", 22.5431, 113.9480);
        phone.launch();
        phone.idle(2600);
        // The launcher must have reached MainActivity before the Media tab can be clicked.
        assertTrue(phone.current() instanceof MainActivity);
        phone.click("ll_mainBottom_Media");
        phone.idle(600);
    }

    private static File photo(File dir, String name, int year, int month, int day) throws IOException {
        File f = new File(dir, name);
        // Writes a small black 32×18 JPEG; the test needs only a readable image file, not its
        // content.
        ImageIO.write(new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB), "jpg", f);
        Calendar c = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so the time is exactly 10:10 on the given
        // day. month is Calendar's zero-based constant.
        c.clear();
        c.set(year, month, day, 10, 10);
        f.setLastModified(c.getTimeInMillis());
        return f;
    }

    private PictrueFragment photoPage() {
        // Index 0 of MultiMediaFragment's pages is the photo page.
        PictrueFragment page = MultiMediaFragment.getInstance().fragments[0];
        assertNotNull("photo page built", page);
        return page;
    }

    private RecyclerView grid() {
        return (RecyclerView) photoPage().getView().findViewById(R.id.recycler_multimedia_frag);
    }

    private List<MultiMediaItemBean> listed() {
        return ((AdapterMultiMediaRecycler) grid().getAdapter()).data;
    }

    /** Taps the grid tile that shows this file. */
    private void tap(File f) {
        List<MultiMediaItemBean> data = listed();
        for (int i = 0; i < data.size(); i++) {
            if (f.getPath().equals(data.get(i).path)) {
                // RecyclerView creates holders only for rows on screen, so the row is scrolled
                // into view and laid out before its holder is looked up.
                grid().scrollToPosition(i);
                phone.idle(100);
                RecyclerView.ViewHolder h = grid().findViewHolderForAdapterPosition(i);
                assertNotNull("tile shown for " + f.getName(), h);
                h.itemView.performClick();
                phone.idle(100);
                return;
            }
        }
        // A file absent from the adapter data fails here rather than leading to a tap on the wrong
        // tile.
        throw new AssertionError(f.getName() + " not listed");
    }

    private void pressDialogButton(int id) {
        // The confirm dialog is the latest one shown, and its button is found by id in that
        // dialog.
        View b = ShadowDialog.getLatestDialog().findViewById(id);
        assertNotNull(b);
        b.performClick();
        phone.idle(300);
    }

    @Test
    public void mediaTabListsPhotosByMonthAndDeletesTheSelectedOne() {
        List<MultiMediaItemBean> data = listed();
        // newest first, each month behind its header (a row without a path)
        assertEquals(4, data.size());
        assertEquals(null, data.get(0).path);
        assertEquals(april.getPath(), data.get(1).path);
        assertEquals(null, data.get(2).path);
        assertEquals(march.getPath(), data.get(3).path);

        phone.click("tv_mediFragment_select");
        tap(march);
        phone.click("iv_mediaFragBottom_delete");
        pressDialogButton(R.id.dialog_btn_sure);

        assertFalse(march.exists());
        assertTrue(april.exists());
        data = listed();
        // The March header goes along with its only photo, leaving April's header and photo.
        assertEquals(2, data.size());
        assertEquals(april.getPath(), data.get(1).path);
    }

    @Test
    public void copyToGalleryPutsTheSelectedPhotoInTheCameraFolder() {
        phone.click("tv_mediFragment_select");
        tap(april);
        phone.click("ibtn_copy2camera");
        phone.idle(500);

        // The gallery copy is expected under DCIM/Camera with the same file name.
        File inGallery = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DCIM + "/Camera/" + april.getName());
        assertTrue(inGallery.isFile());
        assertTrue(april.exists());
        boolean scanned = false;
        for (Intent i : shadowOf(phone.app()).getBroadcastIntents()) {
            // Only a scan request naming the copy's exact path counts.
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                    && inGallery.getPath().equals(i.getData().getPath());
        }
        assertTrue("media scan asked", scanned);
    }

    @Test
    public void theVideoViewerCopiesTheVideoShownToTheGallery() {
        File media = new File(GduConfig.BaseDirectory, GduConfig.MediaFileName);
        phone.click("radio_mediaFrag_TopMedia");
        phone.idle(600);
        phone.click("recycler_multimedia_frag", 1);
        assertTrue(phone.current() instanceof VideoDetailActivity);
        // opened on the newer video and swiped on to the older, the older goes to the gallery
        ViewPager pager = (ViewPager) phone.find("gduViewPager_videoDetail");
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        phone.idle(300);
        phone.click("ibtn_copy2camera");
        phone.idle(500);
        File camera = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        assertTrue(new File(camera, "V_20260408_101010000.mp4").isFile());
        // Copying leaves the album's own video in place.
        assertTrue(new File(media, "V_20260410_101010000.mp4").exists());
    }

    @Test
    public void theViewerShowsThePhotoInfoAndDeletesIt() {
        tap(march);
        assertTrue(phone.current() instanceof PictureDetailActivity);
        // CurrentItem is the tapped row's index in the adapter data, headers included. Header,
        // April photo, header, March photo puts March at 3.
        assertEquals(3, phone.current().getIntent().getIntExtra("CurrentItem", -1));

        phone.click("iv_media_info");
        assertTrue(phone.current() instanceof MediaInfoActivity);
        String info = phone.screen();
        // The info screen gives the name without its extension and the format in capitals.
        assertTrue(info, info.contains("\"P_20260305_101010000\""));
        assertTrue(info, info.contains("\"JPG\""));
        phone.click("iv_head_title_exit");
        assertTrue(phone.current() instanceof PictureDetailActivity);

        phone.click("iv_mediaFragBottom_delete");
        pressDialogButton(R.id.dialog_btn_sure);
        assertFalse(march.exists());
        assertTrue(april.exists());
        // the album is told which photo went (PictrueFragment drops it on this result)
        Intent result = shadowOf(phone.current()).getResultIntent();
        assertEquals(march.getPath(), result.getStringExtra("DELETEDATA"));
    }

    @Test
    public void theVideoViewerPlaysTheVideoToItsEndAndShowsItsFormat() {
        phone.click("radio_mediaFrag_TopMedia");
        phone.idle(600);
        phone.click("recycler_multimedia_frag", 1);
        assertTrue(phone.current() instanceof VideoDetailActivity);
        // The total time shows the video's length before it plays.
        assertEquals("00:03", phone.text("tv_videoDetail_allTime"));
        phone.click("checkbox_videoDetail_play");
        // 3.6 s of idle lets the 3 s video play through to its end.
        phone.idle(3600);
        // the end: the time reached the video's length, and Play is offered again
        assertEquals("00:03", phone.text("tv_videoDetail_playTime"));
        assertFalse(((CheckBox) phone.find("checkbox_videoDetail_play")).isChecked());

        phone.click("iv_media_info");
        String info = phone.screen();
        // the MP4's bit rate: 4925 bytes in 3 s
        assertTrue(info, info.contains("\"12Kbps\"") && info.contains("\"MP4\""));
    }
}
