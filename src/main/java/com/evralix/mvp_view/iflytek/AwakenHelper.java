/*
 * Listens for a wake word through the iFlytek VoiceWakeuper and, once one is heard, shows the
 * voice assistant panel, stops wake-up listening and starts recognition through AsrHelper. The
 * constructor creates the wakeuper, sets its threshold, resource path, mode and audio output, and
 * starts listening at once. It then registers callbacks with VoiceIdentifyHelper so the panel can
 * pause and resume wake-up. Wake-up and recognition therefore take turns: the wake callback stops
 * wake-up before recognition begins, and the panel's callbacks restart it later.
 */
package com.evralix.mvp_view.iflytek;

import android.app.Activity;
import android.os.Bundle;

import com.evralix.config.GduConfig;
import com.evralix.config.UavStaticVar;
import com.evralix.pro2.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.logs.BBLog;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.VoiceWakeuper;
import com.iflytek.cloud.WakeuperListener;
import com.iflytek.cloud.WakeuperResult;
import com.iflytek.cloud.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 喚醒模塊
 */
public class AwakenHelper {
    private Activity activity;

    //阈值
    private int curThresh = 10;
    private DialogUtils dialogUtils;
    //有關開啟Iflytek語音助手的模塊
    private VoiceIdentifyHelper voiceIdentifyHelper;
    //語音識別類
    private AsrHelper asrHelper;
    // 语音唤醒对象
    private VoiceWakeuper mIvw;
    // 唤醒结果内容
    private String resultString;

    /**
     * Order matters: initResource creates the dialog helper and wakeuper that initWakeEvent
     * configures and that startWakeUp uses for its toast. mWakeuperListener is a field
     * initializer, so it already exists when listening starts here.
     */
    public AwakenHelper(Activity activity, VoiceIdentifyHelper voiceIdentifyHelper, AsrHelper asrHelper) {
        this.activity = activity;
        this.voiceIdentifyHelper = voiceIdentifyHelper;
        this.asrHelper = asrHelper;
        initResource();//初始化资源
        initWakeEvent();//初始化语音
        initListener();
    }

    private void initListener() {
        voiceIdentifyHelper.setWakeUpListener(new VoiceIdentifyHelper.OnWakeUpListener() {
            @Override
            public void onResumeWakeUp() {
                startWakeUp();//回复唤醒
            }

            @Override
            public void stopWakeUp() {
                stopAwake();//关闭唤醒
            }
        });
    }

    //语音唤醒监听
    private WakeuperListener mWakeuperListener = new WakeuperListener() {
        @Override
        public void onResult(WakeuperResult result) {
            BBLog.LogI("onResult","onResult");
            // A malformed result only sets resultString to the fallback text; the panel, stop and
            // recognition steps below still run.
            try {
                String text = result.getResultString();
                JSONObject object;
                object = new JSONObject(text);
                StringBuffer buffer = new StringBuffer();
                buffer.append("【RAW】 " + text);
                buffer.append("\n");
                buffer.append("【操作类型】" + object.optString("sst"));
                buffer.append("\n");
                buffer.append("【唤醒词id】" + object.optString("id"));
                buffer.append("\n");
                buffer.append("【得分】" + object.optString("score"));
                buffer.append("\n");
                buffer.append("【前端点】" + object.optString("bos"));
                buffer.append("\n");
                buffer.append("【尾端点】" + object.optString("eos"));
                resultString = buffer.toString();
            } catch (JSONException e) {
                resultString = "结果解析出错";
                e.printStackTrace();
            }
            // Runs whether or not parsing succeeded, and stops wake-up before recognition begins
            // so only recognition stays active.
            voiceIdentifyHelper.IflytekPagerAnime(true);//弹出语音助手动画界面
            stopAwake();//关闭唤醒
            asrHelper.beginRecognize();//开启语音识别
        }

        @Override
        public void onError(SpeechError error) {
            // dialogUtils is created in initResource before any listening starts, so it is set by
            // the time an error arrives.
            dialogUtils.Toast(error.getPlainDescription(true));
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEvent(int eventType, int isLast, int arg2, Bundle obj) {
            // Logs the byte length of the bundle's "data" entry only for event type 21003; every
            // other event is ignored.
            if (eventType == 21003) {
                BBLog.LogI("OnEvent","ivw audio length: "+obj.getByteArray("data").length);
            }
        }

        @Override
        public void onVolumeChanged(int volume) {
        }
    };

    public void initWakeEvent() {
        // 初始化唤醒对象
        mIvw = VoiceWakeuper.getWakeuper();
        if (mIvw != null) {
            // 清空参数
            mIvw.setParameter("params", null);
            // 唤醒门限值，根据资源携带的唤醒词个数按照“id:门限;id:门限”的格式传入
            mIvw.setParameter("ivw_threshold", "0:"
                    + curThresh);
            // 设置唤醒资源路径
            mIvw.setParameter("ivw_res_path", getResource());
            /**
             * 唤醒+识别模式下，唤醒成功之后执行的行为，目前支持：
             * IVW_SST = oneshot : 唤醒后附带识别
             * IVW_SST = wakeup : 唤醒后不识别
             */
            mIvw.setParameter("sst", "wakeup");
            mIvw.setParameter("keep_alive", "0");
            // 唤醒录音保存路径
            mIvw.setParameter("ivw_audio_path", GduConfig.BaseDirectory + "/"+GduConfig.IflytekFileName+"/msc/ivw.wav");
            mIvw.setParameter("audio_format", "wav");

            startWakeUp();
        }
    }

    /**
     * Called from initWakeEvent and from the panel's resume callback; the toast appears only when
     * UavStaticVar.isOpenTextEnvironment is set.
     */
    public void startWakeUp() {
        //非空判断，防止因空指针使程序崩溃
        if (mIvw != null) {
            mIvw.startListening(mWakeuperListener);
            if (UavStaticVar.isOpenTextEnvironment) {
                dialogUtils.Toast("启动唤醒");
            }
        }
    }

    private void initResource() {
        dialogUtils = new DialogUtils(activity);
        // 初始化唤醒对象
        mIvw = VoiceWakeuper.createWakeuper(activity, null);
    }

    // 获取识别资源路径
    private String getResource() {
        // Points the wakeuper at an assets file under iflytek/, named after the app id string
        // resource with a .jet extension.
        return ResourceUtil.generateResourcePath(activity, ResourceUtil.RESOURCE_TYPE.assets, "iflytek/" + activity.getString(R.string.Iflytek_Appid) + ".jet");
    }


    public void stopAwake() {
        if (mIvw != null) {
            // 停止监听
            mIvw.stopListening();
        }
    }

    public void onDestory() {
        // Re-reads the SDK's current instance instead of relying on mIvw, then destroys it.
        mIvw = VoiceWakeuper.getWakeuper();
        if (mIvw != null) {
            // 销毁唤醒对象
            mIvw.destroy();
        }
    }
}
