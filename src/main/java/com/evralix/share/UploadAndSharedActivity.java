/*
 * Shows one local photo or .mp4 video with a caption box and a horizontal list of share targets.
 * It then either shares the media directly through the presenter or uploads it first and shares
 * the resulting topic page link. Share clicks go through clickJudge (a 4-second repeat-click
 * guard), then netJudge (mobile-data confirmation dialog), then uploadOrShare, which checks the
 * caption and picks direct share, re-share or upload. The presenter reports back through
 * beginUpload, uploadProgress and uploadComplete. On success uploadComplete stores key and
 * topicHtml5URL, calls shareUrl to pass them to Share2PlatformHelper, and sets hadUploadSuccess so
 * later clicks re-share instead of uploading again.
 */
package com.evralix.share;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.evralix.config.GduConfig;
import com.evralix.config.WebUrlConfig;
import com.evralix.event.FiterVideoEvent;
import com.evralix.mvp_presenter.UploadAndSharedPresenter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.AdapterSharedRecycler;
import com.evralix.mvp_view.iview.IUploadAndSharedView;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.pro2.R;
import com.evralix.share.helper.Share2PlatformHelper;
import com.evralix.util.DialogUtils;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

/**
 * 上传分享
 */
public class UploadAndSharedActivity extends BaseActivity implements IUploadAndSharedView, View.OnClickListener {
    /**
     * Intent extra key for the local media path, which initViews copies into imgPath; SHAREDTAG is
     * an int extra that controls the header's complete button.
     */
    public static final String IMGPATH = "IMGPATH";
    public static final String SHAREDTAG= "sharedTag";
    /**
     * Length in milliseconds of the window in which a second share click is rejected: 4 × 1000 =
     * 4000 ms.
     */
    public static final int CLICK_DELAY_TIME = 4 * 1000;
    /**
     * 是否显示已保存提示
     */
    public static final String NEEDSHOWHADSAVE = "NEEDSHOWHADSAVE";
    private String topicHtml5URL;
    private String imgURL;
    private String key;
    private Handler mDelayHandler;
    // 底部图标展示
    private RecyclerView recyclerView;
    private AdapterSharedRecycler adapterSharedRecycler;
    // 上传圈
    private FrameLayout frameLayout_progress;
    private ImageView ivShared;
    private EditText editText;
    private TextView btn_shared;
    private ProgressBar progressBar_upload;
    private TextView tv_progress;
    private ImageView iv_cancel;
    private TextView tv_headRight;
    private UploadAndSharedPresenter uploadAndSharedPresenter;
    /**
     * Only a starting value; initViews always replaces it with the IMGPATH extra.
     */
    private String imgPath = "/sdcard/gdu/phoneDrone/test.jpg";
    private Share2PlatformHelper share2PlatformHelper;
    /**
     * Highest upload fraction reported so far, so that uploadProgress never moves the bar
     * backwards.
     */
    private double preProgress;
    private Dialog cancelDialog;
    private TextView hadSave;
    // 已经分享过了
    private boolean hadUploadSuccess = false;
    // 判断用户是否点击了
    private boolean isClick = false;
    private ImageView coverPlay;
    private View converBg;
    private int mCurrentMediaType;
    private TextView mDirectShareTextView;
    /**
     * Set by whichever share button was clicked; uploadOrShare reads it to prefer the presenter's
     * startShare over uploading.
     */
    private boolean isDirectShare;

    @Override
    public int getContentView() {
        return R.layout.activity_shared;
    }

