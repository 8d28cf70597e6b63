/*
 * Shows a details list for one local photo or video passed in the launching intent. initViews
 * reads the bean, getMediaParameter appends value strings whose order must match a label array
 * chosen by media type, and both go to the list adapter. Video values come from
 * MediaMetadataRetriever and picture values from EXIF tags. Any exception appends video-style
 * placeholders instead. When a bean is present, the list ends with the file size.
 */
package com.evralix.mvp_view.locaolmedia;

import android.annotation.SuppressLint;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.beans.LocalMediaInfoBean;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.locaolmedia.adapter.MediaInfoListAdapter;
import com.evralix.pro2.R;
import com.evralix.util.RonStringUtils;
import com.evralix.util.StringUtils;
import com.evralix.util.file.FileUtil;
import com.evralix.views.scrollview.SetListViewHeightUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MediaInfoActivity extends BaseActivity implements View.OnClickListener {
    public static final String                      MEDIA_INFO = "media_info";
    private TextView                                mTv_headTitle;
    private ImageView                               mIv_quit;
    private ListView                                mLv_media_info_list;
    private List<String>                            media_info_data;
    private LocalMediaInfoBean                      localMediaInfoBean;
    private String[]                                labelData;
    private MediaInfoListAdapter                    medialistadapter;
    private SimpleDateFormat                        sdf;
    private ExifInterface                           exifInterface;
    private MediaMetadataRetriever                  mmr;

    @SuppressLint("SimpleDateFormat")
    @Override
    public void initViews() {
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        mTv_headTitle.setText(getString(R.string.Lable_Local_media_info));
        media_info_data = new ArrayList<String>();
        // If the extra is absent, getMediaParameter returns at once, so labelData stays null and
        // the adapter receives an empty value list.
        localMediaInfoBean = (LocalMediaInfoBean) getIntent().getSerializableExtra(MEDIA_INFO);
        getMediaParameter();
        medialistadapter = new MediaInfoListAdapter(MediaInfoActivity.this, labelData, media_info_data);
        mLv_media_info_list.setAdapter(medialistadapter);
        // Runs after setAdapter because the height it sets depends on the adapter's rows.
        SetListViewHeightUtils.getInstence().initListViewHight(mLv_media_info_list);
    }

    @Override
    public void findViews() {
        mTv_headTitle = (TextView) findViewById(R.id.tv_head_title_content);
        mIv_quit = (ImageView) findViewById(R.id.iv_head_title_exit);
        mLv_media_info_list = (ListView) findViewById(R.id.lv_media_info);
    }

    private void getMediaParameter() {
        if (localMediaInfoBean == null) {
            return;
        }
        try {
            // The first two values are the name before the first dot and the shortened path; for
            // example, ".../DCIM/a.mp4" gives "a".
            media_info_data.add(getMedia_Name2Format(localMediaInfoBean.media_path)[0]);
            media_info_data.add(replaceMediaPath(localMediaInfoBean.media_path));

            // Only media_type 2 takes the video branch; every other type is read as a picture.
            if (localMediaInfoBean.media_type == 2) { // -------------视频参数
                labelData = getResources().getStringArray(R.array.Label_local_media_video_info);
                // The retriever is created once and kept in the field for reuse.
                if (mmr == null) {
                    mmr = new MediaMetadataRetriever();
                }
                mmr.setDataSource(localMediaInfoBean.media_path);
                String mimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                String bitrateString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                String widthString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String heightString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                // The stored duration is divided by 1000 before formatting, so 65000 becomes 65.
                media_info_data.add(RonStringUtils.duration2Str(localMediaInfoBean.media_duration / 1000));
                if (widthString == null || widthString.equals("0")) {
                    media_info_data.add("——");
                } else {
                    // ------------------------------宽*高
                    media_info_data.add(widthString + "*" + heightString);
                }
                // The value is one of four in a fixed order after the path: duration, size,
                // bitrate and format, which must line up with the video label array.
                media_info_data.add(formatBitrate(bitrateString) + "Kbps");
                media_info_data.add(getVideoFormat(mimeType));
            } else { // -------------相机参数
                labelData = getResources().getStringArray(R.array.Label_local_media_picture_info);
                exifInterface = new ExifInterface(localMediaInfoBean.media_path);
                // TAG_IMAGE_LENGTH is the image height, so the value reads width*height.
                String length = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                String width = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                if (width == null || width.equals("0")) {
                    media_info_data.add("——");
                } else {
                    media_info_data.add(width + "*" + length);
                }
                // The format is the second dot-separated part of the file name, so "photo.jpg"
                // gives "JPG". A name with no dot throws ArrayIndexOutOfBoundsException here,
                // which lands in the catch block.
                media_info_data.add(getPhotoFormat(getMedia_Name2Format(localMediaInfoBean.media_path)[1]));

            }
        } catch (Exception e) {
            // The placeholders are added after whatever values were appended before the failure.
            media_info_data.add(RonStringUtils.duration2Str(localMediaInfoBean.media_duration / 1000));
            media_info_data.add(0 + "*" + 0);
            media_info_data.add(formatBitrate(0 + "") + "Kbps");
            media_info_data.add("");
            e.printStackTrace();
        }
        // File size in MB, one decimal place; shown as 0.1M when it rounds to zero
        media_info_data
                .add((StringUtils.BigDecimal(FileUtil.getFileOrFilesSize(localMediaInfoBean.media_path, 3), 1) == 0)
                        ? 0.1 + "M" : "" + StringUtils.BigDecimal(FileUtil.getFileOrFilesSize(localMediaInfoBean.media_path, 3), 1) + "M");

    }

    @Override
    public void initLisenter() {
        mIv_quit.setOnClickListener(this);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_local_mediainfo;
    }

    @Override
    public void onClick(View v) {
        // Only the exit icon is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.iv_head_title_exit:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Divides bits per second by 1024, so "2048000" gives 2000. A non-numeric string throws
     * NumberFormatException.
     */
    private int formatBitrate(String bitrate) {
        if (bitrate == null) {
            return 0;
        }
        return Integer.parseInt(bitrate) / 1024;
    }

    /**
     * Keeps the subtype after the slash, so "video/mp4" gives "MP4". A string without a slash
     * throws here.
     */
    private String getVideoFormat(String format) {
        if (format != null) {
            return format.split("/")[1].toUpperCase();
        }
        return format;
    }

    private String getPhotoFormat(String format) {
        if (format != null) {
            return format.toUpperCase();
        }
        return format;
    }

    /**
     * 获取文件名字、文件类型
     */
    private String[] getMedia_Name2Format(String mediaPath) {
        // The name is taken after the last slash. A path with no slash keeps the whole string,
        // because lastIndexOf returns -1 and the start becomes 0. The split uses an escaped dot
        // because split takes a regex.
        String[] media_name_format = { "——", "——" };
        String mediaName = mediaPath.substring(mediaPath.lastIndexOf("/") + 1, mediaPath.length());
        if (mediaName != null) {
            String[] name_format = mediaName.split("\\.");
            media_name_format = name_format;
        }
        return media_name_format;
    }

    /**
     * 文件路径格式转化
     */
    private String replaceMediaPath(String mediaPath) {
        // Replaces the external storage root with "~", so "<root>/DCIM/a.jpg" becomes
        // "~/DCIM/a.jpg". A null path returns null.
        if (mediaPath != null) {
            return mediaPath.replace(Environment.getExternalStorageDirectory().getPath(), "~");
        }
        return null;
    }
}
