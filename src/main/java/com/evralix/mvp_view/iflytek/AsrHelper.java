/*
 * Turns spoken phrases into drone actions using the iFlytek offline recognizer and a BNF command
 * grammar. The constructor creates the recognizer and the sound cues, then builds the grammar for
 * the device language; the build finishes asynchronously, and grammarListener stores the ID that
 * beginRecognize needs before it will listen. The start and stop callbacks of VoiceIdentifyHelper
 * drive listening. mRecognizerListener plays cues, publishes a volume level through
 * UavStaticVar.CUR_VOL_VALUE and passes each result to getCustomResult. That method parses the
 * JSON, sets the confidence threshold and hands the command text to executiveCommand, which
 * matches it against localized phrases and calls the listener registered through
 * setVoiceTakePhoto2Video.
 */
package com.evralix.mvp_view.iflytek;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.CountryUtils;
import com.evralix.util.DialogUtils;
import com.evralix.util.FucUtil;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.BBLog;
import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.util.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 语音识别
 */

public class AsrHelper {
    /**
     * Directory the recognizer writes the built grammar into; it is passed as grm_build_path at
     * build time and again before each listening session.
     */
    private final String grmPath = GduConfig.BaseDirectory + "/" + GduConfig.IflytekFileName + "/msc/test";
    /**
     * File where setParam tells the recognizer to save the captured audio, in wav format.
     */
    private final String wav_path = GduConfig.BaseDirectory + "/" + GduConfig.IflytekFileName + "/msc/asr.wav";
    /**
     * onBuildFinish checks this to decide which grammar ID field receives the built ID; setParam
     * reads only KEY_GRAMMAR_BNF_ID.
     */
    private String mEngineType = "local";//识别引擎
    /**
     * Grammar texts read from the assets in initConfig; mLoad_LocalGrammar holds whichever one was
     * picked for the device language.
     */
    private String mLocalGrammar_CN;
    private String mLocalGrammar_EN;
    private String mLoad_LocalGrammar;
    /**
     * Set by grammarListener once a build succeeds; while KEY_GRAMMAR_BNF_ID is empty, setParam
     * returns false and beginRecognize does nothing.
     */
    private String KEY_GRAMMAR_ABNF_ID;
    private String KEY_GRAMMAR_BNF_ID;
    private String GRAMMAR_TYPE_BNF = "bnf";
    private String mResultType = "json";
    /**
     * Return code of buildGrammar; it is logged at build time and again whenever beginRecognize
     * finds no grammar ID.
     */
    private int ret = 0;
    /**
     * Cue types passed to playVoiceMusic.
     */
    private final int ASR_START = 1;
    private final int ASR_END = 2;
    private final int ASR_SUCCESS = 3;
    private final int ASR_ERROR = 4;
    private final int ASR_CANCEL = 5;
    /**
     * Codes returned by judgeCommandisSuccess, with -1 meaning no match; executiveCommand compares
     * each result against the code it asked for.
     */
    private final int ASR_COMMAND_TAKEOFF = 1;
    private final int ASR_COMMAND_RETURN = 2;
    private final int ASR_COMMAND_TAKEPHOTO = 3;
    private final int ASR_COMMAND_STARTVIDEO = 4;
    private final int ASR_COMMAND_ENDVIDEO = 5;
    private final int ASR_COMMAND_GIMBALRESET = 6;
    private VoiceCommandAsrListener voiceCommandAsrListener;
    /**
     * A result's confidence must be strictly above this value; it stays zero until getCustomResult
     * sets it for the current language (30 for Chinese, 3 otherwise).
     */
    private double mConfirmScore;

    private Activity activity;
    private SpeechRecognizer mAsr;//语音识别对象
    private VoiceIdentifyHelper iflytekVoiceHelper;
    private Handler handler;
    private DialogUtils dialogUtils;

