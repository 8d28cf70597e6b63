/*
 * Builds a GduUser from registration input and runs it through RegisterBiz's callback-based flow,
 * reporting outcomes to IRegisterView. Each public entry point sets either email or phone, lets
 * getUser add the shared fields, and then calls register. The listener reports a nonzero
 * first-step code right away and leaves a zero code to the user-info step, whose code reaches the
 * view unchanged. Verification-code requests go straight to the biz with the caller's listener.
 */
package com.evralix.mvp_presenter;

import android.os.AsyncTask;

import com.evralix.config.GduConfig;
import com.evralix.mini.GduUser;
import com.evralix.mvp_biz.RegisterBiz;
import com.evralix.mvp_view.iview.IRegisterView;

public class RegisterPresenter {

    private AsyncTask<String,Integer,Integer> asyncTask;
    private RegisterBiz registerBiz;
    private IRegisterView iRegisterView;
    private String code;
    private String devicesId;

    public RegisterPresenter(IRegisterView iRegisterView) {
        this.iRegisterView = iRegisterView;
        this.registerBiz = new RegisterBiz();
    }

    public void registerByEmail(String email,String password,String verifyCode,String version,String installationId) {
        GduUser gduUser= new GduUser();
        gduUser.setEmail(email);
        getUser(gduUser,password,version,installationId); //参数附上

        register(gduUser);
    }

    public void registerByPhone(String phone,String password,String verifyCode,String version,String installationId) {
        GduUser gduUser= new GduUser();
        gduUser.setPhone(phone);
        getUser(gduUser,password,version,installationId); //参数附上
        register(gduUser);
    }

    /**
     * 使用邮箱注册
     * @param email 邮箱
     * @param password 密码
     * @param code 验证码
     * @param devicesId 设备ID
     */
    public void registerByEmail(String email,String password,String code,String devicesId) {
        this.code = code;
        this.devicesId = devicesId;
        GduUser gduUser= new GduUser();
        gduUser.setEmail(email);
        getUser(gduUser,password,code,devicesId); //参数附上
        register(gduUser);
    }

    /**
     * 为user填入注册参数
     * @param gduUser
     * @param password
     * @param version
     * @param installationId
     */
    private void getUser(GduUser gduUser,String password,String version,String installationId){
        // 按系统语言选择 cn 或 en
        String language=GduConfig.isCN() ?"cn":"en";

        // Project and OS identifiers are sent as fixed strings on every registration, whatever the
        // entry point.
        gduUser.setProject("3");
        gduUser.setOs("1");
        gduUser.setLang(language);

        gduUser.setPassword(password);
        gduUser.setVersion(version);
        gduUser.setInstallation_id(installationId);
    }

    public void register(GduUser gduUser){
        registerBiz.register(gduUser, new RegisterBiz.OnRegisterListener() {
            @Override
            public void onRegisterFinished(int code) {//第一步注册返回
               // Zero is not reported here; the second callback delivers the final result.
               // Negative codes all fold to -1, so -3 is shown as -1, while 5 passes through as 5.
               if(code!= 0){
                   if (code<0){
                       code=-1;
                   }
                   iRegisterView.registerEd(code);
               }
            }

            @Override
            public void onCheckEmailFinished(int code) {

            }

            @Override
            public void onGetUserInfoFinished(int code) { //第二步获取个人信息返回
                // This second-step code is not normalised, so any negative value reaches the view
                // unchanged.
                iRegisterView.registerEd(code);
            }
        });
    }

    public void getVerifyCode(RegisterBiz.OnVerificationGetListener onVerificationGetListener){
        registerBiz.getVerifyCode(onVerificationGetListener);
    }

    public void cancalTask(){
        // Does nothing when no task is held.
        if (asyncTask!=null){
            asyncTask.cancel(true);
        }
    }

    private class MyAsyn extends AsyncTask<String,Integer,Integer>{

        @Override
        protected Integer doInBackground(String... params) {
            // Email comes from params[0] and password from params[1]; the code and devicesId come
            // from the presenter's fields.
            return registerBiz.register(params[0],params[1], code,devicesId);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            iRegisterView.registerEd(integer);
        }
    }
}
