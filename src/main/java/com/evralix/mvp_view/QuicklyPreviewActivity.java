/*
 * Shows a full-screen preview of local images and videos, with a horizontal strip of covers for
 * choosing one. initViews builds the strip with an empty adapter. A worker thread then loads the
 * sorted media list and posts back to the main-thread handler, which fills the adapter and shows
 * item 0. showData switches the screen between image mode and video mode, and for a video a second
 * worker thread reads the duration and posts it back the same way. Play, seek and delete act on
 * the item at position, and leaving or deleting sets RESULT_OK for the caller.
 */
package com.evralix.mvp_view;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_biz.mainActivity.MultiMediaBiz;
import com.evralix.mvp_view.adapter.PreviewAdapter;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.pro2.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.util.RonStringUtils;
import com.evralix.util.logs.RonLog;
import com.evralix.views.PhotoView.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class QuicklyPreviewActivity extends BaseActivity implements View.OnClickListener, PreviewAdapter.OnRecycleViewItemClickListener {

    private RecyclerView hl_cover;

    private ImageView iv_back;

    private VideoView videoView;

    private ImageView iv_paly;
    private PhotoView ph_img;
    private ImageView iv_delete;

    private LinearLayout ll_playVideo_control;
    private TextView tv_videoDetail_playTime;
    private TextView tv_videoDetail_allTime;
    private CheckBox checkbox_videoDetail_smallPlay;
    private SeekBar seekbar_videoDetail;

    private MultiMediaBiz multiMediaBiz;
    //最右侧屏的数据
    private List<MultiMediaItemBean> imageVideoData;

    private PreviewAdapter previewAdapter;

    private DialogUtils dialogUtils;

    /**
     * Index into imageVideoData of the item on screen; showData sets it, and the delete dialog
     * uses it to pick its text and the file to remove.
     */
    private int position;
    /**
     * Duration in milliseconds from the last VIDEOLENGTH message, or -1 when it could not be read.
     */
    private int videoLength;
    /**
     * Path of the video now shown; startPlay compares it with lastPlayVidePath to decide between
     * resuming and a fresh load.
     */
    private String videoPath;
    private View view_click_exit;

    /**
     * Message codes for the handler below: GETDATA and PROGRESSVIDEO carry nothing, and
     * VIDEOLENGTH carries the duration string in obj.
     */
    private final byte GETDATA = 0;
    private final byte VIDEOLENGTH = 1;
    private final byte PROGRESSVIDEO = 2;
    private String PREVIEW = "preview";

    /**
     * Bound to the main thread, so worker threads post here and never touch views themselves.
     * Messages still queued when the activity is destroyed are removed in onDestroy.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GETDATA:
                    // Runs on the main thread after the loader thread has assigned imageVideoData,
                    // so the adapter and showData see the already filtered list.
                    previewAdapter.setData(imageVideoData);
                    showData(0);
                    break;
                case VIDEOLENGTH:
                    // The duration arrives as a string of milliseconds, or "-1" when the metadata
                    // could not be read. A null string, which the retriever can return, is treated
                    // as -1.
                    videoLength = msg.obj == null ? -1 : Integer.parseInt((String) msg.obj);
                    // Milliseconds are divided by 1000 and passed to formatDigital with zero
                    // decimals, giving a whole-second string for duration2Str; for example 65000
                    // ms becomes 65.0 and then 65 seconds.
                    tv_videoDetail_allTime.setText(RonStringUtils.duration2Str(Integer.parseInt(FormatDigitalUtil.formatDigital(videoLength / 1000.0f, 0))));
                    break;
                case PROGRESSVIDEO:
                    // The seek bar max is the VideoView duration set in onPrepared, so the current
                    // position in milliseconds maps straight onto it.
                    int progress = videoView.getCurrentPosition();
                    seekbar_videoDetail.setProgress(progress);
                    tv_videoDetail_playTime.setText(RonStringUtils.duration2Str(Integer.parseInt(FormatDigitalUtil.formatDigital(progress / 1000.0f, 0))));
                    // The progress refresh reposts itself every 500 ms, and onPrepared adds one
                    // more chain for each video prepared. These messages are removed only in
                    // onDestroy, so they keep running after pause or completion.
                    handler.sendEmptyMessageDelayed(PROGRESSVIDEO, 500);
                    break;

            }
            // Returning false lets the Handler go on to its own handleMessage, which adds nothing
            // here.
            return false;
        }
    });

    @Override
    public int getContentView() {
        return R.layout.activity_quickly_preview;
    }

    @Override
    public void findViews() {
        hl_cover = findViewById(R.id.hl_cover);
        iv_back = findViewById(R.id.iv_back);
        videoView = findViewById(R.id.videoView);
        iv_paly = findViewById(R.id.iv_paly);
        ph_img = findViewById(R.id.ph_img);
        iv_delete = findViewById(R.id.iv_delete);
        ll_playVideo_control = findViewById(R.id.ll_playVideo_control);
        checkbox_videoDetail_smallPlay = findViewById(R.id.checkbox_videoDetail_smallPlay);
        tv_videoDetail_playTime = findViewById(R.id.tv_videoDetail_playTime);
        seekbar_videoDetail = findViewById(R.id.seekbar_videoDetail);
        tv_videoDetail_allTime = findViewById(R.id.tv_videoDetail_allTime);
        view_click_exit = findViewById(R.id.view_click_exit);
    }

    @Override
    public void initViews() {
        multiMediaBiz = new MultiMediaBiz();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hl_cover.setLayoutManager(linearLayoutManager);
        // imageVideoData is still null here; the adapter gets real data only when the GETDATA
        // message arrives.
        previewAdapter = new PreviewAdapter(this, imageVideoData);
        hl_cover.setAdapter(previewAdapter);
        // Must come after setAdapter, because the GETDATA handling calls previewAdapter.setData.
        getImgVideoData();
    }

    private void getImgVideoData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取排序后的图片视频列表
                imageVideoData = multiMediaBiz.getImageVideoListAndSort();
                //去掉每个月份的标题项（没有路径的项）
                imageVideoData.removeIf(item -> item.path == null);
                handler.obtainMessage(GETDATA).sendToTarget();
            }
        }).start();
    }

    @Override
    public void initLisenter() {
        iv_back.setOnClickListener(this);
        // previewAdapter exists only after initViews, so this method depends on running after it.
        previewAdapter.setOnItemClickListener(this);
        iv_paly.setOnClickListener(this);
        videoView.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        checkbox_videoDetail_smallPlay.setOnClickListener(this);
        view_click_exit.setOnClickListener(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override

            //准备完成后设置进度条总长并开始刷新进度
            public void onPrepared(MediaPlayer player) {
                // startPlay has already called start, so once the player is ready playback begins
                // and the play icon can go.
                iv_paly.setVisibility(View.GONE);
                seekbar_videoDetail.setMax(videoView.getDuration());
                //底部播放条
                handler.sendEmptyMessageDelayed(PROGRESSVIDEO, 500);
                // The thumbnail image stays over the video until the first frame is actually
                // drawn, and only then is it hidden.
                player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    //监听第一帧是否显示
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == mp.MEDIA_INFO_VIDEO_RENDERING_START) {
                            ph_img.setVisibility(View.GONE);
                        }
                        return true;
                    }
                });
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            //播放完成后重置
            public void onCompletion(MediaPlayer player) {
                // Only the play icon comes back; a later tap goes through startPlay with the same
                // path, so the video is not loaded again.
                iv_paly.setVisibility(View.VISIBLE);
            }
        });
        seekbar_videoDetail.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The setProgress calls from the PROGRESSVIDEO refresh also land here with
                // fromUser false and are ignored, so the player is not sent back to the position
                // it just reported.
                if (fromUser) videoView.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    //点击事件
    @Override
    public void onClick(View v) {
        // Also receives the two dialog button clicks, because this activity is passed as the
        // dialog's listener in the iv_delete branch.
        switch (v.getId()) {

            case R.id.iv_back:
            case R.id.view_click_exit:
                finishPreview();
                break;

            case R.id.iv_paly:
                startPlay();
                break;

            case R.id.iv_delete:
                if (dialogUtils == null) {
                    dialogUtils = new DialogUtils(this);
                }
                // The message text depends on the current item: IMAGE gets the picture text, and
                // any other type gets the video text.
                dialogUtils.createDialogWith2Btn(getString(R.string.WarmPrompt),
                        getString(imageVideoData.get(position).type == MultiMediaItemBean.IMAGE ? R.string.DeletePicDialogContent1 : R.string.DeleteVideoDialogContent1), getString(R.string.Label_cancel), getString(R.string.Label_Sure), this);
                break;
            case R.id.dialog_btn_cancel:
                dialogUtils.cancelDailog();
                break;
            case R.id.dialog_btn_sure:
                dialogUtils.cancelDailog();
                //1:图片, 其他是视频
                File deleteFile = new File(imageVideoData.get(position).path);
                if (deleteFile.exists()) deleteFile.delete();
                imageVideoData.remove(position);
                previewAdapter.setData(imageVideoData);
                showData(0);
                position = 0;
                // RESULT_OK tells the caller that the media may have changed; finishPreview sets
                // the same result when leaving.
                setResult(RESULT_OK, new Intent());
                break;
            case R.id.btn_PauseVideo:
                if (videoView.isPlaying()) {
                    //暂停时显示播放按钮
                    videoView.pause();
                    iv_paly.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    //结束当前预览页
    private void finishPreview() {
        // The result is set before finish so it reaches the caller, and the transition override
        // follows finish so it applies to this exit.
        setResult(RESULT_OK, new Intent());
        finish();
        overridePendingTransition(R.anim.set_activity_in, R.anim.set_activity_out);
    }

    //播放或暂停当前视频
    private void startPlay(){
        // Image mode leaves the VideoView INVISIBLE, so it is shown again before playing.
        videoView.setVisibility(View.VISIBLE);
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            RonLog.LogE("startPlayVide");
            // A matching path means the player still holds this video, so start resumes it and the
            // overlays are hidden here; a new path goes through setVideoPath, and onPrepared and
            // the first-frame info hide the overlays later.
            if (lastPlayVidePath.equals(videoPath)) {
                videoView.start();
                iv_paly.setVisibility(View.GONE);
                ph_img.setVisibility(View.GONE);
            } else {
                videoView.setVideoPath(videoPath);
                videoView.start();
                lastPlayVidePath = videoPath;
            }

        }
    }

    @Override
    public void OnItemClick(View view, int position) {
        // The position comes straight from the adapter, and showData indexes imageVideoData with
        // it.
        showData(position);
    }

    //显示当前选择的图片
    private void showData(int position) {
        //重置数据
        if (videoView.isPlaying()) {
            // Stopping before the switch keeps the old video from playing under the new item, and
            // clearing lastPlayVidePath forces the next startPlay to reload.
            videoView.stopPlayback();
            lastPlayVidePath = "";
            //影藏删除
            iv_delete.setVisibility(View.GONE);
        }


        // An empty list, such as after deleting the last item, closes the preview instead of
        // reading index 0.
        if (imageVideoData != null && imageVideoData.size() == 0) {
            ph_img.setVisibility(View.INVISIBLE);
            finishPreview();
            return;
        }

        this.position = position;
        if (imageVideoData.get(position).type == MultiMediaItemBean.IMAGE) {
            //图片
            videoView.setVisibility(View.INVISIBLE);
            RonLog.LogE("showImg");
            lastPlayVidePath = "";
            iv_paly.setVisibility(View.GONE);
            iv_delete.setVisibility(View.VISIBLE);
            ll_playVideo_control.setVisibility(View.GONE);
            ph_img.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("file://" + imageVideoData.get(position).path, ph_img);
        } else {
            //视频
            RonLog.LogE("showVideo");
            // In video mode the thumbnail and play icon cover the VideoView until the user starts
            // playback.
            ph_img.setVisibility(View.VISIBLE);
            iv_paly.setVisibility(View.VISIBLE);
            iv_delete.setVisibility(View.VISIBLE);
            ll_playVideo_control.setVisibility(View.VISIBLE);
            // The cover is a thumbnail file whose path createVideoThumbnailName derives from the
            // item name, not the video file itself.
            ImageLoader.getInstance().displayImage("file://" + RonStringUtils.createVideoThumbnailName(imageVideoData.get(position).name), ph_img);
            videoPath = imageVideoData.get(position).path;
            // Reads the duration off the main thread; the total-time label updates when the
            // VIDEOLENGTH message arrives.
            getMp4Legnth(videoPath);
        }


        // Marks the chosen cover in the strip, for images and videos alike.
        previewAdapter.setSelected(position);
    }

    /**
     * Path last passed to setVideoPath, or empty after showData resets it; because it starts
     * empty, the first play always loads.
     */
    private String lastPlayVidePath = "";

    private void getMp4Legnth(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String duration;
                MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                try {
                    metadataRetriever.setDataSource(path);
                    duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                } catch (Exception e) {
                    e.printStackTrace();
                    duration = "-1";
                } finally {
                    try {
                        // release sits in finally so the retriever is freed on both paths; a
                        // failure in release itself is only logged.
                        metadataRetriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                handler.obtainMessage(VIDEOLENGTH, duration).sendToTarget();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Resets the static isSHOWQUICKLYPREIVRE flag on ZorroRealControlActivity to false as this
        // screen goes away.
        ZorroRealControlActivity.isSHOWQUICKLYPREIVRE = false;
    }


}
