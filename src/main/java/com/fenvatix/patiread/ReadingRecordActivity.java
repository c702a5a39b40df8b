/*
 * Runs one read-aloud session and scores it. It loads the timed text for a passage, counts down,
 * and records the reader while highlighting lines in time. It then rates the recording chunk by
 * chunk with the iFlytek speech evaluator and opens the score screen with the averages. Control
 * runs through the main-thread handler: the line view is given that handler, message 3 starts a
 * three-second countdown, and the countdown starts the recorder and a 100 ms progress runnable.
 * When elapsed time reaches the last line's time, the audio slices are joined into one WAV and a
 * worker thread feeds cut spans to the evaluator. Each final result or error calls score(), which
 * starts the next pass or finishes; ix, oldix and timeList carry state between passes, so passes
 * run strictly one after another.
 */
package com.fenvatix.patiread;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.ObjectData;
import com.fenvatix.patiread.data.VoiceData;
import com.fenvatix.patiread.interfac.CallPhoneListener;
import com.fenvatix.patiread.media.Recorder;
import com.fenvatix.patiread.media.WaveCompose;
import com.fenvatix.patiread.media.WaveCut;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.VoiceLineView;
import com.fenvatix.patiread.view.banner.ConvenientBanner;
import com.fenvatix.patiread.view.banner.holder.CBViewHolderCreator;
import com.fenvatix.patiread.view.banner.holder.NetworkImageHolderView;
import com.fenvatix.patiread.view.dialog.CountDialog;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.fenvatix.patiread.view.dialog.WaitLoadDialog;
import com.fenvatix.patiread.view.lrc.LrcContent;
import com.fenvatix.patiread.view.lrc.MyLrcView2;
import com.fenvatix.patiread.view.popop.RecordBackPopop;
import com.fenvatix.patiread.xml.MyXmlResultParser;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class ReadingRecordActivity extends MybaseActivity implements CallPhoneListener {

    /**
     * Matched in onRequestPermissionsResult so that only the result of the request made by grant()
     * is handled.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;
    public static final String TAG = "ReadingRecordActivity";

    private ReadingRecordActivity activity;

    private ConvenientBanner iv_cover;
    private MyLrcView2 lrcView;
    private TextView loading_article_alert_textview;
    private SeekBar mSeekBar;
    private LinearLayout voice_spectrum_layout, goto_record_layout;
    private VoiceLineView voicLine;

    /**
     * name, homeworkId, readtextId and lrcPath come from the launching intent and are passed on
     * unchanged to the score screen and to rerecord().
     */
    private String name, homeworkId, readtextId, lrcPath, voicePath, backgroundMusicId;
    private ArrayList<VoiceData> voices;

    //评测结果
    private ArrayList<Float> scoreList = new ArrayList<Float>();
    private ArrayList<Float> rhythmList = new ArrayList<Float>();
    private ArrayList<Float> toneList = new ArrayList<Float>();
    private ArrayList<Float> integrityList = new ArrayList<Float>();
    private ArrayList<Float> fluencyList = new ArrayList<Float>();

    private boolean isRecording = false;
    private View rootView;
    private Recorder mRecorder;
    private int duration, currentTime;

    private int ix = 1, oldix = 0;
    /**
     * Holds a leading 0 and then the time of every line, so entry k (k ≥ 1) is the time of line
     * k-1 and the list is one longer than the line list.
     */
    private ArrayList<Integer> timeList = new ArrayList<Integer>();

    private SpeechEvaluator mIse;
    private Dialog countDownDialog, changeDialog, waitLoadDialog;
    private long starttime = 0;

    private ArrayList<ObjectData> illustrations = new ArrayList<>();
    private ArrayList<String> illustration = new ArrayList<>();

    private RecordBackPopop backPopop;
    private HeadsetPlugReceiver headsetPlugReceiver;// 耳机广播接收器

    static {
        // A failure to load the native library is recorded in WelcomeActivity.LOAD_LIBRARY_FAIL,
        // so class initialisation does not throw.
        try {
            System.loadLibrary("Hello");
        } catch (Throwable e) {
            e.printStackTrace();
            WelcomeActivity.LOAD_LIBRARY_FAIL = true;
        }
    }

    /**
     * The extra keys written here are the ones onCreate reads back; the two lists travel as
     * Serializable extras.
     */
    public static void start(Context context, String name, String lrcPath, String readtextId, String homeworkId, ArrayList<ObjectData> illustrations, ArrayList<VoiceData> voices) {
        Intent intent = new Intent(context, ReadingRecordActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("lrcPath", lrcPath);
        intent.putExtra("homeworkId", homeworkId);
        intent.putExtra("readtextId", readtextId);
        intent.putExtra("illustrations", illustrations);
        intent.putExtra("voices", voices);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole session, so a long reading is not cut off by the
        // display timing out.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity = this;

        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        lrcPath = intent.getStringExtra("lrcPath");
        readtextId = intent.getStringExtra("readtextId");
        homeworkId = intent.getStringExtra("homeworkId");
        illustrations = (ArrayList<ObjectData>) intent.getSerializableExtra("illustrations");
        voices = (ArrayList<VoiceData>) intent.getSerializableExtra("voices");
        rootView = mInflater.inflate(R.layout.activity_reading_record, getContentGroup(), false);
        setMyContentView(rootView);
        initViews();
        // Loading (initData) starts only after grant() confirms storage and audio permissions,
        // either at once or in onRequestPermissionsResult.
        grant();
        registerHeadsetPlugReceiver();

    }

    @Override
    protected void initViews() {
        setTitleStr("朗读中");
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPop();
            }
        });

        iv_cover = (ConvenientBanner) rootView.findViewById(R.id.iv_cover);

        lrcView = (MyLrcView2) rootView.findViewById(R.id.lrc_view);
        lrcView.setHandler(handler);
        loading_article_alert_textview = (TextView) rootView.findViewById(R.id.loading_article_alert_textview);

        mSeekBar = (SeekBar) rootView.findViewById(R.id.seek_bar);
        voice_spectrum_layout = (LinearLayout) rootView.findViewById(R.id.voice_spectrum_layout);
        goto_record_layout = (LinearLayout) rootView.findViewById(R.id.goto_record_layout);
        voicLine = (VoiceLineView) rootView.findViewById(R.id.voicLine);
    }

    @Override
    public void initData() {
        waitLoadDialog = new WaitLoadDialog(activity, R.style.MyDialogStyle);
        waitLoadDialog.show();
        // The load result arrives later as handler message 2 (failure) or 3 (success), which is
        // why the wait dialog is dismissed there and not here.
        lrcView.loadLrcByPath(lrcPath);

        addCover();
    }

    //页图
    private void addCover() {

        // When there are no illustrations, the banner gets the existing, possibly empty,
        // illustration list.
        if (illustrations != null && illustrations.size() > 0) {
            if (illustration == null)
                illustration = new ArrayList<>();
            illustration.clear();
            for (ObjectData item :
                    illustrations) {
                illustration.add(item.value);
            }
        }

        // Gives the banner a 16:9 box across the screen width. For example, a width of 1080 gives
        // a height of 1080*9/16 = 607 after integer division.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 9 / 16);
        iv_cover.setLayoutParams(params);

        //添加插图按钮
        rootView.findViewById(R.id.add_illustration_layout).setLayoutParams(params);

        iv_cover.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(null);

        iv_cover.setPages(
                new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, illustration);
        iv_cover.setCanLoop(true);//设置是否可以无限横滑
        // Auto-turning starts only with two or more images, because a single page has nothing to
        // rotate to.
        if (illustration.size() > 1)
            iv_cover.startTurning(5000);//每5秒轮播一次
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Codes 1–3 report the state of loading the text. Code 4 carries a volume level in
            // arg1 for the wave line.
            switch (msg.what) {
                case 1:
                    loading_article_alert_textview.setVisibility(View.VISIBLE);
                    lrcView.setVisibility(View.GONE);
                    loading_article_alert_textview.setText("别急，正在加载文章内容......");
                    break;
                case 2:
                    if (waitLoadDialog != null && waitLoadDialog.isShowing())
                        waitLoadDialog.dismiss();
                    loading_article_alert_textview.setVisibility(View.VISIBLE);
                    lrcView.setVisibility(View.GONE);
                    loading_article_alert_textview.setText("文章内容加载失败，点击重试");
                    loading_article_alert_textview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            lrcView.loadLrcByPath(lrcPath);
                        }
                    });
                    // After showing the failure text, the activity is closed at once, so the
                    // session ends when loading fails.
                    MToast.toast(activity, "加载课文相关模块失败，请重试~");
                    activity.finish();
                    break;
                case 3:
                    if (waitLoadDialog != null && waitLoadDialog.isShowing())
                        waitLoadDialog.dismiss();
                    // A successful load is the only path into the countdown and then recording.
                    showCountDialog();
                    loading_article_alert_textview.setVisibility(View.GONE);
                    lrcView.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    // Volume is shown only while the recorder is active, so a late message after a
                    // pause does not move the wave line.
                    if (mRecorder != null && mRecorder.isRecord()) {
                        // The raw level is divided by 50 and truncated to an int. For example,
                        // arg1 = 120 gives 2.4, which is shown as 2.
                        double ratio = (double) msg.arg1 / 50;
                        if (ratio > 1.)
                            Math.log10(ratio);
                        voicLine.setVolume((int) ratio);
                    }

                    break;
            }
        }
    };

    private void showCountDialog() {
        if (!isDestoryed) {
            countDownDialog = new CountDialog(activity, R.style.MyDialogStyle);
            // The countdown cannot be dismissed, so recording always starts after the full 3000
            // ms.
            countDownDialog.setCancelable(false);
            countDownDialog.show();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the delayed task, because the activity may have been
                    // destroyed during the three seconds.
                    if (!isDestoryed) {
                        countDownDialog.dismiss();
                        // _init must run before startRecord, because startRecord uses the
                        // mRecorder that _init creates.
                        _init();
                        startRecord();
                    }
                }
            }, 3000);

        }

    }

    private void _init() {

        // With no lines there is no duration and nothing to evaluate, so the session ends here.
        if (lrcView.getLrclistSize() <= 0) {
            MToast.toast(this, "数据异常");
            finish();
            return;
        }

        // Recording slices go to the raw and WAV slice directories. compose() later reads the WAV
        // slice directory.
        mRecorder = new Recorder(handler, FileUtil.getReadSliceRawRecordDir(), FileUtil.getReadSliceWavRecordDir());

        mIse = SpeechEvaluator.createEvaluator(activity, null);
        // The evaluator parameters are set once, here, before any startEvaluating call.
        setParams();

        timeList.add(0);
        for (LrcContent item : lrcView.getLrcList()) {
            timeList.add(item.getLrcTime());
        }
        // The time of the last line is the session length. mRunnable stops recording when the
        // elapsed time reaches it, and the seek bar uses the same scale.
        duration = lrcView.getLrcContent(lrcView.getLrclistSize() - 1).getLrcTime();
        mSeekBar.setMax(duration);

        // The two layouts work as a pause/resume toggle. Each resume calls startRecord, which
        // starts a new slice named with the current time.
        voice_spectrum_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voice_spectrum_layout.setVisibility(View.GONE);
                goto_record_layout.setVisibility(View.VISIBLE);
                stopRecord();
            }
        });
        goto_record_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voice_spectrum_layout.setVisibility(View.VISIBLE);
                goto_record_layout.setVisibility(View.GONE);
                startRecord();
            }
        });
    }

    private void startRecord() {
        // The isRecording guard keeps a second start from opening another slice or posting a
        // second runnable loop.
        if (!isRecording) {
            isRecording = true;
            // post() only queues the runnable, so currentTime and starttime below are set before
            // its first run.
            handler.post(mRunnable);
            mRecorder.start("read-" + System.currentTimeMillis());
            // currentTime starts from the recorder's reported time, and starttime resets to now.
            // Each tick adds wall time since this start to that reported value.
            currentTime = mRecorder.getRecordTime();
            starttime = System.currentTimeMillis();
        }
    }

    /**
     * Index of the next line whose time has not yet been passed. The highlighted line is index-1.
     */
    private int index = 0;

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Reaching the duration ends the session in a fixed order: stop recording, show the
            // wait dialog, join the slices into readCompose.wav, then begin the first evaluation
            // pass, which cuts from that file.
            if (currentTime >= duration) {
                stopRecord();
                showWaitNetDialog();
                compose();
                startEvaluate();
            } else {
                // The progress bar gets the value from the previous tick, before currentTime is
                // refreshed below.
                mSeekBar.setProgress(currentTime);
                currentTime = (int) (System.currentTimeMillis() - starttime) + mRecorder.getRecordTime();
                // index moves forward at most one line per 100 ms tick and stops at the last
                // entry. For example, with line times 0, 2000 and 5000, it becomes 1 on the first
                // tick and 2 once 2000 ms have passed.
                if (index + 1 < lrcView.getLrclistSize()) {
                    if (currentTime >= lrcView.getLrcContent(index).getLrcTime()) {
                        index++;
                    }
                }

                if (index > 0)
                    lrcView.setSelection(index - 1);
                // Reschedules itself every 100 ms until stopRecord removes it or the duration is
                // reached.
                handler.postDelayed(mRunnable, 100);
            }

        }
    };

    private void stopRecord() {
        // Safe to call more than once (from the pause tap, onStop and the end of the session),
        // because only the first call while recording stops the recorder.
        if (isRecording) {
            isRecording = false;
            mRecorder.stop();
            handler.removeCallbacks(mRunnable);
        }

    }

    /**
     * Runs one evaluation pass off the UI thread: take the next chunk of text, cut the matching
     * span of audio, then stream it to the evaluator. When text is empty the thread skips the
     * evaluation and goes on to score().
     */
    private void startEvaluate() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // link() moves ix forward, so it must run before cutWave(), which cuts up to
                // timeList[ix].
                String text = link();
                if (TextUtils.isEmpty(text)) {
                    handler.post(() -> score());
                    return;
                }
                cutWave();
                mIse.startEvaluating(text, null, mEvaluatorListener);
                try {
                    InputStream is = new FileInputStream(FileUtil.getReadRecordDir() + "readComposeOutTemp.wav");
                    // The cut file is sent in blocks of 10 KB, with a 50 ms pause before each
                    // block.
                    byte[] buffer = new byte[10 * 1024];
                    int len = -1;
                    while ((len = is.read(buffer)) != -1) {

                        Thread.sleep(50);

                        mIse.writeAudio(buffer, 0, len);
                    }
                    mIse.stopEvaluating();
                    is.close();
                } catch (Exception e) {
                    // stopEvaluating is also called on failure, so the evaluator still ends the
                    // pass and its listener can call score().
                    mIse.stopEvaluating();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds the next chunk of text for one evaluation pass, starting at line ix-1 and advancing
     * ix past every line it takes. A line is added only if the chunk stays at 50 characters or
     * fewer, except that a chunk always takes at least one line, even one longer than 50 characters.
     * For example, with lines of 20, 25 and 10 characters, the first two are taken (45),
     * the third would make 55, so the chunk stops and ix moves on by 2. The last lyric entry is
     * never part of the text, because the loop stops when ix reaches the list size.
     */
    private String link() {
        StringBuilder sb = new StringBuilder();
        while (ix < lrcView.getLrclistSize()) {
            LrcContent content = lrcView.getLrcContent(ix - 1);
            // The length check uses characters of the line strings, so 50 means 50 characters, not
            // 50 bytes.
            if (sb.length() > 0 && sb.length() + content.getLrcStr().length() > 50)
                break;
            else
                sb.append(content.getLrcStr());
            ix++;
        }
        return sb.toString();
    }

    private void compose() {
        // Builds readCompose.wav from the WAV slice directory, which holds every slice recorded
        // across pauses in this session.
        WaveCompose compose = new WaveCompose(FileUtil.getReadSliceWavRecordDir());
        compose.compose(FileUtil.getReadRecordDir() + "readCompose.wav");
    }

    private void cutWave() {
        WaveCut cut = new WaveCut(FileUtil.getReadRecordDir() + "readCompose.wav", FileUtil.getReadRecordDir()
                + "readComposeOutTemp.wav");
        try {
            cut.cut(timeList.get(oldix), timeList.get(ix), timeList.get(timeList.size() - 1));
            // Moved forward only when the cut succeeds. If it fails, the next pass starts its cut
            // from the same old point.
            oldix = ix;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void score() {

        // timeList is one longer than the line list, so the line-count check decides this. Another
        // pass runs while link() still has lines left.
        if (ix < timeList.size() && ix < lrcView.getLrclistSize())
            startEvaluate();

        else {
            float totalScore = 0;
            float articleRhythm = 0;
            //流利度-----读音-----语调-----完整度
            float fluency = 0;
            for (float item : fluencyList) {
                fluency += item;
            }
            float pron = 0;
            for (float item : toneList) {
                pron += item;
            }
            float integrity = 0;
            for (float item : integrityList) {
                integrity += item;
            }
            float rhythm = 0;
            for (float item : rhythmList) {
                rhythm += item;
            }

            // Each score is the mean of its own list, or 0 if the list is empty. For example,
            // fluency scores 80 and 90 give 85.
            float articleFluency = fluencyList.isEmpty() ? 0 : fluency / fluencyList.size();
            float articleAccurate = toneList.isEmpty() ? 0 : pron / toneList.size();
            float articleIntegrity = integrityList.isEmpty() ? 0 : integrity / integrityList.size();
            articleRhythm = rhythmList.isEmpty() ? 0 : rhythm / rhythmList.size();
            // The total is the sum of the four averages. The per-pass total scores in scoreList
            // are not used here.
            totalScore = articleFluency + articleAccurate + articleIntegrity + articleRhythm;
            ReadingScoreActivity.start(activity, name, readtextId, homeworkId, voices, illustrations, totalScore, articleRhythm, articleFluency, articleIntegrity, articleAccurate, lrcPath);
            dismissDialog();
        }

    }

    /**
     * 重新录制
     */

    public void rerecord() {
        // Restarts by launching a fresh instance with the same extras and finishing this one, with
        // no transition animation, so no recording state carries over.
        ReadingRecordActivity.start(activity, name, lrcPath, readtextId, homeworkId, illustrations, voices);
        overridePendingTransition(R.anim.activity_noanim, R.anim.activity_noanim);
        activity.finish();
    }

    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {

        }

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Only the final result of a pass is parsed, so each pass adds exactly one value to
            // each list before the next pass is chained.
            if (isLast) {
                MyXmlResultParser resultParser = new MyXmlResultParser();
                resultParser.parse(result.getResultString());
                scoreList.add(resultParser.total_score);
                fluencyList.add(resultParser.fluency_score);
                toneList.add(resultParser.tone_score);
                integrityList.add(resultParser.integrity_score);
                // The parsed phone score goes into rhythmList, which becomes the rhythm average in
                // score().
                rhythmList.add(resultParser.phone_score);

                Log.i("zhl", "total_score = " + resultParser.total_score);
                Log.i("zhl", "fluency_score = " + resultParser.fluency_score);
                Log.i("zhl", "tone_score = " + resultParser.tone_score);
                Log.i("zhl", "integrity_score = " + resultParser.integrity_score);
                Log.i("zhl", "phone_score = " + resultParser.phone_score);
                score();
            }
        }

        @Override
        public void onEndOfSpeech() {
            MyLog.d(TAG, "evaluator stoped");
        }

        @Override
        public void onBeginOfSpeech() {
            MyLog.d(TAG, "evaluator begin");
        }

        @Override
        public void onError(SpeechError error) {
            // The failed pass adds nothing to the four averaged lists. score() still runs, so one
            // error does not stop the remaining passes.
            if (error.getErrorCode() == 20001) {
                scoreList.add(30f);
            }
            score();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle arg3) {
            MyLog.d(TAG, "eventType " + eventType);
        }

    };

    /**
     * Must run after createEvaluator and before the first startEvaluating, as _init does.
     */
    private void setParams() {
        // 语种
        mIse.setParameter("language", "zh_cn");
        // 评测类型、
        mIse.setParameter("category", "read_chapter");
        // 设置文本编码格式
        mIse.setParameter("text_encoding", "utf-8");
        // 前端点超时
        mIse.setParameter("vad_bos", "10000");
        // 后端点超时
        mIse.setParameter("vad_eos", "10000");
        // 超时时间，评测时语音输入最长时间，若不设置则为无限制。
        mIse.setParameter("speech_timeout", "-1");
        // 音频保存路径，可以指定音频保存路径，保存音频格式支持pcm、wav，若不需要保存音频，请
        // 在SpeechConstant.AUDIO_FORMAT中指定为无
        mIse.setParameter("audio_format", "wav");
        mIse.setParameter("ise_audio_path", Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/msc/ise.wav");
        // The sample rate of the audio written through writeAudio in startEvaluate.
        mIse.setParameter("sample_rate", "16000");
        mIse.setParameter("audio_source", "-1");
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the teardown, so the delayed countdown task sees it and does not
        // start recording.
        isDestoryed = true;
        super.onDestroy();
        destory();
    }

    private void destory() {
        // Stops the progress loop so it does not touch the recorder after release.
        handler.removeCallbacks(mRunnable);
        handler.removeMessages(0);

        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
        }

        if (mIse != null) {
            mIse.cancel();
            mIse.destroy();
        }

        try {
            // Wrapped in try because unregistering a receiver that is not registered throws, and
            // teardown must still finish.
            unregisterReceiver(headsetPlugReceiver);
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken over to toggle the exit popup instead of closing the screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPop();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

	/* 弹窗 */

    private void backPop() {
        // The popup is created once and reused. Its is_show flag decides between showing and
        // hiding.
        if (backPopop == null) {
            backPopop = new RecordBackPopop(this);
        }
        if (backPopop.is_show) {
            backPopop.dismiss();
        } else {
            backPopop.showAtLocation(rootView, android.view.Gravity.BOTTOM, 0, 10);
        }
    }

    //     ---------------------------------权限申请 start-------------------------------------------------
    public void grant() {
        String permission[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

        // When both permissions are already held, loading starts at once and no request is made.
        if (checkPermissionAllGranted(permission)) {
            initData();
            return;
        }

        ActivityCompat.requestPermissions(ReadingRecordActivity.this, permission, MY_PERMISSION_REQUEST_CODE);// 请求权限
    }

    private boolean checkPermissionAllGranted(String[] permission) {
        for (String s : permission) {
            if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            // If grantResults is empty, the loop does not run and the request counts as granted.
            boolean isAllGranted = true;

            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }

            if (isAllGranted) {
                // 如果所有的权限都授予了, 则加载数据
                initData();

            } else {
                // 弹出对话框告诉用户需要权限的原因, 并引导用户去应用权限管理中手动打开权限按钮
                openAppDetails();
            }
        }
    }

    // 打开 APP 的详情设置
    private void openAppDetails() {
        final CustomDialog dialog = new CustomDialog(this, R.style.MyDialogStyle);
        dialog.setMessage("应用需要访问 存储、系统相机、录音权限，请到 应用信息 - 权限 中授予");
        dialog.setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The package: URI opens this app's own details page in system settings.
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                ReadingRecordActivity.this.startActivity(intent);

                dialog.dismiss();
            }
        });
        dialog.show();
    }