    private SoundPool mSoundPool;//声音池
    /**
     * Sound IDs returned by SoundPool.load and played by playVoiceMusic.
     */
    private int music_Voice_start, music_Voice_end, music_Voice_success, music_Voice_error, music_Voice_cancel;

    /**
     * The order matters: initConfig must create mAsr and read the grammar files before
     * initLocalAsrEvent uses them, and initListener then connects the helper's start and stop
     * actions.
     */
    public AsrHelper(Activity activity, VoiceIdentifyHelper iflytekVoiceHelper, Handler handler) {
        this.activity = activity;
        this.iflytekVoiceHelper = iflytekVoiceHelper;
        this.handler = handler;
        initConfig();//语音识别配置
        initLocalAsrEvent();//初始化本地语音识别
        initListener();
    }

    /**
     * Each block is guarded by a null check, so a repeated call keeps the existing objects; the
     * grammar files are read only when the recognizer is first created.
     */
    private void initConfig() {
        if (dialogUtils == null) {
            dialogUtils = new DialogUtils(activity);
        }
        if (mAsr == null) {
            mAsr = SpeechRecognizer.createRecognizer(activity, mInitListener);
            mLocalGrammar_CN = FucUtil.readFile(activity, "iflytek/command_cn.bnf", "utf-8");
            mLocalGrammar_EN = FucUtil.readFile(activity, "iflytek/command_en.bnf", "utf-8");
        }
        if (mSoundPool == null) {
            // At most two streams play at once, on the system audio stream.
            mSoundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
            music_Voice_start = mSoundPool.load(activity, R.raw.bdspeech_recognition_start, 1);
            music_Voice_end = mSoundPool.load(activity, R.raw.bdspeech_speech_end, 1);
            music_Voice_success = mSoundPool.load(activity, R.raw.bdspeech_recognition_success, 1);
            music_Voice_error = mSoundPool.load(activity, R.raw.bdspeech_recognition_error, 1);
            music_Voice_cancel = mSoundPool.load(activity, R.raw.bdspeech_recognition_cancel, 1);
        }
    }

    private void initLocalAsrEvent() {
        // Clearing "params" resets earlier settings before the local engine is configured; vad_bos
        // and vad_eos are the silence limits, in milliseconds, before and after speech.
        mAsr.setParameter("params", null);
        mAsr.setParameter("text_encoding", "utf-8");
        mAsr.setParameter("engine_type", mEngineType);
        mAsr.setParameter("vad_bos", "6000");
        mAsr.setParameter("vad_eos", "2000");
        mAsr.setParameter("engine_mode", "msc");
        mAsr.setParameter("grm_build_path", grmPath);
        mAsr.setParameter("asr_res_path", getResourcePath());
        mAsr.setParameter("result_type", mResultType);
        // The language is chosen once, at build time, so a language change after construction does
        // not rebuild the grammar.
        mLoad_LocalGrammar = CountryUtils.isZh() ? mLocalGrammar_CN : mLocalGrammar_EN;
        // A zero ret means only that the build request was accepted; the grammar ID arrives later
        // in grammarListener.
        ret = mAsr.buildGrammar(GRAMMAR_TYPE_BNF, mLoad_LocalGrammar, grammarListener);
        if (ret != 0) {
            BBLog.LogI("AsrHelper——initLocalAsrEvent", "语法构建失败,错误码：" + ret);
        } else {
            BBLog.LogI("AsrHelper——initLocalAsrEvent", "语法构建成功");
        }
    }

    private void initListener() {
        iflytekVoiceHelper.setOnClickListener(new VoiceIdentifyHelper.OnStartListener() {
            @Override
            public void startRecognize() {
                beginRecognize();
            }

            @Override
            public void stopRecognize() {
                pauseRecognize();
            }
        });
    }

