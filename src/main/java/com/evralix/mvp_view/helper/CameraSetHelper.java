/*
 * Drives a camera settings panel. It fills option views with the size and format lists that
 * CameraUtil returns for the current gimbal type, asks the aircraft for its current camera
 * arguments, and turns user picks into CameraSetPresenter calls. Each setting keeps three values:
 * a temp position recorded at pick time, a cur string set when the request is sent, and a pre
 * string. The presenter's success callback commits the pre string, and the failure callback puts
 * it back on the label. Socket replies arrive in recSize and preViewSize, which pass frame bytes
 * to the handler, so view updates run on the thread that built the helper rather than inside the
 * callback.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.beans.ChangeDPIEvent;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.PlanType;
import com.evralix.mvp_presenter.CameraSetPresenter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.ICamreaSetView;
import com.evralix.mvp_view.live.view.LiveChooseView;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.AnimationUtils;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.CameraUtil;
import com.evralix.util.DialogUtils;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.util.ToastFactory;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;
import com.evralix.views.GduSettingOptionView;
import com.evralix.views.camera.CameraParamListView;

import de.greenrobot.event.EventBus;

import me.lake.librestreaming.model.LiveType;

/**
 * Acts as the view for CameraSetPresenter, passing itself to the presenter's constructor. It is
 * also the single click listener for every view registered in initListener and dispatches on view
 * id.
 */
public class CameraSetHelper implements ICamreaSetView, View.OnClickListener {
    private ImageView iv_flashLignt;
    private TextView tv_clear_data;
    private ProgressBar pr_sd;
    private TextView SD_size;
    private RelativeLayout rl_adjust_clound;
    protected LinearLayout mCameraMainLayout;
    protected LiveChooseView mLiveChooseView;

    protected RelativeLayout mVideoLiveLayout;

    /**
     * 图片经纬度
     */
    private RelativeLayout mPicLatLonLayout;
    private ImageView mPicLatLonSwitch;
    /**
     * 自动对焦
     */
    private RelativeLayout mAutoFocusLayout;
    private ImageView mAutoFocusImageView;
    /**
     * 视频压缩格式
     */
    private RelativeLayout mVideoCompressingFormatLayout;
    private CameraParamListView mVideoCompressingFormatListView;//下拉列表
    private TextView mVideoCompressingFormatTextView;//上显示的文字
    private String[] mVideoCompressFormat;
    /**
     * Together with tempVideoCompressFormatPosition, curVideoCompressFormat and
     * preVideoCompressFormat this follows the same pattern as the size fields below. The cur
     * position is the committed choice used to highlight the list when it reopens, while temp
     * holds the pick still waiting for the presenter's answer.
     */
    private int curVideoCompressPosition;//当前所处位置
    private String curVideoCompressFormat;
    private int tempVideoCompressFormatPosition;
    private String preVideoCompressFormat;
    /**
     * 预览
     */
    private TextView tv_prevideo_quality;
    private String[] mPreView_Size;
    private String curPreView;
    private String prePreView;
    private int tempPreViewPosition;
    private int curPreViewPosition;
    private GduSettingOptionView ov_video_quality;
    private GduSettingOptionView ov_photo_size;
    private String[] mVideo_Size;
    private String[] mPhoto_Size;
    private String curVideoSize;
    private String preVideoSize;
    private int curVideoSizePosition;
    private int tempVideoSizePosition;
    private String curPhotoSize;
    private String prePhotoSize;
    private int tempPhotoSizePosition;
    private int curPhotoSizePosition;
    private CameraParamListView mPreviewSizeListView;
    private LinearLayout ll_photo_size;


    private AnimationUtils animationUtils;
    /**
     * Handler message code for showing the overlay. It must stay distinct from codes 0 to 3, which
     * carry camera-argument replies and the SD card redraw.
     */
    private final int SHOW_OVERLY = 4;