    @Override
    public void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_shared_liste);
        ivShared = (ImageView) findViewById(R.id.iv_shared);
        editText = (EditText) findViewById(R.id.et_shared_Declare);
        frameLayout_progress = (FrameLayout) findViewById(R.id.fly_upload_progress);
        progressBar_upload = (ProgressBar) findViewById(R.id.progress_upload_shared);
        iv_cancel = (ImageView) findViewById(R.id.iv_cancel_upload_progress);
        tv_progress = (TextView) findViewById(R.id.tv_upload_progress);
        hadSave = (TextView) findViewById(R.id.tv_UploadAndShared_hadSave);
        btn_shared = (TextView) findViewById(R.id.btn_upload_shared);
        tv_headRight = (TextView) findViewById(R.id.tv_select);
        coverPlay = (ImageView) findViewById(R.id.cover_video_play);
        converBg = findViewById(R.id.cover_video_bg);
        mDirectShareTextView = (TextView) findViewById(R.id.direct_share_textview);

        // The filter caps the caption's weighted length, and the watcher below rejects emoji; both
        // act on every edit.
        editText.setFilters(new InputFilter[] { filter });
        // 编辑框不能超50个字，并且不能输入表情
        editText.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editEnd;
            private String inputAfterText;
            private boolean resetText;

            @Override
            public void onTextChanged(CharSequence source, int start, int lengthBefore, int lengthAfter) {
                // The setText call below fires this watcher again. resetText makes that nested
                // pass skip the check and clear the flag, so the restored text is not examined a
                // second time.
                if (!resetText) {
                    // A character outside the 16-bit range takes two chars (a surrogate pair), so
                    // single-char insertions are not checked.
                    if (lengthAfter >= 2) {// 表情符号的字符长度最小为2
                        CharSequence input =
                                source.subSequence(editStart, editStart + lengthAfter);
                        if (containsEmoji(input.toString())) {
                            resetText = true;
                            // 是表情符号就将文本还原为输入表情符号之前的内容
                            Toast.makeText(UploadAndSharedActivity.this,
                                    getString(R.string.can_not_support_emoji),
                                    Toast.LENGTH_SHORT).show();
                            editText.setText(inputAfterText);
                            CharSequence text = editText.getText().toString().trim();
                            // 设置输入光标在文字的末尾
                            editText.setSelection(text.length());
                        }
                    }
                } else {
                    resetText = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!resetText) {
                    editStart = i;
                    // Snapshot of the text before the edit; it is restored if the insertion turns
                    // out to contain emoji.
                    inputAfterText = charSequence.toString();
                };
            }

            @Override public void afterTextChanged(Editable editable) {}
        });
    }


    /**
     * 判断字符串中是否含有emoji表情
     */
    public static boolean containsEmoji(String source) {
        // Returns true at the first char that isEmojiCharacter rejects. Surrogate halves
        // (0xD800–0xDFFF) are outside every accepted range, so any two-char character counts, as
        // do control chars such as 0x1. Example: "ab" gives false, while 'a' followed by 0xD83D
        // gives true.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { // 如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 判断字符是否为普通字符（不匹配则为emoji表情）
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // Returns true for characters treated as ordinary. A Java char never exceeds 0xFFFF, so
        // the last range never matches.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }


    /**
     * Builds and shows a new bottom-anchored, full-width dialog on each call; its two buttons are
     * routed to this activity's onClick.
     */
    public void createCancelProgress() {
        cancelDialog = new Dialog(this, R.style.droneSetDialog);
        View inflate = LayoutInflater.from(this).inflate(
                R.layout.dialog_layout_cancel_upload, null);
        Button btnCancelUpload = (Button) inflate.findViewById(R.id.btn_dialog_cancelUpload);
        btnCancelUpload.setOnClickListener(this);
        Button btnCancel = (Button) inflate.findViewById(R.id.btn_dialog_cancel);
        btnCancel.setOnClickListener(this);
        Window window = cancelDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        int padding = getResources().getDimensionPixelOffset(R.dimen.pad_drone_dialog_set);
        window.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Touching outside does not close it, so the user must choose cancel-upload or
        // keep-uploading.
        cancelDialog.setCanceledOnTouchOutside(false);
        cancelDialog.setContentView(inflate);
        cancelDialog.show();
    }

    @Override
    public void initViews() {
        // 底部图标展示
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        adapterSharedRecycler = new AdapterSharedRecycler(this, onItemClick);
        recyclerView.setAdapter(adapterSharedRecycler);

        ivShared.setFocusable(true);
        ivShared.setFocusableInTouchMode(true);
        ivShared.requestFocus();

        tv_headRight.setText(getString(R.string.LabelComplete));
        imgPath = getIntent().getStringExtra(IMGPATH);
        // Tag 1 hides the complete button. Tag 2 shows it and, for paths ending exactly in ".mp4",
        // posts a FiterVideoEvent of type 2 with the path.
        if(getIntent().getExtras().getInt(SHAREDTAG,0) == 1) {
            tv_headRight.setVisibility(View.GONE);
        }else  if(getIntent().getExtras().getInt(SHAREDTAG,0) == 2) {
            if (imgPath.endsWith(".mp4")) {
               EventBus.getDefault().post(new FiterVideoEvent((byte)2,imgPath));
            }
            tv_headRight.setVisibility(View.VISIBLE);
        }
        if (hadUploadSuccess) {
            tv_headRight.setVisibility(View.VISIBLE);
        }

        // Videos show the thumbnail file if it exists and the video file itself otherwise, add the
        // play overlay, and hide the direct-share button; images show the file and keep direct
        // share.
        if (imgPath.toLowerCase().endsWith(".mp4")) {
            mCurrentMediaType = GduConfig.Type_MEDIA;
            showDirectShareButton(false);
            File file = new File(imgPath);
            if (file.isFile()) {
                String fileName = file.getName();
                // The thumbnail name is derived from the bare file name only, not from the full
                // path.
                String thumbFileName = RonStringUtils.createVideoThumbnailName(fileName);
                File thumbFile = new File(thumbFileName);
                if (thumbFile.exists()) {
                    ImageLoader.getInstance().displayImage("file://" + thumbFile.getPath(), ivShared, GduApplication.getSingleApp().getImageOption());
                } else {
                    ImageLoader.getInstance().displayImage("file://" + file.getPath(), ivShared, GduApplication.getSingleApp().getImageOption());
                }
            }
            coverPlay.setVisibility(View.VISIBLE);
        } else {
            mCurrentMediaType = GduConfig.Type_IMAGE;
            showDirectShareButton(true);
            YhLog.LogE("imgPath=" + imgPath);
            ImageLoader.getInstance().displayImage("file://" + imgPath, ivShared, GduApplication.getSingleApp().getImageOption());
        }

        // The helper and presenter are created here, so they exist before any click or item
        // selection reaches them.
        share2PlatformHelper = new Share2PlatformHelper(this);
        uploadAndSharedPresenter = new UploadAndSharedPresenter(this, this);
        // The "saved" hint is shown unless the caller passes false; it defaults to true.
        if (getIntent().getBooleanExtra(NEEDSHOWHADSAVE, true)) {
            hadSave.setVisibility(View.VISIBLE);
        } else {
            hadSave.setVisibility(View.INVISIBLE);
        }
        setTitle(getString(R.string.Label_share));
    }

    @Override
    public void initLisenter() {
        iv_cancel.setOnClickListener(this);
        tv_headRight.setOnClickListener(this);
    }

    /**
     * 记录字符串最大的长度
     */
    final int maxLen = 50;
    /**
     * 对输入文字的监听，
     */
    InputFilter filter = new InputFilter() {
        // Weighs the whole existing text (dstart and dend are not used) and then adds the new
        // chars, stopping once the total exceeds 50. Trace: 48 ASCII chars already present and
        // "abc" typed gives a=49, b=50, c=51; srcIndex ends at 3 and drops to 2, so only "ab" is
        // inserted. With 49 present, typing "中" reaches 51 and nothing is inserted.
        @Override
        public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
            // 输入字符总字数
            int count = 0;

            //获取原有内容的长度
            int destIndex;
            for (destIndex = 0; count <= maxLen && destIndex < dest.length(); destIndex++) {
                char c = dest.charAt(destIndex);
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }
            //如果原有文本已经到达最大长度则提示警告
            if (count > maxLen) {
                // Reached only when the existing text alone weighs more than 50 units.
                Toast.makeText(UploadAndSharedActivity.this, R.string.sharedTitleLimit, Toast.LENGTH_SHORT).show();

                return dest.subSequence(0, destIndex - 1);
            }

            //如果原有文本加上新增的文本的长度大于最大长度则只显示不超过最大长度的新增文本内容
            int srcIndex;
            for (srcIndex = 0; count <= maxLen && srcIndex < src.length(); srcIndex++) {
                char c = src.charAt(srcIndex);
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }
            if (count > maxLen) {
                Toast.makeText(UploadAndSharedActivity.this, R.string.sharedTitleLimit, Toast.LENGTH_SHORT).show();
                // The char that pushed the total past 50 is excluded from the kept prefix.
                srcIndex = srcIndex - 1;
            }

            //原有文本长度没有超出最大值，则是新增内容太长，则显示不超出最大值的相应的src长度的文本
            return src.subSequence(0, srcIndex);
        }
    };

    @Override
    public void uploadProgress(double progress) {
        // Progress is treated as a fraction. After 0.5, a report of 0.4 still shows 50, and 0.374
        // shows 37 because the cast truncates.
        double current = 0;
        if (progress < preProgress) {
            current = preProgress;
        } else {
            current = progress;
            preProgress = progress;
        }
        int realProgress = (int) (current * 100);
        String progressShow = getString(R.string.ProgressUpload, realProgress);
        progressBar_upload.setProgress(realProgress);
        tv_progress.setText(progressShow);
        RonLog.LogE("上传的进度：" + progressShow);
    }

    @Override
    public void beginUpload() {
        frameLayout_progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void uploadComplete(int error, String filePath, int topicID) {
        // Ignores the result once the base activity has flagged its view as destroyed.
        if (ViewHadDestory)//界面已经销毁了
            return;

        // Code 0 is success. Code 16 only hides the progress. Any other code goes to
        // visitHttpResult for a message.
        switch (error) {
            case 0://上传成功
                // The shared link is the server base plus "/view/1/" plus the topic id; for id 42
                // that gives BASEURL + "/view/1/42".
                topicHtml5URL = WebUrlConfig.BASEURL + "/view/1/" + topicID;
                RonLog.LogE("上传成功开始分享:" + topicHtml5URL);
                String coverKey = filePath;
                // The cover of a video is the same path with ".jpg", so "a/b.mp4" becomes
                // "a/b.jpg"; images use their own path.
                if (filePath.toLowerCase().endsWith(".mp4")) {
                    coverKey = filePath.replace(".mp4", ".jpg");
                }
                String title = editText.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.DefualtShared);
                }
                // key must be set before shareUrl, which reads it together with topicHtml5URL.
                key = coverKey;
                shareUrl(title);
                uploadSuccess();

                break;
            case 16:
                break;
            default:
                visitHttpResult(error);
        }
        // Runs for every code, including 16, so the progress overlay always closes.
        frameLayout_progress.setVisibility(View.GONE);
        progressBar_upload.setProgress(0);
    }

    /**
     * Marks the upload as done: it shows the complete button, locks the caption, relabels the
     * share button, and adds one to the user's product count.
     */
    private void uploadSuccess() {
        hadUploadSuccess = true;
        tv_headRight.setVisibility(View.VISIBLE);
        hadSave.setText(getString(R.string.HadUploadSuccess));
        editText.setEnabled(false);
        btn_shared.setText(getString(R.string.SharedAgain));
        GduApplication.getSingleApp().getUserInfoUtils().addNum2Product(1);
    }


    @Override
    public void onHeadBack(View view) {
        super.onHeadBack(view);
    }

    //对话框
    private DialogUtils dialogUtils;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel_upload_progress:
                createCancelProgress();
                break;
            // The complete button opens MainActivity. After a successful upload it passes
            // "shardeID" 3; otherwise it saves imgPath under "editPic" in preferences. Both paths
            // then post a FiterVideoEvent of type 1.
            case R.id.tv_select:
                if (hadUploadSuccess) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("shardeID", 3);
                    startActivity(intent);
                } else {//没有分享成功
                    SPUtils.put(this, "editPic", imgPath);
                    startActivity(new Intent(this, MainActivity.class));
                }
                EventBus.getDefault().post(new FiterVideoEvent((byte)1,imgPath));
                break;
            case R.id.btn_dialog_cancelUpload:
                // The presenter stops the upload; the dialog closes only if it is still showing.
                uploadAndSharedPresenter.cancelUpload();
                if (cancelDialog != null && cancelDialog.isShowing())
                    cancelDialog.cancel();
                break;
            case R.id.btn_dialog_cancel:
                if (cancelDialog != null && cancelDialog.isShowing())
                    cancelDialog.cancel();
                break;
            case R.id.btn_upload_shared:
                isDirectShare = false;
                clickJudge();
                break;
            case R.id.direct_share_textview:
                isDirectShare = true;
                clickJudge();
                break;
            case R.id.dialog_btn_cancel:
                dialogUtils.cancelDailog();
                break;
            // Confirming in the mobile-data dialog sets the app-wide flag, so later netJudge calls
            // skip the dialog and go straight on.
            case R.id.dialog_btn_sure:
                //用户同意继续执行
                GduApplication.getSingleApp().setCanUsePhoneNet(true);
                dialogUtils.cancelDailog();
                uploadOrShare();
                break;
            default:
                break;
        }
    }

    /**
     * 判断点击的合法性
     */
    private void clickJudge() {
        // isClick stays true until clickDelay's runnable clears it 4000 ms later; a click inside
        // that window only shows a toast.
        if (isClick) {//已经点击过了
            toastShareResult(R.string.HintClickQuick);
        } else {//没有点击过
            isClick = true;//记录点击的状态
            clickDelay();//延时重置点击状态
            //流量判断
            netJudge();
        }
    }


    /**
     * 进行流量使用超标判断
     */
    private void netJudge() {
        // The dialog's two buttons arrive in onClick as dialog_btn_cancel and dialog_btn_sure;
        // only the sure button continues to uploadOrShare.
        if (!GduApplication.getSingleApp().isCanUsePhoneNet()) {
            //流量断超标弹出提示框，用户点击确定执行后续操作，点击取消返回编辑界面
            dialogUtils = new DialogUtils(UploadAndSharedActivity.this);
            dialogUtils.createDialogWith2Btn(getString(R.string.TitlePhoneNet),
                    getString(R.string.PhoneNetContent),
                    getString(R.string.Label_cancel),
                    getString(R.string.Label_Sure),
                    UploadAndSharedActivity.this);
        } else {
            //流量充足
            loginJudge();
        }
    }

    /**
     * Forwards straight to uploadOrShare.
     */
    private void loginJudge() {
        uploadOrShare();
    }


    private void uploadOrShare() {
        String title = editText.getText().toString().trim();
        // An empty caption is replaced by the default share text before the length check, so an
        // empty box never fails it.
        if (TextUtils.isEmpty(title)) {
            title = GduApplication.getSingleApp().getString(R.string.DefualtShared);
        }
        // Counts plain chars (2 to 50), unlike the weighted count in the input filter.
        if (title.length() > 50 || title.length() < 2) {
            Toast.makeText(this, R.string.sharedTitleLimit, Toast.LENGTH_SHORT).show();
        } else if (ToolManager.checkMessageContainIllegal(title)) {
            Toast.makeText(this, R.string.NickNameCationIllegal, Toast.LENGTH_SHORT).show();
        } else if (isDirectShare) {
            uploadAndSharedPresenter.startShare();
        } else if (hadUploadSuccess) {
            shareUrl(title);
        } else {
            uploadAndSharedPresenter.upLoadMedia(imgPath, title);
        }
    }

    // 根据选择的目标进行分享
    public void shareUrl(String title) {
        // Uses the list's current selection, the cover key and the page URL stored by
        // uploadComplete. It is called from uploadComplete and, after a successful upload, from
        // uploadOrShare.
        int shareIndex = adapterSharedRecycler.currestSelectIndex;
        share2PlatformHelper.shared2PlatForm(shareIndex, RonStringUtils.append2URl(key), title, paListener, topicHtml5URL);
    }

    /**
     * 设置条目监听
     */
    private View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked item view's tag is read as its list position. The adapter is redrawn so
            // the highlight moves, and the presenter is told the new platform.
            int position = (int) view.getTag();
            adapterSharedRecycler.currestSelectIndex = position;
            adapterSharedRecycler.notifyDataSetChanged();
            uploadAndSharedPresenter.changePlatform(position);
        }
    };

    /**
     * Turns ShareSDK results into toasts. In onError, ShareUtil.PACKAGE_UNINSTALL_ERROR selects
     * the "app not installed" text and any other code selects the generic error.
     */
    private PlatformActionListener paListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
            toastShareResult(R.string.SuccessShared);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            if ((i == ShareUtil.PACKAGE_UNINSTALL_ERROR)) {//没安装应用
                toastShareResult(R.string.ErrorPkgUnInstalled);
            } else {//抛出了异常
                toastShareResult(R.string.ErrorShared);
            }
        }

        @Override
        public void onCancel(Platform platform, int i) {
            toastShareResult(R.string.CancelShared);
        }
    };


    @Override
    public String getShareTitle() {
        // Trimmed caption as typed; unlike uploadOrShare, an empty caption is not replaced by the
        // default.
        return editText.getText().toString().trim();
    }

    @Override
    public int getMediaType() {
        return mCurrentMediaType;
    }

    @Override
    public int getShareIndex() {
        return adapterSharedRecycler.currestSelectIndex;
    }

    @Override
    public String getMediaPath() {
        return imgPath;
    }

    @Override
    public void toastShareResult(int result) {
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDirectShareButton(boolean show) {
        // The label depends on mCurrentMediaType, so initViews sets the type before calling this
        // method.
        if (mCurrentMediaType == GduConfig.Type_MEDIA) {
            mDirectShareTextView.setText(getString(R.string.DirectShareVideo));
        } else {
            mDirectShareTextView.setText(getString(R.string.DirectShareImg));
        }
        if (show) {
            mDirectShareTextView.setVisibility(View.VISIBLE);
        } else {
            mDirectShareTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDelayHandler != null) {
            mDelayHandler = null;
        }
    }

    private void clickDelay() {
        // The handler is created lazily and reused. Each accepted click posts its own 4000 ms
        // reset of isClick.
        if (mDelayHandler == null) {
            mDelayHandler = new Handler();
        }
        mDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isClick = false;
            }
        }, CLICK_DELAY_TIME);
    }
}
