/*
 * Runs a recitation exercise: a lyric-style text file is fetched through a bound MyService and
 * split into lines by LrcProcess. The user then recites it line by line while a cloud speech
 * recognizer transcribes each attempt. onCreate sets up views, asks for storage and audio
 * permissions, creates a wake lock and binds the service, and downloadLrc is reached from initData
 * when the service is already bound and otherwise from onServiceConnected. Each tap on the play
 * image starts listening for the line at index, and the final recognizer result is compared with
 * that line, scored, and moves index on. Near the end of the list, the per-line scores are
 * averaged into a popup and the per-line recordings are handed to WaveCompose.
 */
package com.fenvatix.patiread;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.data.ReciteResultData;
import com.fenvatix.patiread.interfac.CallPhoneListener;
import com.fenvatix.patiread.media.WaveCompose;
import com.fenvatix.patiread.service.MyService;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.JsonParser;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.Similarity;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.fenvatix.patiread.view.lrc.LrcContent;
import com.fenvatix.patiread.view.lrc.LrcProcess;
import com.fenvatix.patiread.view.lrc.ReciteLrcView;
import com.fenvatix.patiread.view.popop.ReciteScorePopop;
import com.fenvatix.patiread.view.popop.RecordBackPopop;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CallPhoneListener so that an incoming call can abort the current recording through
 * cancel().
 */
public class HMReciteActivity extends MybaseActivity implements CallPhoneListener {
    private String lrcUrl;
    private String lrcPath;

    /**
     * Created in initXunfei only after the text is loaded, so it stays null until then; destory
     * checks for that.
     */
    private SpeechRecognizer mIat;
    //引擎类型
    private String mEngineType = "cloud";
    /**
     * Set in onDestroy; mHandler and publishOrSave check it so that no dialog or popup is opened
     * for a finished activity.
     */
    private boolean isDestoryed = false;

    /**
     * Keyed by the result's sn field. printResult puts one entry, copies it into latStr and clears
     * the map, so it never holds more than one entry between calls.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();

    private LrcProcess mLrcProcess;
    private List<LrcContent> lrcList;
    private ReciteLrcView lrcView;

    private PowerManager.WakeLock mWakeLock;

    private MyService msgService;

    private int delayTime = 0;

    private Handler handler = new Handler();
    private static final int DELAY = 0;
    /**
     * Position of the line being recited in lrcList. Only a final recognizer result advances it,
     * so after an error or a call interruption the same line is recited again.
     */
    private int index;

    private TextView tvRecite;
    private ImageView ivRecite;
    private ImageView ivHelp;
    private ImageView ivHand;

    /**
     * Text recognized so far for the current line, built up over partial results and reset to
     * empty after each final result.
     */
    private String latStr = "";
    private ValueAnimator animator;
    private ObjectAnimator iatAnimator;
    private ImageView ivPlay;
    private boolean issended = false;
    private boolean isConnected = false;
    /**
     * True from stopRecord until the final result, an error or a call interruption; startRecord
     * refuses to begin while it is set.
     */
    private boolean isLating = false;
    /**
     * True while the microphone is meant to be listening; the play-image click uses it to choose
     * between starting and stopping.
     */
    private boolean isRecording = false;
    private View view;

    /**
     * Time of the last startRecord call in milliseconds, which stopRecord uses to reject
     * recordings shorter than one second.
     */
    private long exitTime = 0;
    private String readtextId;
    private String homeworkId;
    private RecordBackPopop backPopop;


    static {
        // Loads the native library when the class is first used. A failure is only logged and
        // recorded in WelcomeActivity.LOAD_LIBRARY_FAIL, so the activity can still be created.
        try {
            System.loadLibrary("Hello");
        } catch (Throwable e) {
            e.printStackTrace();
            WelcomeActivity.LOAD_LIBRARY_FAIL = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // grant runs before bindService, so msgService is still null if grant calls initData here,
        // and the text is then loaded from onServiceConnected instead.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = getLayoutInflater().inflate(R.layout.activity_recite, null);
        setContentView(view);
        initViews();
        grant();
        getWakelock();
        bindService();


    }

    /**
     * Created here but held only between onResume and onPause, which acquire and release it.
     */
    private void getWakelock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
    }

