/*
 * Submits a person's registration details in the background. The nine form strings pass through
 * AsyncTask.execute into the varargs of doInBackground, which hands them in the same order to the
 * biz object. The view is told when the submit begins and then gets the boolean result with the
 * user info bean the biz object holds. One biz instance is shared by all submits from this
 * presenter.
 */
package com.evralix.mvp_presenter.uavRegister;

import android.os.AsyncTask;

import com.evralix.mvp_biz.uavRegister.UavRegisterPerInfoBiz;
import com.evralix.mvp_view.iview.uavRegister.IUavRegisterUserInfoView;

public class UavPersonInfoPresenter {
    private AsyncTask<String,Boolean,Boolean> asyncTask;
private IUavRegisterUserInfoView iRegisterUserInfo;
private UavRegisterPerInfoBiz uavRegisterPerInfoBiz;
public UavPersonInfoPresenter(IUavRegisterUserInfoView iRegisterUserInfo){
    this.iRegisterUserInfo=iRegisterUserInfo;
    uavRegisterPerInfoBiz =new UavRegisterPerInfoBiz();
}

/**
 * Argument order matters: it must match the indices 0 to 8 that doInBackground passes to the biz
 * call.
 */
public void startRegisterInfo(String Input_Name,String Input_Num,
                              String Input_Address,String InputCusName,
                              String InputCusTel,String InputCusProposer,
                              String InputCusIdentity,String InputCusIdentity_Type,String InputGrade){
    // A fresh task per call, because an AsyncTask can run only once.
    asyncTask=new MyAsyn();
    asyncTask.execute(Input_Name,Input_Num,
                         Input_Address, InputCusName,
                          InputCusTel, InputCusProposer,
                          InputCusIdentity,InputCusIdentity_Type,InputGrade);
}

private class MyAsyn extends AsyncTask<String,Boolean,Boolean>{

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        iRegisterUserInfo.BeginSubmit();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // Positions map straight through, for example strings[3] is InputCusName and strings[8] is
        // InputGrade.
        return uavRegisterPerInfoBiz.startRegisterInfo(strings[0],strings[1],strings[2],strings[3],
                strings[4],strings[5],strings[6],strings[7],strings[8]);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Runs on the UI thread once the background call has returned.
        iRegisterUserInfo.RegisterResult(aBoolean, uavRegisterPerInfoBiz.getUavUserInfoBean());
    }
}
}