    /**
     * 开始语音识别
     */
    public void beginRecognize() {
        // Fails while the grammar ID is unset, that is, until the asynchronous build has
        // succeeded; a call made before then is dropped, not queued.
        if (!setParam()) {
            BBLog.LogI("AsrHelper——startRecognize", "请先构建语法：" + ret);
            return;
        }
        mAsr.startListening(mRecognizerListener);
    }

    private boolean setParam() {
        // The parameters are reset and reapplied for each session, with the built grammar ID
        // selected as local_grammar.
        mAsr.setParameter("params", null);
        mAsr.setParameter("engine_type", mEngineType);
        if (TextUtils.isEmpty(KEY_GRAMMAR_BNF_ID)) {
            return false;
        } else {
            mAsr.setParameter("asr_res_path", getResourcePath());
            mAsr.setParameter("grm_build_path", grmPath);
            mAsr.setParameter("result_type", mResultType);
            mAsr.setParameter("local_grammar", KEY_GRAMMAR_BNF_ID);
            mAsr.setParameter("mixed_threshold", "30");
            mAsr.setParameter("audio_format", "wav");
            mAsr.setParameter("asr_audio_path", wav_path);
            return true;
        }
    }

    /**
     * 停止语音识别
     */
    private void pauseRecognize() {
        mAsr.stopListening();
        // Every toast in this class appears only while UavStaticVar.isOpenTextEnvironment is true.
        if (UavStaticVar.isOpenTextEnvironment) {
            dialogUtils.Toast("停止识别");
        }
    }

    /**
     * 获取识别资源路径
     */
    private String getResourcePath() {
        // Converts the common.jet asset into the resource path format that the recognizer's
        // asr_res_path expects.
        StringBuffer tempBuffer = new StringBuffer();
        tempBuffer.append(ResourceUtil.generateResourcePath(activity, ResourceUtil.RESOURCE_TYPE.assets, "iflytek/asr/common.jet"));
        return tempBuffer.toString();
    }

    private void playVoiceMusic(int type) {
        // Vibrates for every cue type, including an unrecognized type, which plays no sound.
        ToolManager.VibratoSet(activity);
        // The start cue turns the helper's animation on; each of the other cues turns it off.
        switch (type) {
            case ASR_START:
                iflytekVoiceHelper.Animate_on2off(true);
                // The play arguments are full left and right volume, priority 0, no looping and
                // normal rate.
                mSoundPool.play(music_Voice_start, 1, 1, 0, 0, 1);
                break;
            case ASR_END:
                mSoundPool.play(music_Voice_end, 1, 1, 0, 0, 1);
                iflytekVoiceHelper.Animate_on2off(false);
                break;
            case ASR_SUCCESS:
                mSoundPool.play(music_Voice_success, 1, 1, 0, 0, 1);
                iflytekVoiceHelper.Animate_on2off(false);
                break;
            case ASR_ERROR:
                mSoundPool.play(music_Voice_error, 1, 1, 0, 0, 1);
                iflytekVoiceHelper.Animate_on2off(false);
                break;
            case ASR_CANCEL:
                mSoundPool.play(music_Voice_cancel, 1, 1, 0, 0, 1);
                iflytekVoiceHelper.Animate_on2off(false);
                break;
        }
    }

