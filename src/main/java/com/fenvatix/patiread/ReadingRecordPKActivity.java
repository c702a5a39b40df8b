/*
 * Runs one timed reading challenge. Once permissions are granted, it loads a lyric-style text from
 * subtitle_url and shows a three-second countdown. It then records while a 100 ms loop scrolls the
 * text and a seek bar in step with elapsed time. When elapsed time reaches the last lyric's start
 * time, recording stops, the recorded slices are joined into one WAV, and the text goes to the
 * iFlytek evaluator in batches of up to 50 characters, each paired with the matching cut of the
 * audio. Each listener callback adds a score and calls score(), which either starts the next batch
 * or averages the scores, reports them, converts the recording to MP3 and posts the upload; ix,
 * oldix and timeList carry the position between batches.
 */
package com.fenvatix.patiread;

import android.Manifest;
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
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.interfac.CallPhoneListener;
import com.fenvatix.patiread.media.Converter;
import com.fenvatix.patiread.media.Recorder;
import com.fenvatix.patiread.media.WaveCompose;
import com.fenvatix.patiread.media.WaveCut;
import com.fenvatix.patiread.net.socket.Client;
import com.fenvatix.patiread.net.socket.SocketRequest;
import com.fenvatix.patiread.net.socket.SocketResponse;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.VoiceLineView;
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
import java.util.List;

/**
 * PK 朗读录音：按歌词时间录音，录完后合成录音，分段发送到讯飞评测，
 * 计算平均分并上传挑战结果
 */
public class ReadingRecordPKActivity extends MybaseActivity implements CallPhoneListener {

    public static final String TAG = "ReadingRecordPKActivity";

    /**
     * PK type codes passed in the "pkType" extra; only SYNC_PKTYPE makes score() send the score
     * over the socket, and the four-argument start() defaults to it.
     */
    public static final String SYNC_PKTYPE = "1";
    public static final String ASYNC_PKTYPE = "2";

    /**
     * Reference to this activity, used where an inner listener or lambda needs the Context.
     */
    private ReadingRecordPKActivity activity;
    private String subtitle_url;
    private String readtextId;
    private String pk_id;
    private String pkType;
    private View rootView;

    private LinearLayout goto_record_layout;

    /**
     * Average score as text, written by score() and read when uploadHandler builds the
     * UploadRunnable, so it must be set before that message is handled.
     */
    private String score;
    /**
     * 分数集合
     */
    private List<Float> scoreList = new ArrayList<>();

    private MyLrcView2 lrcView;
    private TextView loading_article_alert_textview;

    private SeekBar mSeekBar;

    private LinearLayout voice_spectrum_layout;
    private VoiceLineView voicLine;

    private RecordBackPopop backPopop;

    private Dialog waitLoadDialog;
    private Dialog countDownDialog;
    private CustomDialog pk_back_dialog;
    /**
     * 录音器
     */
    private Recorder mRecorder;
    /**
     * Guards the recorder so start() runs only once per session and stop() only after a start.
     */
    private boolean isRecording = false;
    /**
     * 语音评测对象
     */
    private SpeechEvaluator mIse;

    /**
     * ix is one past the next lyric to send and only grows. oldix is the timeList index where the
     * next audio cut begins, so it starts at 0, the entry holding time 0.
     */
    private int ix = 1, oldix = 0;
    //歌词时间点
    private ArrayList<Integer> timeList = new ArrayList<>();
    /**
     * Wall-clock milliseconds when recording began; mRunnable measures currentTime from it.
     */
    private long starttime = 0l;
    /**
     * Lyric cursor advanced by mRunnable, at most one lyric per tick.
     */
    private int index = 0;
    /**
     * Milliseconds since starttime, updated every 100 ms tick.
     */
    private int currentTime;
    /**
     * Start time of the last lyric, in milliseconds; it ends the recording, sets the seek bar
     * range and is the total length handed to the cutter.
     */
    private int duration;
    /**
     * Set in onDestroy so the delayed countdown callback neither shows dialogs nor starts
     * recording after the activity is gone.
     */
    private boolean isDestoryed = false;

