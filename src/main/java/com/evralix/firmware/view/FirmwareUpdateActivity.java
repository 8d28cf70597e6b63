/*
 * Hosts a firmware update on a screen kept awake. It reads a FirmwareUpdateBean from the intent,
 * records its type in UpgradeUtils and hands it to FirmwareVersionUpdateHelper, which works inside
 * rl_firmware_update. It listens on EventBus for FinishEvent and closes itself when the update
 * ends, clearing the saved version for the updated part on success.
 */
package com.evralix.firmware.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.event.FinishEvent;
import com.evralix.firmware.UpgradeUtils;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.pro2.R;
import com.evralix.util.SPUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 固件升级界面
 */
public class FirmwareUpdateActivity extends BaseActivity {
    private FirmwareVersionUpdateHelper updetaHelper;
    private RelativeLayout rl_firmware_update;
    private RelativeLayout mHeadLayout;
    private Activity activity;

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set here and cleared in onStop, so it is true only while this screen is
        // between resume and stop.
        GlobalVariable.isFirmwareUpdateShowing = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        GlobalVariable.isFirmwareUpdateShowing = false;
    }

    @Subscribe
    public void onEventMainThread(FinishEvent event) {
        // On success the screen waits 500 ms, resets the saved version for the updated part to "0"
        // and closes; on failure it closes at once. Type 0 maps to FLY_VERSION, 1 to
        // CLOUND_VERSION, 2 to BATTERY_VERSION, 3 to OTA_VERSION and 4 to AP12_VERSION. Any other
        // value closes the screen without touching saved versions.
        if (event.isUpdateOk()){
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    switch (event.getUpdateType()){
                        case 0:
                            SPUtils.put(activity,GduConfig.FLY_VERSION,"0");
                            break;
                        case 1:
                            SPUtils.put(activity,GduConfig.CLOUND_VERSION,"0");
                            break;
                        case 2:
                            SPUtils.put(activity,GduConfig.BATTERY_VERSION,"0");
                            break;
                        case 3:
                            SPUtils.put(activity,GduConfig.OTA_VERSION,"0");
                            break;
                        case 4:
                            SPUtils.put(activity,GduConfig.AP12_VERSION,"0");
                            break;
                    }
                    finish();
                }
            }, 500);
        }else {
            finish();
        }
    }

    @Override
    public int getContentView() {
        return R.layout.layout_fly_version_update;
    }

    @Override
    public void findViews() {
        rl_firmware_update = (RelativeLayout) findViewById(R.id.rl_firmware_update);
        mHeadLayout = (RelativeLayout) findViewById(R.id.ll_top);
        mHeadLayout.setBackgroundColor(getResources().getColor(R.color.colorMyBackground));
    }

    @Override
    public void initViews() {
        // The activity is kept so the delayed Runnable in the FinishEvent handler can pass it to
        // SPUtils.
        activity = this;
        // The screen is registered here and unregistered in onDestroy, so FinishEvent reaches it
        // from initViews until destruction.
        EventBus.getDefault().register(this);
        //保持屏幕常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        updetaHelper = new FirmwareVersionUpdateHelper(rl_firmware_update,this);
        FirmwareUpdateBean firmwareUpdateBean = (FirmwareUpdateBean) getIntent().getSerializableExtra("update_firmware");
        // Without the update_firmware extra, nothing is handed to the helper and no type is
        // recorded.
        if (firmwareUpdateBean != null){
            UpgradeUtils.sCurrentUpgradeFirmwareType = firmwareUpdateBean.getType();
            updetaHelper.isVersionUpdate(firmwareUpdateBean);
        }
    }

    @Override
    public void initLisenter() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The method is left empty, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
