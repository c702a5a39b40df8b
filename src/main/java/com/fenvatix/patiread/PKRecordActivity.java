/*
 * Runs a timed reading challenge. After permissions are confirmed and a three-second countdown
 * ends, it records audio and moves a lyric display along wall-clock time. When the duration from
 * the intent is reached, it scores the recording in pieces with an iFlytek SpeechEvaluator. The
 * fields ix, oldix and timeList connect the pieces: link() picks the next text, cutWave() copies
 * the matching audio span into out.wav, and each evaluator callback calls score(). score() either
 * starts the next piece or averages the scores, converts the WAV to MP3 and uploads it. The lyric
 * loop runs every 100 ms on the main-thread handler, while evaluation, conversion and upload run
 * on worker threads.
 */
package com.fenvatix.patiread;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.interfac.CallPhoneListener;
import com.fenvatix.patiread.media.Converter;
import com.fenvatix.patiread.media.Recorder;
import com.fenvatix.patiread.media.WaveCut;
import com.fenvatix.patiread.net.socket.SocketResponse;
import com.fenvatix.patiread.utils.DateUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.dialog.CountDialog;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.fenvatix.patiread.view.lrc.LrcContent;
import com.fenvatix.patiread.view.lrc.LrcProcess;
import com.fenvatix.patiread.view.lrc.MyLrcView;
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

/**
 * Records a timed read-along against a lyric file. When time runs out, the recording is scored
 * chunk by chunk (each chunk at most 50 characters of text, or one longer line on its own), the
 * scores are averaged, and the MP3 is uploaded.
 */
public class PKRecordActivity extends MybaseActivity implements CallPhoneListener {
    public static final String TAG = "PKRecordActivity";
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;
    private String lrcPath;
    private View view;
    private String voicePath;
    private String bgMsId;
    private MyLrcView lrcView;
    private LrcProcess mLrcProcess;
    private SeekBar mSeekBar;
    private TextView mTvCurrentTime;
    /**
     * Recording length in milliseconds, parsed from totaltime; it stays 0 if parsing fails.
     */
    private int duration;
    private boolean isPrepared = false;
    private List<LrcContent> lrcList;
    private SpeechEvaluator mIse;
    private List<Float> scoreList = new ArrayList<>();
    private Recorder mRecorder;
    /**
     * Created on the main thread as a field, so the countdown, the lyric loop and posted score()
     * calls all run on the UI thread.
     */
    private Handler handler = new Handler();
    private boolean isRecording = false;
    /**
     * Read/write cursor shared by link(), cutWave() and score(). It is an index into timeList and
     * a 1-based position into lrcList, which is why it starts at 1.
     */
    private int ix = 1;
    private int currentTime;
    /**
     * Index in lrcList of the lyric line currently highlighted; the lyric loop advances it as time
     * passes.
     */
    private int index;
    /**
     * Index in timeList where the next audio cut begins; cutWave() moves it up to ix after a cut
     * succeeds.
     */
    private int oldix = 0;
    /**
     * Starts as 0 followed by every lyric start time (see initLrc); the lyric loop appends each
     * line's time again as that line is reached.
     */
    private ArrayList<Integer> timeList = new ArrayList<Integer>();
    /**
     * Wall-clock moment the lyric loop started; currentTime is measured from it.
     */
    private long starttime = 0;
    private String readtextId;
    /**
     * Average score as text, written by score() and read when uploadHandler builds the upload.
     */
    private String score;
    private PKRecordActivity activity;
    private String pk_id;
    private String totaltime;
    private PowerManager.WakeLock mWakeLock;
    private HeadsetPlugReceiver headsetPlugReceiver;
    private CustomDialog pk_back_dialog;


    /**
     * Launches this screen; the extra keys must match the ones onCreate reads back.
     */
    public static void start(Context context, String voicePath, String lrcPath, String readtextId, String totaltime, String pk_id, String bgMsId) {
        Intent intent = new Intent(context, PKRecordActivity.class);
        intent.putExtra("lrcPath", lrcPath);
        intent.putExtra("voicePath", voicePath);
        intent.putExtra("readtextId", readtextId);
        intent.putExtra("totaltime", totaltime);
        intent.putExtra("pk_id", pk_id);
        intent.putExtra("bgMsId", bgMsId);
        context.startActivity(intent);
    }

