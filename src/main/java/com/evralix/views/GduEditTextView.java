/*
 * Account input field that switches between a plain field and an email field and adds a clear
 * icon, a password visibility toggle and a verification code button. setType picks which of these
 * show, and getText reads the email field only in email mode and the plain field otherwise. Both
 * fields get their own text watcher, which toggles the shared clear icon and forwards each edit to
 * an optional listener. Clicks on the icon, toggle and button go through one onClick. Views are
 * found and listeners attached in the constructor, before any setter runs.
 */
package com.evralix.views;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evralix.mvp_view.LoginRegisterActivity.LoginAndRegisterActivity;
import com.evralix.pro2.R;

public class GduEditTextView extends RelativeLayout implements View.OnClickListener{

    /**
     * Mode values accepted by setType; any other value is stored but changes no view, and getText
     * then reads the plain field.
     */
    public final static int PASSWORD_EDIT_TYPE = 3;
    public final static int EMAIL_EDIT_TYPE = 2;
    public final static int NORMAL_EDIT_TYPE = 1;
    public final static int VERIFY_CODE_EDIT_TYPE = 4;


    private TextInputLayout mEmailLayout, mNormalLayout;
    public EditText mNormalEditTextView;
    private EditText mEmailEditTextView;
    private ImageView mDeleteImageView;
    private Context mContext;
    private int mCurrentEditType;
    /**
     * The clear icon appears only while this is true and the text is non-blank; password mode
     * forces it false, so setShowDeleteImageView must be called after setType to change that.
     */
    private boolean isShowDeleteImage = true;
    /**
     * True while the plain field shows its text in the clear; showPasswordView reads it to choose
     * the next state and then inverts it.
     */
    private boolean isDisplayPassword;
    private Button mVerifyCodeButton;
    private TextWatcher textWatcher;
    private ImageView mPasswordChangeImageView;

    public GduEditTextView(Context context) {
        this(context, null);
    }

