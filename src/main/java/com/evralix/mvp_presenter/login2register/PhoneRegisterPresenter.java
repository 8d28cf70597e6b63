/*
 * Registers a phone account from a phone number, security code and password. beginSubmit is
 * signalled on the UI thread, registration runs in the background, and the integer it returns is
 * passed to the view's register callback.
 */
package com.evralix.mvp_presenter.login2register;

import android.os.AsyncTask;

import com.evralix.mvp_biz.login2register.PhoneRegisterBiz;
import com.evralix.mvp_view.iview.login2register.IPhoneRegisterView;

public class PhoneRegisterPresenter {
    private PhoneRegisterBiz phoneRegisterBiz;
    private AsyncTask<String,Integer,Integer> asyncTask;
    private IPhoneRegisterView iPhoneRegisterView;
    public PhoneRegisterPresenter(IPhoneRegisterView iPhoneRegisterView){
        this.iPhoneRegisterView=iPhoneRegisterView;
        phoneRegisterBiz=new PhoneRegisterBiz();
    }
    public void startRegisterPhoneAccounts(String phoneNum,String securityCod,String password){
        asyncTask=new MyAsyn();
        // The three values travel by position, and register receives them as index 0 phone, 1 code
        // and 2 password, so reordering them here changes what is sent.
        asyncTask.execute(phoneNum,securityCod,password);
    }

   private  class  MyAsyn extends AsyncTask<String,Integer,Integer>{

       @Override
       protected void onPreExecute() {
           super.onPreExecute();
           iPhoneRegisterView.beginSubmit();
       }

       @Override
       protected Integer doInBackground(String... phoneNum) {
           return phoneRegisterBiz.register(phoneNum[0],phoneNum[1],phoneNum[2]);
       }

       @Override
       protected void onPostExecute(Integer aBoolean) {
           super.onPostExecute(aBoolean);
           iPhoneRegisterView.register(aBoolean);
       }
   }
}
