/*
 * Shows the login-or-start-live panel for a chosen streaming platform and turns the user's choices
 * into a LiveInfo for the host's OnWBAuthViewListener. showLiveByType picks an ILiveAuth and an
 * IUserInfo for the platform. showLive then either sends a custom-RTMP LiveInfo straight away or
 * shows the login or start-live layout, depending on the auth status. Auth and user-info callbacks
 * post messages to a Handler, which updates the views on the thread that built this view. From the
 * start-live layout the user moves to the summary view and, if they choose, the share-object view;
 * their answers set mSummary and mPublished before createLiveInfo builds the result.
 */
package com.evralix.gdulive.live.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.gdulive.LiveUtil;
import com.evralix.gdulive.R;
import com.evralix.gdulive.auth.ILiveAuth;
import com.evralix.gdulive.auth.LiveAuthFactory;
import com.evralix.gdulive.model.LiveInfo;
import com.evralix.gdulive.user.IUserInfo;
import com.evralix.gdulive.user.UserInfoFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import me.lake.librestreaming.model.LiveType;

/**
 * Implements View.OnClickListener, so one onClick serves every view registered in initListener and
 * tells them apart by view id.
 */
public class ThirdAuthView extends FrameLayout implements View.OnClickListener{
    /**
     * LOGIN_TYPE, LIVE_TYPE and CUSTOM_TYPE are the keys showLayout accepts as its authStatus
     * argument. AUTH_* and USER_INFO_* are Handler message codes posted from the callbacks.
     */
    private static final int LIVE_TYPE = 2;
    private static final int LOGIN_TYPE = 1;
    private static final int AUTH_SUCCEED = 3;
    private static final int AUTH_FAILED = 4;
    private static final int USER_INFO_SUCCEED = 5;
    private static final int USER_INFO_FAILED = 6;
    private static final int CUSTOM_TYPE = 33;
    private Context mContext;
    /**
     * The user-info callback writes these two fields before posting USER_INFO_SUCCEED, and the
     * handler reads them. They carry the fetched values from the callback to the view update.
     */
    private String mUserNickName;
    private String mUserHeadImgUrl;
    private Button mLoginButton;
    private Button mLogoutButton;
    private Button mStartLiveButton;
    private TextView mUserNickNameTextView;
    private LinearLayout mStartLiveLayout;
    private RelativeLayout mLoginLayout;
    private Handler mHandler;
    private ILiveAuth mLiveAuth;
    private IUserInfo mUserInfo;
    private ImageView mUserHeadImageView;
    private ImageView mCancelImageView;
    private ImageView mLiveTypeImageView;
    private RelativeLayout mHeadLayout;
    private FrameLayout mMainLayout;
    private OnWBAuthViewListener mOnWBAuthViewListener;
    /**
     * Set by the summary view's onStartLive and read by createLiveInfo.
     */
    private String mSummary;
    private SummaryView mSummaryView;
    private ShareObjectView mShareObjectView;
    /**
     * Null until showLiveByType runs. showLive uses it to choose between the custom-RTMP path and
     * the auth path.
     */
    private LiveType mCurrentLiveType;
    /**
     * Starts true and is replaced by ShareObjectView.onFinished. createLiveInfo maps it to an
     * "0"/"1" string.
     */
    private boolean mPublished = true;
    private CustomRtmpView mCustomRtmpView;
    private Activity mActivity;
    private LiveAuthFactory mLiveAuthFactory;
    private ImageView mLoginLiveImageView;
    private UserInfoFactory mUserInfoFactory;

    public ThirdAuthView(@NonNull Context context) {
        this(context, null);
    }

