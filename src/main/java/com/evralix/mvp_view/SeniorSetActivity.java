/*
 * Settings screen for the photo delay, the height/distance display switch and two limit seek bars,
 * plus an SD-card usage readout driven by messages. The delay is chosen from a list dialog whose
 * positions map one-to-one onto DelayCameraTime. It is stored twice: as text under DELAYED through
 * SPUtils and as an int under "Label_delayTime" through SettingDao. The switch is saved on every
 * toggle. The seek bars only update their metre labels and save nothing.
 */
package com.evralix.mvp_view;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evralix.dao.SettingDao;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.pro2.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;

/**
 * 高级设置窗口类
 * 拍照延时设置 设置提示框
 */
public class SeniorSetActivity extends BaseActivity {


    /**
     * Delay choices in seconds; the list dialog shows them in this order, so a picked position
     * indexes straight back into this array.
     */
    private int[] DelayCameraTime = {0, 2, 5, 10};
    /**
     * Preference key for the chosen delay, stored as the label text, such as "5".
     */
    public static String DELAYED = "delayed";
    private TextView tv_delayTime;
    private SwitchCompat scShowHtDis;
    private SeekBar seekBarAltitudeLimit, seekBarDistanceLimit;
    private TextView tv_AltitudeLimit, tv_DistanceLimit;

    private ProgressBar sd_progress;
    private TextView tv_SDINFO;

    private SettingDao settingDao;

    private DialogUtils dialogUtils;


    @Override
    public void findViews() {
        tv_delayTime = (TextView) findViewById(R.id.tv_delayTime);
        scShowHtDis = (SwitchCompat) findViewById(R.id.sc_showHtDis);
        seekBarAltitudeLimit = (SeekBar) findViewById(R.id.seebar_SeniorSet_AltitudeLimit);
        seekBarDistanceLimit = (SeekBar) findViewById(R.id.seebar_SeniorSet_DistanceLimit);
        tv_AltitudeLimit = (TextView) findViewById(R.id.tv_AltitudeLimit);
        tv_DistanceLimit = (TextView) findViewById(R.id.tv_DistanceLimit);


        sd_progress = (ProgressBar) findViewById(R.id.sd_progress);
        tv_SDINFO = (TextView) findViewById(R.id.tv_sdINFO);

    }

    /**
     * The delay label shows the saved DELAYED preference. When nothing has been saved yet, it and
     * the preference get DelayCameraTime[1], which is 2 seconds.
     */
    @Override
    public void initViews() {
        setTitle(getString(R.string.Label_hightSet));
        settingDao = SettingDao.getSingle();
        dialogUtils = new DialogUtils(this);
        String c = SPUtils.getString(this, DELAYED);
        if (c.isEmpty()) c = String.valueOf(DelayCameraTime[1]);
        tv_delayTime.setText(c);
        Log.e("AngelaSenior", c+"S");
        SPUtils.put(this, DELAYED, c);
        // If the listener were attached before this call, setChecked would fire it and save the
        // same value straight back.
        scShowHtDis.setChecked(settingDao.getBooleanValue("Label_showHTDIS", false));


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initLisenter() {
        scShowHtDis.setOnCheckedChangeListener(onCheckedChangeListener);
        seekBarDistanceLimit.setOnSeekBarChangeListener(onSeekBarChangeListener);
        seekBarAltitudeLimit.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    /**
     * Shared by both seek bars; the view id decides which label to update, and a progress of 120
     * shows as "120m".
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            switch (seekBar.getId()) {
                case R.id.seebar_SeniorSet_AltitudeLimit:
                    tv_AltitudeLimit.setText(i + "m");
                    break;
                case R.id.seebar_SeniorSet_DistanceLimit:
                    tv_DistanceLimit.setText(i + "m");
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.tv_AltitudeLimit:
                    break;
            }


        }
    };

    /**
     * Each toggle is written at once to SettingDao, so the setting needs no explicit save step.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            int id = compoundButton.getId();
            switch (id) {
                case R.id.sc_showHtDis:
                    settingDao.saveBooleanValue("Label_showHTDIS", b);
                    break;
            }
        }
    };

    /**
     * The tag is read as the id of the row that opened the dialog; onClick passes
     * ll_seniorSet_delayTime to createListDialog, and other ids fall through without effect.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            int id = (int) adapterView.getTag();
            switch (id) {
                case R.id.ll_seniorSet_delayTime:
                    // Position i selects the delay: picking the third entry (i = 2) shows "5",
                    // stores "5" under DELAYED and 5 under Label_delayTime, then closes the
                    // dialog.
                    tv_delayTime.setText(String.valueOf(DelayCameraTime[i]));
                    SPUtils.put(SeniorSetActivity.this, DELAYED, tv_delayTime.getText());
                    dialogUtils.cancelDailog();
                    settingDao.saveIntValue("Label_delayTime", DelayCameraTime[i]);
                    break;
            }
        }
    };

    /**
     * Builds the labels "0S", "2S", "5S", "10S" in the same order as DelayCameraTime, so a
     * position picked in the dialog maps back to its delay.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_seniorSet_delayTime:
                String[] items = new String[DelayCameraTime.length];
                for (int i = 0; i < items.length; i++) {
                    items[i] = DelayCameraTime[i] + "S";
                }
                dialogUtils.createListDialog(onItemClickListener, view.getId(), items);
                break;
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_senior_set;
    }

    /**
     * Only messages whose what equals R.id.sd_progress are handled: obj must be an Integer
     * progress, and arg1/arg2 are shown as text; for example arg1 = 3 and arg2 = 16 shows "3/16".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == R.id.sd_progress) {
                sd_progress.setProgress((Integer) msg.obj);
                String sd_info = msg.arg1 + "/" + msg.arg2;
                tv_SDINFO.setText(sd_info);
            }

        }
    };

}