    /**
     * Passed to shrinkLayoutAnima when the overlay is tapped. Only the value 2 runs an animation
     * there; any other value just hides the lists.
     */
    private int Cur_Select_Label = -1;
    private View view;
    private Activity activity;
    private CameraSetPresenter cameraSetPresenter;
    private AdjustClickListener adjustClickListener;
    private DialogUtils dialogUtils;
    public boolean isSetVideoSize4k;
    private LinearLayout ll_video_size_select;
    private TxVideoLiveListener txVideoLiveListener;
    private LinearLayout ll_preView_size;
    /**
     * Copy of GlobalVariable.isSupprotFD, taken once in judgeShowFD during construction. Handler
     * case 1 reads it to decide whether preview position 3 may stay, so later changes to the
     * global are not seen here.
     */
    private boolean isSupprotFD;
    private View mOverly;

    private float cardSumRest;
    private final int MemInfor_OK = 1;    //内存信息更新

    /**
     * Forwards a live choice to txVideoLiveListener with no null check, so setTxVideoLiveListener
     * must have been called before the user can pick a live type.
     */
    LiveChooseView.OnLiveChooseViewListener onLiveChooseViewListener = new LiveChooseView.OnLiveChooseViewListener() {
        @Override
        public void onLiveClick(LiveType index, String pushUrl) {
            txVideoLiveListener.openTxVideoLive(index, pushUrl);
        }
    };

    public CameraSetHelper() {
    }

    /**
     * Order matters. initConfig builds the option arrays and the presenter that initView and
     * initCameraParams read. initView finds the views that initData writes text into. initListener
     * attaches click handlers only once every view field is set.
     */
    public CameraSetHelper(View view, Activity activity) {
        this.activity = activity;
        this.view = view;
        // Field initializers run before this constructor body, so handler, recSize and preViewSize
        // already exist when initConfig sends its camera-argument requests.
        initConfig();
        initView();
        initData();
        initListener();
    }

    private void initConfig() {
        mVideo_Size = CameraUtil.getVideoSizes(activity, GlobalVariable.gimbalType);
        // With more than five video sizes, the root view gets a fixed height of 150 pixels per
        // entry; for example, six sizes give 900. With five or fewer, its layout params are left
        // as they are.
        if (mVideo_Size.length > 5) {
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150 * mVideo_Size.length);
            view.setLayoutParams(param);
        }
        mPreView_Size = CameraUtil.getPreviewSizes(activity, GlobalVariable.gimbalType);
        mPhoto_Size = CameraUtil.getPhotoSizes(activity, GlobalVariable.gimbalType);
        mVideoCompressFormat = CameraUtil.getVideoCompressFormats(activity, GlobalVariable.gimbalType);
        cameraSetPresenter = new CameraSetPresenter(this);
        dialogUtils = new DialogUtils(activity);
        animationUtils = new AnimationUtils();

