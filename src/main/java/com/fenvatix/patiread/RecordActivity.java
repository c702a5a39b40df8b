/*
 * Records a read-aloud session against a timed lyric text, then scores it with a speech evaluator.
 * Once storage and microphone permissions are held, initData reads the intent extras and a
 * three-second countdown leads into initLrc and startRecord. From then on mRunnable ticks on the
 * main handler, moving the highlighted line forward until the last lyric time is reached. At that
 * point recording stops, a score popup opens and startEvaluate begins a chain: each round
 * evaluates the next group of lines, its result callback calls score(), and score() either starts
 * another round or shows the averaged score. Plugging in a headset offers a restart through
 * rerecord.
 */
package com.fenvatix.patiread;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.interfac.CallPhoneListener;
import com.fenvatix.patiread.media.Recorder;
import com.fenvatix.patiread.media.WaveCut;
import com.fenvatix.patiread.utils.DateUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.dialog.CountDialog;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.fenvatix.patiread.view.lrc.LrcContent;
import com.fenvatix.patiread.view.lrc.LrcProcess;
import com.fenvatix.patiread.view.lrc.MyLrcView;
import com.fenvatix.patiread.view.popop.ReadScorePopop;
import com.fenvatix.patiread.view.popop.RecordBackPopop;
import com.fenvatix.patiread.xml.MyXmlResultParser;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RecordActivity extends MybaseActivity implements CallPhoneListener {
    public static final String TAG = "RecordActivity";
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;

    static {
        // Loads a native library when the class is first loaded; a failure is recorded in
        // WelcomeActivity's flag instead of aborting class initialisation.
        try {
            System.loadLibrary("Hello");
        } catch (Throwable e) {
            e.printStackTrace();
            WelcomeActivity.LOAD_LIBRARY_FAIL = true;
        }
    }

    private SpeechEvaluator mIse;
    /**
     * Total score of each evaluated round, averaged by score() once every line has been evaluated.
     */
    private List<Float> scoreList = new ArrayList<>();
    private boolean isRecording = false;
    /**
     * One past the lyric index that link() reads next, so it starts at 1; it also indexes
     * timeList, where entry ix holds the time of lyric ix-1.
     */
    private int ix = 1;
    /**
     * timeList index where the next audio cut starts; it moves up to ix only after a cut succeeds.
     */
    private int oldix = 0;
    /**
     * Lyric times in ms with a leading 0: timeList[k] is the time of lyric k-1, so it has one more
     * entry than lrcList.
     */
    private ArrayList<Integer> timeList = new ArrayList<>();

    private View view;
    private LrcProcess mLrcProcess;
    private List<LrcContent> lrcList;
    private MyLrcView lrcView;
    private SeekBar mSeekBar;
    private int duration;//一共的时间
    private int currentTime;//当前的时间
    private long starttime = 0;
    /**
     * Count of lyric lines whose start time has been reached; the line shown as current is
     * segmentIndex - 1.
     */
    private int segmentIndex;
    private String voicePath;
    private String lrcPath;
    private String readtextId;
    private RecordBackPopop backPopop;
    private ReadScorePopop scorePopop;
    private String backgroundMusicId;
    private String homeworkId;
    private Recorder mRecorder;
    private String totaltime;
    private TextView mTvCurrentTime;
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Only the final result of a round carries the total score, and score() then decides
            // whether another round follows.
            if (isLast) {
                MyXmlResultParser resultParser = new MyXmlResultParser();
                String xml = result.getResultString();
                resultParser.parse(xml);
                scoreList.add(resultParser.total_score);
                score();
            }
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
        public void onError(SpeechError error) {
            // This one error code records a fixed 30; other errors add no score, but score() still
            // runs, so the chain moves on either way.
            if (error.getErrorCode() == 20001) {
                scoreList.add(30F);
            }
            score();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle data) {
            MyLog.d(TAG, "eventType " + eventType);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }
    };
    private boolean isPrepared = false;
    private Handler handler = new Handler();
    private HeadsetPlugReceiver headsetPlugReceiver;
    private PowerManager.WakeLock mWakeLock;

    private void getWakelock() {
        // A dim-screen wake lock keeps the screen on during the session; it is acquired in
        // onResume and released in onPause.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Once elapsed time reaches the last lyric time the tick stops reposting itself,
            // recording ends, the score popup opens and evaluation of the recorded audio begins.
            if (currentTime >= duration) {
                stopRecord();
                scorePopop = new ReadScorePopop(RecordActivity.this, readtextId, homeworkId, backgroundMusicId, voicePath);
                scorePopop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                //评测,读完了
                startEvaluate();
                return;
            }
            // The bar and label show the time from the previous tick; currentTime is refreshed
            // only after them.
            mSeekBar.setProgress(currentTime);
            mTvCurrentTime.setText(DateUtil.getLrcTime(currentTime) + "/" + DateUtil.getLrcTime(duration));
            currentTime = ((int) (System.currentTimeMillis() - starttime));
            // Reposting before the highlight update keeps a steady 100 ms cadence; removeCallbacks
            // in destory() ends the loop.
            handler.postDelayed(mRunnable, 100);
            // At most one line advances per tick, and the bound keeps segmentIndex below
            // lrcList.size(); with lyric times 0 and 3000 the first tick moves it to 1 and the
            // next step waits until 3000 ms.
            if (segmentIndex + 1 < lrcList.size() && currentTime >= lrcList.get(segmentIndex).getLrcTime()) {
                segmentIndex++;
            }
            if (segmentIndex > 0) {
                lrcView.setSelection(segmentIndex - 1);
                spanShow();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = getLayoutInflater().inflate(R.layout.activity_record, getContentGroup(), false);
        setMyContentView(view);
        initViews();

        // The countdown and recording only begin after both permissions are granted, while the
        // headset receiver and wake lock are set up regardless.
        grant();
        registerHeadsetPlugReceiver();
        getWakelock();

    }

    @Override
    protected void initViews() {
        setTitleStr("录制进行");
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPop();
            }
        });

        lrcView = (MyLrcView) findViewById(R.id.lrc_view);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mTvCurrentTime = (TextView) findViewById(R.id.tv_current_time);
    }


    //保证连接后汉字数字小于50（单句超过50时单独评测）
    private String link() {
        // Appends lines from lyric ix-1 on until the next one would push the total past 50
        // characters; the first line is always taken, even if longer. E.g. lengths 20, 25, 10 give
        // 20, then 45, then a stop since 55 > 50, leaving ix on the 10-character line. The loop
        // ends when ix reaches lrcList.size(), so the last lyric entry is never appended and an
        // exhausted list returns an empty string.
        StringBuilder sb = new StringBuilder();
        while (ix < lrcList.size()) {
            LrcContent lrcContent = lrcList.get(ix - 1);
            if (sb.length() > 0 && sb.length() + lrcContent.getLrcStr().length() > 50) {
                break;
            } else {
                sb.append(lrcContent.getLrcStr());
                ix++;
            }
        }
        return sb.toString();
    }

    private void startEvaluate() {
        // Runs on a worker thread because the audio is streamed with pauses; evaluator parameters
        // are set again for every round.
        new Thread() {
            @Override
            public void run() {
                super.run();
                setParams();
                mIse.setParameter("sample_rate", "16000");//设置采样率
                mIse.setParameter("audio_source", "-1");
                String lineString = link();
                // With no text left the score is posted to the main thread, so the average still
                // appears when no further round runs.
                if (TextUtils.isEmpty(lineString)) {
                    handler.post(() -> score());
                    return;
                }
                //先切分音乐
                cutWave();
                // Evaluates the grouped text against the freshly cut segment, fed in 10 KB chunks
                // with a 50 ms pause before each write.
                mIse.startEvaluating(lineString, null, mEvaluatorListener);
                try {
                    InputStream fis = new FileInputStream(Environment.getExternalStorageDirectory() + File.separator + "pati/out.wav");
                    byte[] buffer = new byte[1024 * 10];
                    int len = 0;
                    while ((len = fis.read(buffer)) != -1) {
                        Thread.sleep(50);
                        mIse.writeAudio(buffer, 0, len);
                    }
                    mIse.stopEvaluating();
                    fis.close();
                } catch (Exception e) {
                    mIse.stopEvaluating();
                }
            }
        }.start();
    }

    private void score() {
        // Because lrcList.size() is one less than timeList.size(), the lrcList test ends the
        // chain. E.g. scores 80 and 90 average to 85; with no scores, Math.max avoids a division
        // by zero and 0 is shown.
        if (ix >= timeList.size() || ix >= lrcList.size()) {
            float sum = 0;
            for (Float f : scoreList) {
                sum += f;
            }
            sum = sum / Math.max(scoreList.size(), 1);
            scorePopop.setScore(sum);
        } else {
            startEvaluate();
        }
    }

    @Override
    protected void initData() {
        lrcPath = getIntent().getStringExtra("lrcPath");
        voicePath = getIntent().getStringExtra("voicePath");
        readtextId = getIntent().getStringExtra("readtextId");
        totaltime = getIntent().getStringExtra("totaltime");
        homeworkId = getIntent().getStringExtra("homeworkId");
        backgroundMusicId = getIntent().getStringExtra("backgroundMusicId");
        mRecorder = new Recorder(handler, FileUtil.getReadRecordDir(), FileUtil.getReadRecordDir());
        showCountDialog();

    }

    private boolean isDestoryed = false;

    private void showCountDialog() {
        // Checked here and again in the delayed task, since the activity may be destroyed while
        // the three-second countdown is pending.
        if (isDestoryed) return;
        final CountDialog dialog = new CountDialog(RecordActivity.this, R.style.MyDialogStyle);
        dialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestoryed) return;
                dialog.dismiss();
                isPrepared = true;
                initXunfei();
                initLrc();
                // An empty lyric list ends the activity; otherwise the last lyric time becomes the
                // session length, e.g. 60000 ms gives a one-minute seek bar.
                if (lrcList.size() > 0) {
                    duration = lrcList.get(lrcList.size() - 1).getLrcTime();
                    mSeekBar.setMax(duration);
                    startRecord();
                } else {
                    MToast.toast(RecordActivity.this, "数据异常");
                    finish();//数据异常
                }
            }
        }, 3000);
    }

    private void initXunfei() {
        mIse = SpeechEvaluator.createEvaluator(this, null);
    }

    private void startRecord() {
        // Guards against starting the recorder twice.
        if (isRecording == false) {
            isRecording = true;
            mRecorder.start("read");
        }
    }

    /**
     * Packs every value initData reads into extras; rerecord uses it to restart with identical
     * inputs.
     */
    public static void start(Context context, String voicePath, String lrcPath, String readtextId, String totaltime, String homeworkId, String backgroundMusicId) {
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("lrcPath", lrcPath);
        intent.putExtra("homeworkId", homeworkId);
        intent.putExtra("voicePath", voicePath);
        intent.putExtra("readtextId", readtextId);
        intent.putExtra("totaltime", totaltime);
        intent.putExtra("backgroundMusicId", backgroundMusicId);
        context.startActivity(intent);
    }

    private void initLrc() {
        mLrcProcess = new LrcProcess();
        mLrcProcess.readLRC(lrcPath);
        lrcList = mLrcProcess.getLrcList();
        lrcView.setmLrcList(lrcList);
        //更新歌词
        starttime = System.currentTimeMillis();
        handler.post(mRunnable);
        // E.g. lyric times 0, 3000, 7000 give timeList [0, 0, 3000, 7000].
        timeList.add(0);
        for (LrcContent lrc : lrcList) {
            timeList.add(lrc.getLrcTime());
        }
    }

    // 按当前句的时间进度计算高亮的字数
    private void spanShow() {
        // Line length comes from lyric segmentIndex-1 and its duration from the gap to lyric
        // segmentIndex. E.g. a 10-character line from 2000 to 6000 ms gives per = 4000/10 - 100 =
        // 300 ms per character, so at 2900 ms 3 characters are lit, capped at 10. For a short line
        // (1000 ms, 10 characters gives 0) per falls back to the plain 100.
        if (segmentIndex < lrcList.size()) {
            int sendtence = timeList.get(segmentIndex + 1) - timeList.get(segmentIndex);
            int length = lrcList.get(segmentIndex - 1).getLrcStr().length();
            if (length == 0) return;
            int per = sendtence / length - 100;
            if (per <= 0) per = Math.max(1, sendtence / length);
            int tmp = (currentTime - timeList.get(segmentIndex)) / per;
            int a = (tmp > length) ? length : tmp;
            lrcView.setSpanNum(a);
        }
    }


    private void stopRecord() {
        if (isRecording) {
            isRecording = false;
            mRecorder.stop();
        }
    }

    private void cutWave() {
        // Cuts the span from timeList[oldix] to timeList[ix] out of the recording file, also
        // passing the final timestamp, into out.wav, which startEvaluate streams; if the cut
        // throws, oldix stays put and the next cut starts from the same point.
        WaveCut waveCut = new WaveCut(Environment.getExternalStorageDirectory() + File.separator + "pati/ise.wav", Environment.getExternalStorageDirectory() + File.separator + "pati/out.wav");
        try {
            waveCut.cut(timeList.get(oldix), timeList.get(ix), timeList.get(timeList.size() - 1));
            oldix = ix;
        } catch (Exception e) {
        }

    }


    /**
     * 参数设置
     */
    private void setParams() {
        // Chinese chapter reading with UTF-8 text and no speech timeout; the evaluator also writes
        // its own audio copy to ise_audio_path.
        mIse.setParameter("language", "zh_cn");
        mIse.setParameter("category", "read_chapter");
        mIse.setParameter("text_encoding", "utf-8");
        mIse.setParameter("vad_bos", "10000");
        mIse.setParameter("vad_eos", "10000");
        //设置录音超时时间
        mIse.setParameter("speech_timeout", "-1");
        mIse.setParameter("audio_format", "wav");
        mIse.setParameter("ise_audio_path", Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/msc/ise.wav");
    }

    @Override
    protected void onDestroy() {
        // Set before teardown so a pending countdown task returns without starting anything.
        isDestoryed = true;
        super.onDestroy();
        destory();
    }

    private void destory() {
        // Stops the tick loop; the receiver unregistration is wrapped because unregisterReceiver
        // throws if the receiver is not registered.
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
            unregisterReceiver(headsetPlugReceiver);
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before scoring, back toggles the leave popup; while the score popup shows, back closes
        // it; otherwise the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (scorePopop == null) {
                backPop();
                return true;
            } else {
                if (scorePopop.is_show()) {
                    scorePopop.dismiss();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backPop() {
        // Created lazily, and each call toggles it between shown and dismissed.
        if (backPopop == null) {
            backPopop = new RecordBackPopop(this);
        }
        if (backPopop.is_show) {
            backPopop.dismiss();
        } else {
            backPopop.showAtLocation(view, Gravity.BOTTOM, 0, 10);
        }

    }


    public void rerecord() {
        // Restarts with the same extras and no transition, then finishes, so the new instance
        // begins a fresh countdown.
        RecordActivity.start(RecordActivity.this, voicePath, lrcPath, readtextId, totaltime, homeworkId, backgroundMusicId);
        overridePendingTransition(R.anim.activity_noanim, R.anim.activity_noanim);
        finish();
    }

    public void grant() {
        // Both permissions must already be held to go straight to initData; otherwise
        // onRequestPermissionsResult decides.
        if (checkPermissionAllGranted(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})) {
            initData();
        } else {
            // 如果是拒绝授权，则请求存储写的权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, MY_PERMISSION_REQUEST_CODE);
        }
    }

    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            boolean hasPermissionDismiss = false;   // 有权限没有通过
            // A single denial routes to the settings dialog, and initData does not run.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    hasPermissionDismiss = true;
                    break;
                }

            }

            if (hasPermissionDismiss) {   // 如果有没有被允许的权限
                openAppDetails();
            } else {
                // 权限已被全部授权
                initData();
            }
        }
    }

    /**
     * 打开 APP 的详情设置
     */
    private void openAppDetails() {
        final CustomDialog dialog = new CustomDialog(this, R.style.MyDialogStyle);
        dialog.setMessage("应用需要访问 存储、系统相机、录音权限，请到 应用信息 - 权限 中授予");
        dialog.setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's system details page as a separate task kept out of history and
                // recents.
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

    private void registerHeadsetPlugReceiver() {
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current state at
        // once and an already plugged headset shows the dialog at launch.
        registerReceiver(headsetPlugReceiver, intentFilter);
    }


    public class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                // State 1 means plugged in; the dialog cannot be cancelled and its only button
                // restarts the recording.
                if (intent.getIntExtra("state", 0) == 1) {
                    final CustomDialog dialog = new CustomDialog(RecordActivity.this, R.style.MyDialogStyle);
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

    @Override
    protected void onPause() {
        super.onPause();
        // Released here and reacquired in onResume, so the screen is held on only while the
        // activity is in the foreground.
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