    /**
     * getCustomResult calls this with the joined first candidates and the result's "sc" value. The
     * first branch picks the follow-up: a confident result posts message 996 to the handler after
     * one second, and a weak one shows the not-recognized hint and resumes wake-up listening. The
     * commands are then tested in order, and at most one action fires.
     */
    private void executiveCommand(String mResult, double mScore) {
        if (mScore > mConfirmScore) {
            handler.sendEmptyMessageDelayed(996, 1000);
        } else {
            againDiscern();
        }
        // Each judgeCommandisSuccess call repeats the score and connection checks, so
        // checkDroneConnState runs once for every command tested until one matches.
        if (judgeCommandisSuccess(ASR_COMMAND_TAKEOFF, mScore, mResult) == ASR_COMMAND_TAKEOFF) {
            // Takeoff goes ahead only when droneFlyState is 1; in any other state the
            // already-taken-off hint is shown.
            if (GlobalVariable.droneFlyState != 1) {
                GduApplication.getSingleApp().show(activity.getString(R.string.Hint_iflytek_voiceControl_drone_takenoff));
            } else {
                voiceCommandAsrListener.onKeyTakeoffEvent();
                if (UavStaticVar.isOpenTextEnvironment) {
                    dialogUtils.Toast("执行：自动起飞命令");
                }
            }
        } else if (judgeCommandisSuccess(ASR_COMMAND_RETURN, mScore, mResult) == ASR_COMMAND_RETURN) {
            // Return is the reverse case: it is refused, with the not-taken-off hint, when
            // droneFlyState is 1.
            if (GlobalVariable.droneFlyState == 1) {
                GduApplication.getSingleApp().show(activity.getString(R.string.Hint_iflytek_voiceControl_drone_no_takenoff));
            } else {
                voiceCommandAsrListener.onKeyReturnEvent();
                if (UavStaticVar.isOpenTextEnvironment) {
                    dialogUtils.Toast("执行：自动返航命令");
                }
            }
        } else if (judgeCommandisSuccess(ASR_COMMAND_TAKEPHOTO, mScore, mResult) == ASR_COMMAND_TAKEPHOTO) {
            // The photo and video commands share one listener method and differ only in the value
            // written to ZorroRealControlActivity.tag just before it: 1 here, 2 to start a video,
            // 3 to end one.
            ZorroRealControlActivity.tag = 1;
            voiceCommandAsrListener.TakePhoto2VideoEvent();
            if (UavStaticVar.isOpenTextEnvironment) {
                dialogUtils.Toast("执行：拍照命令");
            }
        } else if (judgeCommandisSuccess(ASR_COMMAND_STARTVIDEO, mScore, mResult) == ASR_COMMAND_STARTVIDEO) {
            ZorroRealControlActivity.tag = 2;
            voiceCommandAsrListener.TakePhoto2VideoEvent();
            if (UavStaticVar.isOpenTextEnvironment) {
                dialogUtils.Toast("执行：开始录像命令");
            }
        } else if (judgeCommandisSuccess(ASR_COMMAND_ENDVIDEO, mScore, mResult) == ASR_COMMAND_ENDVIDEO) {
            // Ending a recording is refused unless GlobalVariable.isRecording is true.
            if (!GlobalVariable.isRecording) {
                GduApplication.getSingleApp().show(activity.getString(R.string.Hint_iflytek_voiceControl_no_startvideo));
            } else {
                ZorroRealControlActivity.tag = 3;
                voiceCommandAsrListener.TakePhoto2VideoEvent();
                if (UavStaticVar.isOpenTextEnvironment) {
                    dialogUtils.Toast("执行：结束录像命令");
                }
            }
        } else if (judgeCommandisSuccess(ASR_COMMAND_GIMBALRESET, mScore, mResult) == ASR_COMMAND_GIMBALRESET) {
            // Sends the gimbal-centering request; the empty callback ignores the reply.
            GduApplication.getSingleApp().gduCommunication.holderBack2Center(new SocketCallBack() {
                @Override
                public void callBack(byte msgId, GduFrame gduFrame) {

                }
            });
        }
    }

