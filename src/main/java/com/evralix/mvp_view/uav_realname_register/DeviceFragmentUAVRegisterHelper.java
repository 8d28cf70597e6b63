/*
 * Runs the drone real-name registration checks and shows their results, acting as the view that
 * its two presenters call back into. isQueryUAVCode() tests a fixed series of conditions and, when
 * all pass, asks QueryUavRegisterStatePresenter for the registration state of GlobalVariable.SN.
 * The answer comes back through BeginSubmit() and RegisterResult(), which store the returned UASID
 * and may open the registration prompt. The isBeginRegistered flag is shared by these paths and
 * decides whether uavRealNameRegisterDialog() shows anything. Static flags in UavStaticVar and
 * GlobalVariable carry state between this helper and the rest of the app.
 */
package com.evralix.mvp_view.uav_realname_register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.evralix.beans.UavInfoBean;
import com.evralix.beans.UavRegisterInfoBean;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.event.SNCodeIsExistEvent;
import com.evralix.mvp_presenter.uavRegister.QueryUavRegisterStatePresenter;
import com.evralix.mvp_presenter.uavRegister.QueryUserRegisterDronePresenter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.uavRegister.IQueryUavRegisterStateView;
import com.evralix.mvp_view.iview.uavRegister.IQueryUserRegisterDroneView;
import com.evralix.pro2.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.NetWorkUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.dialog.CustomTextDialog;
import com.evralix.util.dialog.GeneralDialog;

import de.greenrobot.event.EventBus;

public class DeviceFragmentUAVRegisterHelper implements IQueryUavRegisterStateView,IQueryUserRegisterDroneView{
    /**
     * Gates uavRealNameRegisterDialog(): while it is false the prompt is not shown. Every failed
     * check in isQueryUAVCode() clears it, as do inputSnCode() and a successful RegisterResult().
     * It is set back to true only when the network check passes or when a failed registration
     * still returns a new identifier.
     */
    public  boolean               isBeginRegistered               =true;
    private QueryUavRegisterStatePresenter queryUavRegisterStatePresenter;
    private QueryUserRegisterDronePresenter queryUserRegisterDronePresenter;
    private final DialogUtils dialogUtils;
    private GuideReverseGeocod guideReverseGeocod;
    private Context  context;
    /**
     * Both presenters receive this object as their view, so their results arrive in QueryResult,
     * BeginSubmit and RegisterResult. The context must be an Activity, because BeginSubmit casts
     * it to one for the loading dialog.
     */
    public DeviceFragmentUAVRegisterHelper(Context context)
    {
        this.context=context;
        dialogUtils =new DialogUtils(context) ;
        queryUavRegisterStatePresenter=new QueryUavRegisterStatePresenter(this);
        queryUserRegisterDronePresenter=new QueryUserRegisterDronePresenter(this);
        guideReverseGeocod=new GuideReverseGeocod(context);
    }