    // 加载本地库，失败时录音无法转换保存
    static {
        try {
            System.loadLibrary("Hello");
        } catch (Throwable e) {
            e.printStackTrace();
            // A failed load sets the shared flag that score() checks to skip MP3 conversion and
            // upload.
            WelcomeActivity.LOAD_LIBRARY_FAIL = true;
        }
    }

    /**
     * Created on the main thread with that thread's looper. The message is posted 3 s after MP3
     * conversion, its what value is ignored, and the upload then runs on its own thread with the
     * score held at that moment.
     */
    private Handler uploadHandler = new Handler(msg -> {
        new Thread(new UploadRunnable(activity, score, readtextId, duration, pk_id, pkType)).start();
        return false;
    });

    /**
     * Main-thread handler shared with lrcView and mRecorder: codes 1 to 3 report the text loading,
     * being unavailable or ready, and 4 carries a volume level in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loading_article_alert_textview.setVisibility(View.VISIBLE);
                    lrcView.setVisibility(View.GONE);
                    loading_article_alert_textview.setText("别急，正在加载文章内容......");
                    break;
                case 2:
                    if (waitLoadDialog != null && waitLoadDialog.isShowing()) {
                        waitLoadDialog.dismiss();
                    }
                    loading_article_alert_textview.setVisibility(View.VISIBLE);
                    lrcView.setVisibility(View.GONE);
                    loading_article_alert_textview.setText("文章内容加载失败");
                    // The failure text goes to SocketResponse's dialogHandler as code 14, so that
                    // handler shows the message rather than this screen.
                    Message message = new Message();
                    message.what = 14;
                    Bundle data = new Bundle();
                    data.putString("message", "大王，您的网络好像有点小问题，文章内容下载失败，无法进行PK");
                    message.setData(data);
                    SocketResponse.getInstance().dialogHandler.sendMessage(message);
                    break;
                case 3:
                    if (waitLoadDialog != null && waitLoadDialog.isShowing()) {
                        waitLoadDialog.dismiss();
                    }
                    // The countdown, and through it the recording, begins only once the text has
                    // loaded.
                    showCountDialog();
                    loading_article_alert_textview.setVisibility(View.GONE);
                    lrcView.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    if (mRecorder != null && mRecorder.isRecord()) {
                        // arg1 is scaled by 50 and truncated, so 120 gives 2.4 and is drawn as 2,
                        // and any value under 50 is drawn as 0.
                        double volume = msg.arg1 / 50.0;
                        if (volume > 1) {
                            Math.log10(volume);
                        }
                        voicLine.setVolume((int) volume);
                    }
                    break;
            }
        }
    };


    /**
     * @param context
     * @param subtitle_url
     * @param readtextId
     * @param pk_id
     */
    public static void start(Context context, String subtitle_url, String readtextId, String pk_id) {
        start(context, subtitle_url, readtextId, pk_id, SYNC_PKTYPE);
    }

    /**
     * The extras are read back under the same keys in onCreate.
     */
    public static void start(Context context, String subtitle_url, String readtextId, String pk_id, String pkType) {
        Intent starter = new Intent(context, ReadingRecordPKActivity.class);
        starter.putExtra("subtitle_url", subtitle_url);
        starter.putExtra("readtextId", readtextId);
        starter.putExtra("pk_id", pk_id);
        starter.putExtra("pkType", pkType);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Intent intent = getIntent();
        subtitle_url = intent.getStringExtra("subtitle_url");
        readtextId = intent.getStringExtra("readtextId");
        pk_id = intent.getStringExtra("pk_id");
        pkType = intent.getStringExtra("pkType");
        // Views are bound before grant() because grant() may call initData() at once, and that
        // uses lrcView.
        rootView = mInflater.inflate(R.layout.activity_reading_record_pk, getContentGroup(), false);
        setMyContentView(rootView);
        initViews();
        grant();
        registerHeadsetPlugReceiver();
        getWakelock();
    }

