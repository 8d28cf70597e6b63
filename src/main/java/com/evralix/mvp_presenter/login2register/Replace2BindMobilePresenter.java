/*
 * Verifies or binds a phone number with a security code through one task class. Each public method
 * prefixes the account with 0086 and adds a mode word, the task picks the business call from that
 * word, and either result goes to bind2replaceResult.
 */
package com.evralix.mvp_presenter.login2register;

import android.os.AsyncTask;

import com.evralix.mvp_biz.login2register.Replace2BindMobileBiz;
import com.evralix.mvp_view.iview.login2register.IReplace2BindMobileView;

public class Replace2BindMobilePresenter {
    private AsyncTask<String,Integer,Integer> asyncTask;
    private IReplace2BindMobileView iReplace2BindMobileView;
    private Replace2BindMobileBiz replace2BindMobileBiz;
    public Replace2BindMobilePresenter(IReplace2BindMobileView iReplace2BindMobileView){
        this.iReplace2BindMobileView=iReplace2BindMobileView;
        this.replace2BindMobileBiz=new Replace2BindMobileBiz();
    }
    public void VerifyMobile(String account, String securityCode){
        asyncTask=new MyAsyn();
        account="0086"+account;
        // For VerifyMobile("123", "456") the task runs with ("0086123", "456", "verify"), which
        // doInBackground routes to verifyMobile.
        asyncTask.execute(account,securityCode,"verify");
    }
   public void BindMobile(String account, String securityCode){
       asyncTask=new MyAsyn();
       account="0086"+account;
       asyncTask.execute(account,securityCode,"bind");
   }
   private  class  MyAsyn extends AsyncTask<String,Integer,Integer>{

       @Override
       protected Integer doInBackground(String... strings) {
           // Only the exact word "bind" selects bindMobile, and any other third value falls
           // through to verifyMobile. Both kinds report through the same callback, so the view
           // must track which request it made.
           if(strings[2].equals("bind")){
               return replace2BindMobileBiz.bindMobile(strings[0],strings[1]);
           }
           return replace2BindMobileBiz.verifyMobile(strings[0],strings[1]);
       }

       @Override
       protected void onPostExecute(Integer aBoolean) {
           super.onPostExecute(aBoolean);
           iReplace2BindMobileView.bind2replaceResult(aBoolean);
       }
   }
}
