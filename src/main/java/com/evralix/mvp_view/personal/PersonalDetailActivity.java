/*
 * Shows the signed-in user's profile and lets the user change the avatar, nickname, sex and
 * country, open the password screen, and bind or verify an email and a phone number. The profile
 * is read once from UserInfoDao into userInfoBean in initConfig, so every method that reads the
 * bean needs initViews to have run first. Nickname, country and binding edits go to child
 * activities started for result, and onActivityResult copies their answers into the labels and
 * usually into the bean. Sex and avatar edits go through PersonDetailPresenter, which reports back
 * through onPreChange, onChangeResult and hadSendEmail. A new avatar goes from camera or gallery
 * through the crop helper, and a worker thread rounds, saves and uploads it.
 */
package com.evralix.mvp_view.personal;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.beans.UserInfoBean;
import com.evralix.config.GduConfig;
import com.evralix.dao.UserInfoDao;
import com.evralix.mvp_presenter.PersonDetailPresenter;
import com.evralix.mvp_view.ChangeNicknameActivity;
import com.evralix.mvp_view.ChangePwdActivity;
import com.evralix.mvp_view.ChangedCountryActivity;
import com.evralix.mvp_view.ImageShowerActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.personal.CropPicFromCamera2LocalHelper;
import com.evralix.mvp_view.iview.IPersonDetailView;
import com.evralix.pro2.R;
import com.evralix.util.BitmapUtil;
import com.evralix.util.CountryUtils;
import com.evralix.util.DialogUtils;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.dialog.GeneralDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Only the phone and email rows are registered with this as their OnClickListener in initLisenter;
 * the other rows are routed through onPersonalDetailClick.
 */
public class PersonalDetailActivity extends BaseActivity implements IPersonDetailView ,View.OnClickListener{