    /**
     * 防止屏幕休眠
     */
    private void getWakelock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is only created here; onResume acquires it and onPause releases it, so each
        // acquire has a matching release.
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
    }

    @Override
    protected void initViews() {
        setTitleStr("挑战中");
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击返回
                showPKBackDialog();
            }
        });
        lrcView = (MyLrcView2) rootView.findViewById(R.id.lrc_view);
        // Gives lrcView the handler, so its load results arrive as codes 1 to 3.
        lrcView.setHandler(this.handler);
        loading_article_alert_textview = (TextView) rootView.findViewById(R.id.loading_article_alert_textview);
        mSeekBar = (SeekBar) rootView.findViewById(R.id.seek_bar);
        voice_spectrum_layout = (LinearLayout) rootView.findViewById(R.id.voice_spectrum_layout);

        goto_record_layout = (LinearLayout) rootView.findViewById(R.id.goto_record_layout);

        voicLine = (VoiceLineView) rootView.findViewById(R.id.voicLine);

    }

    @Override
    public void initData() {
        //显示加载文章内容弹框
        waitLoadDialog = new WaitLoadDialog(activity, R.style.MyDialogStyle);
        // Dismissed by handler code 2 or 3, once loading fails or succeeds.
        waitLoadDialog.show();

        //异步加载文章
        lrcView.loadLrcByPath(subtitle_url);
    }

    /**
     * 显示倒计时弹框
     */
    private void showCountDialog() {
        if (!isDestoryed) {
            // Not cancelable for the 3000 ms delay, so the user cannot skip the countdown.
            // isDestoryed is checked again in the callback because the activity may close during
            // the wait.
            countDownDialog = new CountDialog(activity, R.style.MyDialogStyle);
            countDownDialog.setCancelable(false);
            countDownDialog.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDestoryed) {
                        countDownDialog.setCancelable(true);
                        countDownDialog.dismiss();
                        gotoRecord();
                    }
                }
            }, 3000);
        }
    }

    /**
     * 录音前准备，设置时间列表，启动线程让歌词同步滚动
     */
    private void gotoRecord() {
        // With no lyrics there is no duration or text to evaluate, so the activity closes.
        if (lrcView.getLrclistSize() <= 0) {
            MToast.toast(this, "数据异常");
            this.finish();
            return;
        }
        //创建对象
        mRecorder = new Recorder(handler, FileUtil.getReadSliceRawRecordDir(), FileUtil.getReadSliceWavRecordDir());
        mIse = SpeechEvaluator.createEvaluator(activity, null);
        setParams();
        // starttime is set just before the first tick is posted, so elapsed time counts from this
        // moment.
        starttime = System.currentTimeMillis();
        handler.post(mRunnable);

        // timeList holds 0 followed by every lyric's start time, so it is one entry longer than
        // the lyric list. For start times 2000, 5000, 9000 it is [0, 2000, 5000, 9000].
        timeList.add(0);
        //设置讯飞传送的播放时间
        for (LrcContent content : lrcView.getLrcList()) {
            timeList.add(content.getLrcTime());
        }
        duration = lrcView.getLrcContent(lrcView.getLrclistSize() - 1).getLrcTime();
        mSeekBar.setMax(duration);

        // Taps on the spectrum area only show a toast, because recording cannot be paused during a
        // challenge.
        voice_spectrum_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MToast.toast(activity, "挑战过程中不能暂停~");
            }
        });

        if (!isRecording) {
            isRecording = true;
            mRecorder.start("read-" + System.currentTimeMillis());
        }
    }

    // 同步线程
    Runnable mRunnable = new Runnable() {
        // Each tick reschedules itself after 100 ms until currentTime reaches duration. The end
        // branch does not repost, so the loop stops there.
        public void run() {

            if (currentTime >= duration) {
                stopRecord();
                SocketResponse.getInstance().showWaitNetDialog(-1, "正在进行分析，结果马上出来，请稍等...");
                // compose() runs synchronously on this thread, so readCompose.wav exists before
                // the first cutWave() call in startEvaluate().
                compose();//生成串，然后开始计算，计算过再次移动串
                startEvaluate();
            } else {
                // The progress shown is the previous tick's time, since currentTime is recomputed
                // after this call.
                mSeekBar.setProgress(currentTime);
                currentTime = (int) (System.currentTimeMillis() - starttime);
                // index moves past a lyric once its start time has passed, and stops at the last
                // lyric, which only marks the end. The selection is index - 1, the lyric most
                // recently started, so nothing is highlighted before the first lyric begins.
                if (index + 1 < lrcView.getLrclistSize()
                        && currentTime >= lrcView.getLrcContent(index).getLrcTime()) {
                    index++;
                }
                if (index > 0) {
                    lrcView.setSelection(index - 1);

                }
                handler.postDelayed(mRunnable, 100);
            }
        }
    };

    private void stopRecord() {
        if (isRecording) {
            isRecording = false;
            mRecorder.stop();
        }
    }

    /**
     * 讯飞分析
     */
    private void startEvaluate() {
        // Each call evaluates one batch. The next batch is started from score(), which the
        // listener calls, so batches run one after another and never in parallel. An empty batch
        // skips the evaluation and goes on to score().
        new Thread() {
            @Override
            public void run() {
                super.run();
                // link() advances ix before cutWave(), so the cut ends at the new ix and covers
                // exactly the lyrics in this batch.
                String com = link();
                if (TextUtils.isEmpty(com)) {
                    // Posted to the main-thread handler instead of being called on this worker
                    // thread.
                    handler.post(() -> score());
                    return;
                }
                // The cut must be written before readComposeOutTemp.wav is opened below.
                cutWave();
                mIse.startEvaluating(com, null, mEvaluatorListener);

                try {
                    InputStream fs = new FileInputStream(
                            FileUtil.getReadRecordDir() + "readComposeOutTemp.wav");
                    // Audio is fed in 10240-byte chunks with a 50 ms pause between writes, and
                    // stopEvaluating() follows the last chunk so the evaluator produces its
                    // result.
                    byte[] buffer = new byte[10240];
                    int size = 0;
                    while ((size = fs.read(buffer)) != -1) {
                        Thread.sleep(50);
                        mIse.writeAudio(buffer, 0, size);
                    }
                    mIse.stopEvaluating();
                    fs.close();
                } catch (Exception e) {
                    mIse.stopEvaluating();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 每次拼接若干句歌词，总长度不超过50个字（单句超长时单独提交）
     *
     * @return
     */
    private String link() {
        // ix is one past the next lyric to send, so lyric ix - 1 is appended each pass. The loop
        // stops before the last lyric, whose time serves only as the total duration, so its text
        // is never sent. Example with start times 2000, 5000, 9000: from ix = 1 the batch holds
        // lyrics 0 and 1 and ix ends at 3. If the first lyric alone is over 50 characters it is
        // sent alone as one batch.
        StringBuilder stringBuilder = new StringBuilder();
        while (ix < lrcView.getLrclistSize()) {
            LrcContent lrcContent = lrcView.getLrcContent(ix - 1);
            //一次提交,单句歌词过长时单独提交
            if (stringBuilder.length() > 0
                    && (stringBuilder.length() + lrcContent.getLrcStr().length()) > 50) {
                break;
            }
            stringBuilder.append(lrcContent.getLrcStr());
            ix++;
        }
        return stringBuilder.toString();
    }

    /**
     * 合成小串
     */
    private void compose() {
        // WaveCompose is given the slice WAV directory and writes readCompose.wav, which both
        // cutWave() and the MP3 conversion read.
        WaveCompose waveCompose = new WaveCompose(FileUtil.getReadSliceWavRecordDir());
        waveCompose.compose(FileUtil.getReadRecordDir() + "readCompose.wav");
    }


    /**
     * 剪切小串
     */
    private void cutWave() {
        WaveCut waveCut = new WaveCut(FileUtil.getReadRecordDir() + "readCompose.wav", FileUtil.getReadRecordDir() + "readComposeOutTemp.wav");
        try {
            // Cuts from timeList[oldix] to timeList[ix] out of a file of total length timeList's
            // last entry. With [0, 2000, 5000, 9000] and ix = 3, the first cut runs from 0 to 9000
            // ms. oldix moves to ix only after a successful cut, so the next cut starts where this
            // one ended.
            waveCut.cut(timeList.get(oldix), timeList.get(ix), timeList.get(timeList.size() - 1));
            oldix = ix;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算分数，计算完成后上传合成串
     */
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Only the final result is parsed, so each batch adds at most one total_score to
            // scoreList.
            if (isLast) {
                MyXmlResultParser myXmlResultParser = new MyXmlResultParser();
                myXmlResultParser.parse(result.getResultString());
                scoreList.add(myXmlResultParser.total_score);
                score();
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            // The error with code 20001 is scored 30. Every error still calls score(), so one
            // failed batch does not stop the later ones.
            if (speechError.getErrorCode() == 20001) {//无录音30分
                scoreList.add(30f);
            }
            score();
        }

        @Override
        public void onBeginOfSpeech() {
            MyLog.d(TAG, "evaluator begin");
        }

        @Override
        public void onEndOfSpeech() {
            MyLog.d(TAG, "evaluator stoped");
        }

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {

        }

        @Override
        public void onEvent(int eventType, int i1, int i2, Bundle bundle) {
            MyLog.d(TAG, "eventType " + eventType);
        }
    };

    private void score() {
        // More batches remain while ix is below both sizes. Because timeList is one entry longer
        // than the lyric list, the lyric count is what ends the loop.
        if ((ix < timeList.size()) && (ix < lrcView.getLrclistSize())) {
            startEvaluate();//计算新段落
            return;
        }
        // The average covers only batches that produced a score. A batch whose error is not the
        // recognised code adds nothing and is left out. With no scores at all the result is 0.
        float score_total = 0;
        for (Float score : scoreList) {
            score_total += score;
        }
        // Math.max keeps the divisor at least 1. Scores 80 and 60 give "70.0", and an empty list
        // gives "0.0".
        score = "" + score_total / Math.max(scoreList.size(), 1);
        SocketResponse.getInstance().showWaitNetDialog(-1, "分数计算完成，正在上传挑战结果信息，请稍等...");
        // For synchronous PKs the score is also sent at once over the socket, before any upload
        // happens.
        if (TextUtils.equals(SYNC_PKTYPE, pkType)) {//非异步PK
            String request = SocketRequest.requestPKReportScore(pk_id, score).toString();
            Client.getInstance().sendMessage(request);
        }
        // Without the native library the MP3 step cannot run, so this returns before conversion
        // and upload.
        if (WelcomeActivity.LOAD_LIBRARY_FAIL) {
            MToast.toast(activity, "录音保存失败");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Conversion runs off the main thread. The upload message is then delayed 3000 ms
                // before uploadHandler starts the upload thread.
                new Converter().convertmp3(
                        FileUtil.getReadRecordDir() + "readCompose.wav", FileUtil
                                .getReadRecordDir() + "readCompose.mp3");
                Message message = new Message();
                message.what = 3;
                uploadHandler.sendMessageDelayed(message, 3000);
            }
        }.start();
    }

    /**
     * 重录 所执行的代码
     */
    public void rerecord() {
        // The current pkType is passed on, so a restart keeps the same PK type.
        start(this, subtitle_url, readtextId, pk_id, pkType);
        // No-animation transitions make the restart appear in place.
        overridePendingTransition(R.anim.activity_noanim, R.anim.activity_noanim);
        finish();
    }

    /**
     * 初始化讯飞参数
     */
    private void setParams() {
        // 设置评测语言
        String lag = "zh_cn";
        mIse.setParameter("language", lag);

        // 设置评测题型
        String categry = "read_chapter";
        mIse.setParameter("category", categry);

        // 设置:文件编码格式
        String text_encoding = "utf-8";
        mIse.setParameter("text_encoding", text_encoding);

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        String vad_bos = "10000";
        // Both silence endpoints are 10000 ms, so pauses shorter than ten seconds do not end the
        // evaluation.
        mIse.setParameter("vad_bos", vad_bos);

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，自动停止录音
        String vad_eos = "10000";
        mIse.setParameter("vad_eos", vad_eos);

        // 设置语音输入超时时间，即用户最多可以连续说多长时间；
        //设置为-1，则不检测超时
        mIse.setParameter("speech_timeout", "-1");

        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIse.setParameter("audio_format", "wav");
        // The evaluator keeps its own copy of the audio it receives at msc/ise.wav on external
        // storage, which needs the storage permission requested in grant().
        mIse.setParameter("ise_audio_path", Environment
                .getExternalStorageDirectory().getAbsolutePath()
                + "/msc/ise.wav");

        // Declares the rate of the audio passed in through writeAudio.
        mIse.setParameter("sample_rate", "16000");
        // 音频由 writeAudio 写入
        mIse.setParameter("audio_source", "-1");

    }

    @Override
    protected void onDestroy() {
        // The flag is set before cleanup because the countdown Runnable is not removed in
        // destory() and checks this flag instead.
        isDestoryed = true;
        destory();
        super.onDestroy();
    }

    private void destory() {
        // Stops the sync loop and drops pending handler codes 0 to 4, so no queued update reaches
        // views of a finished activity.
        handler.removeCallbacks(mRunnable);
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        // The recorder and evaluator are created only in gotoRecord(), so they may still be null
        // if the activity closes during loading or the countdown.
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
        }
        if (mIse != null) {
            mIse.cancel();
            mIse.destroy();
        }
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so that case is only logged.
        try {
            unregisterReceiver(headsetPlugReceiver);
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed and routed to the give-up dialog, so leaving always needs
            // confirmation.
            case KeyEvent.KEYCODE_BACK:
                showPKBackDialog();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示PK返回提示弹框
     */
    private void showPKBackDialog() {
        // Any dialog already showing is dismissed first, so repeated back presses never stack
        // dialogs.
        if (pk_back_dialog != null && pk_back_dialog.isShowing()) {
            pk_back_dialog.dismiss();
        }
        pk_back_dialog = new CustomDialog(activity, R.style.MyDialogStyle);
        pk_back_dialog.setTitle("提示");
        pk_back_dialog.setMessage("你当前正在进行挑战流程，如果放弃挑战，系统会判定您失败~！");
        pk_back_dialog.setNegativeButton("继续挑战", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pk_back_dialog.dismiss();
            }
        });
        pk_back_dialog.setPositiveButton("确定放弃", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pk_back_dialog.dismiss();
                // Finishing runs onDestroy, which stops the recorder, cancels the evaluator and
                // unregisters the receiver.
                ReadingRecordPKActivity.this.finish();
            }
        });
        pk_back_dialog.show();
    }

    //////////////////////申请权限部分///////////////////////////////////
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;

    /**
     * initData() runs now if both permissions are held; otherwise it runs from
     * onRequestPermissionsResult once they are all granted.
     */
    public void grant() {
        if (!checkPermissionAllGranted(new String[]{//必须立即同意 的权限
                Manifest.permission.WRITE_EXTERNAL_STORAGE,//存储卡读取，用于生成录音文件
                Manifest.permission.RECORD_AUDIO,//录音，用于生成录音文件
        })) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
            }, MY_PERMISSION_REQUEST_CODE);
        } else {
            initData();
        }
    }

    /**
     * 检测是否所有的权限都已经授权
     *
     * @param permissions
     * @return
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        // Returns false at the first permission not granted, and true for an empty array.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this screen's request code is handled; an empty grantResults counts as all granted.
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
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

    /**
     * 打开 APP 的详情设置
     */
    private void openAppDetails() {
        // Shown when any permission is denied; data is not loaded and the user is sent to the
        // system settings.
        CustomDialog dialog = new CustomDialog(this, R.style.MyDialogStyle);
        dialog.setMessage("应用需要访问 存储、系统相机、录音权限，请到 应用信息 - 权限 中授予");
        dialog.setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // A "package:" URI with this app's package name opens its own details page.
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
    //////////////////////申请权限部分///////////////////////////////////

    //注册耳机插拔广播
    private void registerHeadsetPlugReceiver() {
        // HEADSET_PLUG is a sticky broadcast, so if a headset is already connected the receiver
        // fires as soon as it is registered in onCreate.
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(headsetPlugReceiver, filter);
    }

    private HeadsetPlugReceiver headsetPlugReceiver;

    /**
     * A "state" of 1 means a headset was plugged in. The dialog cannot be cancelled, and its only
     * button restarts the challenge through rerecord().
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 1) {//插入耳机
                    CustomDialog dialog = new CustomDialog(ReadingRecordPKActivity.this, R.style.MyDialogStyle);
                    dialog.setMessage("在录制过程中，耳机可能导致录制异常，请拔出耳机。");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("确定", v -> {
                        dialog.dismiss();
                        rerecord();
                    });
                    dialog.hideNegativeButton();
                    dialog.show();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the lock acquired in onResume, keeping acquire and release paired across pause
        // and resume.
        mWakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWakeLock.acquire();
    }

    @Override
    public void cancel() {
        finish();
    }
}
