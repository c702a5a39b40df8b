/*
 * Runs a sentence-by-sentence read-along screen: it loads a lyric file for a text, plays the
 * original audio one sentence at a time, records the user repeating each sentence, sends that
 * recording to an iFlytek SpeechEvaluator and shows the five returned scores as animated bars.
 * Startup runs onCreate, then grant, then initData, which loads the lyrics; handler message 3 then
 * calls _init to build the player, recorder and evaluator. After that, handler messages move the
 * screen between its follow, recording and waiting panels, and message 9, sent from onResult,
 * triggers showScore. Scores are kept in five parallel lists indexed by the player's current
 * sentence index, and the temporary recordings are deleted in onDestroy.
 */
package com.fenvatix.patiread;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.ui.WaveView;
import com.fenvatix.patiread.media.FollowPlayer;
import com.fenvatix.patiread.media.FollowRecorder;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.fenvatix.patiread.view.dialog.WaitLoadDialog;
import com.fenvatix.patiread.view.lrc.MyLrcView2;
import com.fenvatix.patiread.xml.MyXmlResultParser;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FollowingRecordActivity extends MybaseActivity {
    private FollowingRecordActivity activity;
    private String name;
    private String lrcPath;
    private String voicePath;
    private String readtextId;
    private View rootView;
    private Dialog waitLoadDialog;// 加载文件中
    private boolean isDestoryed = false;
    /**
     * A single MediaPlayer is reused for every playback of the user's own recording; its
     * completion listener resets it so that message 7 can set a new data source next time.
     */
    private MediaPlayer mp = new MediaPlayer();
    /**
     * Any value works as long as onRequestPermissionsResult compares against the same constant.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;

    /**
     * The extra keys written here must match the keys that onCreate reads back; a mismatch leaves
     * the matching field null.
     */
    public static void start(Context context, String name, String lrcPath, String voicePath, String readtextId) {

        Intent intent = new Intent(context, FollowingRecordActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("lrcPath", lrcPath);
        intent.putExtra("voicePath", voicePath);
        intent.putExtra("readtextId", readtextId);
        context.startActivity(intent);

    }

    private TextView loading_article_alert_textview;// 加载文章
    private MyLrcView2 lrcView;

    private TextView score_textview;// 分
    private TextView lrc_textview;// 一句话

    private TextView follow_read_textview;// 跟读
    private ImageView my_voice_imageview;// 我的声音
    private ImageView follow_read_imageview;
    private ImageView true_voice_imageview;// 原音
    private LinearLayout voice_spectrum_layout;// 声谱

    private LinearLayout columnar_layout;// 柱状图
    private LinearLayout single_total_score_layout;// 每句评测总分
    private View rhythm_view;
    private View tone_view;
    private View fluency_view;
    private View integrity_view;
    private TextView rhythm_textview;// 节奏分数
    private TextView tone_textview;
    private TextView fluency_textview;
    private TextView integrity_textview;

    private LinearLayout score_layout;
    private SeekBar seek_bar;// 播放进度
    private LinearLayout recycle_layout;// 回放按钮
    private LinearLayout follow_record_layout;// 跟读按钮
    private LinearLayout next_layout;// 下一句按钮

    private LinearLayout follow_layout;// 跟读状态
    private LinearLayout voice_collection_layout;// 声音采集状态
    private LinearLayout wait_layout;// 评测等待状态

    private FollowPlayer player;
    private FollowRecorder recorder;
    private SpeechEvaluator mIse;// 语音评测
    private Dialog countDownDialog;

    static {
        // If the native library fails to load, the error is only printed and
        // WelcomeActivity.LOAD_LIBRARY_FAIL is set, so class initialization still succeeds and the
        // activity can open.
        try {
            System.loadLibrary("Hello");
        } catch (Throwable e) {
            e.printStackTrace();
            WelcomeActivity.LOAD_LIBRARY_FAIL = true;
        }
    }

    /**
     * The intent extras are read before initViews and grant because initData, which grant may
     * call, passes lrcPath to lrcView, which initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        lrcPath = intent.getStringExtra("lrcPath");
        voicePath = intent.getStringExtra("voicePath");
        readtextId = intent.getStringExtra("readtextId");

        // The layout is inflated against the content group without attaching, and setMyContentView
        // then places it in the base activity's frame.
        rootView = mInflater.inflate(R.layout.activity_following_record, getContentGroup(), false);
        setMyContentView(rootView);

        initViews();
        grant();
    }

    @Override
    protected void initViews() {
        setTitleStr("跟读");
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        lrcView = (MyLrcView2) rootView.findViewById(R.id.lrc_view);
        // Giving the lyric view this activity's handler lets it post messages to the switch below,
        // for example message 3 once loading finishes, which in turn calls _init.
        lrcView.setHandler(handler);
        lrc_textview = (TextView) rootView.findViewById(R.id.lrc_textview);
        loading_article_alert_textview = (TextView) rootView.findViewById(R.id.loading_article_alert_textview);
        score_textview = (TextView) rootView.findViewById(R.id.score_textview);
        follow_read_textview = (TextView) rootView.findViewById(R.id.follow_read_textview);
        my_voice_imageview = (ImageView) rootView.findViewById(R.id.my_voice_imageview);
        follow_read_imageview = (ImageView) rootView.findViewById(R.id.follow_read_imageview);
        true_voice_imageview = (ImageView) rootView.findViewById(R.id.true_voice_imageview);
        voice_spectrum_layout = (LinearLayout) rootView.findViewById(R.id.voice_spectrum_layout);
        // The wave view is created in code rather than in the layout, added 80dp high with 15dp
        // side margins, and later handed to FollowPlayer in _init.
        wave_view = new WaveView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppTools.dip2px(activity, 80));
        params.leftMargin = AppTools.dip2px(activity, 15);
        params.rightMargin = AppTools.dip2px(activity, 15);
        voice_spectrum_layout.addView(wave_view, params);
        seek_bar = (SeekBar) rootView.findViewById(R.id.seek_bar);

        score_layout = (LinearLayout) rootView.findViewById(R.id.score_layout);
        recycle_layout = (LinearLayout) rootView.findViewById(R.id.recycle_layout);
        follow_record_layout = (LinearLayout) rootView.findViewById(R.id.follow_record_layout);
        next_layout = (LinearLayout) rootView.findViewById(R.id.next_layout);

        follow_layout = (LinearLayout) rootView.findViewById(R.id.follow_layout);
        voice_collection_layout = (LinearLayout) rootView.findViewById(R.id.voice_collection_layout);
        wait_layout = (LinearLayout) rootView.findViewById(R.id.wait_layout);

        columnar_layout = (LinearLayout) rootView.findViewById(R.id.columnar_layout);

        single_total_score_layout = (LinearLayout) rootView.findViewById(R.id.single_total_score_layout);
        rhythm_view = rootView.findViewById(R.id.rhythm_view);
        tone_view = rootView.findViewById(R.id.tone_view);
        fluency_view = rootView.findViewById(R.id.fluency_view);
        integrity_view = rootView.findViewById(R.id.integrity_view);

        rhythm_textview = (TextView) rootView.findViewById(R.id.rhythm_textview);
        tone_textview = (TextView) rootView.findViewById(R.id.tone_textview);
        fluency_textview = (TextView) rootView.findViewById(R.id.fluency_textview);
        integrity_textview = (TextView) rootView.findViewById(R.id.integrity_textview);
        // One listener serves all three buttons. It returns early while player is still null,
        // which is the case until message 3 has run _init, so taps made before the lyrics load are
        // ignored.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                if (v == follow_record_layout) {
                    // Follow-reading starts only when the player is initialized and idle. Both
                    // buttons are then disabled until message 9 or 10, or the missing-file and
                    // IOException paths of message 7, enable them again.
                    if (player.isInit && !player.isPlaying()) {
                        player.setPlayModel(0);
                        player.onPlay();
                        single_total_score_layout.setVisibility(View.INVISIBLE);
                        columnar_layout.setVisibility(View.INVISIBLE);
                        follow_record_layout.setEnabled(false);
                        recycle_layout.setEnabled(false);
                    }

                } else if (v == next_layout) {
                    // Moving to the next sentence hides the previous sentence's score panels so
                    // that stale scores are not shown beside the new sentence.
                    player.nextSentence();
                    single_total_score_layout.setVisibility(View.INVISIBLE);
                    columnar_layout.setVisibility(View.INVISIBLE);

                } else if (v == recycle_layout) {
                    if (player.isInit && !player.isPlaying()) {
                        // This is the same per-sentence path that startEvaluate streams and
                        // message 7 plays. If no file exists for the current index, the user has
                        // not recorded this sentence yet, so playback mode 1 is never started.
                        if (!new File(FileUtil.getFollowRecordDir() + "temp/wav/" + player.getIndex() + ".wav").exists()) {

                            follow_record_layout.setEnabled(true);
                            recycle_layout.setEnabled(true);
                            MToast.toast(activity, "您还没有跟读此句");
                            return;
                        }
                        player.setPlayModel(1);
                        player.onPlay();
                        follow_record_layout.setEnabled(false);
                        recycle_layout.setEnabled(false);
                    }
                }
            }
        };

        recycle_layout.setOnClickListener(onClickListener);
        follow_record_layout.setOnClickListener(onClickListener);
        next_layout.setOnClickListener(onClickListener);

        // 回放结束后恢复按钮并重置播放器
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Message 10 restores the follow panel and re-enables the buttons. stop followed
                // by reset returns the player to its idle state, and setDataSource in message 7
                // only works from that state.
                handler.sendEmptyMessage(10);
                mp.stop();
                mp.reset();
            }
        });
    }

    /**
     * The wait dialog shown here stays up until the handler receives message 2 or 4, which are the
     * only places that dismiss it after loading.
     */
    @Override
    protected void initData() {
        waitLoadDialog = new WaitLoadDialog(activity, R.style.MyDialogStyle);
        waitLoadDialog.show();
        lrcView.loadLrcByPath(lrcPath);

    }

    /**
     * Must run only after the lyrics have loaded. The player is created first because setParams
     * reads player.getIndex() to build the evaluator's audio path.
     */
    private void _init() {
        player = new FollowPlayer(activity, voicePath, wave_view, handler);
        player.setLrcView(lrcView);
        player.setSeekBar(seek_bar);
        // The recorder writes under the "temp" subfolder of the follow-record directory, which is
        // the folder that onDestroy deletes.
        recorder = new FollowRecorder(activity, handler, "temp");

        // The evaluator is created with a null init listener, so setParams is applied right away
        // without waiting for an initialization callback.
        mIse = SpeechEvaluator.createEvaluator(activity, null);
        setParams();
    }

    /**
     * Starts recording the current sentence for as long as its lyric time span lasts. For example,
     * if getTimeByIndex returns start 3000 and end 7500, the recorder receives 4500. An empty
     * lyric list shows a toast and closes the activity instead.
     */
    private void record() {
        if (lrcView.getLrclistSize() <= 0) {
            MToast.toast(activity, "数据异常");
            finish();
            return;
        }
        // If a recording is already running, a repeated message 6 does not start a second one.
        if (!recorder.isRecord()) {
            recorder.start(player.getIndex(),
                    lrcView.getTimeByIndex(player.getIndex())[1].intValue()
                            - lrcView.getTimeByIndex(player.getIndex())[0].intValue());
        }
    }

    /**
     * Configures a Mandarin chapter-reading evaluation whose audio is supplied by writeAudio
     * rather than captured from the microphone.
     */
    private void setParams() {
        // 设置测评语种
        String lag = "zh_cn";
        mIse.setParameter("language", lag);
        // 设置评测领域
        String category = "read_chapter";
        mIse.setParameter("category", category);
        // 设置字符编码格式------utf-8
        mIse.setParameter("text_encoding", "utf-8");
        // 设置语音前端点和后端点静音检测时间
        mIse.setParameter("vad_bos", "10000");
        mIse.setParameter("vad_eos", "10000");
        // 语音输入超时时间，-1 表示不限制
        mIse.setParameter("speech_timeout", "-1");
        // 设置音频格式和保存路径
        mIse.setParameter("audio_format", "wav");

        // This path is built once, when _init runs, from whatever the player's index is at that
        // moment; it is not rebuilt for later sentences.
        mIse.setParameter("ise_audio_path", Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/msc/" + player.getIndex() + ".wav");
        // 采样率
        mIse.setParameter("sample_rate", "16000");
        // 音频由外部写入
        mIse.setParameter("audio_source", "-1");
    }

    /**
     * Streams the saved recording of the current sentence to the evaluator on a background thread,
     * so the file read and the sleeps do not block the UI thread.
     */
    private void startEvaluate() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The sentence index is read when the thread runs. If the user moves to another
                // sentence before this point, that other sentence's text and file are used.
                String content = lrcView.getLrcContent(player.getIndex()).getLrcStr();
                // On empty sentence text nothing is sent; the controls are returned to the idle layout.
                if (TextUtils.isEmpty(content)) {
                    handler.sendEmptyMessage(10);
                    return;
                }
                mIse.startEvaluating(content, null, mEvaluatorListener);
                InputStream inputStream;
                try {
                    inputStream = new FileInputStream(FileUtil.getFollowRecordDir() + "temp/wav/" + player.getIndex()
                            + ".wav");
                    // The file is fed in 10 KB chunks with a 50 ms pause before each write. A
                    // missing file throws inside the try block, is only printed, and then no
                    // result callback is produced by this code.
                    byte[] buffer = new byte[10 * 1024];
                    int count = 0;
                    while ((count = inputStream.read(buffer)) != -1) {
                        Thread.sleep(50);
                        mIse.writeAudio(buffer, 0, count);
                    }
                    // stopEvaluating is called only after the whole file has been written, and the
                    // final score then arrives in onResult with isLast set to true.
                    mIse.stopEvaluating();
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * Central state machine of the screen. Message codes come from this class (9 and 10) and from
     * the lyric view, player and recorder that were given this handler.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Message 1 swaps the sentence line for a "loading article" hint while the lyric file
            // is being read.
            case 1:
                loading_article_alert_textview.setVisibility(View.VISIBLE);
                lrc_textview.setVisibility(View.GONE);
                loading_article_alert_textview.setText("别急，正在加载文章内容......");
                break;
            // A load failure dismisses the wait dialog, shows a retry hint and a toast, and then
            // finishes the activity.
            case 2:// 文章加载错误
                if (waitLoadDialog != null && waitLoadDialog.isShowing()) {
                    waitLoadDialog.dismiss();
                }
                loading_article_alert_textview.setVisibility(View.VISIBLE);
                lrc_textview.setVisibility(View.GONE);
                loading_article_alert_textview.setText("文章内容加载失败，点击重试");
                loading_article_alert_textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lrcView.loadLrcByPath(lrcPath);
                        if (waitLoadDialog != null && waitLoadDialog.isShowing()) {
                            waitLoadDialog.dismiss();
                        }
                        waitLoadDialog = new WaitLoadDialog(activity, R.style.MyDialogStyle);
                        waitLoadDialog.show();
                    }
                });
                MToast.toast(activity, "加载课文相关模块失败，请重试~");
                activity.finish();
                break;
            // Lyrics are ready. The first sentence is shown, and only now are the player, recorder
            // and evaluator built by _init. This assumes the lyric list is not empty.
            case 3:


                loading_article_alert_textview.setVisibility(View.GONE);
                lrc_textview.setVisibility(View.VISIBLE);
                lrc_textview.setText(lrcView.getLrcList().get(0).getLrcStr());
                _init();

                break;
            // Message 4 only closes the loading dialog and leaves the rest of the screen
            // unchanged.
            case 4:
                if (waitLoadDialog != null && waitLoadDialog.isShowing()) {
                    waitLoadDialog.dismiss();
                }

                break;
            // Refreshes the sentence line to match the player's current index, for example after
            // nextSentence.
            case 5:
                lrc_textview.setText(lrcView.getLrcContent(player.getIndex()).getLrcStr());
                break;
            // Switches to the voice-collection panel and starts recording the current sentence.
            case 6:
                follow_layout.setVisibility(View.GONE);
                voice_collection_layout.setVisibility(View.VISIBLE);
                wait_layout.setVisibility(View.GONE);
                record();
                break;
            // Returns to the follow panel and plays back the current sentence's recording through
            // mp. Completion of that playback later sends message 10. If the file is missing or
            // preparing it throws, the buttons are re-enabled at once, because no completion
            // callback will come.
            case 7:
                follow_layout.setVisibility(View.VISIBLE);
                voice_collection_layout.setVisibility(View.GONE);
                wait_layout.setVisibility(View.GONE);
                if (new File(FileUtil.getFollowRecordDir() + "temp/wav/" + player.getIndex() + ".wav").exists()) {
                    try {
                        mp.setDataSource(FileUtil.getFollowRecordDir() + "temp/wav/" + player.getIndex() + ".wav");
                        mp.prepare();
                        mp.start();
                    } catch (IOException e) {
                        mp.reset();
                        follow_record_layout.setEnabled(true);
                        recycle_layout.setEnabled(true);
                        e.printStackTrace();
                    }
                } else {
                    follow_record_layout.setEnabled(true);
                    recycle_layout.setEnabled(true);
                    MToast.toast(activity, "跟读的文件不存在");
                }
                break;
            // Switch to the waiting panel and start scoring the saved recording.
            case FollowRecorder.MSG_RECORD_FINISHED:
                follow_layout.setVisibility(View.GONE);
                voice_collection_layout.setVisibility(View.GONE);
                wait_layout.setVisibility(View.VISIBLE);
                startEvaluate();
                break;
            // Sent by onResult after all five lists hold the new scores. The handler restores the
            // controls and animates those scores.
            case 9:
                follow_layout.setVisibility(View.VISIBLE);
                voice_collection_layout.setVisibility(View.GONE);
                wait_layout.setVisibility(View.GONE);
                follow_record_layout.setEnabled(true);
                recycle_layout.setEnabled(true);

                showScore();
                break;
            // Plain reset to the idle follow state. Empty sentence text in startEvaluate and the
            // end of a playback both lead here.
            case 10:
                follow_layout.setVisibility(View.VISIBLE);
                voice_collection_layout.setVisibility(View.GONE);
                wait_layout.setVisibility(View.GONE);
                follow_record_layout.setEnabled(true);
                recycle_layout.setEnabled(true);
                break;
            }
        };
    };
    /**
     * Only the final result (isLast) is parsed. Its five scores are written into the lists at the
     * current sentence index, and then message 9 is sent.
     */
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            if (isLast) {
                MyXmlResultParser resultXmlParser = new MyXmlResultParser();
                resultXmlParser.parse(result.getResultString());
                // Each list keeps one slot per sentence index. An index equal to the list size
                // appends, a smaller index replaces that slot, and a larger index pads with zeros
                // first. For example, with size 2 and index 4, the values 0, 0 and then the score
                // are added, so the score lands at index 4.
                if (player.getIndex() == scoreList.size()) {
                    float score = resultXmlParser.total_score;
                    scoreList.add(score);
                } else if (player.getIndex() < scoreList.size()) {
                    scoreList.remove(player.getIndex());
                    scoreList.add(player.getIndex(), resultXmlParser.total_score);
                } else if (player.getIndex() > scoreList.size()) {
                    for (int i = scoreList.size(); i <= player.getIndex(); i++) {
                        if (i == player.getIndex()) {
                            scoreList.add(resultXmlParser.total_score);
                        } else {
                            scoreList.add(0.0f);
                        }
                    }
                }

                // The same slot rule applies to the rhythm list, which is filled from the parser's
                // phone_score.
                if (player.getIndex() == rhythmList.size()) {
                    float score = resultXmlParser.phone_score;
                    rhythmList.add(score);
                } else if (player.getIndex() < rhythmList.size()) {
                    rhythmList.remove(player.getIndex());
                    rhythmList.add(player.getIndex(), resultXmlParser.phone_score);
                } else if (player.getIndex() > rhythmList.size()) {
                    for (int i = rhythmList.size(); i <= player.getIndex(); i++) {
                        if (i == player.getIndex()) {
                            rhythmList.add(resultXmlParser.phone_score);
                        } else {
                            rhythmList.add(0.0f);
                        }
                    }
                }

                if (player.getIndex() == toneList.size()) {
                    float score = resultXmlParser.tone_score;
                    toneList.add(score);
                } else if (player.getIndex() < toneList.size()) {
                    toneList.remove(player.getIndex());
                    toneList.add(player.getIndex(), resultXmlParser.tone_score);
                } else if (player.getIndex() > toneList.size()) {
                    for (int i = toneList.size(); i <= player.getIndex(); i++) {
                        if (i == player.getIndex()) {
                            toneList.add(resultXmlParser.tone_score);
                        } else {
                            toneList.add(0.0f);
                        }
                    }
                }

                if (player.getIndex() == integrityList.size()) {
                    float score = resultXmlParser.integrity_score;
                    integrityList.add(score);
                } else if (player.getIndex() < integrityList.size()) {
                    integrityList.remove(player.getIndex());
                    integrityList.add(player.getIndex(), resultXmlParser.integrity_score);
                } else if (player.getIndex() > integrityList.size()) {
                    for (int i = integrityList.size(); i <= player.getIndex(); i++) {
                        if (i == player.getIndex()) {
                            integrityList.add(resultXmlParser.integrity_score);
                        } else {
                            integrityList.add(0.0f);
                        }
                    }
                }

                if (player.getIndex() == fluencyList.size()) {
                    float score = resultXmlParser.fluency_score;
                    fluencyList.add(score);
                } else if (player.getIndex() < fluencyList.size()) {
                    fluencyList.remove(player.getIndex());
                    fluencyList.add(player.getIndex(), resultXmlParser.fluency_score);
                } else if (player.getIndex() > fluencyList.size()) {
                    for (int i = fluencyList.size(); i <= player.getIndex(); i++) {
                        if (i == player.getIndex()) {
                            fluencyList.add(resultXmlParser.fluency_score);
                        } else {
                            fluencyList.add(0.0f);
                        }
                    }
                }

                // Message 9 is sent only after all five lists have an entry at the current index,
                // which showScore's get calls rely on.
                handler.sendEmptyMessage(9);
            }
        }

        @Override
        public void onError(SpeechError error) {
            MToast.toast(activity, "打分失败，请重试~");
            single_total_score_layout.setVisibility(View.INVISIBLE);
            columnar_layout.setVisibility(View.INVISIBLE);
            follow_layout.setVisibility(View.VISIBLE);
            voice_collection_layout.setVisibility(View.GONE);
            wait_layout.setVisibility(View.GONE);
            follow_record_layout.setEnabled(true);
        }

        @Override
        public void onBeginOfSpeech() {
            MyLog.d("com.fenvatix.patiread.base.MybaseActivity", "evaluator begin");
        }

        @Override
        public void onEndOfSpeech() {
            MyLog.d("com.fenvatix.patiread.base.MybaseActivity", "evaluator stoped");
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
            MyLog.d("com.fenvatix.patiread.base.MybaseActivity", "eventType " + eventType);
        }
    };
    int height;
    /**
     * These are the target scores for the current sentence, copied from the lists in showScore and
     * used by scoreRunnable as the end values of each bar.
     */
    float rhythm_score;
    float tone_score;
    float fluency_score;
    float integrity_score;
    float totalscore;

    /**
     * Values shown by the animation so far. showScore resets them to zero so that each display
     * counts up from nothing.
     */
    float tempRhythm = 0.0f;
    float tempTone = 0.0f;
    float tempFluency = 0.0f;
    float tempIntegrity = 0.0f;
    float tempTotal = 0.0f;
    /**
     * The number of score points each animation step adds while a bar grows by 2 pixels.
     */
    float slice;

    /**
     * Formats scores with exactly two decimals, for example 12.5 becomes "12.50".
     */
    DecimalFormat df = new DecimalFormat("0.00");

    /**
     * Resets the labels and the four bars to zero height, loads the current sentence's scores from
     * the lists, and starts the step-by-step animation.
     */
    private void showScore() {
        columnar_layout.setVisibility(View.VISIBLE);

        score_textview.setText("0");
        rhythm_textview.setText("0分");
        tone_textview.setText("0分");
        fluency_textview.setText("0分");
        integrity_textview.setText("0分");

        // Each bar gets fresh 20dp-wide, zero-height params anchored to the bottom center, so that
        // growing the height in scoreRunnable extends the bar upward from the baseline.
        RelativeLayout.LayoutParams rhythmDefaultParams = new RelativeLayout.LayoutParams(AppTools.dip2px(activity, 20),
                0);
        rhythmDefaultParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rhythmDefaultParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rhythm_view.setLayoutParams(rhythmDefaultParams);
        RelativeLayout.LayoutParams toneDefaultParams = new RelativeLayout.LayoutParams(AppTools.dip2px(activity, 20),
                0);
        toneDefaultParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        toneDefaultParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tone_view.setLayoutParams(toneDefaultParams);
        RelativeLayout.LayoutParams fluencyDefaultParams = new RelativeLayout.LayoutParams(
                AppTools.dip2px(activity, 20), 0);
        fluencyDefaultParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        fluencyDefaultParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        fluency_view.setLayoutParams(fluencyDefaultParams);
        RelativeLayout.LayoutParams integrityDefaultParams = new RelativeLayout.LayoutParams(AppTools.dip2px(activity,
                20), 0);
        integrityDefaultParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        integrityDefaultParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        integrity_view.setLayoutParams(integrityDefaultParams);

        single_total_score_layout.setVisibility(View.VISIBLE);
        columnar_layout.setVisibility(View.VISIBLE);
        // 每增高一像素对应的分数
        slice = 50.0F / AppTools.dip2px(activity, 110);
        MyLog.i("zhlzhl", "slice = " + slice);

        // totalscore is read here, but the displayed total is the running sum of the four animated
        // values computed in scoreRunnable.
        totalscore = scoreList.get(player.getIndex());

        fluency_score = fluencyList.get(player.getIndex());
        tone_score = toneList.get(player.getIndex());
        integrity_score = integrityList.get(player.getIndex());
        rhythm_score = rhythmList.get(player.getIndex());

        tempRhythm = 0.0f;
        tempTone = 0.0f;
        tempFluency = 0.0f;
        tempIntegrity = 0.0f;
        tempTotal = 0.0f;
        // The runnable re-posts itself without a delay, so each step runs on a later pass of the
        // main thread's message loop.
        handler.post(scoreRunnable);

    }

    /**
     * Performs one animation step per run. Each bar whose next step stays below its target gains
     * slice points and 2 px; otherwise it snaps to its exact target. The runnable re-posts until
     * all four bars are done.
     */
    private Runnable scoreRunnable = new Runnable() {

        @Override
        public void run() {
            // Stops once every animated value has reached its target. A score of 0 or less is
            // satisfied at once, so that bar never grows.
            if (tempRhythm >= rhythm_score && tempTone >= tone_score && tempFluency >= fluency_score
                    && tempIntegrity >= integrity_score) {
                return;
            }
            // The check uses the next value, so a bar never goes past its score. The final else
            // branch sets the exact target, and the label therefore ends on the true value rather
            // than on a multiple of slice.
            if (tempRhythm + slice < rhythm_score) {
                tempRhythm = tempRhythm + slice;
                RelativeLayout.LayoutParams rhythm_params = (RelativeLayout.LayoutParams) rhythm_view.getLayoutParams();
                rhythm_params.height += 2;// 一次加2像素
                rhythm_view.setLayoutParams(rhythm_params);
            } else {
                tempRhythm = rhythm_score;
            }

            if (tempTone + slice < tone_score) {
                tempTone = tempTone + slice;
                RelativeLayout.LayoutParams tone_params = (RelativeLayout.LayoutParams) tone_view.getLayoutParams();
                tone_params.height += 2;
                tone_view.setLayoutParams(tone_params);
            } else {
                tempTone = tone_score;
            }

            if (tempFluency + slice < fluency_score) {
                tempFluency = tempFluency + slice;
                RelativeLayout.LayoutParams fluency_params = (RelativeLayout.LayoutParams) fluency_view
                        .getLayoutParams();
                fluency_params.height += 2;
                fluency_view.setLayoutParams(fluency_params);
            } else {
                tempFluency = fluency_score;
            }

            if (tempIntegrity + slice < integrity_score) {
                tempIntegrity = tempIntegrity + slice;
                RelativeLayout.LayoutParams integrity_params = (RelativeLayout.LayoutParams) integrity_view
                        .getLayoutParams();
                integrity_params.height += 2;
                integrity_view.setLayoutParams(integrity_params);
            } else {
                tempIntegrity = integrity_score;
            }

            // The big number is the sum of the four animated parts, so it keeps climbing until the
            // last bar finishes.
            tempTotal = tempIntegrity + tempFluency + tempTone + tempRhythm;

            rhythm_textview.setText(df.format(tempRhythm) + "分");
            tone_textview.setText(df.format(tempTone) + "分");
            fluency_textview.setText(df.format(tempFluency) + "分");
            integrity_textview.setText(df.format(tempIntegrity) + "分");
            score_textview.setText(df.format(tempTotal) + "");
            // Posting again keeps the animation going until the guard at the top of run returns.
            handler.post(scoreRunnable);
        }
    };
    /**
     * Five parallel per-sentence score lists, all indexed by player.getIndex() and filled by
     * onResult with zero padding for sentences that were skipped.
     */
    private ArrayList<Float> scoreList = new ArrayList<Float>();// 总分
    private ArrayList<Float> rhythmList = new ArrayList<Float>();// 节奏分
    private ArrayList<Float> toneList = new ArrayList<Float>();// 语调分
    private ArrayList<Float> integrityList = new ArrayList<Float>();// 完整度分
    private ArrayList<Float> fluencyList = new ArrayList<Float>();// 流利度分

    private WaveView wave_view;

    /**
     * Loading starts only once both storage and audio-recording permissions are held. Otherwise
     * they are requested, and onRequestPermissionsResult continues from there.
     */
    public void grant() {
        String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO };
        if (checkPermissionAllGranted(permissions)) {
            initData();
        } else {
            ActivityCompat.requestPermissions(this, permissions, MY_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Returns false at the first permission not granted. An empty array returns true.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only this screen's request code is handled. An empty grantResults array leaves isAllGranted
     * true, so initData runs in that case too.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            boolean isAllGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }

            if (isAllGranted) {
                // 已授予所有请求的权限
                initData();
            } else {
                // 有权限没有通过，引导用户到设置中去打开
                openAppDetails();
            }
        }
    }

    /**
     * The player and recorder exist only if _init ran, hence the null checks.
     */
    @Override
    protected void onDestroy() {
        if (player != null) {
            player.onStop();
        }
        if (recorder != null) {
            recorder.stop();
            recorder.release();
        }
        // Every per-sentence recording lives under temp/, so deleting that folder discards all
        // recordings from this session.
        FileUtil.deleteDir(new File(FileUtil.getFollowRecordDir() + "temp/"));
        super.onDestroy();
    }

    /**
     * Explains why the permissions are needed and, on confirm, opens this app's system settings
     * page in a new task that is kept out of history and the recents list.
     */
    private void openAppDetails() {
        final CustomDialog dialog = new CustomDialog(this, R.style.MyDialogStyle);
        dialog.setMessage("应用需要访问 存储、系统相机、录音权限，请到 应用信息 - 权限 中授予");
        dialog.setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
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
     * Only shows an interruption toast. It neither stops the player nor stops the recorder.
     */
    public void cancel() {
        MToast.toast(this, "来电中断");
    }
}
