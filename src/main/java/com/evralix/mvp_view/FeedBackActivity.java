/*
 * Collects an email address and feedback text, checks them, and passes them with the app version
 * to FeedBackPrensenter. The activity hands itself to the presenter as its IFeedBackView, and
 * beginSubmit and submitResult are the callbacks that show and dismiss the loading dialog. A
 * TextWatcher keeps a live character count, shows a warning view above 290 characters, and turns
 * the count red above 300. On success, a single-button dialog is shown with this activity as its
 * click listener, and its button closes the screen through onClick. The presenter and dialog
 * helper are created in initViews, so they must exist before the head button's listener can fire.
 */
package com.evralix.mvp_view;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.dao.TokenDao;
import com.evralix.mvp_presenter.FeedBackPrensenter;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.iview.IFeedBackView;
import com.evralix.pro2.R;
import com.evralix.util.AppCodeUtils;
import com.evralix.util.DialogUtils;
import com.evralix.util.RonStringUtils;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener,IFeedBackView {

    private EditText editTextEmail, editTextFeedBack;
    private TextView right,tv_inputNum;
    /**
     * Created in initViews with this activity as its view; every submission goes through it.
     */
    private  FeedBackPrensenter feedBackPrensenter;
    private DialogUtils dialogUtils;
    /**
     * Container of the length warning, switched between VISIBLE and INVISIBLE by
     * EditChangedListener.
     */
    private View limitView;
    private LinearLayout in_head;
    private TextView tv_layout_head_title;
    @Override
    public void findViews() {
        editTextEmail = (EditText) findViewById(R.id.edit_email);
        right = (TextView) findViewById(R.id.tv_head_right);
        editTextFeedBack = (EditText) findViewById(R.id.edit_feedback);
        limitView =findViewById(R.id.ll_limit_input);
        tv_inputNum = (TextView) findViewById(R.id.tv_feedback_inputNum);
        in_head= (LinearLayout) findViewById(R.id.in_head);
        tv_layout_head_title = (TextView) findViewById(R.id.tv_layout_head_title);
    }

    @Override
    public void initViews() {
        // The email field is pre-filled from TokenDao, but the user can still edit it before
        // submitting.
        editTextEmail.setText(new TokenDao().getUserEmail());
//        数据库获取 email

        setTitle(getString(R.string.Label_feedback));
        right.setText(getString(R.string.Label_Commit));

        feedBackPrensenter = new FeedBackPrensenter(this);
        dialogUtils = new DialogUtils(this);

        // The head bar, its title and the right-hand commit button are recoloured here to override
        // the layout's colours.
        in_head.setBackgroundColor(getResources().getColor(R.color.pf_color_f7f7f7));
        tv_layout_head_title.setTextColor(getResources().getColor(R.color.pf_color_505050));
        right.setTextColor(getResources().getColor(R.color.pf_color_505050));


    }

    @Override
    public void initLisenter() {
        right.setOnClickListener(this);
        editTextFeedBack.addTextChangedListener(new EditChangedListener());
        //用EditText的监听事件来监听字符，如果超过最大字数限制，则提示用户
    }


    @Override
    public int getContentView() {
        return R.layout.activity_feedback;
    }

    @Override
    public void onClick(View v) {
        // Both the head button and the success dialog's button land here; the dialog gets this
        // activity as its listener in submitResult.
        switch (v.getId()) {
            case R.id.tv_head_right:
                submitFeedBack();
                break;
            case R.id.dialog_btn_sure:
                dialogUtils.cancelDailog();
                exit();
                break;
        }
    }
    /**
     * Checks run in order: empty email, bad email format, empty content, then length over 300. The
     * first one that fails shows its toast and stops. Both fields are trimmed first, so text of
     * only whitespace counts as empty and length is measured without edge spaces; 300 characters
     * pass and 301 are rejected.
     */
    public void submitFeedBack(){
        String email=editTextEmail.getText().toString().trim();
        String content=editTextFeedBack.getText().toString().trim();
        if(TextUtils.isEmpty(email)){
            Toast.makeText(FeedBackActivity.this,R.string.EmailIsEmpty,Toast.LENGTH_SHORT).show();
            return;
        }
        if(!RonStringUtils.isEmail(email)){
            Toast.makeText(FeedBackActivity.this,R.string.Error_100002,Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(content)){
            Toast.makeText(FeedBackActivity.this,R.string.Hint_NoFeedBack,Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.length()>300){
            Toast.makeText(FeedBackActivity.this,R.string.Hint_ContentPassLimit,Toast.LENGTH_SHORT).show();
            return;
        }
        // The version string from AppCodeUtils is sent along with the email and content.
        feedBackPrensenter.submitFeedBack(email,content, AppCodeUtils.getVersion(FeedBackActivity.this));
    }



    @Override
    public void beginSubmit() {
        // A static loading dialog is shown here and closed in submitResult.
        DialogUtils.createLoadDialog(this);
    }

    @Override
    public void submitResult(int code) {
        // Once the inherited ViewHadDestory flag is set, the result is dropped without touching
        // any dialogs or views.
        if(ViewHadDestory){ return;}
        DialogUtils.cancelLoadDialog();
        // Code 0 means success; any other code goes to the inherited visitHttpResult.
        if(code == 0){
            //反馈成功
            dialogUtils.createDialogWithSingleBtn(getString(R.string.FeedBack_Result_Title),getString(R.string.FeedBack_Result_Content),getString(R.string.FeedBack_Result_OK),FeedBackActivity.this);

        }else {
            //反馈失败
            visitHttpResult(code);
        }
    }
    /**
     *
     *文本改变监听器，判断用户输入长度
     */
    class EditChangedListener implements TextWatcher {


        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // This count uses the raw text, so edge spaces count here even though submitFeedBack
            // trims them before its 300 limit.
            tv_inputNum.setText(String.valueOf(s.length()));
            // 290 is the warning threshold and 300 the hard limit: at 295 characters the warning
            // shows with the count in normal colour, and at 305 the count also turns red.
            if(s.length()>290){
                limitView.setVisibility(View.VISIBLE);
            }else{
                limitView.setVisibility(View.INVISIBLE);
            }
            if(s.length()>300){
                tv_inputNum.setTextColor(Color.RED);
            }else{
                tv_inputNum.setTextColor(getResources().getColor(R.color.colorFeedBackTxt));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

    }


}
