/*
 * Implements a login screen that accepts an email address or phone number plus a password, or
 * sign-in through a social platform via ShareSDK. Typing in the two fields toggles the clear icons
 * and enables the confirm button only when both fields hold text. On confirm, input the Validator
 * classifies as 2 goes to LoginPresenter and anything else goes to PhoneLoginPresenter after local
 * checks; both presenters report back through loginFinished or mobileLoginResult. Platform
 * callbacks are forwarded as messages to a Handler, which builds userInfoMap; a background thread
 * then downloads the avatar to picturePath.
 */
package com.evralix.mvp_view.LoginRegisterActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.evralix.mvp_presenter.LoginPresenter;
import com.evralix.mvp_presenter.login2register.PhoneLoginPresenter;
import com.evralix.mvp_view.base.BaseFragment;
import com.evralix.mvp_view.iview.ILoginView;
import com.evralix.mvp_view.iview.login2register.IPhoneLoginView;
import com.evralix.pro2.R;
import com.evralix.util.AnimationUtils;
import com.evralix.util.DialogUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.Validator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

public class LoginFragment extends BaseFragment implements
        IPhoneLoginView,
        ILoginView, View.OnClickListener, Handler.Callback, PlatformActionListener {
    private static final int MSG_SMSSDK_CALLBACK = 1;
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR = 3;
    private static final int MSG_AUTH_COMPLETE = 4;
    private static final int LOAD_USER_ICON = 5;
    private static final String PICTURE_NAME = "userIcon.jpg";
    private EditText et_email;
    private EditText et_pwd;
    private ImageView mIv_Loading;
    private View register;
    private View forgetPwd;
    private ImageView wxLogin;
    private ImageView qqLogin;
    private ImageView sinaLogin;
    private ImageView facebookLogin;
    private ImageView twitterLogin;
    private ImageView mIv_EmailDelete;
    private ImageView mIv_PasswordDelete;
    private TextView mTv_ConfirmButton;
    private RelativeLayout mRl_ConfirmButton_Layout;


    private AnimationUtils animationUtils;

    private LoginAndRegisterActivity loginAndRegisterActivity;

    private LoginPresenter mLoginPresenter;
    private PhoneLoginPresenter phoneLoginPresenter;

    //save the accounts status,whether accounts is empty
    private boolean accountsNumberisEmpty = true, accountsPswisEmpty = true;

    /**
     * Created in initViews with this fragment as its callback, so SDK callbacks and the icon
     * thread are turned into messages that handleMessage processes on the thread that built it.
     */
    private Handler handler;
    /**
     * Absolute path of the avatar file; it is set in initData only when external storage is
     * mounted, and loadIcon writes the downloaded image there.
     */
    private String picturePath;
    /**
     * Profile data from the last successful platform authorization, keyed "name", "gender" and
     * "userID", with "picturePath" and "icon" added after the avatar is saved; it is replaced on
     * each initData call with a non-null platform.
     */
    private HashMap<Object, Object> userInfoMap;

    private DialogUtils dialogUtils;

    /**
     * FOCUS CHANGE LISTENER
     */
    private View.OnFocusChangeListener fouceChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            /* press and start animation */
                if (hasFocus){
                    // Either input field gaining focus asks the hosting activity to run its
                    // animation; losing focus does nothing.
                    loginAndRegisterActivity.startAnimation();}

        }
    };

    /**
     * Returns the ShareSDK platform registered under the given name, which authorize treats as
     * absent when null.
     */
    public Platform getPlatform(String name) {

        return ShareSDK.getPlatform(name);
    }

    @Override
    public void findViews(View view) {

        et_email = (EditText) view.findViewById(R.id.et_login_email);
        et_pwd = (EditText) view.findViewById(R.id.et_login_pwd);
        register = view.findViewById(R.id.tv_login_register);
        forgetPwd = view.findViewById(R.id.tv_login_forgetPwd);

        wxLogin = (ImageView) view.findViewById(R.id.iv_wx_login);
        qqLogin = (ImageView) view.findViewById(R.id.iv_qq_login);
        sinaLogin = (ImageView) view.findViewById(R.id.iv_sina_login);

        facebookLogin = (ImageView) view.findViewById(R.id.iv_facebook_login);
        twitterLogin = (ImageView) view.findViewById(R.id.iv_twttier_login);
        mIv_EmailDelete = (ImageView) view.findViewById(R.id.Iv_login_email_delete);
        mIv_PasswordDelete = (ImageView) view.findViewById(R.id.Iv_login_password_delete);
        mTv_ConfirmButton = (TextView) view.findViewById(R.id.Tv_Login2Register_Button);
        mRl_ConfirmButton_Layout = (RelativeLayout) view.findViewById(R.id.Rl_Login2Register_Background);
        mIv_Loading = (ImageView) view.findViewById(R.id.Iv_loading);
    }

    /**
     * Creates the presenters, dialog helper and Handler that the click and callback paths use,
     * then starts the confirm button disabled until both text watchers report non-empty input.
     */
    @Override
    public void initViews() {
        dialogUtils = new DialogUtils(getActivity());
        animationUtils = new AnimationUtils();
        phoneLoginPresenter = new PhoneLoginPresenter(this);
        handler = new Handler(this);

        loginAndRegisterActivity = (LoginAndRegisterActivity) getActivity();
        mLoginPresenter = new LoginPresenter(this, loginAndRegisterActivity);
        // Set the initial state of the button
        mTv_ConfirmButton.setText(getString(R.string.Label_Login));
        mTv_ConfirmButton.setEnabled(false);
        mRl_ConfirmButton_Layout.setEnabled(false);
    }

    /**
     * Routes every clickable view to onClick and attaches watchers that keep the clear icons and
     * the confirm button in step with the field contents.
     */
    @Override
    public void initLisenter() {
        register.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);

        wxLogin.setOnClickListener(this);
        qqLogin.setOnClickListener(this);
        sinaLogin.setOnClickListener(this);
        facebookLogin.setOnClickListener(this);
        twitterLogin.setOnClickListener(this);
        mIv_EmailDelete.setOnClickListener(this);
        mIv_PasswordDelete.setOnClickListener(this);
        mRl_ConfirmButton_Layout.setOnClickListener(this);
        et_email.addTextChangedListener(new EmailTextWatcher());
        et_pwd.addTextChangedListener(new PassWordTextWatcher());
        et_email.setOnFocusChangeListener(fouceChangeListener);
        et_pwd.setOnFocusChangeListener(fouceChangeListener);

    }

    /**
     * Runs the loading animation on the confirm button while a phone login is submitted;
     * cancelAnimation stops it when a result arrives.
     */
    @Override
    public void loadAnimation() {
        animationUtils.StartLoadAnimation(getActivity(), mIv_Loading, mTv_ConfirmButton);

    }

    @Override
    public void cancelAnimation() {
        animationUtils.CancleLoadAnimation();
    }


    /**
     * PASSWORD TEXT WATCHER
     */

    public class PassWordTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The clear icon shows only while the password field has at least one character, so
            // clearing it through the icon also hides the icon again.
            mIv_PasswordDelete.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            // Records emptiness for show2hideConfirmState; whitespace counts as content here even
            // though getUserPassword trims it away.
            accountsPswisEmpty = s.length() > 0 ? false : true;
            show2hideConfirmState();

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * ACCOUNTS TEXT WATCHER
     */

    public class EmailTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Same rule as the password watcher: the icon is visible for length 1 or more and gone
            // at 0.
            mIv_EmailDelete.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            // Whitespace-only input such as "  " marks the account as non-empty, which enables the
            // button even though getUserEmailOrPhone returns "".
            accountsNumberisEmpty = s.length() > 0 ? false : true;
            show2hideConfirmState();

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * Enable/disable logic of the confirm button
     */
    private void show2hideConfirmState() {
        // Only the surrounding layout is toggled; it is the view carrying the click listener, so a
        // disabled layout blocks submission. For example, email "a" with an empty password keeps
        // it disabled.
        if (accountsNumberisEmpty == false
                && accountsPswisEmpty == false) {
            mRl_ConfirmButton_Layout.setEnabled(true);
        } else {
            mRl_ConfirmButton_Layout.setEnabled(false);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_login;
    }

    @Override
    public void onClick(View view) {

        // Dispatches on the clicked view's id; clearing a field by setText("") triggers its
        // watcher, which then disables the confirm button.
        switch (view.getId()) {
            case R.id.Iv_login_email_delete:
                et_email.setText("");
                break;

            case R.id.Iv_login_password_delete:
                et_pwd.setText("");
                break;
            case R.id.Rl_Login2Register_Background:
                String userInfo = getUserEmailOrPhone();
                // A Validator result of 2 sends the credentials to LoginPresenter; every other
                // result, including invalid input, falls through to the phone path, which shows
                // its own toasts.
                if (Validator.isEmailOrPhone(userInfo) == 2) {
                    login();
                } else {
                    initPhoneLogin();
                }
                break;
            case R.id.iv_facebook_login:
                authorize(getPlatform(Facebook.NAME));
                break;
            case R.id.iv_qq_login:
                authorize(getPlatform(QQ.NAME));
                break;
            case R.id.iv_sina_login:
                authorize(getPlatform(SinaWeibo.NAME));
                break;
            case R.id.iv_twttier_login:
                authorize(getPlatform(Twitter.NAME));
                break;
            case R.id.iv_wx_login:
                Platform platformWx = getPlatform(Wechat.NAME);
                platformWx.setPlatformActionListener(this);
                authorize(platformWx);
                break;
            case R.id.tv_login_forgetPwd:
                // forget password page
                loginAndRegisterActivity.selectFragment(4);
                break;
            case R.id.tv_login_register:
                // register page
                loginAndRegisterActivity.selectFragment(2);
                break;
            default:
                break;
        }
    }

    /**
     * authorize
     */
    private void authorize(Platform plat) {
        // Platforms not configured in ShareSDK come back null, and the click is then ignored.
        if (plat == null) {
            return;
        }

        // Registering this fragment first ensures onComplete, onError and onCancel receive the
        // result of the request that follows.
        plat.setPlatformActionListener(this);
        plat.SSOSetting(true);
        // Requesting the current user's info drives authorization and later reports as
        // ACTION_USER_INFOR, the only action the callbacks react to.
        plat.showUser(null);
    }


    /**
     * ILoginView's method
     */
    @Override
    public void loginFinished(int code) {
        // Ignores a result that arrives after the view was torn down, since the animation and
        // activity calls below would touch released UI.
        if (ViewHadDestroy) {
            return;
        }
        // Collapses several server codes to -1 before the result is shown; for example, -104
        // becomes -1 and 0 stays 0.
        code = codeAdapter(code);
        animationUtils.CancleLoadAnimation();
        // On success, a "login" broadcast is sent before the activity closes so that listeners
        // elsewhere can refresh; failures go to visitHttpResult.
        if (code == 0) {
            getActivity().sendBroadcast(new Intent("login"));
            loginAndRegisterActivity.exit();
        } else {
            visitHttpResult(code);
        }
    }

    /**
     * login
     */
    @Override
    public void login() {

        mLoginPresenter.login();
    }

    /**
     * the Email number is on the screen
     */
    @Override
    public String getUserEmailOrPhone() {
        // Trimmed, so surrounding spaces never reach validation or the presenters.
        return et_email.getText().toString().trim();
    }

    /**
     * The Password is on the screen
     */

    @Override
    public String getUserPassword() {
        return et_pwd.getText().toString().trim();
    }

    /**
     * the tips
     */
    @Override
    public void hint(int id) {
        Toast.makeText(loginAndRegisterActivity, id, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * COMPLETE WITH THE AUTHORIZATION
     */

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Only user-info results are forwarded; the platform object rides in msg.obj so initData
        // can read its stored user data.
        if (action == Platform.ACTION_USER_INFOR) {

            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = platform;
            handler.sendMessage(msg);
        }
    }

    /**
     * AUTHORIZATION ERROR
     */
    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        if (action == Platform.ACTION_USER_INFOR) {

            // The error is forwarded as a bare message code, and the stack trace is printed for
            // any action.
            handler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {

            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }

    }

    /**
     * Processing returns of cancellation, complete, error authorization
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the Handler's thread, so toasts and map updates triggered by SDK callbacks or
        // the icon thread happen here rather than on the thread that produced them.
        switch (msg.what) {

            case MSG_AUTH_CANCEL: {
                Toast.makeText(getActivity(), R.string.CancelAuthorization, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_ERROR: {
                Toast.makeText(getActivity(), R.string.AuthorizationFailed, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_COMPLETE: {
                Toast.makeText(getActivity(), R.string.AuthorizationSuccess, Toast.LENGTH_SHORT).show();
                // The platform placed in msg.obj by onComplete.
                Platform platform = (Platform) msg.obj;
                initData(platform);
            }
            break;
            case LOAD_USER_ICON:
                // Reached only after loadIcon has saved the file, so "icon" points at a path that
                // the thread has just written.
                userInfoMap.put("icon", Uri.parse(picturePath));

                Log.e("yuhao", userInfoMap.size() + "");
                Log.d("Angela1", userInfoMap.get("gender") + "");
                Log.d("Angela1", userInfoMap.get("icon") + "");
                Log.d("Angela1", userInfoMap.get("name") + "");
                Log.d("Angela1", userInfoMap.get("userID") + "");
                break;
            default:
                break;
        }

        // Returning false lets the Handler's own handleMessage run as well after this callback.
        return false;
    }

    /**
     *user icon load
     */
    public void loadIcon(Platform platform) {
        // The icon URL is read from the platform's stored user data before the thread starts, so
        // the worker sees a fixed value.
        final String imageUrl = platform.getDb().getUserIcon();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Network and decode work stay off the UI thread; any exception here skips the
                    // rest of the block, so no LOAD_USER_ICON message is sent for a failed
                    // download.
                    Bitmap bm = BitmapFactory.decodeStream(new URL(imageUrl)
                            .openStream());
                    FileOutputStream fileOutputStream = null;
                    try {
                        // Writes the image as JPEG at quality 100 to the path chosen in initData.
                        fileOutputStream = new FileOutputStream(picturePath);
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {

                        try {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The path is added from the worker thread before the message is posted, so
                    // the handler sees it when it adds "icon".
                    userInfoMap.put("picturePath", picturePath);
                    Message msg = new Message();
                    msg.what = LOAD_USER_ICON;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Initializes the third party login data
     */
    public void initData(Platform platform) {
        // Maps the platform's gender code to one of two stored strings; "m" selects the first, and
        // any other value or null selects the second.
        if (platform != null) {
            String gender = platform.getDb().getUserGender();
            if (gender != null) {
                gender = gender.equals("m") ?
                        "2131625170" : "2131625493";
            } else {
                gender = "2131625493";
            }
            userInfoMap = new HashMap<>();
            userInfoMap.put("name", platform.getDb().getUserName());
            userInfoMap.put("gender", gender);
            userInfoMap.put("userID", platform.getDb().getUserId());

        }
        // Starts the avatar download only when the platform reports a non-empty icon URL.
        if (!TextUtils.isEmpty(platform.getDb().getUserIcon())) {
            loadIcon(platform);
        }
        // The target file is <external storage>/<package name>/download/userIcon.jpg; without
        // mounted storage, picturePath keeps its previous value.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getActivity().getPackageName() + "/download";
            File dirPath = new File(path);
            File file = new File(dirPath, PICTURE_NAME);

            // Creates the directory chain and an empty placeholder file if they are missing; a
            // failure to create the file is only printed.
            if (!dirPath.exists()) {
                dirPath.mkdirs();
            }
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }// 创建文件
            } catch (Exception e) {
                e.printStackTrace();
            }
            picturePath = file.getAbsolutePath();
            Log.e("picturePath ==>>", picturePath);

        } else {
            Log.e("change user icon ==>>", "there is not sdcard!");
        }
    }

    private void initPhoneLogin() {
        String phoneNumber = getUserEmailOrPhone();
        String password = getUserPassword();
        // Empty input after trimming shows the email-or-phone hint; non-empty input that fails
        // ToolManager.isPhone shows the phone error, and only a valid number is submitted with the
        // password.
        if (TextUtils.isEmpty(phoneNumber)) {
            dialogUtils.Toast(getString(R.string.hintLoginEmailOrPhone));
        } else {
            if (!ToolManager.isPhone(phoneNumber)) {
                dialogUtils.Toast(getString(R.string.toast_phone_error));
            } else {
                phoneLoginPresenter.mobileLogin(phoneNumber, password);
            }
        }
    }

    @Override
    public void mobileBeginSubmit() {
        loadAnimation();
    }

    @Override
    public void mobileLoginResult(int phoneLoginResult) {
        // 0 means success and closes the activity without the "login" broadcast that loginFinished
        // sends; the animation is cancelled in both branches.
        if (phoneLoginResult == 0) {
            loginAndRegisterActivity.exit();
        } else {
            visitHttpResult(phoneLoginResult);
        }
        cancelAnimation();
    }

    // maps several server error codes to a generic login failure
    private int codeAdapter(int code) {
        // Codes -101, -104, -105 and -106 all become -1; every other code, 0 included, passes
        // through unchanged.
        switch (code) {
            case -101:
            case -104:
            case -105:
            case -106:
                return -1;
        }
        return code;
    }

}