    /**
     * Seventeen frames that climb from iv_play1 to iv_play9 and back down; animator counts from 0
     * to 16, so each animated value is a valid index here.
     */
    private static final int[] pic = new int[]{
            R.drawable.iv_play1, R.drawable.iv_play2, R.drawable.iv_play3, R.drawable.iv_play4, R.drawable.iv_play5,
            R.drawable.iv_play6, R.drawable.iv_play7, R.drawable.iv_play8, R.drawable.iv_play9,
            R.drawable.iv_play8, R.drawable.iv_play7, R.drawable.iv_play6,
            R.drawable.iv_play5, R.drawable.iv_play4, R.drawable.iv_play3, R.drawable.iv_play2, R.drawable.iv_play1
    };

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.fh20_title_center_text)).setText("背诵进行");

        tvRecite = (TextView) findViewById(R.id.tv_recite);
        ivRecite = (ImageView) findViewById(R.id.iv_recite);
        ivHelp = (ImageView) findViewById(R.id.iv_tishi);
        ivHand = (ImageView) findViewById(R.id.iv_hand);

        // The hand and hint images are shown only until the stored record-help flag is set, which
        // stopRecord does on the first stop.
        if (hashelp()) {
            ivHand.setVisibility(View.GONE);
            ivHelp.setVisibility(View.GONE);
        }

        TextView tv = (TextView) findViewById(R.id.fh20_title_right_text);
        tv.setVisibility(View.VISIBLE);
        tv.setText("提示");
        findViewById(R.id.fh20_title_rightgroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hint button does nothing before the text is loaded. Otherwise it calls
                // tishi() on the current line and reselects it, and publishOrSave later counts
                // lines whose isThshi() is true without adding their score.
                if (lrcList == null) return;
                lrcList.get(index).tishi();
                //提示之后对读了相应的句子
                lrcView.setSelection(index);
            }
        });

        //语音图片
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping is delayed by 500 ms before stopRecord runs, and that delay is included
                // in stopRecord's one-second minimum check.
                if (isRecording) {
                    //当前正在录音
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopRecord();
                        }
                    }, 500);
                } else {
                    //当前开始录音
                    startRecord();

                }
            }
        });

        findViewById(R.id.fh20_title_leftgroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPop();
            }
        });

        lrcView = (ReciteLrcView) findViewById(R.id.lrc_view);
    }

    private void startRecord() {
        //点击说首次点击时隐藏掉提示
        if (!hashelp()) {
            ivHand.setVisibility(View.GONE);
            ivHelp.setImageResource(R.drawable.icon_stop_tishi);
        }

        // Set before the isLating check, so even a rejected tap restarts the timer that stopRecord
        // measures against.
        exitTime = System.currentTimeMillis();

        //当前正在识别时
        if (isLating) {
            MToast.toast(HMReciteActivity.this, "正在识别中...");
            return;
        }
        // Without loaded lines it goes straight to next(), which only shows the still-downloading
        // toast and returns.
        if (lrcList == null || lrcList.size() == 0) {
            next();
            return;
        }
        isRecording = true;
        tvRecite.setText("点击停止");
        // Listening itself begins 200 ms later, inside next().
        startanim();
        next();
    }

    private boolean hashelp() {
        return Setting.getPreferences().getRecordHelp();
    }

    /**
     * endanim and stopListening run before the duration check. A stop tapped 300 ms after start
     * reaches here at about 800 ms, and then only the label is reset while isLating stays false.
     */
    private void stopRecord() {
        if (!hashelp()) {//没有提示过
            ivHelp.setVisibility(View.GONE);
            Setting.getPreferences().setRecordHelp();
        }

        endanim();
        mIat.stopListening();

        long l = System.currentTimeMillis() - exitTime;
        if (l < 1000) {
            tvRecite.setText("点击背诵");
            MToast.toast(HMReciteActivity.this, "录音时间太短...");
            return;
        }

        //当前停止录音
        tvRecite.setText("正在识别");
        startIatAnim();
    }

    @Override
    protected void initData() {
        // Reads the three extras that start() puts. The animators are also built here, so they
        // exist only after the permission check has passed.
        lrcUrl = getIntent().getStringExtra("lrcUrl");
        readtextId = getIntent().getStringExtra("readtextId");
        homeworkId = getIntent().getStringExtra("homeworkId");
        initAnimator();
        initIatAnimator();
        // When the service is not bound yet, onServiceConnected calls downloadLrc instead.
        if (msgService != null) {
            downloadLrc(lrcUrl);
        }
    }

    private void initIatAnimator() {
        // Spins the recite image about its vertical axis once per 3000 ms while recognition runs;
        // with a repeat count of 10 that is at most 11 turns.
        iatAnimator = ObjectAnimator.ofFloat(ivRecite, "rotationY", 0, 360);
        iatAnimator.setRepeatCount(10);
        iatAnimator.setDuration(3000);
        // Identity interpolation, so the rotation advances linearly.
        iatAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float v) {
                return v;
            }
        });
    }

    private void startIatAnim() {
        iatAnimator.start();
        isLating = true;
    }

    private void endIatAnim() {
        // end() jumps the rotation to its final value. The label and isLating are reset together
        // so that startRecord accepts the next tap.
        iatAnimator.end();
        tvRecite.setText("点击背诵");
        isLating = false;
    }

    private void initAnimator() {
        // Steps through 0 to 16 in 1000 ms, about 59 ms per frame, and stops by itself after at
        // most 11 runs.
        animator = ValueAnimator.ofInt(0, 16);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int index = (int) valueAnimator.getAnimatedValue();
                ivPlay.setBackgroundResource(pic[index]);
            }
        });
        animator.setRepeatCount(10);
        animator.setDuration(1000);
        animator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float v) {
                return v;
            }
        });
    }

    private void startanim() {
        animator.start();
    }

    private void endanim() {
        animator.end();
    }

    private void initXunfei() {
        // 初始化识别对象
        mIat = SpeechRecognizer.createRecognizer(HMReciteActivity.this, mInitListener);
        setParam();
        updateLexicon();
    }

    public void setParam() {
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
        // 设置语言
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        // 设置语言区域
        mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
        // Back endpoint: 2000 ms of silence after speech ends the session, given in milliseconds
        // like VAD_BOS above.
        mIat.setParameter(SpeechConstant.VAD_EOS, "2000");
        // 设置标点符号,设置为"0"返回结果无标点
        mIat.setParameter(SpeechConstant.ASR_PTT, "0");
        // 设置音频保存格式
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // 设置音频保存路径
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, FileUtil.getSDCardPath() + "pati/record/recite/iat0.wav");
    }

    /**
     * Uploads every line's text as cloud user words in the form {"userword":[{"words":[line1,
     * line2, ...]}]}, so the recognizer's user lexicon holds the expected lines. The listener
     * ignores the outcome.
     */
    private void updateLexicon() {
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        mIat.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");
        JSONObject obj = new JSONObject();
        JSONArray array = new JSONArray();

        for (LrcContent lrcContent : lrcList) {
            array.put(lrcContent.getLrcStr());
        }

        // contents stays null if building the JSON throws; the exception is only logged.
        String contents = null;
        try {
            obj.put("words", array);
            JSONArray array1 = new JSONArray();
            array1.put(obj);
            JSONObject obj1 = new JSONObject();
            obj1.put("userword", array1);
            contents = obj1.toString();
        } catch (Exception e) {
            Log.e("xx", e.getMessage());
        }
        mIat.updateLexicon("userword", contents, new LexiconListener() {
            @Override
            public void onLexiconUpdated(String s, SpeechError speechError) {
            }
        });
    }

    private void initLrc() {
        // Parses the file at lrcPath, which downloadLrc has set, hands the lines to the view and
        // highlights the first one.
        mLrcProcess = new LrcProcess();
        mLrcProcess.readLRC(lrcPath);
        lrcList = mLrcProcess.getLrcList();
        lrcView.setmLrcList(lrcList);
        lrcView.setSelection(0);
    }

    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int i) {
        }
    };
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean b) {
            // Every result appends to latStr; the final one (b true) also scores the line,
            // resets the state and moves index on.
            printResult(recognizerResult);
            if (b) {
                isLating = false;
                isRecording = false;
                // updateLrc scores the line at the old index before index++ moves on, and the
                // selection is refreshed so the view shows that line's result.
                updateLrc(latStr);
                lrcView.setSelection(index);
                endIatAnim();
                endanim();
                latStr = "";
                index++;
                // With four entries, the final result for index 2 makes index 3, which equals size
                // - 1 and opens the score popup; next() likewise starts listening only while index
                // + 1 < size.
                if (index >= lrcList.size() - 1) {
                    publishOrSave();
                }
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            // Every error first clears both busy flags and both animations so the user can tap
            // again.
            MToast.toast(HMReciteActivity.this, speechError.getErrorDescription());
            isLating = false;
            isRecording = false;
            endIatAnim();
            endanim();
            // 录音权限被拒绝
            if (speechError.getErrorCode() == 20006) {
                // Posted to mHandler, which tears down the recognizer and the service binding
                // before offering the settings page.
                mHandler.sendEmptyMessage(0);
            } else {
                // Other errors zero the current line's score without moving index, so the next tap
                // retries the same line.
                error();
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
        }
    };

    /**
     * Handles the single message sent when recording is refused. It does nothing once the activity
     * is destroyed or while the score popup is showing, and both buttons finish the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isDestoryed) return;
            if (scorePopop != null && scorePopop.is_show()) return;

            destory();
            final CustomDialog dialog = new CustomDialog(HMReciteActivity.this, R.style.MyDialogStyle);
            dialog.setMessage("你的录音权限被禁止了");
            dialog.setPositiveButton("解除限制", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // On API 9 and later the intent opens this app's details page in system
                    // settings.
                    if (Build.VERSION.SDK_INT >= 9) {
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                    }
                    startActivity(intent);
                    finish();
                }
            });
            dialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();

        }
    };

    /**
     * Extracts the text with JsonParser and the sn field from the same JSON. A parse failure
     * leaves sn null, which LinkedHashMap accepts as a key, so the text is still appended.
     */
    private void printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        latStr += getIatStr();
        mIatResults.clear();

    }

    /**
     * Scores the line at index against the recognized text. The score is the fraction of the
     * ReciteResultData entries from Similarity that are marked correct; for example, 8 correct of
     * 10 gives 0.8.
     */
    private void updateLrc(String lat) {
        // An index past the end is ignored, so a result arriving after the last line changes
        // nothing.
        if (index >= lrcList.size()) {
            return;
        }

        LrcContent lrcContent = lrcList.get(index);
        lrcContent.latStr = lat;
        List<ReciteResultData> dataList = Similarity.getReciteData(lrcContent.getFormatLrcStr(), lat);
        lrcContent.reciteList = dataList;
        lrcContent.similarity();

        int correctNum = 0;

        for (ReciteResultData data : lrcContent.reciteList) {
            if (data.iscorrect) {
                correctNum++;
            }
        }

        // An empty reciteList makes this 0f / 0 in float arithmetic, which gives NaN;
        // publishOrSave counts such lines with no score added.
        lrcContent.score = correctNum * 1.0f / lrcContent.reciteList.size();

        lrcContent.setLat(true);
        mIatResults.clear();
    }

    /**
     * Clears issended and gives the current line an empty transcript and a score of 0. Unlike
     * updateLrc, it does not call setLat, and index is left unchanged.
     */
    private void error() {
        issended = false;
        if (index >= lrcList.size()) {
            return;
        }
        LrcContent lrcContent = lrcList.get(index);
        lrcContent.latStr = "";
        List<ReciteResultData> dataList = Similarity.getReciteData(lrcContent.getFormatLrcStr(), "");
        lrcContent.reciteList = dataList;
        lrcContent.score = 0;

        endIatAnim();
    }

    /**
     * The 200 ms delay runs on the main-thread handler. Each line records into its own file
     * iat<index>.wav in the recite folder, which publishOrSave passes to WaveCompose and destory
     * deletes.
     */
    private void next() {
        if (lrcList == null || lrcList.size() == 0) {
            MToast.toast(HMReciteActivity.this, "文本文件正在下载，请稍等...");
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                issended = false;
                lrcView.setSelection(index);
                if (index + 1 < lrcList.size()) {
                    mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, FileUtil.getSDCardPath() + "pati/record/recite/iat" + index + ".wav");
                    mIat.startListening(mRecognizerListener);
                }
            }
        }, 200);
    }

    /**
     * Concatenates the map values in insertion order; with the map holding at most one entry, this
     * is that entry's text or an empty string.
     */
    private String getIatStr() {
        StringBuffer sb = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            sb.append(mIatResults.get(key));
        }
        return sb.toString();
    }

    /**
     * isDestoryed is set so that a queued mHandler message or a late final result cannot open a
     * dialog or popup after teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestoryed = true;
        destory();
    }

    /**
     * Also called from mHandler before the permission dialog. The isConnected check keeps the
     * service from being unbound twice when onDestroy follows.
     */
    private void destory() {
        if (null != mIat) {
            // 退出时释放连接
            mIat.cancel();
            mIat.destroy();
        }

        // Deletes the per-line recordings, so WaveCompose in publishOrSave has to run before this.
        FileUtil.deleteDir(new File(FileUtil.getSDCardPath()+"pati/record/recite/"));

        if (scorePopop != null && scorePopop.is_show()) {
            scorePopop.destory();
        }

        if (isConnected) {
            unbindService(conn);
            isConnected = false;
        }
    }

    /**
     * Back is always consumed: it closes the score popup if that is showing, and otherwise toggles
     * the back popup, so this key never finishes the activity directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (scorePopop != null && scorePopop.is_show()) {
                scorePopop.dismiss();
            } else {
                backPop();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The popup is created once and reused; calling this while it is showing hides it.
     */
    private void backPop() {
        if (backPopop == null) {
            backPopop = new RecordBackPopop(this);
            backPopop.setPostiveText("重新背诵");
            backPopop.setNegativeText("放弃背诵");
        }
        if (backPopop.is_show) {
            backPopop.dismiss();
        } else {
            backPopop.showAtLocation(view, Gravity.BOTTOM, 0, 10);
        }
    }

    private ReciteScorePopop scorePopop;

    /**
     * Averages line scores: scored lines add their score and one to num, lines with a NaN score or
     * a hint add only to num, and other lines with empty text are left out. Scores 1.0 and 0.5
     * plus one hinted line give 1.5 / 3 × 100 = 50; if nothing counts, num is 0 and the result is
     * NaN.
     */
    private void publishOrSave() {
        if (isDestoryed) return;
        scorePopop = new ReciteScorePopop(HMReciteActivity.this, readtextId, homeworkId);
        scorePopop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        float titleScore = 0;
        int num = 0;
        for (LrcContent content : lrcList){
            if (Float.isNaN(content.score) || content.isThshi()){
                num++;
                continue;
            }else {
                if (TextUtils.isEmpty(content.getLrcStr())) continue;
            }
            num++;
            titleScore += content.score;
        }
        scorePopop.setScore(titleScore * 1.0f / num * 100);

        // Hands WaveCompose the recite folder that holds iat0.wav, iat1.wav and so on, with
        // iat.wav in the app directory as the output.
        WaveCompose waveCompose = new WaveCompose(FileUtil.getSDCardPath() + "pati/record/recite/");
        waveCompose.compose(FileUtil.getAppDir() + "iat.wav");
    }

    //重新背诵
    public void rerecord(){
        // Restarts the exercise by launching a fresh instance with the same extras and finishing
        // this one, whose onDestroy then deletes the old recordings.
        start(HMReciteActivity.this, lrcUrl, readtextId, homeworkId);
        overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Released here and acquired in onResume, so the screen is kept on only while the activity
        // is in the foreground.
        mWakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWakeLock.acquire();
    }

    /**
     * Launcher used by other screens and by rerecord; the extra keys must match the ones read in
     * initData.
     */
    public static void start(Context context, String lrcUrl, String readtextId, String homeworkId) {
        Intent intent = new Intent(context, HMReciteActivity.class);
        intent.putExtra("lrcUrl", lrcUrl);
        intent.putExtra("readtextId", readtextId);
        intent.putExtra("homeworkId", homeworkId);
        context.startActivity(intent);
    }

    private static final int MY_PERMISSION_REQUEST_CODE = 10000;

    /**
     * initData runs immediately only when both permissions are already held; otherwise it waits
     * for onRequestPermissionsResult.
     */
    public void grant() {
        if (checkPermissionAllGranted(
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                }
        )) {
            initData();
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO
                    },
                    MY_PERMISSION_REQUEST_CODE
            );
        }
    }

    /**
     * 权限是否被授予
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        // Returns false at the first permission not granted; an empty array returns true.
        for (String per : permissions) {
            if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any refused permission opens the settings dialog. An empty grantResults array leaves
        // flag true and proceeds to initData.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE:
                boolean flag = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        flag = false;
                        break;
                    }
                }

                if (flag) {
                    initData();
                } else {
                    openAppDetails();
                }
                break;
        }
    }

    /**
     * You need to go to the app details page of the current app and authorize it manually
     */
    private void openAppDetails() {
        // The dialog's only button opens this app's details page in a new task, kept out of
        // history and out of the recents list.
        final CustomDialog dialog = new CustomDialog(this, R.style.MyDialogStyle);
        dialog.setMessage("应用需要访问 存储、系统相机、录音权限，请到 应用信息 - 权限 中授予");
        dialog.setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Order matters: initLrc fills lrcList before initXunfei, whose updateLexicon loops over it.
     */
    private void _init() {
        initLrc();
        initXunfei();
    }

    /**
     * The local name is the URL text after the last '/' up to FileUtil.getUrlSpitEnd(url). An
     * existing file under pati/lrc/ is used as it is; otherwise the service downloads it, and
     * success supplies the final path.
     */
    private void downloadLrc(String url) {
        if (TextUtils.isEmpty(url)) return;
        String path = FileUtil.getFilePath(this);
        String lrcPath = path + "pati/lrc/";
        File file = new File(lrcPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = url.substring(url.lastIndexOf("/") + 1, FileUtil.getUrlSpitEnd(url));
        MyLog.i("zhl", "文件地址 ：" + url);
        MyLog.i("zhl", "本地地址 ：" + lrcPath + fileName);
        this.lrcPath = lrcPath + fileName;
        File f_lrc = new File(lrcPath + fileName);
        if (f_lrc.exists()) {
            _init();
        } else {
            // Without a bound service nothing is downloaded here; onServiceConnected calls this
            // method again once the service is reached.
            if (msgService != null) {
                findViewById(R.id.tv_loading).setVisibility(View.VISIBLE);
                msgService.setOnDownloadListener(new MyService.OnDownloadListener() {
                    @Override
                    public void start() {

                    }

                    @Override
                    public void success(String fileName) {
                        HMReciteActivity.this.lrcPath = fileName;
                        findViewById(R.id.tv_loading).setVisibility(View.GONE);
                        _init();
                    }

                    @Override
                    public void fail() {
                        // A failed download only hides the loading label. lrcList stays null, so
                        // startRecord keeps showing the downloading toast.
                        findViewById(R.id.tv_loading).setVisibility(View.GONE);
                    }

                    @Override
                    public void progress(int currentLength) {

                    }
                });
                msgService.download(lrcUrl, lrcPath);
            }
        }
    }

    /**
     * Casts the binder to MyService.MsgBinder to reach the service, then starts the text download
     * at once.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            msgService = ((MyService.MsgBinder) iBinder).getService();

            downloadLrc(lrcUrl);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * isConnected records whether bindService succeeded, and destory unbinds only when it is true.
     */
    private void bindService() {
        Intent intent = new Intent(this, MyService.class);
        isConnected = bindService(intent, conn, BIND_AUTO_CREATE);
    }

    /**
     * Reacts to an incoming call by stopping both animations and cancelling recognition. index and
     * the line's existing data are kept, so the user recites the same line again.
     */
    @Override
    public void cancel() {
        MToast.toast(HMReciteActivity.this, "来电中断");

        isRecording = false;
        isLating = false;
        endanim();
        endIatAnim();
        mIat.cancel();
    }
}