    /**
     * Returns the code of the command whose phrase list contains mResult exactly, compared with
     * String.equals against the resource strings. The cases have no break, so a miss falls through
     * to the later lists. For example, a return phrase tested as ASR_COMMAND_TAKEOFF yields
     * ASR_COMMAND_RETURN; executiveCommand's equality test rejects that, and the return branch
     * matches it on its own call.
     */
    private int judgeCommandisSuccess(int command, double mScore, String mResult) {
        // A score exactly equal to the threshold fails here, as in getCustomResult. mConfirmScore
        // is only set by getCustomResult, so this must run after it.
        if (mScore <= mConfirmScore) return -1;
        if (!checkDroneConnState()) return -1;
        switch (command) {
            case ASR_COMMAND_TAKEOFF:
                if (mResult.equals(activity.getResources().getString(R.string.Label_iflytek_TextControl_takeoff01))
                        || mResult.equals(activity.getResources().getString(R.string.Label_iflytek_TextControl_takeoff02))
                        || mResult.equals(activity.getResources().getString(R.string.Label_iflytek_TextControl_takeoff03))) {
                    return ASR_COMMAND_TAKEOFF;
                }
            case ASR_COMMAND_RETURN:
                if (mResult.equals(activity.getResources().getString(R.string.Label_iflytek_TextControl_return01))
                        || mResult.equals(activity.getResources().getString(R.string.Label_iflytek_TextControl_return02))
                        || mResult.equals(activity.getResources().getString(R.string.Label_iflytek_TextControl_return03))
                        || mResult.equals(activity.getResources().getString(R.string.Label_iflytek_TextControl_return04))) {
                    return ASR_COMMAND_RETURN;
                }
            case ASR_COMMAND_TAKEPHOTO:
                if (mResult.equals(activity.getResources().getString(R.string.Label_iflytek_TextControl_takephoto01))
                        || mResult.equals(activity.getResources().getString(R.string.Label_iflytek_TextControl_takephoto02))
                        || mResult.equals(activity.getResources().getString(R.string.Label_iflytek_TextControl_takephoto03))
                        || mResult.equals(activity.getResources().getString(R.string.Label_iflytek_TextControl_takephoto04))) {
                    return ASR_COMMAND_TAKEPHOTO;
                }
            case ASR_COMMAND_STARTVIDEO:
                if (mResult.equals(activity.getResources().getString(R.string.Label_iflytek_TextControl_video01))
                        || mResult.equals(activity.getResources().getString(R.string.Label_iflytek_TextControl_video02))
                        || mResult.equals(activity.getResources().getString(R.string.Label_iflytek_TextControl_video03))) {
                    return ASR_COMMAND_STARTVIDEO;
                }
            case ASR_COMMAND_ENDVIDEO:
                if (mResult.equals(activity.getResources().getString(R.string.Label_iflytek_TextControl_endVideo01))
                        || mResult.equals(activity.getResources().getString(R.string.Label_iflytek_TextControl_endVideo02))
                        || mResult.equals(activity.getResources().getString(R.string.Label_iflytek_TextControl_endVideo03))) {
                    return ASR_COMMAND_ENDVIDEO;
                }
            case ASR_COMMAND_GIMBALRESET:
                if (mResult.equals(activity.getResources().getString(R.string.Label_iflytek_TextControl_Gimbal01))
                        || mResult.equals(activity.getResources().getString(R.string.Label_iflytek_TextControl_Gimbal02))
                        || mResult.equals(activity.getResources().getString(R.string.Label_iflytek_TextControl_Gimbal03))) {
                    return ASR_COMMAND_GIMBALRESET;
                }
        }
        return -1;
    }

    /**
     * Shows the not-recognized hint and resumes wake-up listening, so the user can speak again
     * after a weak result or error 20005.
     */
    private void againDiscern() {
        iflytekVoiceHelper.mTv_voiceControl_command.setText(activity.getString(R.string.Hint_iflytek_voiceControl_nodiscern));
        if (iflytekVoiceHelper != null)
            iflytekVoiceHelper.wakeUpListener.onResumeWakeUp();
    }

    /**
     * Only Conn_Sucess passes; Conn_None and Conn_MoreOne show a message, and any other state
     * fails without one.
     */
    private boolean checkDroneConnState() {
        switch (GlobalVariable.connStateEnum) {
            case Conn_None:
                GduApplication.getSingleApp().show(activity.getString(R.string.fly_no_conn));
                return false;
            case Conn_Sucess:
                return true;
            case Conn_MoreOne:
                GduApplication.getSingleApp().show(activity.getString(R.string.Label_ConnMore));
                return false;
        }
        return false;
    }