        // Two requests for the camera's current state. recSize answers carry video size, photo
        // size and SD card figures, and preViewSize answers carry the preview size; both reach the
        // views only through the handler.
        GduApplication.getSingleApp().gduCommunication.getCameraArgs(recSize);
        GduApplication.getSingleApp().gduCommunication.getCameraArgs_4(preViewSize);
    }

    private void initView() {
        mCameraMainLayout = (LinearLayout) view.findViewById(R.id.camera_main_layout);
        iv_flashLignt = (ImageView) view.findViewById(R.id.iv_flashLignt);
        tv_clear_data = (TextView) view.findViewById(R.id.tv_clear_data);
        // For these two plan types the clear-data label shows the SD format text instead of the
        // text the layout sets.
        if (GlobalVariable.planType == PlanType.O2Plan_ByrdT || GlobalVariable.planType == PlanType.O2Plan_Z4B) {
            tv_clear_data.setText(R.string.Label_SDFormat);
        }
        pr_sd = (ProgressBar) view.findViewById(R.id.pr_sd);
        SD_size = (TextView) view.findViewById(R.id.SD_size);
        rl_adjust_clound = (RelativeLayout) view.findViewById(R.id.rl_adjust_clound);

        mVideoLiveLayout = (RelativeLayout) view.findViewById(R.id.video_live_layout);
        mLiveChooseView = (LiveChooseView) view.findViewById(R.id.live_choose_view);
        mVideoCompressingFormatLayout = (RelativeLayout) view.findViewById(R.id.video_compressing_format_layout);
        mVideoCompressingFormatListView = (CameraParamListView) view.findViewById(R.id.video_compressing_format_listview);
        mVideoCompressingFormatTextView = (TextView) view.findViewById(R.id.video_compressing_format_click);

        /**
         * 自动对焦
         */
        mAutoFocusLayout = (RelativeLayout) view.findViewById(R.id.auto_focus_layout);
        mAutoFocusImageView = (ImageView) view.findViewById(R.id.auto_focus_on2off);

        mPicLatLonLayout = (RelativeLayout) view.findViewById(R.id.pic_latlon_layout);
        mPicLatLonSwitch = (ImageView) view.findViewById(R.id.pic_latlon_on2off);

        initCameraParams();

        mOverly = view.findViewById(R.id.planset_camera_overlying);


        // The live streaming row is made visible only for these two plan types; for others its
        // visibility is whatever the layout declares.
        if (GlobalVariable.planType == PlanType.O2Plan_ByrdT || GlobalVariable.planType == PlanType.O2Plan_Z4B) {
            mVideoLiveLayout.setVisibility(View.VISIBLE);
        }
        judgeShowFD();
    }

    /**
     * Binds the video, photo and preview size choosers and the compress-format list. Each listener
     * records the temp position, updates the label at once and sends the request, so a rejected
     * request relies on the matching failure callback to restore the label.
     */
    private void initCameraParams() {
        /**
         * 预览，图片，视频大小切换
         */
        RelativeLayout rl_preViewInfo = (RelativeLayout) view.findViewById(R.id.rl_preView_layout);
        ov_video_quality = (GduSettingOptionView) view.findViewById(R.id.ov_video_quality);
        ov_video_quality.setData(mVideo_Size);
        ov_photo_size = (GduSettingOptionView) view.findViewById(R.id.ov_photo_size_click);
        ov_photo_size.setData(mPhoto_Size);
        tv_prevideo_quality = (TextView) view.findViewById(R.id.tv_prevideo_quality_click);
        mPreviewSizeListView = (CameraParamListView) view.findViewById(R.id.preview_size_listview);
        mPreviewSizeListView.setData(mPreView_Size);
        ov_video_quality.setOnOptionClickListener(new GduSettingOptionView.OnOptionClickListener() {
            @Override
            public void onOptionClick(int index, View view, int position) {
                tempVideoSizePosition = position;
                setVideoSize(position);
                ov_video_quality.setText(mVideo_Size[position]);
            }
        });
        ov_photo_size.setOnOptionClickListener(new GduSettingOptionView.OnOptionClickListener() {
            @Override
            public void onOptionClick(int index, View view, int position) {
                tempPhotoSizePosition = position;
                ov_photo_size.setText(mPhoto_Size[position]);
                setPhotoSize(position);
            }
        });
        mPreviewSizeListView.setOnCameraParamSelectListener(new CameraParamListView.OnCameraParamSelectListener() {
            @Override
            public void onCameraParamSelect(int position, String text) {
                tv_prevideo_quality.setText(text);
                setPreviewSize(position);
                // tempPreViewPosition is set even when setPreviewSize refuses the pick; only
                // setPreViewSuccess copies it into curPreViewPosition.
                tempPreViewPosition = position;
                RonLog.LogD("test position " + position);
            }
        });
        mVideoCompressingFormatListView.setData(mVideoCompressFormat);
        mVideoCompressingFormatListView.setOnCameraParamSelectListener(new CameraParamListView.OnCameraParamSelectListener() {
            @Override
            public void onCameraParamSelect(int position, String text) {
                tempVideoCompressFormatPosition = position;
                setVideoCompressFormat(position);
                mVideoCompressingFormatTextView.setText(text);
            }
        });
        // Auto focus and compress format rows are hidden in both branches. The plan type only
        // decides the preview size row: hidden for O2Plan_ByrdT and visible for every other plan.
        if (GlobalVariable.planType == PlanType.O2Plan_ByrdT) {
            rl_preViewInfo.setVisibility(View.GONE);
            mAutoFocusLayout.setVisibility(View.GONE);
            mVideoCompressingFormatLayout.setVisibility(View.GONE);
        } else {
            mVideoCompressingFormatLayout.setVisibility(View.GONE);
            mAutoFocusLayout.setVisibility(View.GONE);
            rl_preViewInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the list position unchanged as the preview code (0 to 3) and hides the overlay. A
     * position outside 0 to 3 only updates curPreView and sends nothing.
     */
    private void setPreviewSize(int position) {
        curPreView = mPreView_Size[position];
        switch (position) {
            case 0:
                mOverly.setVisibility(View.GONE);
                cameraSetPresenter.setPreVideoSize(0);
                break;
            case 1:
                mOverly.setVisibility(View.GONE);
                cameraSetPresenter.setPreVideoSize(1);
                break;
            case 2:
                // This compares the text, so it matches both the array element picked in
                // setVideoSize and a string built by the handler's case 0.
                if (mVideo_Size[0].equals(curVideoSize)) {
                    // Refusal returns before the overlay is hidden or any request is sent, so no
                    // success or failure callback follows for this pick.
                    ToastFactory.toastShort(activity, activity.getString(R.string.no_HD_FD));
                    return;
                }
                mOverly.setVisibility(View.GONE);
                cameraSetPresenter.setPreVideoSize(2);
                break;
            case 3:
                if (mVideo_Size[0].equals(curVideoSize)) {
                    ToastFactory.toastShort(activity, activity.getString(R.string.no_HD_FD));
                    return;
                }
                mOverly.setVisibility(View.GONE);
                cameraSetPresenter.setPreVideoSize(3);
                break;
        }
    }

    /**
     * Only list position 1 maps to a different code, 2; position 0 and every other position send
     * 0. A third format entry would therefore also send 0.
     */
    private void setVideoCompressFormat(int position) {
        curVideoCompressFormat = mVideoCompressFormat[position];
        mOverly.setVisibility(View.GONE);
        switch (position) {
            case 0:
            default:
                cameraSetPresenter.setVideoCompressFormat(0);
                break;
            case 1:
                cameraSetPresenter.setVideoCompressFormat(2);
                break;
        }
    }

    /**
     * The list position is not the camera's code. CameraUtil translates it per gimbal type, and
     * handler case 0 applies the reverse mapping when the camera reports its index.
     */
    private void setVideoSize(int position) {
        curVideoSize = mVideo_Size[position];
        int videoSizeIndex = CameraUtil.getVideoSizeIndexByPosition(activity, GlobalVariable.gimbalType, position);
        mOverly.setVisibility(View.GONE);
        cameraSetPresenter.setVideoSize(videoSizeIndex);
    }

    /**
     * As with video, the photo position is translated to a camera index for the gimbal type.
     * getPhotoSizePositionByIndex in handler case 2 maps a reported index back to a position.
     */
    private void setPhotoSize(int position) {
        curPhotoSize = mPhoto_Size[position];
        int photoSizeIndex = CameraUtil.getPhotoSizeIndexByPosition(GlobalVariable.gimbalType, position);
        mOverly.setVisibility(View.GONE);
        cameraSetPresenter.setPhotoSize(photoSizeIndex);
    }

    private void judgeShowFD() {
        if (!GlobalVariable.isSupprotFD) {
            isSupprotFD = false;
        } else {
            isSupprotFD = true;
        }
    }

    private void initData() {
        showSDInfo();//显示sd卡
        initSizeEvent();
    }

    /**
     * Shows defaults before the camera answers: video size entry 2 and the first preview, photo
     * and format entries. The video list must therefore hold at least three entries and the others
     * at least one. Handler messages later overwrite these labels with the camera's reported
     * values.
     */
    private void initSizeEvent() {
        preVideoSize = mVideo_Size[2];//设置默认视频大小
        prePreView = mPreView_Size[0];
        prePhotoSize = mPhoto_Size[0];
        preVideoCompressFormat = mVideoCompressFormat[0];
        this.tv_prevideo_quality.setText(prePreView);
        this.ov_video_quality.setText(preVideoSize);
        this.ov_photo_size.setText(prePhotoSize);
        this.mVideoCompressingFormatTextView.setText(preVideoCompressFormat);
        this.tv_prevideo_quality.setSelected(true);
        this.ov_photo_size.setSelected(true);
        this.ov_video_quality.setSelected(true);
        this.mVideoCompressingFormatTextView.setSelected(true);
        // The switch mirrors the global flag, which the lat-lon click case keeps equal to the
        // switch state.
        this.mPicLatLonSwitch.setSelected(GlobalVariable.addLATLON2Pic);
    }

    /**
     * Without a successful connection only N/A text is shown, and the progress bar keeps its
     * previous value. Otherwise each figure is multiplied by 10/1024 and formatted to one decimal;
     * for example, 512 gives 5.0 and 2048 gives 20.0, shown as 5.0G/20.0G.
     */
    private void showSDInfo() {
        if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
            SD_size.setText(activity.getString(R.string.Label_TextView_NA));
        } else {
            int progress = (int) ((GlobalVariable.reMainCardSum / GlobalVariable.SdCardSum) * 100.0F);
            pr_sd.setProgress(progress);
            String gSize = FormatDigitalUtil.formatDigital(GlobalVariable.reMainCardSum * 10.0 / 1024, 1);
            String gTotalSize = FormatDigitalUtil.formatDigital(GlobalVariable.SdCardSum * 10.0 / 1024, 1);
            String info = gSize + "G/" + gTotalSize + "G";
            SD_size.setText(info);
        }
    }

    private void initListener() {
        mVideoLiveLayout.setOnClickListener(this);
        mLiveChooseView.setOnLiveChooseViewListener(onLiveChooseViewListener);
        tv_prevideo_quality.setOnClickListener(this);

        rl_adjust_clound.setOnClickListener(this);
        tv_clear_data.setOnClickListener(this);
        iv_flashLignt.setOnClickListener(this);
        mVideoCompressingFormatTextView.setOnClickListener(this);
        mAutoFocusImageView.setOnClickListener(this);
        mOverly.setOnClickListener(this);

        /**
         * 图片记录进纬度
         */
        mPicLatLonSwitch.setOnClickListener(this);
    }

    /**
     * All clicks funnel through here by view id. Actions that talk to the aircraft first pass
     * checkDroneConnState, which shows its own toast when it fails.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The flashlight icon only shows a success toast; no command is sent from here.
            case R.id.iv_flashLignt:
                dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
                break;
            case R.id.rl_adjust_clound:
                if (adjustClickListener != null) {
                    if (checkDroneConnState()) {
                        adjustClickListener.adjust();
                    }
                }
                break;
            case R.id.tv_clear_data:
                if (checkDroneConnState() && checkSDCard()) {
                    clearMediaData();
                }
                break;
            case R.id.video_live_layout:
                openVideoLive();
                break;
            case R.id.video_compressing_format_click:// 视频压缩格式
                if (checkDroneConnState()) {
                    // The list reopens on the last committed position, not on an unconfirmed pick.
                    // The overlay that catches the closing tap appears 200 ms later through
                    // SHOW_OVERLY.
                    mVideoCompressingFormatListView.selectItem(curVideoCompressPosition);
                    mVideoCompressingFormatListView.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(SHOW_OVERLY, 200);
                }
                break;
            case R.id.tv_prevideo_quality_click: // 预览尺寸
                if (checkDroneConnState()) {
                    mPreviewSizeListView.selectItem(curPreViewPosition);
                    mPreviewSizeListView.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(SHOW_OVERLY, 200);
                }
                break;
            case R.id.planset_camera_overlying:
                // Tapping the visible overlay hides it and both drop-down lists, which closes
                // whichever list was open.
                if (mOverly.getVisibility() == View.VISIBLE) {
                    mOverly.setVisibility(View.GONE);
                    shrinkLayoutAnima(Cur_Select_Label);
                    return;
                }
                break;
            // Flips the global flag and the switch state together so they stay equal. No request
            // is sent to the aircraft.
            case R.id.pic_latlon_on2off://图片经纬度
                if (mPicLatLonSwitch.isSelected()) {
                    GlobalVariable.addLATLON2Pic = false;
                    mPicLatLonSwitch.setSelected(false);
                } else {
                    GlobalVariable.addLATLON2Pic = true;
                    mPicLatLonSwitch.setSelected(true);
                }
        }
    }

    /*check sd card*/
    private boolean checkSDCard() {
        if (!ToolManager.isInsertSDCard()) {
            dialogUtils.Toast(activity.getString(R.string.Label_NoSD));
            return false;
        }
        return true;
    }

    /**
     * Hides both lists regardless of Label; only label 2 also runs a scale animation on the
     * preview row.
     */
    private void shrinkLayoutAnima(int Label) {
        mPreviewSizeListView.setVisibility(View.GONE);
        mVideoCompressingFormatListView.setVisibility(View.GONE);
        switch (Label) {
            case 2:
                animationUtils.scale_Size(ll_preView_size, tv_prevideo_quality, null);
                break;
        }
    }

    public void closeLiveChoose() {
        mLiveChooseView.setVisibility(View.GONE);
        mCameraMainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * openVideoLive swaps the main layout for the live chooser and reports the live UI as shown.
     * onBackPress reverses both and reports it hidden, while closeLiveChoose swaps the views back
     * without notifying the listener.
     */
    protected void openVideoLive() {
        mCameraMainLayout.setVisibility(View.GONE);
        mLiveChooseView.setVisibility(View.VISIBLE);
        if (txVideoLiveListener != null)
            txVideoLiveListener.isliveUIShow(true);
    }

    /*back press key*/
    @Override
    public void onBackPress() {
        mCameraMainLayout.setVisibility(View.VISIBLE);
        mLiveChooseView.setVisibility(View.GONE);
        if (txVideoLiveListener != null)
            txVideoLiveListener.isliveUIShow(false);
    }

    public interface TxVideoLiveListener {
        void openTxVideoLive(LiveType liveType, String pushurl);

        void isliveUIShow(boolean isShow);
    }

    public void setTxVideoLiveListener(TxVideoLiveListener listener) {
        this.txVideoLiveListener = listener;
    }

    /**
     * Only Conn_Sucess passes. Conn_None and Conn_MoreOne show their own toast, and any other
     * state returns false with no message.
     */
    private boolean checkDroneConnState() {
        switch (GlobalVariable.connStateEnum) {
            case Conn_None:
                dialogUtils.Toast(activity.getString(R.string.fly_no_conn));
                return false;
            case Conn_MoreOne:
                dialogUtils.Toast(activity.getString(R.string.Label_ConnMore));
                return false;
            case Conn_Sucess:
                return true;
        }
        return false;
    }

    public interface AdjustClickListener {
        void adjust();
    }

    public void setAdjustClickListener(AdjustClickListener adjustClickListener) {
        this.adjustClickListener = adjustClickListener;
    }

    /**
     * Only the confirm button starts the clear through the presenter; either button closes the
     * dialog afterwards.
     */
    private void clearMediaData() {
        dialogUtils.createDialogWith2Btn(activity.getString(R.string.sure_clear_data_title), activity.getString(R.string.sure_clear_data_content),
                activity.getString(R.string.Label_cancel), activity.getString(R.string.Label_Sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_btn_sure:
                                cameraSetPresenter.clearData();
                                break;
                        }
                        dialogUtils.cancelDailog();
                    }
                });
    }

    /**
     * After a successful clear it waits 3000 ms, then shows a toast and requests camera arguments
     * again. recSize can then refresh the SD figures through handler message 3. After onDestory
     * the null handler makes this method do nothing.
     */
    @Override
    public void clearMediaSuccess() {
        if (handler == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogUtils.Toast(activity.getString(R.string.Label_FormatSDSuccess));
                GduApplication.getSingleApp().gduCommunication.getCameraArgs(recSize);
            }
        }, 3000);

    }

    @Override
    public void ClearMediaFaile() {
        dialogUtils.Toast(activity.getString(R.string.Label_FormatFail));
    }

    /**
     * Commits the pending pick: the temp position becomes current, and the sent string becomes the
     * fallback text that a later failure restores. The dialog is closed here only for the two
     * listed plan types, while setVideoFaile always closes it.
     */
    @Override
    public void setVideoSuccess() {
        curVideoSizePosition = tempVideoSizePosition;
        preVideoSize = curVideoSize;
        ov_video_quality.setText(preVideoSize);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
        if (GlobalVariable.planType == PlanType.O2Plan_ByrdT || GlobalVariable.planType == PlanType.O2Plan_Z4B) {
            dialogUtils.cancelDailog();
        }
    }

    @Override
    public void setVideoFaile() {
        dialogUtils.cancelDailog();
        ov_video_quality.setText(preVideoSize);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
    }

    /**
     * Commits the pick the same way as for video, then posts ChangeDPIEvent on the default
     * EventBus with the state the presenter passes in.
     */
    @Override
    public void setPreViewSuccess(int state) {
        curPreViewPosition = tempPreViewPosition;
        prePreView = curPreView;
        tv_prevideo_quality.setText(prePreView);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
        EventBus.getDefault().post(new ChangeDPIEvent(state));
    }

    /**
     * Restores the label, which the list listener already changed, to the last committed preview
     * text. The photo and compress-format failure callbacks below follow the same pattern.
     */
    @Override
    public void setPreViewFaile() {
        tv_prevideo_quality.setText(prePreView);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
    }

    @Override
    public void setPhotoSuccess() {
        curPhotoSizePosition = tempPhotoSizePosition;
        prePhotoSize = curPhotoSize;
        ov_photo_size.setText(prePhotoSize);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    @Override
    public void setPhotoFaile() {
        ov_photo_size.setText(prePhotoSize);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
    }

    @Override
    public void setVideoCompressFormatSuccess() {
        curVideoCompressPosition = tempVideoCompressFormatPosition;
        preVideoCompressFormat = curVideoCompressFormat;
        mVideoCompressingFormatTextView.setText(preVideoCompressFormat);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingSuccess));
    }

    @Override
    public void setVideoCompressFormatFaile() {
        mVideoCompressingFormatTextView.setText(preVideoCompressFormat);
        dialogUtils.Toast(activity.getString(R.string.Label_SettingFail));
    }

    /**
     * Acts only on frame type 0 with more than 10 content bytes, so offsets 4 to 10 are readable.
     * Byte 4 goes to handler message 0 as the video size index, and byte 10 to message 2 as the
     * photo size index, both as decimal strings. The two-byte values at offsets 8 and 6 become
     * reMainCardSum and SdCardSum, and message 3 then redraws the SD row.
     */
    private SocketCallBack recSize = new SocketCallBack() {
        @Override
        public void callBack(byte frameType, GduFrame tGduFrame) {
            if (frameType == 0x00 && handler != null && tGduFrame.frame_content.length > 10) {
                RonLog.LogE("获取到了相机设置============");
                RonLog.LogData(tGduFrame.frame_content, tGduFrame.frame_content.length);
                StringBuilder stringBuilder = new StringBuilder();
                // Java bytes are signed, so a raw value above 127 arrives here as a negative
                // number; for example, 0xFF becomes -1.
                int videoSize = tGduFrame.frame_content[4];
                stringBuilder.append(videoSize);
                handler.obtainMessage(0, stringBuilder.toString()).sendToTarget();
                RonLog.LogE("获取到了相机设置============" + videoSize);

                // The builder is emptied so the photo index string does not carry the video
                // digits; for example, 3 then 5 gives 5, not 35.
                stringBuilder.delete(0, stringBuilder.length());
                int photoSize = tGduFrame.frame_content[10];
                stringBuilder.append(photoSize);
                handler.obtainMessage(2, stringBuilder.toString()).sendToTarget();
                RonLog.LogE("获取到了相机设置============" + photoSize);

                // These globals are written on the callback's thread; showSDInfo reads them only
                // when the handler processes message 3.
                GlobalVariable.reMainCardSum = ByteUtilsLowBefore.byte2short(tGduFrame.frame_content, 8);
                GlobalVariable.SdCardSum = ByteUtilsLowBefore.byte2short(tGduFrame.frame_content, 6);
                YhLog.LogE("已使用容量= " + GlobalVariable.reMainCardSum + "总容量= " + GlobalVariable.SdCardSum);
                handler.sendEmptyMessage(3);

            }
        }
    };

    /**
     * Reads only byte 5, the preview size index, and sends it as message 1. String concatenation
     * keeps the byte's sign, so 0xFF reaches the handler as -1.
     */
    private SocketCallBack preViewSize = new SocketCallBack() {
        @Override
        public void callBack(byte frameType, GduFrame tGduFrame) {

            if (frameType == 0x00 && handler != null && tGduFrame.frame_content.length > 10) {
                handler.obtainMessage(1, "" + tGduFrame.frame_content[5]).sendToTarget();
            }
        }
    };

    /*init clear info*/
    public void onDestory() {
        // Clearing the handler makes recSize, preViewSize and clearMediaSuccess skip their work,
        // since each checks it for null before posting.
        if (handler != null)
            handler = null;
        if (animationUtils != null) {
            animationUtils = null;
        }
    }

    /*handler*/
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message codes: 0 is the video size index, 1 the preview size index, 2 the photo size
            // index, 3 the SD card redraw, and SHOW_OVERLY shows the overlay. Returning false also
            // lets Handler run its own handleMessage.
            switch (msg.what) {
                case 0:
                    int videoIndex = Integer.parseInt((String) msg.obj);
                    // Reported indices 6 and 7 set the global is_4K_Video flag; any other index
                    // clears it.
                    if (videoIndex == 7 || videoIndex == 6) {
                        GlobalVariable.is_4K_Video = true;
                    } else {
                        GlobalVariable.is_4K_Video = false;
                    }
                    Log.d("CameraSetHelper", "videoIndex---------->" + videoIndex);
                    // The camera index is turned back into a list position and a label for the
                    // gimbal type. Updating curVideoSize means the first-video-size check in
                    // setPreviewSize compares against the camera's reported state.
                    curVideoSizePosition = CameraUtil.getVideoSizePositionByIndex(activity, GlobalVariable.gimbalType, videoIndex);
                    String videoSize = CameraUtil.getVideoSizeByIndex(activity, GlobalVariable.gimbalType, videoIndex);
                    curVideoSize = videoSize;
                    ov_video_quality.setText(videoSize);
                    break;
                case 2:
                    int photoSizeIndex = Integer.parseInt((String) msg.obj);
                    curPhotoSizePosition = CameraUtil.getPhotoSizePositionByIndex(GlobalVariable.gimbalType, photoSizeIndex);
                    String photoSize = CameraUtil.getPhotoSizeByIndex(activity, GlobalVariable.gimbalType, photoSizeIndex);
                    ov_photo_size.setText(photoSize);
                    break;
                case 3:
                    showSDInfo();
                    break;

                case SHOW_OVERLY:
                    mOverly.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    int pre_size;
                    String size = (String) msg.obj;
                    pre_size = Integer.parseInt(size);
                    // -1, which a raw 0xFF byte becomes, is treated as position 2.
                    if (pre_size == -1) {
                        pre_size = 2;
                    }
                    curPreViewPosition = pre_size;
                    curPreView = CameraUtil.getPreviewSizeByIndex(activity, GlobalVariable.gimbalType, pre_size);
                    tv_prevideo_quality.setText(curPreView);
                    // Position 3 is kept only when FD support was flagged at construction.
                    // Otherwise the camera is asked for preview code 2 and the label shows entry
                    // 2, while curPreViewPosition stays at 3.
                    if (pre_size == 3) {
                        if (!isSupprotFD) {
                            cameraSetPresenter.setPreVideoSize(2);
                            tv_prevideo_quality.setText(mPreView_Size[2]);
                        } else {
                            tv_prevideo_quality.setText(mPreView_Size[3]);
                        }
                    }
                    break;
            }
            return false;
        }
    });
}