//     ---------------------------------权限申请 end-------------------------------------------------

    // -----------------------------------耳机广播监听 start--------------------------------------
    private void registerHeadsetPlugReceiver() {
        // 注册耳机接入广播
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so a headset already plugged in at launch is
        // reported right after registration.
        registerReceiver(headsetPlugReceiver, intentFilter);
    }

    public class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {// 有线耳机 0 表示拔出， 1 表示插入
                // State 1 means plugged in. The dialog cannot be dismissed, and its only button
                // restarts the session through rerecord().
                if (intent.getIntExtra("state", 0) == 1) {
                    final CustomDialog dialog = new CustomDialog(ReadingRecordActivity.this, R.style.MyDialogStyle);
                    dialog.setMessage("在录制过程中，耳机可能导致录制异常，请拔出耳机。");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            rerecord();
                        }
                    });
                    dialog.hideNegativeButton();
                    dialog.show();
                }
            }
        }
    }

    // -----------------------------------耳机广播监听 end--------------------------------------
    @Override
    protected void onPause() {
        // Release here and acquire in onResume keep the base class wake lock paired with the
        // visible lifetime.
        super.onPause();
        // 释放
        mWakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 重新获取唤醒锁
        mWakeLock.acquire();
    }

    @Override
    protected void onStop() {
        // Leaving the screen pauses recording and shows the resume control, so the user resumes by
        // tapping it on return.
        voice_spectrum_layout.setVisibility(View.GONE);
        goto_record_layout.setVisibility(View.VISIBLE);
        stopRecord();
        super.onStop();
    }

    @Override
    public void cancel() {
        // Ends the session when the phone-call listener calls cancel().
        finish();   //取消
    }

    private boolean isDestoryed = false;

    /**
     * 显示评测分析等待弹窗
     */
    private void showWaitNetDialog() {
        // If the activity manager has no current activity, no dialog is shown, because there would
        // be no window for it.
        if (AppManager.getAppManager().currentActivity() == null) {
            return;
        }

        if (changeDialog != null && changeDialog.isShowing()) {
            changeDialog.dismiss();
        }

        // A dialog that is still showing from earlier is dismissed first, so only one wait dialog
        // exists at a time.
        changeDialog = new AlertDialog.Builder(activity).create();
        changeDialog.setCancelable(false);
        changeDialog.show();
        // The custom layout is set after show(), because show() installs the builder's default
        // content.
        changeDialog.getWindow().setContentView(R.layout.pk_wait_net_publish_dialog);

        TextView content_textview = (TextView) changeDialog.getWindow().findViewById(R.id.content_textview);
        content_textview.setText("正在进行评测分析，结果马上出来，请稍等...");
    }

    private void dismissDialog() {
        // Called by score() once the final scores have been sent to the score screen.
        if (changeDialog != null && changeDialog.isShowing()) {
            changeDialog.dismiss();
        }
    }
}
