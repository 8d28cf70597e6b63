/*
 * Speech-recognition screen that uses a cloud grammar. initViews creates the recognizer, reads an
 * ABNF grammar text from "bnf/flight.abnf" and starts an asynchronous grammar build. The grammar
 * id returned to grammarListener is kept in the grammar field. Each button click calls setParam,
 * which needs that id, and only then starts listening. mRecognizerListener then puts the parsed
 * result text into resultTv and scales waveView with the input volume.
 */
package com.evralix.mvp_view;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.pro2.R;
import com.evralix.util.FucUtil;
import com.evralix.util.JsonParser;
import com.evralix.views.VoiceWaveView;
import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

/**
 * 语音识别界面
 */
public class VoiceRecoActivity extends BaseActivity {

    private VoiceWaveView waveView;
    private Button setWaveBtn;
    private TextView resultTv;
    private String TAG = "voice";
    /**
     * Cloud grammar id, set only by onBuildFinish when the build succeeds with a non-empty id;
     * setParam reports false while it is still empty.
     */
    String grammar;
    private  SpeechRecognizer mAsr;
    private String mCloudGrammar = null;
    /**
     * Read in onResult, where only the value "json" leads to parsing and display; it is also
     * passed to the recognizer as result_type.
     */
    private String mResultType = "json";
    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            // A non-zero init code is only logged; mAsr is still used later as if it were ready.
            if (code != 0) {
                Log.e(TAG, "初始化失败,错误码：" + code);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViews() {
        waveView = (VoiceWaveView) findViewById(R.id.wv_voice);
        setWaveBtn = (Button) findViewById(R.id.btn_change);
        resultTv = (TextView) findViewById(R.id.tv_voice_result);
    }

    int deep = 5;
    @Override
    public void initViews(){
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        mAsr = SpeechRecognizer.createRecognizer(VoiceRecoActivity.this, mInitListener);
        // 初始化语法、命令词
        mCloudGrammar = FucUtil.readFile(this, "bnf/flight.abnf", "utf-8");
        // Must come after the file read, because initGrammer copies mCloudGrammar into the grammar
        // text it submits.
        initGrammer();
    }

    @Override
    public void initLisenter() {
        setWaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 设置参数
                if (!setParam()) {
                    Log.e(TAG, "请先构建语法。");
                    return;
                }

                // A non-zero return means listening did not start; mRecognizerListener then
                // receives nothing for this click.
                int ret = mAsr.startListening(mRecognizerListener);
                if (ret != 0) {
                    Log.e(TAG, "识别失败,错误码: " + ret);
                }
            }
        });
    }
    /**
     * 参数设置
     *
     * @return 是否已构建语法
     */
    public boolean setParam() {
        boolean result = false;
        // 清空参数
        mAsr.setParameter("params", null);
        // 设置识别引擎
        mAsr.setParameter("engine_type", "cloud");

        // Without a grammar id, result_type and cloud_grammar are skipped, but the audio settings
        // below are still applied before false is returned.
        if (!TextUtils.isEmpty(grammar)) {
            // 设置返回结果格式
            mAsr.setParameter("result_type", mResultType);

            // 设置云端识别使用的语法id
            mAsr.setParameter("cloud_grammar", grammar);
            result = true;
        } else {
            result = false;
        }

        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mAsr.setParameter("audio_format","wav");
        // The recorded audio goes to a fixed file under the external storage root, so each session
        // overwrites the previous one.
        mAsr.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/msc/asr.wav");
        return result;
    }

    @Override
    public int  getContentView() {
        return R.layout.activity_voice_reco;
    }
    private RecognizerListener mRecognizerListener =  new RecognizerListener(){
        /**
         *   停止录音回调
         */
        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            Log.e(TAG,"结束说话");
        }

        /**
         *   开始录音回调
         */
        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            Log.e(TAG,"开始说话");
        }

        /**
         *   错误回调
         */
        @Override
        public void onError(SpeechError speechError) {

            // Errors are only logged; resultTv keeps whatever text it last showed.
            Log.e(TAG,"onError Code："	+ speechError.getErrorCode());

        }

        /**
         *   结果回调
         */
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            if (results != null && !TextUtils.isEmpty(results.getResultString())) {
                Log.e(TAG, "recognizer result：" + results.getResultString());
                if (mResultType.equals("json")) {
                    // isLast is not checked, so each result that arrives replaces the shown text
                    // rather than adding to it.
                    String text = JsonParser.parseGrammarResult(results.getResultString(), "cloud");
                    resultTv.setText(text);
                }
            } else {
                Log.d(TAG, "recognizer result : null");
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Maps volume to a wave depth with integer arithmetic, for example volume 0 gives 20,
            // 7 gives 280/30=9 plus 20 = 29, 15 gives 40 and 30 gives 60.
            int maxDeep = ((volume * 40 ) / 30) + 20;
            waveView.setMaxDeep(maxDeep);
            Log.e(TAG,"当前正在说话，音量大小："	+ volume);
            Log.e(TAG,"返回音频数据："+ data.length);

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    } ;

    private  void initGrammer(){
        int ret = 0;
        mAsr.setParameter("engine_type", "cloud");
        // Copies the grammar text read in initViews; the engine type and text encoding are set
        // first so the build uses them.
        String grammarContent = new String(mCloudGrammar);
        String grammarFormat = "abnf";                // abnf、 bnf或ebnf
        // 设置文本编码格式
        mAsr.setParameter("text_encoding", "utf-8");
        // The build runs asynchronously: a zero return only means it was accepted, and the grammar
        // id arrives later in grammarListener.
        ret = mAsr.buildGrammar(grammarFormat, grammarContent, grammarListener);
        if(ret != 0)
            Log.e(TAG,"语法构建失败,错误码："+ ret);
    }
    /**
     * 构建语法监听器。
     */
    private GrammarListener grammarListener = new GrammarListener() {
        @Override
        public void onBuildFinish(String grammarId, SpeechError error) {
            if (error == null) {
                // 在onBuildFinish回调中返回了grammarId，setParam()中将其设为云端识别语法，就可以进行在线识别了
                if (!TextUtils.isEmpty(grammarId))
                    grammar = grammarId;
                Log.e(TAG,"语法构建成功："+ grammarId);
            } else {
                Log.e(TAG,"语法构建失败,错误码："+ error.getErrorCode());
            }
        }
    };
}
