/*
 * Requests a security code for a phone number. The view is told submission began, the prefixed
 * number and a token built from it are sent in the background, and the integer result reaches
 * GetPhoneVerificationCode. An I/O or JSON failure becomes -1.
 */
package com.evralix.mvp_presenter.login2register;

import android.os.AsyncTask;

import com.evralix.mvp_biz.login2register.PhoneSecurityCodeBiz;
import com.evralix.mvp_view.iview.login2register.IPhoneSecurityCode;

import java.io.IOException;

import org.json.JSONException;

public class PhoneSecurityCodePresenter {
    private AsyncTask<String,Integer,Integer> asyncTask;
    private PhoneSecurityCodeBiz phoneSecurityCodeBiz;
    private IPhoneSecurityCode iPhoneSecurityCode;
    public PhoneSecurityCodePresenter(IPhoneSecurityCode iPhoneSecurityCode){
        this.iPhoneSecurityCode=iPhoneSecurityCode;
        phoneSecurityCodeBiz=new PhoneSecurityCodeBiz();
    }
    public void sendSecurityCodRequest(String phone){
       // A null phone starts no task, so neither securitybeginSubmit nor GetPhoneVerificationCode
       // is called and the view gets no reply at all.
       if(phone!=null){
           asyncTask=new MyAsyncTask();
           asyncTask.execute(phone);
       }

    }

   private  class  MyAsyncTask extends  AsyncTask<String,Integer,Integer>{

       @Override
       protected void onPreExecute() {
           super.onPreExecute();
           iPhoneSecurityCode.securitybeginSubmit();

       }

       @Override
       protected Integer doInBackground(String... params) {
           //0086+手机号+盐
           String phoneNum="0086"+params[0];
           // For a phone of "123" the number sent is "0086123", and the token is that same text
           // with a fixed suffix appended.
           String accessToken="0086"+params[0]+"YOUR_SMS_SIGN_SALT";
           try {
               return   phoneSecurityCodeBiz.sendPhoneSecurityCode(phoneNum,accessToken);
           } catch (IOException e) {
               e.printStackTrace();
           } catch (JSONException e) {
               e.printStackTrace();
           }
           // Reached only after one of the two exceptions was caught, so the view sees -1 instead
           // of the task failing.
           return -1;
       }

       @Override
       protected void onPostExecute(Integer aBoolean) {
           super.onPostExecute(aBoolean);
           iPhoneSecurityCode.GetPhoneVerificationCode(aBoolean);
       }
   }
}
