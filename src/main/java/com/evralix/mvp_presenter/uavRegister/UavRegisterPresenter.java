/*
 * Binds a controller and drone to a user in the background. The seven strings given to
 * startBind_UAV travel through execute into doInBackground by position and on to the biz
 * registration call. The view is told when the submit begins, and afterwards it gets the boolean
 * outcome with the biz object's user info bean.
 */
package com.evralix.mvp_presenter.uavRegister;

import android.os.AsyncTask;

import com.evralix.mvp_biz.uavRegister.UavRegisterInfoBiz;
import com.evralix.mvp_view.iview.uavRegister.IUavRegisterView;

public class UavRegisterPresenter {
    private IUavRegisterView iUavRegisterViewv;
    private AsyncTask<String,Boolean,Boolean> asyncTask;
    private UavRegisterInfoBiz uavRegisterInfoBiz;
    public UavRegisterPresenter(IUavRegisterView iUavRegisterViewv){
       this.iUavRegisterViewv=iUavRegisterViewv;
       uavRegisterInfoBiz =new UavRegisterInfoBiz();
    }
    public void startBind_UAV(String userId,String CtrlSn,String CtrlType,
                                 String DroneSn,String DroneType,String CustomName,String CustomAddress){
        // Each bind request gets its own task, since an AsyncTask instance cannot be executed
        // twice.
        asyncTask=new MyAsyn();
        asyncTask.execute(userId,CtrlSn,CtrlType,DroneSn,DroneType,CustomName,CustomAddress);
    }
    private class MyAsyn extends AsyncTask<String,Boolean,Boolean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            iUavRegisterViewv.BeginSubmit();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Indices 0 to 6 follow the parameter order of startBind_UAV, from userId through
            // CustomAddress.
            return uavRegisterInfoBiz.startRegisterUavInfo(strings[0],strings[1],strings[2],strings[3],strings[4],strings[5],strings[6]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the UI thread, so the view can update its widgets directly.
            iUavRegisterViewv.RegisterResult(aBoolean, uavRegisterInfoBiz.getUavUserInfoBean());
        }
    }
}