    /**
     * 无人机实名制登记
     */
    public void  uavRealNameRegisterDialog()
    {
        //已有SN码且允许登记时，显示实名制登记Dialog
        if(GlobalVariable.SN!=null&&isBeginRegistered) {
            // The positive button opens RegisterUavInfoActivity, and the negative button does
            // nothing.
            GeneralDialog mGeneralDialog_update = new GeneralDialog(context, R.style.NormalDialog) {
                @Override
                public void positiveOnClick() {
                    Intent intent = new Intent(new Intent(DeviceFragmentUAVRegisterHelper.this.context, RegisterUavInfoActivity.class));
                    DeviceFragmentUAVRegisterHelper.this.context.startActivity(intent);
                }
                @Override
                public void negativeOnClick() {
                }
            };

            mGeneralDialog_update.setTitleText(R.string.Dialog_Uav_register_realname_text);
            mGeneralDialog_update.setContentText(R.string.Dialog_Uav_register_realname_content);
            mGeneralDialog_update.setPositiveButtonText(R.string.Dialog_Uav_register_realname_login);
            mGeneralDialog_update.setDialogPic(R.drawable.icon_civil_aviation_logo);
            mGeneralDialog_update.setContentGravity(Gravity.LEFT);
            mGeneralDialog_update.setOnlyButton();
            mGeneralDialog_update.show();
        }

    }
    /**
     *
     * 查询无人机是否注册
     */
    public void inputSnCode() {
        //输入SN号时，实名制对话框不再弹出
        isBeginRegistered=false;
        // Manual entry clears isBeginRegistered before the dialog opens, so the automatic
        // registration prompt stays hidden from then on.
        CustomTextDialog mCustomTextDialog4Fly = new CustomTextDialog(context, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                String register_sn_code = SPUtils.getString(GduApplication.context, "register_uav_sn");
                if (register_sn_code != null && register_sn_code.length() > 0) {
                    //用户修改之前的SN,判断是否可以注册
                    UavStaticVar.SN_IS_REGISTER = GlobalVariable.SN.equals(register_sn_code);
                    if(UavStaticVar.SN_IS_REGISTER) {
                        dialogUtils.Toast("该SN号已经被注册过，无需注册");
                        return;
                    }
                }
                //查询无人机注册状态
                queryUavRegisterStatePresenter.queryUavRegisterState();
            }
            @Override
            public void negativeOnClick() {
            }
        };
        mCustomTextDialog4Fly.show();
    }
    /**
     * 满足查询条件，触发发送请求SN编码查询事件
     */
    public boolean isQueryUAVCode(){
        // The checks run in a fixed order, and the first one that fails returns false: already
        // registered, empty SN, GPS off, connected over the aircraft's Wi-Fi, indoors, outside the
        // country, no network. Only the first check leaves isBeginRegistered untouched. Each later
        // failure also clears it. The toasts appear only when isOpenTextEnvironment is set.
        if(UavStaticVar.SN_IS_REGISTER)
        {
            //该SN号已经注册过
            if(UavStaticVar.isOpenTextEnvironment){
                dialogUtils.Toast("该SN 已经注册过");
            }
            return false;
        }
        if(TextUtils.isEmpty(GlobalVariable.SN)){
            isBeginRegistered=false;
            //测试环境下，Toast提示SN为空
            if(UavStaticVar.isOpenTextEnvironment) {
                dialogUtils.Toast("SN码为空!");
            }
            return false;
        }
        if(!ToolManager.isOpenGPS()) {
            isBeginRegistered = false;
            if (UavStaticVar.isOpenTextEnvironment) {
                dialogUtils.Toast("GPS定位未打开!");
            }
            return false;
        }
        if(GlobalVariable.connType==GlobalVariable.ConnType.MGP03_WIFI&&GlobalVariable.connStateEnum==ConnStateEnum.Conn_Sucess)
        {
            //连接飞机wifi时不注册
            isBeginRegistered=false;
            if(UavStaticVar.isOpenTextEnvironment) {
                dialogUtils.Toast("连接飞机wifi;获取SN:"+GlobalVariable.SN);
            }
            return false;
        }
        if(GlobalVariable.droneIsIndoor)
        {
            isBeginRegistered=false;
            //室内
            if(UavStaticVar.isOpenTextEnvironment) {
                dialogUtils.Toast("室内无法注册!");
            }
            return false;
        }
        if(!UavStaticVar.isCN)
        {
            isBeginRegistered=false;
            //非国内
            if(UavStaticVar.isOpenTextEnvironment) {
                dialogUtils.Toast("无人机不再国内!");
            }
            return false;
        }
        // Reached only after every earlier condition has passed. It sets isBeginRegistered to true
        // and starts the asynchronous state query, and the outcome later arrives in
        // RegisterResult.
        if(NetWorkUtils.checkNetwork(context))
        {
            /* 符合注册条件，查询SN号是否注册过*/
            isBeginRegistered=true;
            //网络可连接，且SN未注册，开始注册
            if(isBeginRegistered) {
                //查询SN码对应的UavRegisterInfo
                queryUavRegisterStatePresenter.queryUavRegisterState();
                return true;
            }
        }
        else{
            isBeginRegistered=false;
            //无网络，不触发注册事件
            if(UavStaticVar.isOpenTextEnvironment){
                dialogUtils.Toast("无有效网络!");
            }
            return false;
        }
        return false;
    }
    /**查询SN是否存在结果的显示
     * @param beSucess 成功or失败
     * @param query_uavRegisterInfoBean 将查询返回得到的是否存在SN、手机等信息全部打印出来
     */
    @Override
    public void QueryResult(boolean beSucess, UavRegisterInfoBean query_uavRegisterInfoBean) {
        // On success, the flags for SN existence and phone existence are shown only in the test
        // environment. On failure, a toast is always shown.
        if(beSucess){
            //从服务端查询成功
            if(UavStaticVar.isOpenTextEnvironment){
                dialogUtils.Toast("无人机序号存在？"+query_uavRegisterInfoBean.uav_number_exists+"\n 手机号是否存在？"+query_uavRegisterInfoBean.member_mobile_exists);
            }
        }
        else{
            //查询失败
            if(query_uavRegisterInfoBean.errorcode ==1703){
                // Error code 1703 shows the server message joined by ";" to uav_number_mobile. Any
                // other code shows only its number.
                dialogUtils.Toast(query_uavRegisterInfoBean.message+";"+query_uavRegisterInfoBean.uav_number_mobile);
            }else {
                dialogUtils.Toast(""+query_uavRegisterInfoBean.errorcode);
            }
        }
    }
    /**
     *  开始网络注册时
     */
    @Override
    public void BeginSubmit() {
        //显示注册加载对话框
        DialogUtils.createLoadDialog((Activity) context);
    }
    /** 注册结果显示
     * 成功时提示无人机状态，不再弹出登记对话框
     * 反之:注册失败，显示错误信息
     * @param isQueryRegister 注册成功和失败
     * @param uavRegisterInfo 注册返回的信息
     */
    @Override
    public void RegisterResult(boolean isQueryRegister, UavRegisterInfoBean uavRegisterInfo){
        // A successful result reads the first entry of uavInfoBeanList, so the list must hold at
        // least one element. uav_state is parsed as an integer: "0" produces the valid-drone
        // toast, and any other number produces the deregistered toast.
        if(isQueryRegister){
            UavInfoBean uavInfoBean=uavRegisterInfo.uavInfoBeanList.get(0);
            //注册成功
            if(UavStaticVar.isOpenTextEnvironment) {
                String toast;
                if (Integer.parseInt(uavInfoBean.uav_state) == 0) {//0有效
                    toast = "SN已存在，无人机信息正常，无需注册";
                } else {//1无效
                    toast = "无人机已注销";
                }
                dialogUtils.Toast(toast);
            }
            // Clearing the flag before posting means SNCodeIsExistEvent always carries false.
            // Because the flag is now false, the dialog call further down shows nothing even when
            // an identifier came back.
            isBeginRegistered=false;
            EventBus.getDefault().post(new SNCodeIsExistEvent(isBeginRegistered));

        }
        else{
            // A failure that still returns new_uav_ident re-enables registration. For example, a
            // failed result carrying an identifier sets the flag to true, stores the identifier in
            // UASID below, and shows the prompt as long as GlobalVariable.SN is not null.
            if(uavRegisterInfo.new_uav_ident!=null){
                //若SN号注册失败，使无人机信息能够被注册
                isBeginRegistered=true;
            }
            //注册失败
            if(UavStaticVar.isOpenTextEnvironment) {dialogUtils.Toast("error"+uavRegisterInfo.message);}
        }
        //若获取到UASID，弹出实名制登记对话框
        UavStaticVar.UASID=uavRegisterInfo.new_uav_ident;
        // UASID is overwritten on every result, including with null when no identifier was
        // returned.
        if(UavStaticVar.UASID!=null)
        {
            if(UavStaticVar.isOpenTextEnvironment) {
                //在测试环境显示UASID信息
                Toast.makeText(GduApplication.context, "UASID:" + UavStaticVar.UASID, Toast.LENGTH_SHORT).show();
            }
            uavRealNameRegisterDialog();
        }
        //取消加载对话框
        DialogUtils.cancelLoadDialog();
    }
    @Override
    public void startSubmit() {

    }
    /*
     * 获取逆地理位置
     */
    public void startReverseGeocod(){
    }
    /**
     * Passes the teardown on to the geocoder helper, which releases its thread reference.
     */
    public void  onDestory(){
        guideReverseGeocod.onDestory();
    }
}