    /**
     * Builds the text shown in the helper's command view and, on the way, runs the command. Items
     * whose slot is "<contact>" add all their candidates, joined with "|", to the display only;
     * every other item adds its first candidate to both the display and Command_Content.
     */
    private String getCustomResult(String _result) {
        // Stays -1 if parsing throws before "sc" is read, so the final check then returns the hint
        // by itself.
        double Speak_score = -1.0;
        // The threshold is set again for each result from the current language.
        mConfirmScore = CountryUtils.isZh() ? 30 : 3;
        StringBuffer contentBf = new StringBuffer();//存放识别内容和信号强度
        StringBuffer Command_Content = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(_result);
            JSONObject joResult = new JSONObject(tokener);
            // Expects a "ws" array whose items each hold a "cw" array and, optionally, a "slot". A
            // missing "ws" or "cw" key throws and is handled by the catch below.
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONObject items = words.getJSONObject(i);
                JSONArray weeds = items.getJSONArray("cw");
                if ("<contact>".equals(items.optString("slot"))) {//如果返回内容是meta_slot的话
                    for (int j = 0; j < weeds.length(); j++) {
                        JSONObject wsobj = weeds.getJSONObject(j);
                        String wobj = wsobj.getString("w");
                        // A nomatch candidate ends parsing at once: the hint is added to any text
                        // gathered so far and returned, with no command run and no final score
                        // check.
                        if (wobj.contains("nomatch")) {
                            return contentBf.append(activity.getString(R.string.Hint_iflytek_voiceControl_nodiscern)).toString();
                        }
                        contentBf.append(wsobj.getString("w"));
                        contentBf.append("|");
                    }
                } else {
                    JSONObject wsobj = weeds.getJSONObject(0);
                    if (wsobj.getString("w").contains("nomatch")) {
                        return contentBf.append(activity.getString(R.string.Hint_iflytek_voiceControl_nodiscern)).toString();
                    }
                    contentBf.append(wsobj.getString("w"));
                    Command_Content.append(wsobj.getString("w"));
                }
            }
            // In the text environment, the display shows the integer confidence after the
            // recognized words.
            if (UavStaticVar.isOpenTextEnvironment) {
                contentBf.append("【置信度】");
                contentBf.append(joResult.getInt("sc"));
            }
            contentBf.append("\n");
            // For example, in Chinese an sc of 30 is not above 30, so executiveCommand shows the
            // retry hint and this method returns only the hint; an sc of 31 passes both checks.
            Speak_score = joResult.getInt("sc");
            executiveCommand(Command_Content.toString(), Speak_score);
        } catch (Exception e) {
            e.printStackTrace();
            contentBf.append(activity.getString(R.string.Hint_iflytek_voiceControl_nodiscern));
        }
        // A weak or unparsed result replaces the whole display text with the hint.
        if (Speak_score <= mConfirmScore) {
            return activity.getString(R.string.Hint_iflytek_voiceControl_nodiscern);
        }
        return contentBf.toString();
    }

    /**
     * Maps the raw volume to a level stored in UavStaticVar.CUR_VOL_VALUE: 1–9 gives 15, 10–39
     * gives 30, 40–79 gives 42, 80 and above gives 55, and 0 or less gives -1. The listener writes
     * -2 when speech ends, on a result and on an error.
     */
    private void setCurVolValue(int volume) {
        if (volume > 0 && volume < 10) {
            UavStaticVar.CUR_VOL_VALUE = 15;
        } else if (volume >= 10 && volume < 40) {
            UavStaticVar.CUR_VOL_VALUE = 30;
        } else if (volume >= 40 && volume < 80) {
            UavStaticVar.CUR_VOL_VALUE = 42;
        } else if (volume >= 80) {
            UavStaticVar.CUR_VOL_VALUE = 55;
        } else {
            UavStaticVar.CUR_VOL_VALUE = -1;
        }
    }

    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // A nonzero init code is only logged; the recognizer object is kept, and later calls
            // still use it.
            if (code != 0) {
                BBLog.LogI("AsrHelper——SpeechRecognizer init() code = " + code);
            }
        }
    };

    /**
     * Receives the callbacks of each listening session that beginRecognize starts.
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            setCurVolValue(i);
        }

        @Override
        public void onBeginOfSpeech() {
            playVoiceMusic(ASR_START);//可以在这里播放start提示音,播放其他提示音
            iflytekVoiceHelper.mTv_voiceControl_command.setText(activity.getString(R.string.Label_iflytek_voiceControl_dowhat));
        }

        @Override
        public void onEndOfSpeech() {
            playVoiceMusic(ASR_END);//可以在这里播放end提示音,播放其他提示音
            UavStaticVar.CUR_VOL_VALUE = -2;
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean b) {
            // An empty result is logged and otherwise ignored, with no cue and no retry prompt.
            if (recognizerResult != null && !TextUtils.isEmpty(recognizerResult.getResultString())) {
                playVoiceMusic(ASR_SUCCESS);
                BBLog.LogI("AsrHelper——RecognizerListener_onResult", "recognizer result：" + recognizerResult.getResultString());
                String ResultStrAll = getCustomResult(recognizerResult.getResultString());//获取结果中的文本
                iflytekVoiceHelper.mTv_voiceControl_command.setText(ResultStrAll);//设置结果
                UavStaticVar.CUR_VOL_VALUE = -2;
            } else {
                BBLog.LogI("AsrHelper——RecognizerListener_onResult", "recognizer result : null");
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            playVoiceMusic(ASR_ERROR);
            UavStaticVar.CUR_VOL_VALUE = -2;
            // Only error code 20005 brings the retry prompt; any other error just plays the error
            // cue.
            if (speechError.getErrorCode() == 20005) {
                againDiscern();
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    private GrammarListener grammarListener = new GrammarListener() {
        @Override
        public void onBuildFinish(String grammarId, SpeechError error) {
            // A failed build is only logged and leaves the grammar ID empty, so beginRecognize
            // keeps refusing to start.
            if (error == null) {
                if (mEngineType.equals("cloud")) {
                    if (!TextUtils.isEmpty(grammarId)) {
                        KEY_GRAMMAR_ABNF_ID = grammarId;
                        BBLog.LogI("AsrHelper——initCloudAsrEvent", "语法构建成功：" + KEY_GRAMMAR_ABNF_ID);
                    }
                } else if (mEngineType.equals("local")) {
                    if (!TextUtils.isEmpty(grammarId)) {
                        KEY_GRAMMAR_BNF_ID = grammarId;
                        BBLog.LogI("AsrHelper——initCloudAsrEvent", "语法构建成功：" + KEY_GRAMMAR_BNF_ID);
                    }
                }
            } else {
                BBLog.LogI("AsrHelper——语法构建失败,错误码：", "" + error.getErrorCode());
            }
        }
    };

    /**
     * Must be called before any command is matched, since executiveCommand calls this listener
     * directly.
     */
    public void setVoiceTakePhoto2Video(VoiceCommandAsrListener voiceCommandAsrListener) {
        this.voiceCommandAsrListener = voiceCommandAsrListener;
    }

    public interface VoiceCommandAsrListener {
        void onKeyTakeoffEvent();

        void onKeyReturnEvent();

        /**
         * Photo, start-video and end-video all share this method; ZorroRealControlActivity.tag is
         * set just before each call.
         */
        void TakePhoto2VideoEvent();
    }

    /**
     * Cancels any running session before the recognizer is destroyed.
     */
    public void onDestroy() {
        if (mAsr != null) {
            mAsr.cancel();
            mAsr.destroy();
        }
    }
}
