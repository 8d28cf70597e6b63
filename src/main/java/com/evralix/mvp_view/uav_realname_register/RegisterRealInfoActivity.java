/*
 * Collects a user's registration details (user name, the phone number passed in by the caller,
 * real name, sex, ID type and number, email, a province/city/area region and a detailed address),
 * validates them and hands them to UavPersonInfoPresenter. On start, a background thread parses a
 * province/city/area JSON file from assets into parallel lists of names and ids that feed a
 * three-level picker. The main-thread handler starts that thread, logs its outcome and receives
 * the final list assignment. On submit, the shown labels are turned into codes and the region is
 * sent as an id path. The presenter then calls back BeginSubmit and RegisterResult, and success
 * opens RegisterUavInfoActivity with the phone number.
 */
package com.evralix.mvp_view.uav_realname_register;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.beans.UavRegisterInfoBean;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_presenter.uavRegister.UavPersonInfoPresenter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.iview.uavRegister.IUavRegisterUserInfoView;
import com.evralix.pro2.R;
import com.evralix.util.AccountValidatorUtil;
import com.evralix.util.DialogUtils;
import com.evralix.util.GetJsonDataUtil;
import com.evralix.util.NetWorkUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.BBLog;
import com.evralix.views.scrollview.ReboundScrollView;
import com.evralix.views.wheelview.JsonBean;
import com.evralix.views.wheelview.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class RegisterRealInfoActivity extends BaseActivity implements IUavRegisterUserInfoView, View.OnClickListener, View.OnTouchListener {
    /**
     * Intent extra key for the phone number given by the caller; initViews copies its value into
     * the phone field, which the user cannot edit.
     */
    public static final String VERIFYPHONE = "verifyPhone";

    //逻辑层属性
    private UavPersonInfoPresenter uavPersonInfoPresenter;
    /**
     * Handler message codes: MSG_LOAD_DATA starts the parsing thread, and the other two only write
     * a log line about how parsing ended.
     */
    private final int MSG_LOAD_DATA = 0x0001;
    private final int MSG_LOAD_SUCCESS = 0x0002;
    private final int MSG_LOAD_FAILED = 0x0003;
    //滚动选择框初始化参数
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    /**
     * Display names, level by level: options2Items.get(p) holds the city names of province p, and
     * options3Items.get(p).get(c) holds the area names of city c in that province. These lists
     * must stay index-aligned with options1Items, or the picker and its callback read the wrong
     * entries.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * Mirrors the options lists position for position but holds ids instead of names, so a picker
     * selection (p, c, a) finds its id at the same indices; index1Items is later set to the very
     * same list object as options1Items.
     */
    private ArrayList<JsonBean> index1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> index2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> index3Items = new ArrayList<>();

    /**
     * The parsing thread; it is created at most once, because the MSG_LOAD_DATA case checks it for
     * null first.
     */
    private Thread thread;
    //属性
    private String username;
    private String realname;
    private String phone;
    private String userSex;
    private String idType;
    private String idNumber;
    private String email;
    private String adress;
    private String detail_adress;
    /**
     * cityAddress is the slash-joined display text of the picked region, and cityAddress_id is the
     * matching slash-joined id path; the id path, not the text, is what gets submitted.
     */
    private String cityAddress;
    private String cityAddress_id;

    //组件
    private ImageView mIv_Uav_Page_quit;
    private TextView mTv_confirmInfo;
    private ReboundScrollView mRs_register_userinfo;
    private EditText mEt_input_username;
    private EditText mEt_input_phone;
    private EditText mEt_input_realname;

    private EditText mEt_input_idNumber;
    private EditText mEt_input_email;

    private EditText mEt_input_detail_adress;

    private LinearLayout mll_select_userSex;
    private LinearLayout mll_select_idType;
    private LinearLayout mll_select_address;

    private TextView mTv_input_sex;
    private TextView mTv_input_idType;
    private TextView mTv_input_adress;

    //定义Handler
    //创建一个handler 用于更新主进程中的组件
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 写子线程中的操作,解析省市区数据
                                initJsonData();
                            }
                        });
                        // The parsing runs off the main thread and fills options2/options3 and
                        // index2/index3 directly from that thread.
                        thread.start();
                    }
                    break;

                case MSG_LOAD_SUCCESS:
                    BBLog.LogI("JSON", "Parse Succeed");
                    break;

                case MSG_LOAD_FAILED:
                    BBLog.LogI("JSON", "Parse Failed");
                    break;
            }
        }
    };

    @Override
    public int getContentView() {
        return R.layout.activity_register_realname_info;
    }

    @Override
    public void findViews() {
        mIv_Uav_Page_quit = (ImageView) findViewById(R.id.iv_uav_register_page_exit);
        mRs_register_userinfo = (ReboundScrollView) findViewById(R.id.rs_register_userinfo);
        mEt_input_username = (EditText) findViewById(R.id.et_register_realname_input_01);
        mEt_input_phone = (EditText) findViewById(R.id.et_register_realname_input_02);
        mEt_input_realname = (EditText) findViewById(R.id.et_register_realname_input_03);
        mTv_input_sex = (TextView) findViewById(R.id.tv_register_realname_input_04);
        mTv_input_idType = (TextView) findViewById(R.id.tv_register_realname_input_05);
        mEt_input_idNumber = (EditText) findViewById(R.id.et_register_realname_input_06);
        mEt_input_email = (EditText) findViewById(R.id.et_register_realname_input_07);
        mTv_input_adress = (TextView) findViewById(R.id.tv_register_realname_input_08);
        mEt_input_detail_adress = (EditText) findViewById(R.id.et_register_realname_input_09);
        mTv_confirmInfo = (TextView) findViewById(R.id.tv_confirm_register_personinfo);
        mll_select_userSex = (LinearLayout) findViewById(R.id.ll_select_user_sex);
        mll_select_idType = (LinearLayout) findViewById(R.id.ll_select_user_ID_type);
        mll_select_address = (LinearLayout) findViewById(R.id.ll_select_user_address);

    }

    @Override
    public void initViews() {
        //创建presenter层 传入实现此接口的对象
        uavPersonInfoPresenter = new UavPersonInfoPresenter(this);

        //开启子线程解析Json数据
        handler.sendEmptyMessage(MSG_LOAD_DATA);
        //禁止编辑注册手机号
        mEt_input_phone.setEnabled(false);
        // If the extra is absent, getStringExtra returns null and the field shows empty text, so
        // the phone value read at submit becomes an empty string.
        Intent intent = getIntent();
        String verifyPhone = intent.getStringExtra(VERIFYPHONE);
        mEt_input_phone.setText(verifyPhone);


    }

    @Override
    public void initLisenter() {
        //监听组件的onClick时间
        mll_select_userSex.setOnClickListener(this);
        mll_select_idType.setOnClickListener(this);
        mll_select_address.setOnClickListener(this);
        mIv_Uav_Page_quit.setOnClickListener(this);
        mTv_confirmInfo.setOnClickListener(this);
        mTv_input_sex.setOnClickListener(this);
        mTv_input_idType.setOnClickListener(this);
        mTv_input_adress.setOnClickListener(this);
        // These three lower fields scroll the form through onTouch when touched; they use no click
        // listeners.
        mEt_input_idNumber.setOnTouchListener(this);
        mEt_input_email.setOnTouchListener(this);
        mEt_input_detail_adress.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both the row layouts and the text views inside them open the same pickers, so a tap on
        // either part of a row works.
        switch (v.getId()) {
            case R.id.iv_uav_register_page_exit:
                // The keyboard is closed right after finish() is requested, while this activity is
                // still the context.
                finish();
                ToolManager.closeKeyboard(this);
                break;
            case R.id.tv_confirm_register_personinfo:
                confirmRegisterInfo();
                break;
            case R.id.ll_select_user_sex:
                selectPerSex();
                break;
            case R.id.ll_select_user_ID_type:
                selectPerIdType();
                break;
            case R.id.ll_select_user_address:
                selectPeradress();
                break;
            case R.id.tv_register_realname_input_04:
                selectPerSex();
                break;
            case R.id.tv_register_realname_input_05:
                selectPerIdType();
                break;
            case R.id.tv_register_realname_input_08:
                selectPeradress();
                break;
        }
    }

    /**
     * 确认注册信息
     */
    private void confirmRegisterInfo() {
        //取出所有注册信息(账号与安全检查取得)
        username = mEt_input_username.getText().toString().trim();
        // The values are stored in fields and not in locals because typeChange rewrites userSex
        // and idType in place, and RegisterResult later reads phone.
        phone = mEt_input_phone.getText().toString().trim();
        realname = mEt_input_realname.getText().toString().trim();
        userSex = mTv_input_sex.getText().toString().trim();
        idType = mTv_input_idType.getText().toString().trim();
        idNumber = mEt_input_idNumber.getText().toString().trim();
        email = mEt_input_email.getText().toString().trim();
        adress = mTv_input_adress.getText().toString().trim();
        detail_adress = mEt_input_detail_adress.getText().toString().trim();
        //开始进行注册信息合法性判断
        //空选项及合法性检测
        boolean userName_isLegal = conditional_Info(username, mEt_input_username);
        boolean realName_isLegal = conditional_Info(realname, mEt_input_realname);
        boolean sex_isLegal = conditional_Info(userSex, mTv_input_sex);
        boolean IDType_isLegal = conditional_Info(idType, mTv_input_idType);
        boolean idNumber_isLegal = conditional_Info(idNumber, mEt_input_idNumber);
        boolean email_isLegal = conditional_Info(email, mEt_input_email);
        boolean adress_isLegal = conditional_Info(adress, mTv_input_adress);
        boolean detail_adress_isLegal = conditional_Info(detail_adress, mEt_input_detail_adress);
        //校验网络是否可用
        if (!NetWorkUtils.checkNetwork(this)) {
            dialogUtils.Toast(getString(R.string.global_no_network));
            return;
        }
        //数据检查完毕
        if (userName_isLegal && realName_isLegal && sex_isLegal
                && IDType_isLegal && idNumber_isLegal
                && email_isLegal && adress_isLegal && detail_adress_isLegal) {
            //在做下数据处理
            typeChange();
            uavPersonInfoPresenter.startRegisterInfo(
                    username,
                    phone,
                    realname,
                    userSex,
                    idType,
                    idNumber,
                    email,
                    cityAddress_id,
                    detail_adress
            );
        }
    }

    /**
     * 数据类型处理
     */
    private void typeChange() {
        // Turns the shown labels into codes: the boy label becomes "1" and the girl label "2", and
        // ID types become "1" to "4" in picker order, so the passport label becomes "3". A label
        // that matches none of these is left unchanged.
        if (userSex.equals(getString(R.string.Sex_boy))) {
            userSex = "1";
        } else if (userSex.equals(getString(R.string.Sex_girl))) {
            userSex = "2";
        }
        if (idType.equals(getString(R.string.Lable_Uav_register_userinfo_ID_identityCard))) {
            idType = "1";
        } else if (idType.equals(getString(R.string.Lable_Uav_register_userinfo_ID_hk_m_t))) {
            idType = "2";
        } else if (idType.equals(getString(R.string.Lable_Uav_register_userinfo_ID_passport))) {
            idType = "3";
        } else if (idType.equals(getString(R.string.Lable_Uav_register_userinfo_ID_certificateOfofficers))) {
            idType = "4";
        }

    }

    /**
     * 其他信息合法性判断
     *
     * @param text
     * @param editText
     * @return
     */
    private boolean conditional_Info(String text, View editText) {
        // An empty or null text shows a generic toast and fails at once. Otherwise the view id
        // picks a field-specific validator, and fields with no case (sex, ID type, address,
        // detailed address) pass once they are non-empty.
        if (TextUtils.isEmpty(text)) {
            dialogUtils.Toast(getString(R.string.Toast_Uav_register_userinfo));
            return false;
        } else {
            switch (editText.getId()) {
                case R.id.et_register_realname_input_01://验证用户名
                    if (!AccountValidatorUtil.checkUsername(text)) {
                        return true;
                    } else {
                        dialogUtils.Toast(getString(R.string.NickNameCationIllegal));
                        return false;
                    }
                case R.id.et_register_realname_input_03://验证姓名
                    if (!AccountValidatorUtil.checkUsername(text)) {
                        return true;
                    } else {
                        dialogUtils.Toast(getString(R.string.NickNameCationIllegal));
                        return false;
                    }

                case R.id.et_register_realname_input_06://验证身份证编号

                    // The validator depends on the ID type currently shown. For example, a shown
                    // passport label sends the number to isIDpassport, and a type label that
                    // matches none of the four accepts any non-empty number.
                    String show = mTv_input_idType.getText().toString().trim();
                    if (show.equals(getString(R.string.Lable_Uav_register_userinfo_ID_identityCard))) {
                        if (!AccountValidatorUtil.isIDCard(text)) {
                            return true;
                        } else {
                            dialogUtils.Toast(getString(R.string.Lable_Uav_register_userinfo_error_IDCard));
                            return false;
                        }
                    } else if (show.equals(getString(R.string.Lable_Uav_register_userinfo_ID_hk_m_t))) {
                        if (!AccountValidatorUtil.isIDhk_m_t(text)) {
                            return true;
                        } else {
                            dialogUtils.Toast(getString(R.string.Lable_Uav_register_userinfo_error_IDCard));
                            return false;
                        }
                    } else if (show.equals(getString(R.string.Lable_Uav_register_userinfo_ID_passport))) {
                        if (!AccountValidatorUtil.isIDpassport(text)) {
                            return true;
                        } else {
                            dialogUtils.Toast(getString(R.string.Lable_Uav_register_userinfo_error_IDCard));
                            return false;
                        }
                    } else if (show.equals(getString(R.string.Lable_Uav_register_userinfo_ID_certificateOfofficers))) {
                        if (!AccountValidatorUtil.isIDcertificateOfofficers(text)) {
                            return true;
                        } else {
                            dialogUtils.Toast(getString(R.string.Lable_Uav_register_userinfo_error_IDCard));
                            return false;
                        }
                    } else {
                        return true;
                    }
                case R.id.et_register_realname_input_07://验证邮箱
                    // An email rejection shows a different message than the ID and name checks.
                    if (AccountValidatorUtil.isEmail(text)) {
                        dialogUtils.Toast(getString(R.string.Error_100002));
                        return false;
                    } else {
                        return true;
                    }
            }
            return true;
        }
    }


    /**
     * 选择身份证类型
     */
    private void selectPerIdType() {
        // The list shows identity card, the HK/M/T document, passport and officer certificate in
        // that order, and the position maps back in the same order, so position 2 gives the
        // passport label. The default branch leaves the field empty, which later fails the empty
        // check.
        dialogUtils.createListDialog(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String idType;
                switch (position) {
                    case 0:
                        idType = getString(R.string.Lable_Uav_register_userinfo_ID_identityCard);
                        break;
                    case 1:
                        idType = getString(R.string.Lable_Uav_register_userinfo_ID_hk_m_t);
                        break;
                    case 2:
                        idType = getString(R.string.Lable_Uav_register_userinfo_ID_passport);
                        break;
                    case 3:
                        idType = getString(R.string.Lable_Uav_register_userinfo_ID_certificateOfofficers);
                        break;
                    default:
                        idType = "";
                }
                mTv_input_idType.setText(idType);
                dialogUtils.cancelDailog();
            }
        }, new String[]{getString(R.string.Lable_Uav_register_userinfo_ID_identityCard), getString(R.string.Lable_Uav_register_userinfo_ID_hk_m_t), getString(R.string.Lable_Uav_register_userinfo_ID_passport), getString(R.string.Lable_Uav_register_userinfo_ID_certificateOfofficers)}
        );
    }


    /**
     * 选择性别
     */
    private void selectPerSex() {
        // Only two entries are offered, so the Sex_secret default is reached only for a position
        // outside 0–1.
        dialogUtils.createListDialog(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String plane;
                switch (position) {
                    case 0:
                        plane = getString(R.string.Sex_boy);
                        break;
                    case 1:
                        plane = getString(R.string.Sex_girl);
                        break;
                    default:
                        plane = getString(R.string.Sex_secret);
                }
                mTv_input_sex.setText(plane);
                dialogUtils.cancelDailog();
            }
        }, new String[]{getString(R.string.Sex_boy), getString(R.string.Sex_girl)}
        );
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.et_register_realname_input_06:
                rollScrollView(mEt_input_idNumber, 140);
                break;
            case R.id.et_register_realname_input_07:
                rollScrollView(mEt_input_email, 140);
                break;
            case R.id.et_register_realname_input_09:
                rollScrollView(mEt_input_detail_adress, 140);
                break;
            default:
                break;
        }
        // Returning false leaves the touch unconsumed, so the EditText still handles it itself
        // (focus, cursor, keyboard).
        return false;
    }

    /**
     * Makes the field focusable, then after delay milliseconds scrolls the form to the fixed
     * vertical offset 800, whichever field was touched. The scroll runs through the main-thread
     * handler.
     */
    private void rollScrollView(final View editTextView, int delay) {
        //获取焦点
        editTextView.setFocusable(true);
        editTextView.setFocusableInTouchMode(true);
        //设置滚动
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRs_register_userinfo.scrollTo(0, 800);
            }
        }, delay);
    }


    /**
     * 初始化省市区Json数据
     */
    private void initJsonData() {//解析数据
        // Runs on the parsing thread and reads the assets file city/province.json as one string.
        String JsonData = new GetJsonDataUtil().getJson(this, "city/province.json");//获取assets目录下的json文件数据

        // If parsing fails, the list comes back empty, the loops do nothing, and MSG_LOAD_SUCCESS
        // is still sent after MSG_LOAD_FAILED.
        final ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */



        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            // Four lists per province: city names and city ids, plus one list per city of area
            // names and area ids, built in step so their indices stay aligned.
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）
            ArrayList<String> IndexCityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> IndexProvince_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                String CityIndex = jsonBean.get(i).getCityList().get(c).getName_id();
                CityList.add(CityName);//添加城市
                IndexCityList.add(CityIndex);//添加城市数据
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                ArrayList<String> IndexCity_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    // The single "" placeholder keeps exactly one third-level entry per city with
                    // no areas. The picker callback treats an empty area as "no area" and builds a
                    // two-level address.
                    City_AreaList.add("");
                    IndexCity_AreaList.add("");
                } else {

                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getArea().size(); d++) {//该城市对应地区所有数据
                        String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(d);
                        // Area ids are read at the same position d as area names, so getArea_id
                        // must have at least as many entries as getArea for each city.
                        String AreaIndex = jsonBean.get(i).getCityList().get(c).getArea_id().get(d);

                        City_AreaList.add(AreaName);//添加该城市所有地区数据
                        IndexCity_AreaList.add(AreaIndex);//添加该城市所有地区数据
                    }
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
                IndexProvince_AreaList.add(IndexCity_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);
            index2Items.add(IndexCityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
            index3Items.add(IndexProvince_AreaList);
        }
        // options1Items and index1Items are assigned on the main thread after all lower-level
        // lists are filled. Until then options1Items is empty, and selectPeradress refuses to open
        // the picker.
        handler.post(new Runnable() {
            @Override
            public void run() {
                options1Items = jsonBean;
                index1Items = jsonBean;
            }
        });
        handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    /**
     * The TypeToken gives Gson the generic ArrayList<JsonBean> type. On any exception the empty
     * list made above is returned, and MSG_LOAD_FAILED is sent.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            detail = new Gson().fromJson(result, new TypeToken<ArrayList<JsonBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }


    private void selectPeradress() {
        // All three levels must be loaded before the picker opens; otherwise a toast asks the user
        // to wait for the data.
        if (options1Items == null || options1Items.size() == 0
                || options2Items == null || options2Items.size() == 0
                || options3Items == null || options3Items.size() == 0) {
            dialogUtils.Toast("等待数据加载");
            return;
        }


        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (options3Items.get(options1).get(option2).get(options3).length() > 0) {
                    cityAddress = options1Items.get(options1).getPickerViewText() +
                            "/" + options2Items.get(options1).get(option2) +
                            "/" + options3Items.get(options1).get(option2).get(options3);

                    cityAddress_id = index1Items.get(options1).getPickerViewText_Id() +
                            "/" + index2Items.get(options1).get(option2) +
                            "/" + index3Items.get(options1).get(option2).get(options3);
                } else {
                    cityAddress = options1Items.get(options1).getPickerViewText() +
                            "/" + options2Items.get(options1).get(option2);

                    cityAddress_id = index1Items.get(options1).getPickerViewText_Id() +
                            "/" + index2Items.get(options1).get(option2);
                }
                mTv_input_adress.setText(cityAddress);
                // When UavStaticVar.isOpenTextEnvironment is true, the chosen id path is also
                // shown as a short toast.
                if (UavStaticVar.isOpenTextEnvironment){
                    Toast.makeText(RegisterRealInfoActivity.this, cityAddress_id,Toast.LENGTH_SHORT).show();
                }
            }
        })
                .setTextColorCenter(Color.BLACK)
                .setDividerColor(R.color.pf_color_899195)
                .setContentTextSize(20)
                .build();

        // Only the name lists go to the picker; the id lists are read in the callback at the same
        // positions.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }


    @Override
    public void BeginSubmit() {
        // Opens the loading dialog that RegisterResult closes.
        DialogUtils.createLoadDialog(this);
    }

    @Override
    public void RegisterResult(boolean isSuccess, UavRegisterInfoBean uavRegisterInfoBean) {
        if (isSuccess) {
            Toast.makeText(GduApplication.context, getString(R.string.Toast_Uav_register_userinfo_Success), Toast.LENGTH_SHORT).show();
            // The next screen gets the phone number under the "phone" extra, and this activity
            // finishes whether or not phone is null.
            if (phone != null) {
                Intent intent = new Intent(this, RegisterUavInfoActivity.class);
                intent.putExtra("phone", phone);
                startActivity(intent);
            }
            finish();
        } else {
            // On failure, the message field of the returned bean is shown, so the bean is expected
            // to be non-null here.
            dialogUtils.Toast(uavRegisterInfoBean.message);
        }
        // The loading dialog is closed on both outcomes, after the success path has already called
        // finish().
        DialogUtils.cancelLoadDialog();
    }
}