    /**
     * In-memory profile; edits write back into it so later taps (image viewer, nickname and
     * country extras, binding checks) see the new values.
     */
    private UserInfoBean userInfoBean;
    private TextView title;
    private ImageView mIv_headicon;
    public Bitmap bitmap;
    private TextView tv_nickname;
    private TextView tv_sex;
    private LinearLayout ll_head;
    /**
     * Set to true when TintCameraPermission finds the camera denied; while true, initConfig does
     * not ask for the permission again.
     */
    public boolean PERMISSIONDENIED;
    private DialogUtils dialogUtils;
    private CropPicFromCamera2LocalHelper cropPicFromCamera2LocalHelper;
    /**
     * Camera, gallery and crop codes share one switch in onActivityResult with the codes of the
     * child activities, so all of them must stay distinct or the switch will not compile.
     */
    private static final int REQCODE_CAMERA = 1;
    private static final int REQCODE_GALLERY = 2;
    private static final int REQCODE_CUT = 3;
    private PersonDetailPresenter personDetailPresenter;
    private TextView tv_contry;
    private TextView mTv_userEmail;
    private TextView mTv_userPhone;
    public static final int RequestCode = 0x1021;
    private LinearLayout mPhoneLayout;
    private LinearLayout mEmailLayout;
    /**
     * The bind screens leave userInfoBean.email and mobile untouched, so these flags let the click
     * handlers treat an account bound in this session as bound.
     */
    private boolean isBindEmailSuccess;
    private boolean isBindMobileSuccess;
    /**
     * Created on the thread that builds the activity, so it applies the rounded avatar posted by
     * the worker in setImageToHeadView on the UI thread, where views may be changed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            mIv_headicon.setImageBitmap((Bitmap) msg.obj);
            return false;
        }
    });

    @Override
    public int getContentView() {
        return R.layout.activity_personal_detail;
    }

    @Override
    public void findViews() {
        // The presenter is built here, before initViews, so it exists before any click or callback
        // can use it.
        personDetailPresenter=new PersonDetailPresenter(this);
        title = (TextView) findViewById(R.id.tv_layout_head_title);
        title.setText(getString(R.string.Label_personelDetail));
        mIv_headicon = (ImageView) findViewById(R.id.iv_personelDetail_head);
        tv_nickname = (TextView) findViewById(R.id.tv_personelDetail_nickName);
        tv_sex = (TextView) findViewById(R.id.tv_personelDetail_sex);
        tv_contry = (TextView) findViewById(R.id.tv_personelDetail_country);
        mTv_userEmail = (TextView) findViewById(R.id.tv_personelDetail_email);
        mTv_userPhone = (TextView) findViewById(R.id.tv_personelDetail_phone);
        ll_head = (LinearLayout) findViewById(R.id.ll_head);
        mPhoneLayout = (LinearLayout) findViewById(R.id.ll_PersonDetail_phone);
        mEmailLayout = (LinearLayout) findViewById(R.id.ll_PersonDetail_email);
    }

    @Override
    public void initViews() {
        // Must come first, because it is where userInfoBean is loaded from the DAO.
        initConfig();
        tv_nickname.setText(userInfoBean.nickname);
        String sex = userInfoBean.sex;
        // Sex codes: "1" is boy, "2" is girl and any other value is shown as secret; the sex
        // dialog and onChangeResult use the same mapping.
        if (sex.equals("1")){
            tv_sex.setText(getString(R.string.Sex_boy));
        }else if (sex.equals("2")){
            tv_sex.setText(getString(R.string.Sex_girl));

        }else {
            tv_sex.setText(getString(R.string.Sex_secret));

        }

        initAccountsBindingEvent();
    }

    private void initConfig() {
        // The camera permission is requested only while the denied flag is still false.
        if (!PERMISSIONDENIED) {
            CheckPermission();
        }
        UserInfoDao userInfoDao=new UserInfoDao();
        userInfoBean =userInfoDao.getUserInfo();
        // Runs after the bean is loaded because it reads userInfoBean.country.
        internationalization();

        dialogUtils = new DialogUtils(this);
        cropPicFromCamera2LocalHelper = new CropPicFromCamera2LocalHelper(this);
        // The stored "avatar" value is turned into a URL by append2URl and loaded into the head
        // image by Universal Image Loader, using the application's head display options.
        ImageLoader.getInstance().displayImage(RonStringUtils.append2URl(userInfoDao.getUserInfoproperty("avatar")), mIv_headicon, GduApplication.getSingleApp().getOptionsHead());
    }

    private void initAccountsBindingEvent() {
        String bindString = getString(R.string.bind);
        // An email counts as unbound when it is null, empty or the literal text "null"; the phone
        // check below does not test for "null".
        if (userInfoBean.email!=null&&!userInfoBean.email.equals("null")&&userInfoBean.email.length()>0) {
            mTv_userEmail.setText(userInfoBean.email);
        }else {
            mTv_userEmail.setText(bindString);
        }

        if (userInfoBean.mobile!=null&&userInfoBean.mobile.length()>0) {
            mTv_userPhone.setText(userInfoBean.mobile);
        }else {
            mTv_userPhone.setText(bindString);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a validated email (flag 1) takes the value colour; otherwise the label keeps its
        // colour from the layout.
        if(userInfoBean.is_validate_email==1){
            mTv_userEmail.setTextColor(getResources().getColor(R.color.colorPersonelDetailValueText));
        }
    }

    @Override
    public void initLisenter() {
        mPhoneLayout.setOnClickListener(this);
        mEmailLayout.setOnClickListener(this);
    }

    /**
     * The nickname and country screens send their answers back to onActivityResult; the password
     * screen is started without a result and this activity finishes.
     */
    public void onPersonalDetailClick(View view) {
        switch (view.getId()){
            case R.id.ll_persenlDetail_head:
                TintCameraPermission();
                break;
            case R.id.ll_personelDetail_nickName:
                Intent intent1=new Intent(this,ChangeNicknameActivity.class);
                intent1.putExtra("nickname",userInfoBean.nickname);
                Log.d("text",userInfoBean.nickname);
                startActivityForResult(intent1,ChangeNicknameActivity.ChangeNicknameActivity_2);
                break;
            case R.id.ll_personelDetail_sex:
                // Dialog positions 0, 1 and 2 become codes "1", "2" and "3"; the label is not
                // changed here but in onChangeResult, once the presenter reports success.
                dialogUtils.createListDialog(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialogUtils.cancelDailog();
                        String sex = "";
                        switch (position) {
                            case 0:
                                sex = "1";
                                break;
                            case 1:
                                sex = "2";
                                break;
                            default:
                                sex = "3";
                                break;
                        }
                        personDetailPresenter.changePersonExceptAvatar("sex",sex);
                    }
                }, new String[]{getString(R.string.Sex_boy), getString(R.string.Sex_girl), getString(R.string.Sex_secret)});
                break;
            case R.id.ll_personelDetail_country:
                Intent countryIntent=new Intent(this,ChangedCountryActivity.class);
                countryIntent.putExtra("country",userInfoBean.country);
                startActivityForResult(countryIntent,ChangedCountryActivity.ChangecountryActivity);
                break;
            case R.id.ll_personelDetail_changePwd:
                Intent pwdIntent=new Intent(this,ChangePwdActivity.class);
                startActivity(pwdIntent);
                finish();
                break;
        }
    }

    //相机权限被拒绝时提示,否则更换头像
    public  void TintCameraPermission(){
            // If the camera is denied, the flag is set and only an explanation is shown, with no
            // new request; otherwise the avatar chooser opens.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                PERMISSIONDENIED = true;
                dialogUtils.CreateToastDialog(getString(R.string.permission_explanation_Camera));
            } else {
                ReplaceHeadIconEvent();
            }
    }

    private void ReplaceHeadIconEvent() {
        // Option 0 opens ImageShowerActivity with the current avatar value, or starts the camera
        // directly when the avatar is an empty string; options 1 and 2 hand off to the crop
        // helper's camera and gallery flows; the dialog is closed after any choice.
        dialogUtils.createListDialog(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        if(userInfoBean.avatar.equals("")) {
                            getPicFromCAMERA();
                        }else{
                            Intent intent=new Intent(PersonalDetailActivity.this,ImageShowerActivity.class);
                            intent.putExtra("bitmap",userInfoBean.avatar);
                            intent.putExtra("ID",2);
                            startActivityForResult(intent, ImageShowerActivity.ImageShowerActivity);
                        }
                        break;
                    case 1:
                        cropPicFromCamera2LocalHelper.getPicFromCamera();
                        break;
                    case 2:
                        cropPicFromCamera2LocalHelper.getPicFromLocal();
                        break;

                }
                dialogUtils.cancelDailog();
            }
        }, new String[]{getString(R.string.LookPic), getString(R.string.Label_camera), getString(R.string.Label_DCIM)});
    }

    //检测权限
    public void CheckPermission() {
        // Request code 1 here belongs to the permission channel, which is separate from the
        // activity-result codes, and is matched in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            case 1:
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    for(String permission:permissions){
                        if (!PERMISSIONDENIED){
                            if(permission.equals(Manifest.permission.CAMERA)){
                                PERMISSIONDENIED = true;
                            }
                        }else{
                            return;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    //国际化
    public void internationalization(){
        // Maps the stored country to a display name. The name counts as Chinese only if the whole
        // string matches the CJK range in reg, so "中国" matches and "China" does not. Under a CN
        // locale, a Chinese name is shown and any other name leaves the label unchanged. Under any
        // other locale, a Chinese name is converted through the two region-code files by
        // contrastCountry, and other names are shown as they are.
        String countryStr=CountryUtils.showCountry(userInfoBean.country);
        boolean hasChinese=false;
        if (!countryStr.isEmpty()){
            for(int i=0;i<countryStr.length();i++){
                String reg="[\\u4e00-\\u9fa5]+";//中文表达式
                boolean isChinese = countryStr.matches(reg);
                if(isChinese){
                    hasChinese =true;
                    break;
                }
            }
        }
        if(this.getResources().getConfiguration().locale.getCountry().equals("CN")){
            if (hasChinese){
                tv_contry.setText(countryStr);
            }

        }else {
            if (hasChinese){
                countryStr= CountryUtils.contrastCountry(this,countryStr,"regioncode_zh__CN.txt","regioncode__en.txt");
                tv_contry.setText(countryStr);
            }else {
                tv_contry.setText(countryStr);
            }
        }
    }


    //从相机选择
    public void getPicFromCAMERA() {
        // The camera writes the full image into USER_ICON through EXTRA_OUTPUT, which is why the
        // camera result is read back from that file rather than from the returned intent.
        if (GduConfig.hasSdcard()) {
            //隐式意图打开相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri fileUri =null;
            //A7.0权限
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(this, "com.evralix.pro2.fileProvider", CropPicFromCamera2LocalHelper.USER_ICON);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }else {
                fileUri = Uri.fromFile(CropPicFromCamera2LocalHelper.USER_ICON);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, REQCODE_CAMERA);
        } else {
            Toast.makeText(this, R.string.Label_NoSD, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode){
            //图库
            case REQCODE_GALLERY:
                if (resultCode == RESULT_OK) {
                    // The gallery returns the picked image's URI in the intent's data, and that
                    // URI goes straight to the crop step.
                    cropPicFromCamera2LocalHelper.photoClip(intent.getData());
                }
                break;
            //相机
            case REQCODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The URI is rebuilt from USER_ICON because the camera stored its image in
                    // that file.
                    Uri fileUri = FileProvider.getUriForFile(this, "com.evralix.pro2.fileProvider", CropPicFromCamera2LocalHelper.USER_ICON);
                    cropPicFromCamera2LocalHelper.photoClip(fileUri);
                }
                break;
            //裁剪
            case REQCODE_CUT:
                if (resultCode == RESULT_OK) {
                    setImageToHeadView(intent);
                }
                break;

            case ChangeNicknameActivity.ChangeNicknameActivity_2:
                if (resultCode==RESULT_OK){
                    // Both the label and the bean are updated, so the next launch of the nickname
                    // screen receives the new nickname.
                    String text = intent.getStringExtra("nickname");
                    tv_nickname.setText(text);
                    userInfoBean.nickname=text;
                }
                break;
            case ChangedCountryActivity.ChangecountryActivity:
                if (resultCode==RESULT_OK){
                    // As with the nickname, the bean is updated so the country screen is next
                    // opened with the value just chosen.
                    String country = intent.getStringExtra("country");
                    tv_contry.setText(country);
                    userInfoBean.country=country;
                }
                break;

            case BindEmailActivity.RequestCode:
                if (resultCode == RESULT_OK) {
                    // The new address is read from shared preferences under "bingEmail", not from
                    // the result intent, and the bean is not updated, so the success flag records
                    // the binding for onClickBind2VerifyEmailEvent.
                    String text = SPUtils.getString(this, "bingEmail");
                    mTv_userEmail.setText(text);

                    String tipContent = getString(R.string.Label_bind_success) + "\n" + getString(R.string.Label_bind_successed_PleaseVerify);
                    dialogUtils.Toast(tipContent);
                    isBindEmailSuccess = true;
                }
                break;
            case BindPhoneActivity.RequestCode:
                if (resultCode == RESULT_OK) {
                    // The number is read from shared preferences under "replace2bingMobile";
                    // isBindMobileSuccess then makes the next phone tap open the screen in replace
                    // mode.
                    String text = SPUtils.getString(this, "replace2bingMobile");
                    mTv_userPhone.setText(text);

                    String tipContent = getString(R.string.Label_bind_success);
                    dialogUtils.Toast(tipContent);
                    isBindMobileSuccess = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Takes the cropped bitmap from the "data" extra when the intent has extras, and otherwise
     * decodes HEAD_BITMAP from disk. When no bitmap results, it returns before any loading dialog
     * is shown. Otherwise the dialog stays open until onChangeResult closes it.
     */
    private void setImageToHeadView(Intent data) {
        Bundle extras = data.getExtras();
        Bitmap photo = null;
        if (extras != null) {
            photo = extras.getParcelable("data");
        } else {
            photo = BitmapFactory.decodeFile(CropPicFromCamera2LocalHelper.HEAD_BITMAP.toString());
        }
        if (photo == null) {
            return;
        }
        DialogUtils.createLoadDialog(this);
        final Bitmap finalPhoto = photo;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The rounded copy is only for display; the unrounded photo is the one written to
                // HEAD_BITMAP.
                Bitmap bitmap = BitmapUtil.toRoundBitmap(finalPhoto);
                saveBitmap(finalPhoto);
                handler.obtainMessage(0, bitmap).sendToTarget();

                // Runs after saveBitmap on the same thread, so the file at this path already holds
                // the new photo when the presenter is given the path.
                personDetailPresenter.changePersonAvatar(CropPicFromCamera2LocalHelper.HEAD_BITMAP.toString());
            }
        }).start();
    }
    //本地存储
    public void saveBitmap(Bitmap bitmap) {
        // Deletes any old file, then writes the bitmap as PNG; PNG is lossless, so the quality
        // value 90 has no effect. Failures are only printed, and the caller goes on to the upload
        // in either case.
        File file = CropPicFromCamera2LocalHelper.HEAD_BITMAP;
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG,90,fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onChangeResult(int errorCode, String property, String value) {
        // Returns early when ViewHadDestory is set, so a late presenter callback touches no views.
        if (ViewHadDestory){
            return;
        }
        // Error code 0 means success; any other code closes the loading dialog and is passed to
        // visitHttpResult.
        if (errorCode==0){
           UserInfoDao userInfoDao=new UserInfoDao();
            // On success, the property is saved locally first, and a new avatar in the bean that
            // the avatar tap reads. The sex label is then refreshed, and RESULT_OK tells the caller
            // that the profile changed.
            userInfoDao.saveUserInfo_property(property,value);
            if (property.equals("avatar")) userInfoBean.avatar=value;
            DialogUtils.cancelLoadDialog();
            if (property.equals("sex")){
                userInfoBean.sex=value;
                if (userInfoBean.sex.equals("1")){
                    tv_sex.setText(getString(R.string.Sex_boy));
                }else if (userInfoBean.sex.equals("2")){
                    tv_sex.setText(getString(R.string.Sex_girl));

                }else {
                    tv_sex.setText(getString(R.string.Sex_secret));

                }
            }
            setResult(RESULT_OK);
        }else {
            DialogUtils.cancelLoadDialog();
            visitHttpResult(errorCode);
        }
    }

    @Override
    public void onPreChange() {
        DialogUtils.createLoadDialog(this);
    }

    @Override
    public void hadSendEmail(int resultCode) {
        DialogUtils.cancelLoadDialog();
        // Result 0 means the verification email was sent; any other value goes to visitHttpResult.
        if (resultCode == 0) {
            dialogUtils.Toast(R.string.Hint_HadSendEmail);
        } else {
            visitHttpResult(resultCode);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_PersonDetail_email:
                onClickBind2VerifyEmailEvent();
                break;
            case R.id.ll_PersonDetail_phone:
                onClickReplace2bindPhoneEvent();
                break;
        }
    }

    //邮箱绑定或验证
    private void onClickBind2VerifyEmailEvent() {
        // With no stored email, the bind screen opens, or the verify dialog if an email was bound
        // in this session. With a stored email that is not yet validated (flag 0), the verify
        // dialog opens. A validated email does nothing. The two conditions exclude each other, so
        // at most one branch runs.
        if (userInfoBean.email ==null||userInfoBean.email.equals("null")||userInfoBean.email.length()==0){
            if (isBindEmailSuccess){
                verifyEmail();
            }else {
                startActivityForResult(new Intent(this, BindEmailActivity.class), BindEmailActivity.RequestCode);
            }
        }
        if (userInfoBean.is_validate_email==0&&userInfoBean.email!=null&&!userInfoBean.email.equals("null")&&userInfoBean.email.length()>0){
            verifyEmail();
        }
    }
    //绑定手机号码
    private void onClickReplace2bindPhoneEvent() {
        // The label text is sent as the mobile number; it holds either the number or the "bind"
        // text. isbind is true only when no number is stored and none was bound in this session;
        // otherwise the screen opens in replace mode with the current number.
        Intent intent = new Intent(this, BindPhoneActivity.class);
        String mobile = mTv_userPhone.getText().toString().trim();
        if (userInfoBean.mobile==null||userInfoBean.mobile.length()==0){
            if (isBindMobileSuccess){
                intent.putExtra("isbind", false);
                intent.putExtra("mobile", mobile);
            }else {
                intent.putExtra("isbind", true);
            }
        }else{
            intent.putExtra("isbind", false);
            intent.putExtra("mobile", mobile);
        }
        startActivityForResult(intent, BindPhoneActivity.RequestCode);
    }

    private void verifyEmail() {

        // The positive button sends whatever address the label shows, which after a binding in
        // this session is the value from shared preferences. The presenter's answer comes back in
        // hadSendEmail. The negative button only closes the dialog.
        GeneralDialog verifyEmailDialog = new GeneralDialog(this, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                String toVerifyEmail = mTv_userEmail.getText().toString().trim();
                personDetailPresenter.verifyEmail(toVerifyEmail);
            }

            @Override
            public void negativeOnClick() {

            }
        };
        verifyEmailDialog.setNoTitle();
        verifyEmailDialog.setContentText(R.string.Send_UserEmail);
        verifyEmailDialog.show();

    }
}