    public GduEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GduEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;
        initView();
        initListener();
    }

    public void setType(int type) {
        mCurrentEditType = type;
        switch (mCurrentEditType) {
            case NORMAL_EDIT_TYPE://普通类型
                showNormal();
                break;
            case EMAIL_EDIT_TYPE://邮箱类型
                showEmail();
                break;
            case PASSWORD_EDIT_TYPE://密码类型
                showPassword();
                break;
            case VERIFY_CODE_EDIT_TYPE://验证码类型
                showVerifyCode();
                break;
        }
    }

    /**
     * Builds on the plain layout without touching the toggle or clear icon, so those keep whatever
     * visibility an earlier mode left.
     */
    private void showVerifyCode() {
        showNormalType();
        mVerifyCodeButton.setVisibility(VISIBLE);
    }

    private void showNormalType() {
        mNormalLayout.setVisibility(VISIBLE);
        mEmailLayout.setVisibility(GONE);
    }

    private void showNormal() {
        showNormalType();
        mPasswordChangeImageView.setVisibility(GONE);
        mDeleteImageView.setVisibility(GONE);
    }

    /**
     * The flag is set to true before showPasswordView so that call masks the text: the field
     * starts hidden with the show icon, and the flag ends false.
     */
    private void showPassword() {
        isShowDeleteImage = false;
        isDisplayPassword = true;
        showNormalType();
        mNormalEditTextView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordChangeImageView.setVisibility(VISIBLE);
        mDeleteImageView.setVisibility(GONE);
        showPasswordView();
    }

    private void showEmail() {
        mNormalLayout.setVisibility(GONE);
        mEmailLayout.setVisibility(VISIBLE);
        mPasswordChangeImageView.setVisibility(GONE);
        mDeleteImageView.setVisibility(GONE);
    }

    /**
     * Does not change the icon's current visibility; it only matters at the next text change.
     */
    public void setShowDeleteImageView(boolean isShowDeleteImage) {
        this.isShowDeleteImage = isShowDeleteImage;
    }

    public void setHint(int resId) {
        mNormalLayout.setHint(mContext.getString(resId));
        mEmailLayout.setHint(mContext.getString(resId));
    }

    public void setShowHint(boolean isShowHint) {
        mNormalLayout.setHintEnabled(isShowHint);
        mEmailLayout.setHintEnabled(isShowHint);
    }

    /**
     * Writes both fields so getText returns this text whichever mode is active.
     */
    public void setText(String str) {
        mNormalEditTextView.setText(str);
        mEmailEditTextView.setText(str);
    }

    public interface OnGduEditListener {
        void onTextChanged(Editable editable);

        void onTextChanging(CharSequence charSequence);
    }

    public interface OnVerifyClickListener {
        void onVerifyCodeClick();
    }

    private OnGduEditListener mOnGduEditListener;
    private OnVerifyClickListener mOnVerifyClickListener;

    public void setOnGduEditListener(OnGduEditListener onGduEditListener) {
        mOnGduEditListener = onGduEditListener;
    }

    public void setOnVerifyClickListener(OnVerifyClickListener onVerifyCodeClickListener) {
        this.mOnVerifyClickListener = onVerifyCodeClickListener;
    }


    public String getText() {
        if (mCurrentEditType == EMAIL_EDIT_TYPE) {
            return mEmailEditTextView.getText().toString();
        } else {
            return mNormalEditTextView.getText().toString();
        }
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_gdu_edit, this);
        mEmailLayout = findViewById(R.id.email_layout);
        mNormalLayout = findViewById(R.id.normal_layout);
        mNormalEditTextView = findViewById(R.id.normal_edittext);
        mEmailEditTextView = findViewById(R.id.email_edittext);
        mDeleteImageView = findViewById(R.id.account_delete_imageview);
        mPasswordChangeImageView = findViewById(R.id.iv_password_change_view);
        mVerifyCodeButton = findViewById(R.id.verification_code_button);
    }

    private void initListener() {
        mDeleteImageView.setOnClickListener(this);
        mNormalEditTextView.addTextChangedListener(new AccountTextWatcher());
        mEmailEditTextView.addTextChangedListener(new AccountTextWatcher());
        mVerifyCodeButton.setOnClickListener(this);
        mPasswordChangeImageView.setOnClickListener(this);
    }

    /**
     * Replaces any focus listener on the plain field; only gaining focus starts the activity's
     * animation, and losing it does nothing.
     */
    public void setFocusChangeAnimation(final LoginAndRegisterActivity loginAndRegisterActivity) {
        mNormalEditTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    //获得焦点后启动动画
                    loginAndRegisterActivity.startAnimation();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Emptying both fields runs their watchers, which hide the icon again when it is
            // enabled.
            case R.id.account_delete_imageview:
                mNormalEditTextView.setText("");
                mEmailEditTextView.setText("");
                break;
            case R.id.verification_code_button:
                mOnVerifyClickListener.onVerifyCodeClick();
                break;
            case R.id.iv_password_change_view:
                showPasswordView();
                break;
        }
    }

    /**
     * After showPassword the flag is false, so the first tap shows plain text and sets it true,
     * and the second tap masks the text again and sets it false.
     */
    private void showPasswordView() {
        if (!isDisplayPassword) {//显示
            mPasswordChangeImageView.setImageResource(R.drawable.icon_password_hide);
            mNormalEditTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//设置为明文

        } else {//隐藏
            mPasswordChangeImageView.setImageResource(R.drawable.icon_password_show);
            mNormalEditTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());//设置为密文
        }
        isDisplayPassword = !isDisplayPassword;
    }


    /**
     * One instance is attached to each field, both feeding the same clear icon and listener, so
     * the listener cannot tell which field changed.
     */
    public class AccountTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (isShowDeleteImage) {
                // Trimming means text of only spaces, such as "  ", still hides the icon.
                mDeleteImageView.setVisibility(charSequence.toString().trim().length() > 0 ? VISIBLE : GONE);
            }
            if (mOnGduEditListener != null) {
                mOnGduEditListener.onTextChanging(charSequence);
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after onTextChanging for the same edit, passing the field's editable content.
            if (mOnGduEditListener != null) {
                mOnGduEditListener.onTextChanged(editable);
            }
        }
    }
}