    /**
     * Set at the very start of onDestroy so that callbacks still queued (countdown, permission
     * handler) return without touching released objects.
     */
    private boolean isDestoryed = false;

    /**
     * Bound to the main looper because it is built on the UI thread; it ignores msg.what and
     * starts the upload thread for any message.
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UploadRunnable pOneUploadRunnable = new UploadRunnable(activity, score, readtextId, duration, pk_id, "1");
            Thread pOneUploadThread = new Thread(pOneUploadRunnable);
            pOneUploadThread.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = getLayoutInflater().inflate(R.layout.activity_pk_record, getContentGroup(), false);
        setMyContentView(view);
        activity = this;
        Intent intent = getIntent();
        lrcPath = intent.getStringExtra("lrcPath");
        voicePath = intent.getStringExtra("voicePath");
        readtextId = intent.getStringExtra("readtextId");
        totaltime = intent.getStringExtra("totaltime");
        pk_id = intent.getStringExtra("pk_id");
        bgMsId = intent.getStringExtra("bgMsId");

        initViews();
        grant();
        registerHeadsetPlugReceiver();
        getWakelock();
    }


    /**
     * SCREEN_DIM_WAKE_LOCK keeps the screen on but dimmed while recording; onResume acquires it
     * and onPause releases it, so each acquire has a matching release.
     */
    private void getWakelock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
    }


    @Override
    protected void onPause() {
        super.onPause();
        mWakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWakeLock.acquire();
    }

    @Override
    protected void initViews() {
        setTitleStr("PK正在进行");
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPKBackDialog();
            }
        });
        lrcView = (MyLrcView) findViewById(R.id.lrc_view);//歌词
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mTvCurrentTime = (TextView) findViewById(R.id.tv_current_time);
    }

    @Override
    protected void initData() {
        // The recorder must exist before the countdown ends, because startRecord() uses it.
        mRecorder = new Recorder(handler, FileUtil.getReadRecordDir(), FileUtil.getReadRecordDir());
        showCountDialog();
    }

    private void showCountDialog() {
        if (isDestoryed) {
            return;
        }
        CountDialog countDialog = new CountDialog(this, R.style.MyDialogStyle);
        final CountDialog dialog = countDialog;
        countDialog.show();
        // After 3 s the evaluator and lyrics are set up and recording starts; isDestoryed is
        // checked again because the activity may close during the wait.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestoryed) {
                    return;
                }
                dialog.dismiss();
                isPrepared = true;
                initXunfei();
                initLrc();
                try {
                    // For example, totaltime "60" gives 60000 ms. A non-numeric value leaves
                    // duration at 0, so the first lyric tick sees 0 >= 0 and ends the recording at
                    // once.
                    duration = new Integer(totaltime) * 1000;
                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage());
                }
                // The seek bar's range is in milliseconds so that setProgress(currentTime) matches
                // it directly.
                mSeekBar.setMax(duration);
                startRecord();
            }
        }, 3000);
    }

    private void startEvaluate() {
        new Thread() {
            public void run() {
                super.run();
                // link() runs before cutWave() because it advances ix, and the cut ends at
                // timeList.get(ix); if link() returns empty text the thread skips cutting and
                // evaluating and goes on to score().
                setParams();
                mIse.setParameter("sample_rate", 16000 + "");
                // Paired with the writeAudio calls below, which supply the audio from out.wav.
                mIse.setParameter("audio_source", "-1");
                String text = link();
                if (TextUtils.isEmpty(text)) {
                    handler.post(() -> score());
                    return;
                }

                cutWave();
                mIse.startEvaluating(text, null, mEvaluatorListener);

                InputStream ins;
                try {
                    // The cut segment is streamed in 10 KB blocks, with a 50 ms pause before each
                    // write; the result arrives later through mEvaluatorListener, not here.
                    ins = new FileInputStream(FileUtil.getReadRecordDir() + "out.wav");
                    byte[] data = new byte[1024 * 10];
                    int count = -1;
                    while ((count = ins.read(data)) != -1) {
                        Thread.sleep(50);
                        mIse.writeAudio(data, 0, count);
                    }
                    mIse.stopEvaluating();
                    ins.close();
                } catch (Exception e) {
                    // On a read or write failure the session is still stopped, so the listener's
                    // onResult or onError can run and continue the chain through score().
                    mIse.stopEvaluating();
                }
            }
        }.start();
    }

    /**
     * Joins lyric lines starting at lrcList[ix - 1] while the total stays at or under 50
     * characters, advancing ix past each line taken so the next call carries on from there. With
     * lines of 20, 20 and 15 characters, the first two are joined (40) and the third would make
     * 55, so it stops. A first line over 50 characters is taken on its own.
     */
    private String link() {
        StringBuilder builder = new StringBuilder();
        while (ix < lrcList.size()) {
            LrcContent lrc = lrcList.get(ix - 1);
            if (builder.length() > 0 && builder.length() + lrc.getLrcStr().length() > 50) {
                break;
            }
            builder.append(lrc.getLrcStr());
            ix++;
        }
        return builder.toString();
    }


    private void score() {
        // More text and timings remain, so the next piece is evaluated; otherwise every piece is
        // done and the result is finalised.
        if (ix < timeList.size() && ix < lrcList.size()) {
            startEvaluate();
        } else {
            float total = 0;
            for (float f : scoreList) {
                total += f;
            }
            // Plain mean of the piece scores: 80 and 90 give "85.0". With no scores, max(...,1)
            // gives 0/1, so the result is "0.0" rather than NaN.
            score = total / Math.max(scoreList.size(), 1) + "";
            SocketResponse.getInstance().showWaitNetDialog(0, "正在上传朗读作品，请稍后...");
            // A failed native library load means no MP3 can be produced, so the wait dialog is
            // hidden and the upload is abandoned.
            if (WelcomeActivity.LOAD_LIBRARY_FAIL) {
                SocketResponse.getInstance().hideChangeDialog();
                MToast.toast(activity, "录音保存失败");
                return;
            }
            // MP3 conversion runs off the UI thread. The upload message is then delayed 3 s, so
            // the upload starts on the main handler after conversion has returned.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Converter converter = new Converter();
                    converter.convertmp3(FileUtil.getReadRecordDir() + "ise.wav",
                            FileUtil.getReadRecordDir() + "ise.mp3");
                    Message message = new Message();
                    message.what = 3;
                    uploadHandler.sendMessageDelayed(message, 3000);
                }
            }.start();

        }
    }

    /**
     * Restarts the challenge by opening a fresh copy of this screen with the same extras and
     * finishing this one, with no transition animation.
     */
    public void rerecord() {
        start(this, voicePath, lrcPath, readtextId, totaltime, pk_id, bgMsId);
        overridePendingTransition(R.anim.activity_noanim, R.anim.activity_noanim);
        finish();
    }

    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            MyLog.d(TAG, "evaluator result :" + isLast);
            // Only the final result of a session is parsed. Its total score is stored, and score()
            // then starts the next piece or finishes.
            if (isLast) {
                MyXmlResultParser resultParser = new MyXmlResultParser();
                String results = result.getResultString();
                resultParser.parse(results);
                MyLog.e("xx", "totalscore = " + resultParser.total_score);
                scoreList.add(resultParser.total_score);
                score();
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Error code 20001 still counts as a piece, with a fixed score of 30. Any other error
            // adds no score, but score() is still called so the chain goes on.
            if (error.getErrorCode() == 20001) {
                scoreList.add(Float.valueOf(30));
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
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            MyLog.d(TAG, "eventType " + eventType);
        }

        @Override
        public void onVolumeChanged(int arg0, byte[] arg1) {
        }
    };

    private void startRecord() {
        // The flag keeps a second call from restarting the recorder under the same name "ise".
        if (!isRecording) {
            isRecording = true;
            mRecorder.start("ise");
        }
    }

    private void initLrc() {
        mLrcProcess = new LrcProcess();
        //读取歌词文件
        mLrcProcess.readLRC(lrcPath);
        //传回处理后的歌词文件
        lrcList = mLrcProcess.getLrcList();
        lrcView.setmLrcList(lrcList);
        // The starting time is taken just before the first tick, so lyric times are measured from
        // the moment the lines are shown.
        starttime = System.currentTimeMillis();
        //开始循环刷新歌词显示
        handler.post(mRunnable);
        // The leading 0 lets timeList[ix] be the end of piece ix while timeList[ix - 1] is its
        // start; for example, timeList[1] is the first line's start time.
        timeList.add(0);
        for (LrcContent l : lrcList) {
            timeList.add(l.getLrcTime());
        }
    }

    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // Once time is up, the loop returns without reposting itself, so it stops. Evaluation
            // starts from a new thread, and startEvaluate() then starts its own worker.
            if (currentTime >= duration) {//录音时间结束
                stopRecord();
                SocketResponse.getInstance().showWaitNetDialog(-1, "正在打分，请稍后......");
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        startEvaluate();
                    }
                };
                thread.start();
                return;
            }
            mSeekBar.setProgress(currentTime);
            mTvCurrentTime.setText(DateUtil.getLrcTime(currentTime) + "/" + DateUtil.getLrcTime(duration));
            lrcView.setSelection(index);
            lrcView.invalidate();
            // The next tick is scheduled before currentTime is updated, so the seek bar and label
            // show the value from the previous tick, about 100 ms behind.
            handler.postDelayed(mRunnable, 100);

            currentTime = (int) (System.currentTimeMillis() - starttime);
            // The index moves by at most one line per tick, so lines closer together than 100 ms
            // are reached over several ticks.
            if (index + 1 < lrcList.size()) {//当前时间大于下一句的时间，index+1
                if (currentTime >= lrcList.get(index + 1).getLrcTime()) {
                    timeList.add(lrcList.get(index + 1).getLrcTime());
                    index++;
                }
            }
            spanShow();
        }
    };

    private void spanShow() {
        if ((index + 1) < lrcList.size()) {
            int spanTime = lrcList.get(index + 1).getLrcTime() - lrcList.get(index).getLrcTime();
            int length = lrcList.get(index).getLrcStr().length();
            // An empty line returns early, so the division below never divides by a zero length.
            if (length == 0) {
                return;
            }
            int intervalTime = spanTime / length;//计算每个字显示的时间
            // The line has more characters than milliseconds before the next line starts, so the
            // whole line is highlighted at once.
            if (intervalTime == 0) {
                lrcView.setSpanNum(length);
                return;
            }
            // Example: a line of 10 characters starts at 2000 ms and the next at 5000 ms, so each
            // character gets 300 ms. At 3000 ms, (3000-2000)/300 = 3, and 4 characters are
            // highlighted.
            int spanNum = (currentTime - lrcList.get(index).getLrcTime()) / intervalTime;//计算需要显示的字的个数
            lrcView.setSpanNum(spanNum + 1);
        }
    }

    private void stopRecord() {
        // Stops only if recording was started; the lyric loop calls this when time is up.
        if (isRecording) {
            isRecording = false;
            mRecorder.stop();
        }
    }


    private void cutWave() {
        WaveCut waveCut = new WaveCut(Environment.getExternalStorageDirectory() + File.separator + "pati/ise.wav", Environment.getExternalStorageDirectory() + File.separator + "pati/out.wav");
        try {
            // The span from timeList[oldix] to timeList[ix] is cut, with the last timeList value
            // passed as the third argument. ix has already been moved on by link().
            waveCut.cut(timeList.get(oldix), timeList.get(ix), timeList.get(timeList.size() - 1));
            // oldix moves only after a successful cut. If the cut throws, the exception is
            // swallowed and the next cut starts from the same place.
            oldix = ix;
        } catch (Exception e) {
        }
    }

    private void setParams() {
        mIse.setParameter("language", "zh_cn");
        mIse.setParameter("category", "read_chapter");
        // 设置评测文本编码格式
        mIse.setParameter("text_encoding", "utf-8");
        // 设置语音前端点:静音超时时间
        mIse.setParameter("vad_bos", "10000");
        // 设置语音后端点:后端点静音检测时间，单位ms，
        mIse.setParameter("vad_eos", "10000");
        mIse.setParameter("speech_timeout", "-1");
        mIse.setParameter("audio_format", "wav");
        mIse.setParameter("ise_audio_path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/msc/ise.wav");
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy and destory() so that queued callbacks see the activity as
        // closed.
        isDestoryed = true;
        super.onDestroy();
        destory();
    }

    private void destory() {
        // Stops the lyric loop so it no longer touches the views or the recorder after release.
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
        // unregisterReceiver throws if the receiver is not registered, for example when destory()
        // runs a second time from onDestroy after mHandler.
        try {
            unregisterReceiver(headsetPlugReceiver);
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage());
        }
    }

    /**
     * On any message, unless the activity is already destroyed, it releases the recording
     * resources and offers to open this app's settings page. Either button then finishes the
     * activity.
     */
    private Handler mHandler = new Handler(msg -> {
        if (isDestoryed) {
            return false;
        }
        destory();
        CustomDialog dialog = new CustomDialog(activity, R.style.MyDialogStyle);
        dialog.setMessage("你的录音权限被禁止了");
        dialog.setPositiveButton("解除限制", view -> {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The settings action is only set on API 9 and above; below that the intent has no
            // action.
            if (Build.VERSION.SDK_INT >= 9) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            }
            activity.startActivity(intent);
            activity.finish();
        });
        dialog.setNegativeButton("取消", view -> {
            dialog.dismiss();
            activity.finish();
        });
        dialog.show();

        return false;
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves the screen directly. It either closes the open confirm dialog or shows
        // it, and leaving needs the confirm button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pk_back_dialog != null && pk_back_dialog.isShowing()) {
                pk_back_dialog.dismiss();
            } else {
                showPKBackDialog();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 耳机插入广播接收器
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An outgoing call ends the challenge immediately.
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
                finish();
                return;
            }
            if (intent.hasExtra("state")) {
                // A state of 1 means a headset was plugged in, and the user can only confirm,
                // which restarts the challenge. A state of 0 (unplugged) is ignored.
                if (intent.getIntExtra("state", 0) == 1) {
                    CustomDialog dialog = new CustomDialog(PKRecordActivity.this, R.style.MyDialogStyle);
                    dialog.setMessage("在录制过程中，耳机可能导致录制异常，请拔出耳机。");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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

    private void registerHeadsetPlugReceiver() {
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        // Registered in onCreate and unregistered in destory(); it listens for both headset
        // plugging and outgoing calls.
        registerReceiver(headsetPlugReceiver, intentFilter);
    }

    private void initXunfei() {
        mIse = SpeechEvaluator.createEvaluator(this, null);
    }

    /***********************权限适配********************************************/
    public void grant() {
        // Both permissions are needed before initData runs. If they are already granted, the
        // countdown starts at once; otherwise it waits for onRequestPermissionsResult.
        if (checkPermissionAllGranted(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        })) {
            initData();
            return;
        }
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                }, MY_PERMISSION_REQUEST_CODE
        );
    }


    /**
     * 检查所需权限，返回false表示尚未取得授权
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            boolean isAllGranted = true;
            // If grantResults is empty the loop does not run, so isAllGranted stays true and
            // initData runs.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {
                initData();
            } else {
                // Denial leaves the screen open, with only a prompt to grant the permissions in
                // settings; recording does not start.
                openAppDetails();
            }
        }
    }

    /**
     * Opens this package's app details page as a separate task, kept out of history and recents;
     * the activity itself is not finished.
     */
    private void openAppDetails() {
        final CustomDialog dialog = new CustomDialog(this, R.style.MyDialogStyle);
        dialog.setMessage("应用需要访问 存储、系统相机、录音权限，请到 应用信息 - 权限 中授予");
        dialog.setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory("android.intent.category.DEFAULT");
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

    private void showPKBackDialog() {
        // An open dialog is dismissed before a new one replaces it, so at most one back dialog is
        // ever on screen.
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
                finish();
            }
        });
        pk_back_dialog.show();
    }

    @Override
    public void cancel() {
        MToast.toast(this, "来电中断");
        finish();
    }
}