    public ThirdAuthView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThirdAuthView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The cast throws ClassCastException unless the view is created with an Activity context.
        mActivity = (Activity) mContext;
        mLiveAuthFactory = new LiveAuthFactory(mContext);
        mUserInfoFactory = new UserInfoFactory();
        // initView must run before initListener, because the listeners are attached to views that
        // initView looks up. The handler only receives messages after showLiveByType registers the
        // callbacks.
        initView();
        initListener();
        initHandler();
    }

    private void initHandler() {
        // A Handler built with no arguments binds to the Looper of the constructing thread.
        // Callbacks that arrive on other threads therefore have their view changes run on that
        // thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case AUTH_SUCCEED:
                        // msg.obj is the rtmpUrl captured in showLiveByType. toString() would
                        // throw if a null URL had been passed there.
                        showLayout(LIVE_TYPE, msg.obj.toString());
                        break;
                    case AUTH_FAILED:
                        showLayout(LOGIN_TYPE, "");
                        // Re-enables the login button, which onClick disabled when auth started.
                        setLoginClickable(true);
                        break;
                    case USER_INFO_SUCCEED:
                        mUserNickNameTextView.setText(mUserNickName);
                        ImageLoader.getInstance().displayImage(mUserHeadImgUrl, mUserHeadImageView, LiveUtil.getImageOption());
                        // Passes the fetched name and avatar on to the summary view as well as the
                        // header.
                        mSummaryView.setUerInfo(mUserNickName, mUserHeadImgUrl);
                        break;
                    case USER_INFO_FAILED:
                        break;

                }
            }
        };
    }

    /**
     * Returns the view to a state where login can be retried, with the summary and share panels
     * hidden.
     */
    public void reset() {
        setLoginClickable(true);
        mSummaryView.setVisibility(GONE);
        mShareObjectView.setVisibility(GONE);
    }

    public void setOnWBAuthViewListener(OnWBAuthViewListener onWBAuthViewListener) {
        mOnWBAuthViewListener = onWBAuthViewListener;
    }

    public void setOnShareSelectedListener(SummaryView.OnShareClickListener onShareClickListener) {
        mSummaryView.setOnShareClickListener(onShareClickListener);
    }

    /**
     * mLiveAuth and mUserInfo must be assigned before showLive runs, because showLive reads the
     * auth status and may call showUserInfo. The auth listener is also installed before showLive,
     * so a later auth result is routed back as a handler message.
     */
    public void showLiveByType(LiveType type, String rtmpUrl) {
        mCurrentLiveType = type;
        mLiveAuth = mLiveAuthFactory.getLiveAuth(type);
        mUserInfo = mUserInfoFactory.getUserInfo(type, getContext());
        showLiveType(type);
        mLiveAuth.setOnLiveAuthListener(new ILiveAuth.OnLiveAuthListener() {
            @Override
            public void onAuthSucceed() {
                Message msg = new Message();
                msg.what = AUTH_SUCCEED;
                msg.obj = rtmpUrl;
                mHandler.sendMessage(msg);
                Log.d("test", "test onAuthSucceed");
            }

            @Override
            public void onAuthFailed() {
                Message msg = new Message();
                msg.what = AUTH_FAILED;
                mHandler.sendMessage(msg);
                Log.d("test", "test onAuthFailed");
            }
        });
        showLive(rtmpUrl);
    }

    /**
     * Sets the platform logos and tells the summary view the type. Logout is offered for Weibo and
     * Facebook and hidden for Douyu. Any enum value not listed here leaves the views unchanged.
     */
    private void showLiveType(LiveType type) {
        switch (type) {
            case WEIBO_LIVE:
                mLiveTypeImageView.setImageResource(R.drawable.icon_sina_logo);
                mLoginLiveImageView.setImageResource(R.drawable.icon_sina_logo);
                mSummaryView.setLiveType(LiveType.WEIBO_LIVE);
                mLogoutButton.setVisibility(VISIBLE);
                break;
            case FACEBOOK_LIVE:
                mLiveTypeImageView.setImageResource(R.drawable.facebook_logo_header);
                mLoginLiveImageView.setImageResource(R.drawable.facebook_logo_w);
                mSummaryView.setLiveType(LiveType.FACEBOOK_LIVE);
                mLogoutButton.setVisibility(VISIBLE);
                break;
            case DOUYU_LIVE:
                mLiveTypeImageView.setImageResource(R.drawable.logo_douyu);
                mLoginLiveImageView.setImageResource(R.drawable.logo_douyu);
                mSummaryView.setLiveType(LiveType.DOUYU_LIVE);
                mLogoutButton.setVisibility(GONE);
                break;
            case CUSTOM_LIVE:
                mLiveTypeImageView.setVisibility(GONE);
                mLoginLiveImageView.setVisibility(GONE);
                mCustomRtmpView.setVisibility(GONE);
                break;
        }
    }

    public void showLive(String rtmpUrl) {
        // The custom type skips authentication and the panel entirely; showLayout hands the
        // LiveInfo to the listener at once.
        if (mCurrentLiveType == LiveType.CUSTOM_LIVE) {
            showLayout(CUSTOM_TYPE, rtmpUrl);
        }else {
            setVisibility(View.VISIBLE);
            // auth status 1 means already authorized
            if (mLiveAuth.getAuthStatus() == 1) {
                showLayout(LIVE_TYPE, rtmpUrl);
            } else {
                // Hides the platform logo while the user is not logged in. showLayout(LIVE_TYPE)
                // shows it again after auth succeeds.
                mLiveTypeImageView.setVisibility(GONE);
                showLayout(LOGIN_TYPE, rtmpUrl);
            }
        }
    }

    /**
     * The flag is inverted into a string: the default mPublished = true gives "0", and choosing
     * not to publish gives "1".
     */
    private LiveInfo createLiveInfo() {
        LiveInfo liveInfo = new LiveInfo();
        if (mPublished) {
            liveInfo.setIsPublished("0");
        } else {
            liveInfo.setIsPublished("1");
        }
        liveInfo.setSummary(mSummary);
        return liveInfo;
    }

    /**
     * Throws NullPointerException if called before showLiveByType has assigned mUserInfo.
     */
    public long getRoomID() {
        return mUserInfo.getRoomId();
    }

    private void initListener() {
        mLoginButton.setOnClickListener(this);
        mStartLiveButton.setOnClickListener(this);
        mLogoutButton.setOnClickListener(this);
        mCancelImageView.setOnClickListener(this);
        mMainLayout.setOnClickListener(this);
        // onStartLive stores the summary, hides this view and hands off the LiveInfo. onPublished
        // swaps the summary panel for the share-object panel.
        mSummaryView.setOnSummaryListener(new SummaryView.OnSummaryListener() {
            @Override
            public void onStartLive(String summary) {
                mSummary = summary;
                setVisibility(View.GONE);
                // Called without a null check, so setOnWBAuthViewListener must already have been
                // called.
                mOnWBAuthViewListener.onStartLive(createLiveInfo());
            }

            @Override
            public void onPublished() {
                mSummaryView.setVisibility(GONE);
                mHeadLayout.setVisibility(GONE);
                mShareObjectView.setVisibility(VISIBLE);
            }
        });
        mShareObjectView.setOnShareObjectListener(new ShareObjectView.OnShareObjectListener() {
            @Override
            public void onFinished(boolean publish) {
                mSummaryView.setVisibility(VISIBLE);
                mPublished = publish;
                mHeadLayout.setVisibility(VISIBLE);
                mSummaryView.setPublishedStatus(publish);
            }

            @Override
            public void onCancel() {
                mHeadLayout.setVisibility(VISIBLE);
                mSummaryView.setVisibility(VISIBLE);
            }
        });
        // Sends a LiveInfo built from the URL, room id and device id entered in the custom RTMP
        // view. The room id is stored in the "other" field.
        mCustomRtmpView.setOnCustomRtmpListener(new CustomRtmpView.OnCustomRtmpListener() {
            @Override
            public void onRtmpUrlGot(String rtmpUrl, String roomID, String deviceID) {
                setVisibility(GONE);
                LiveInfo liveInfo = createLiveInfo();
                liveInfo.setRtmpUrl(rtmpUrl);
                liveInfo.setOther(roomID);
                liveInfo.setDeviceId(deviceID);
                mOnWBAuthViewListener.onStartLive(liveInfo);
            }
        });
    }

    private void initView() {
        // Inflating with this as root attaches the layout's children, so findViewById below finds
        // them. Each cast must match the element type in view_auth.
        LayoutInflater.from(mContext).inflate(R.layout.view_auth, this);
        mMainLayout = (FrameLayout) findViewById(R.id.auth_layout);
        mHeadLayout = (RelativeLayout) findViewById(R.id.head_layout);
        mLoginLiveImageView = (ImageView) findViewById(R.id.login_live_type_imageview);
        mLoginLayout = (RelativeLayout) findViewById(R.id.login_layout);
        mStartLiveLayout = (LinearLayout) findViewById(R.id.start_live_layout);
        mLoginButton = (Button) findViewById(R.id.obtain_token_via_signature);
        mStartLiveButton = (Button) findViewById(R.id.start_live_button);
        mLogoutButton = (Button) findViewById(R.id.logout);
        mLiveTypeImageView = (ImageView) findViewById(R.id.live_type_imageview);
        mCancelImageView = (ImageView) findViewById(R.id.cancel_imageview);
        mSummaryView = (SummaryView) findViewById(R.id.summary_view);
        mShareObjectView = (ShareObjectView) findViewById(R.id.share_view);
        mCustomRtmpView = (CustomRtmpView) findViewById(R.id.custom_rtmp_view);
        mUserNickNameTextView = (TextView) findViewById(R.id.user_name_textview);
        mUserHeadImageView = (ImageView) findViewById(R.id.user_logo_imageview);
    }

    /**
     * Any value other than the three type constants is ignored.
     */
    public void showLayout(int authStatus, String rtmpUrl) {
        switch (authStatus) {
            case CUSTOM_TYPE:
                setVisibility(GONE);
                LiveInfo liveInfo = createLiveInfo();
                liveInfo.setRtmpUrl(rtmpUrl);
                // For the custom path there is no room id or device id, so empty strings fill
                // those fields.
                liveInfo.setOther("");
                liveInfo.setDeviceId("");
                // This path has a null check, unlike the other two places that call onStartLive.
                if (mOnWBAuthViewListener != null) {
                    mOnWBAuthViewListener.onStartLive(liveInfo);
                }
                break;
            case LOGIN_TYPE:
                mLoginLayout.setVisibility(VISIBLE);
                mStartLiveLayout.setVisibility(GONE);
                mLiveTypeImageView.setVisibility(GONE);
                break;
            case LIVE_TYPE:
                mLoginLayout.setVisibility(GONE);
                mLiveTypeImageView.setVisibility(VISIBLE);
                mStartLiveLayout.setVisibility(VISIBLE);
                // Fetches the logged-in user's name and avatar for the start-live layout.
                showUserInfo();
                break;
        }
    }

    /**
     * Uses the current mLiveAuth token and uid. Results come back through the handler, because the
     * callback may arrive on another thread.
     */
    private void showUserInfo() {
        String accessToken = mLiveAuth.getToken();
        String uid = mLiveAuth.getUid();
        // Clears the name and puts back the default avatar first, so a previous account's details
        // are not shown while the new request is pending.
        mUserNickName = "";
        mUserHeadImgUrl = "";
        mUserNickNameTextView.setText(mUserNickName);
        mUserHeadImageView.setImageResource(R.drawable.user_head);
        mUserInfo.getUserInfo(accessToken, uid, new IUserInfo.OnUserInfoListener() {
            @Override
            public void onUserInfoGot(String userNickName, String userHeadImgUrl) {
                Message msg = new Message();
                msg.what = USER_INFO_SUCCEED;
                mUserNickName = userNickName;
                mUserHeadImgUrl = userHeadImgUrl;
                // The fields are written before sendMessage, so the handler sees the new values
                // when it processes the message.
                mHandler.sendMessage(msg);
            }

            @Override
            public void onUserInfoFailed() {
                Message msg = new Message();
                // The failure case posts the same code as success, so the header shows the blank
                // values cleared above.
                msg.what = USER_INFO_SUCCEED;
                mHandler.sendMessage(msg);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Hides the navigation bar again on every click handled here.
        v.setSystemUiVisibility(SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        if (v.getId() == R.id.obtain_token_via_signature) {
            // The button stays disabled until a refusal, reset or setLoginClickable(true), which stops a
            // second auth flow from starting while one is running.
            mLoginButton.setClickable(false);
            mLiveAuth.startAuth();
        } else if (v.getId() == R.id.start_live_button) {
            jumpToLivePage();
        } else if (v.getId() == R.id.logout) {
            // After logout the panel returns to the login layout with the login button enabled.
            mLiveAuth.logout();
            showLayout(LOGIN_TYPE, "");
            setLoginClickable(true);
        } else if (v.getId() == R.id.cancel_imageview) {
            setVisibility(View.GONE);
            mSummaryView.setVisibility(GONE);
            // Not null-checked, so the listener must be set before the cancel icon can be tapped.
            mOnWBAuthViewListener.onCancel();
        } else if (v.getId() == R.id.auth_layout) {
            // Tapping the background dismisses the soft keyboard for this window.
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void setLoginClickable(boolean clickable) {
        mLoginButton.setClickable(clickable);
    }

    /**
     * Moves from the start-live layout to the summary view, where the user enters the summary
     * before starting.
     */
    private void jumpToLivePage() {
        mStartLiveLayout.setVisibility(GONE);
        mSummaryView.setVisibility(VISIBLE);
    }

    /**
     * The host activity must forward its results here so that platform auth flows relying on an
     * activity result can complete. Calling it before showLiveByType throws, because mLiveAuth is
     * still null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mLiveAuth.setOnActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the finished LiveInfo when streaming should start, or onCancel when the user closes
     * the panel.
     */
    public interface OnWBAuthViewListener {
        void onStartLive(LiveInfo liveInfo);
        void onCancel();
    }
}
