/*
 * Runs a sentence-by-sentence read-along screen: it loads a lyric-style text, plays each
 * sentence's reference audio, records the user reading it, sends the recording to the iFlytek
 * SpeechEvaluator and animates the returned sub-scores as bars. A single Handler is the hub: the
 * lyric view, FollowPlayer2 and FollowRecorder all receive it, and its message codes move the
 * screen between idle, playing, recording, waiting and scoring layouts. Setup is gated:
 * permissions must be granted before initData loads the lyrics, and only the "loaded" message
 * creates the player, recorder and evaluator. Scores are kept in parallel lists indexed by
 * sentence, and the current sentence index always comes from the player.
 */
package com.fenvatix.patiread;

import android.Manifest;
import android.app.AlertDialog;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.ui.ScoreWaveView;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.media.FollowPlayer2;
import com.fenvatix.patiread.media.FollowRecorder;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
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
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Relies on fields and helpers of MybaseActivity such as mInflater, screenHeight, mWakeLock,
 * setMyContentView and getContentGroup.
 */
public class FollowingRecordActivity2 extends MybaseActivity {

    private View rootView;

    private boolean isDestoryed = false;

    private LinearLayout follow_layout;
    private TextView follow_read_textview;
    private LinearLayout voice_playing_layout;
    private LinearLayout voice_collection_layout;
    private LinearLayout wait_layout;
    private LinearLayout next_layout;
    private LinearLayout recycle_layout;
    private LinearLayout follow_record_layout;
    private TextView lrc_textview;
    private TextView loading_article_alert_textview;
    private MyLrcView2 lrcView;
    private ScoreWaveView wave_view;
    private LinearLayout voice_spectrum_layout;
    private TextView score_textview;
    private LinearLayout columnar_layout;
    private LinearLayout single_total_score_layout;
    private View rhythm_view;
    private View tone_view;
    private View fluency_view;
    private View integrity_view;
    private TextView rhythm_textview;
    private TextView tone_textview;
    private TextView fluency_textview;
    private TextView integrity_textview;
    private TextView voice_playing_textview;
    private LinearLayout score_layout;
    private RelativeLayout columnar_root_layout;
    private int columnasHeight;
    int height;

    private String name;
    private String lrcPath;
    private String voicePath;
    private String readtextId;
    private FollowPlayer2 player;
    private FollowRecorder recorder;

    private FollowingRecordActivity2 activity;

    private Dialog waitLoadDialog;
    private Dialog countDownDialog;
    /**
     * Plays back the user's own recording of the current sentence; it is stopped and reset after
     * each completion so it can take a new data source.
     */
    private MediaPlayer mp = new MediaPlayer();

    static {
        // Throwable is caught so a missing native library does not fail class loading; the failure
        // is recorded in WelcomeActivity.LOAD_LIBRARY_FAIL and the activity still opens.
        try {

            System.loadLibrary("Hello");

        } catch (Throwable e) {
            e.printStackTrace();
            WelcomeActivity.LOAD_LIBRARY_FAIL = true;
        }
    }

    /**
     * The extra keys here must match the getStringExtra calls in onCreate; rerecord reuses this
     * method to restart the screen with the same four values.
     */
    public static void start(Context context, String name, String lrcPath, String voicePath, String readtextId) {

        Intent intent = new Intent(context, FollowingRecordActivity2.class);
        intent.putExtra("name", name);
        intent.putExtra("lrcPath", lrcPath);
        intent.putExtra("voicePath", voicePath);
        intent.putExtra("readtextId", readtextId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity = FollowingRecordActivity2.this;

        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        lrcPath = intent.getStringExtra("lrcPath");
        voicePath = intent.getStringExtra("voicePath");
        readtextId = intent.getStringExtra("readtextId");

        // Inflated without attaching to the parent, because setMyContentView adds the view to the
        // base layout itself.
        rootView = mInflater.inflate(R.layout.activity_following_record2, getContentGroup(), false);
        setMyContentView(rootView);
        initViews();
        // Data loading is deferred to grant, so the lyrics are only fetched once storage and
        // recording permissions are granted.
        grant();
    }

    @Override
    protected void initViews() {

        setTitleStr("跟读");
        setLeftButton(R.layout.fh41_backbutton, new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        lrcView = (MyLrcView2) rootView.findViewById(R.id.lrc_view);
        // Gives the lyric view this activity's handler, so its messages reach the switch in
        // handler.
        lrcView.setHandler(handler);
        lrc_textview = (TextView) rootView.findViewById(R.id.lrc_textview);
        loading_article_alert_textview = (TextView) rootView.findViewById(R.id.loading_article_alert_textview);
        score_textview = (TextView) rootView.findViewById(R.id.score_textview);
        follow_read_textview = (TextView) rootView.findViewById(R.id.follow_read_textview);
        voice_spectrum_layout = (LinearLayout) rootView.findViewById(R.id.voice_spectrum_layout);
        wave_view = new ScoreWaveView(activity);
        // The score wave view is created in code: full width, 80dp tall, with 15dp side margins,
        // inside the spectrum container.
        LinearLayout.LayoutParams paramsp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppTools.dip2px(activity, 80));
        paramsp.leftMargin = AppTools.dip2px(activity, 15);
        paramsp.rightMargin = AppTools.dip2px(activity, 15);
        voice_spectrum_layout.addView(wave_view, paramsp);

        score_layout = (LinearLayout) rootView.findViewById(R.id.score_layout);
        recycle_layout = (LinearLayout) rootView.findViewById(R.id.recycle_layout);
        follow_record_layout = (LinearLayout) rootView.findViewById(R.id.follow_record_layout);
        next_layout = (LinearLayout) rootView.findViewById(R.id.next_layout);
        follow_layout = (LinearLayout) rootView.findViewById(R.id.follow_layout);
        voice_playing_layout = (LinearLayout) rootView.findViewById(R.id.voice_playing_layout);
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
        voice_playing_textview = (TextView) rootView.findViewById(R.id.voice_playing_textview);
        columnar_root_layout = (RelativeLayout) rootView.findViewById(R.id.columnar_root_layout);
        LinearLayout.LayoutParams paramsCR = (LinearLayout.LayoutParams) columnar_root_layout.getLayoutParams();
        // The bar-chart area takes the screen height minus 405dp; showScore later uses
        // screenHeight minus 479dp as the bar scale.
        paramsCR.height = screenHeight - AppTools.dip2px(activity, 405);
        columnar_root_layout.setLayoutParams(paramsCR);

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                // player exists only after message 3 runs _init, so taps before the lyrics load
                // are ignored.
                if (player == null)
                    return;
                // Play-original tap: allowed only when the player is initialised and idle; it
                // plays in mode 0, hides the previous scores and disables the replay button until
                // message 10 restores the idle controls.
                if (v == follow_record_layout && player.isInit && !player.isPlaying()) {

                    player.setPlayModel(0);
                    player.onPlay();
                    single_total_score_layout.setVisibility(View.INVISIBLE);
                    wave_view.setVisibility(View.INVISIBLE);
                    columnar_layout.setVisibility(View.INVISIBLE);
                    voice_playing_textview.setText("原音播放中...");
                    voice_playing_layout.setVisibility(View.VISIBLE);
                    follow_layout.setVisibility(View.GONE);
                    recycle_layout.setEnabled(false);
                } else if (v == next_layout) {

                    // On the last sentence a confirm dialog offers to start over; confirming calls
                    // rerecord, which relaunches this activity from the first sentence.
                    if (player.isLast()) {

                        final Dialog alertDialog = new AlertDialog.Builder(activity).create();
                        alertDialog.show();
                        alertDialog.getWindow().setContentView(R.layout.confirm_dialog_layout);
                        TextView content_textview = (TextView) alertDialog.getWindow().findViewById(R.id.content_textview);
                        content_textview.setText("当前已经是最后一句，是否从新再来一遍？");
                        Button ok_button = (Button) alertDialog.getWindow().findViewById(R.id.ok_button);
                        ok_button.setText("好的");
                        ok_button.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                rerecord();
                            }
                        });
                        Button cancel_button = (Button) alertDialog.getWindow().findViewById(R.id.cancel_button);
                        cancel_button.setText("算了");
                        cancel_button.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                    } else {

                        // After advancing, reaching the last sentence reports a follow-up event to
                        // the server; the old scores are hidden because they belong to the
                        // previous sentence.
                        player.nextSentence();
                        if (player.isLast())
                            setFollowUpEvent();
                        wave_view.setVisibility(View.INVISIBLE);
                        single_total_score_layout.setVisibility(View.INVISIBLE);
                        columnar_layout.setVisibility(View.INVISIBLE);
                    }
                } else if (v == recycle_layout && player.isInit && !player.isPlaying()) {

                    // Recordings are stored per sentence as temp/wav/<index>.wav under the
                    // follow-record directory; case 7 and startEvaluate read the same path.
                    File file = new File(FileUtil.getFollowRecordDir() + "temp" + "/" + "wav/" + player.getIndex() + ".wav");
                    if (!file.exists()) {

                        follow_record_layout.setEnabled(true);
                        recycle_layout.setEnabled(true);

                        MToast.toast(activity, "您还没有跟读此句");
                        return;
                    }

                    // Replay runs the player in mode 1 and disables both buttons until the
                    // playback sequence ends with message 10.
                    player.setPlayModel(1);
                    player.onPlay();
                    voice_playing_textview.setText("原音播放中...");
                    voice_playing_layout.setVisibility(View.VISIBLE);
                    follow_layout.setVisibility(View.GONE);
                    follow_record_layout.setEnabled(false);
                    recycle_layout.setEnabled(false);
                }
            }
        };

        recycle_layout.setOnClickListener(onClickListener);
        follow_record_layout.setOnClickListener(onClickListener);
        next_layout.setOnClickListener(onClickListener);

        // Message 10 restores the idle layout; stop and reset return the MediaPlayer to the idle
        // state, which setDataSource in case 7 requires on the next replay.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.sendEmptyMessage(10);
                FollowingRecordActivity2.this.mp.stop();
                FollowingRecordActivity2.this.mp.reset();
            }
        });
    }

    @Override
    protected void initData() {

        // The wait dialog stays up until message 2 or 4 dismisses it, or a retry replaces it.
        waitLoadDialog = new WaitLoadDialog(activity, R.style.MyDialogStyle);
        waitLoadDialog.show();

        lrcView.loadLrcByPath(lrcPath);

    }

    /**
     * Message codes: 1 loading, 2 load failed, 3 loaded, 4 dismiss the wait dialog, 5 show the
     * current sentence, 6 start recording, 7 play the recording, the recorder's finished code
     * starts evaluation, 9 show scores, 10 return to idle; 9 and 10 are also sent from this class.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    loading_article_alert_textview.setVisibility(View.VISIBLE);
                    lrc_textview.setVisibility(View.GONE);
                    loading_article_alert_textview.setText("别急，正在加载文章内容......");
                    break;
                case 2:

                    // On failure a retry listener is set that reloads the lyrics and shows a new
                    // wait dialog, but the activity is then finished right after the toast.
                    if (waitLoadDialog != null && waitLoadDialog.isShowing())
                        waitLoadDialog.dismiss();
                    loading_article_alert_textview.setVisibility(View.VISIBLE);
                    lrc_textview.setVisibility(View.GONE);
                    loading_article_alert_textview.setText("文章内容加载失败，点击重试");
                    loading_article_alert_textview.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            lrcView.loadLrcByPath(lrcPath);

                            if (waitLoadDialog != null && waitLoadDialog.isShowing())
                                waitLoadDialog.dismiss();

                            waitLoadDialog = new WaitLoadDialog(activity, R.style.MyDialogStyle);
                            waitLoadDialog.show();
                        }
                    });
                    MToast.toast(activity, "加载课文相关模块失败，请重试~");
                    activity.finish();
                    break;
                case 3:

                    // The first sentence is shown from the loaded lyric list before _init builds
                    // the player and the evaluator.
                    loading_article_alert_textview.setVisibility(View.GONE);
                    lrc_textview.setVisibility(View.VISIBLE);
                    lrc_textview.setText(lrcView.getLrcList().get(0).getLrcStr());
                    _init();
                    break;
                case 4:

                    if (waitLoadDialog != null && waitLoadDialog.isShowing())
                        waitLoadDialog.dismiss();
                    break;
                case 5:

                    // Shows the text of the sentence at the player's current index, so it follows
                    // nextSentence.
                    lrc_textview.setText(lrcView.getLrcContent(player.getIndex()).getLrcStr());
                    break;
                case 6:

                    follow_layout.setVisibility(View.GONE);
                    voice_playing_layout.setVisibility(View.GONE);
                    voice_collection_layout.setVisibility(View.VISIBLE);
                    wait_layout.setVisibility(View.GONE);
                    // The collecting layout is shown before record() starts, and record() may
                    // finish the activity if the lyric list is empty.
                    record();
                    break;
                case 7:

                    follow_layout.setVisibility(View.GONE);
                    voice_playing_textview.setText("录音播放中...");
                    voice_playing_layout.setVisibility(View.VISIBLE);
                    voice_collection_layout.setVisibility(View.GONE);
                    wait_layout.setVisibility(View.GONE);
                    // If no recording exists for this sentence, both buttons are re-enabled and
                    // the method returns early; the layout stays on the playing view.
                    File file = new File(FileUtil.getFollowRecordDir() + "temp" + "/" + "wav/" + player.getIndex() + ".wav");
                    if (!file.exists()) {

                        follow_record_layout.setEnabled(true);
                        recycle_layout.setEnabled(true);
                        MToast.toast(activity, "跟读的文件不存在");
                        return;
                    }

                    // On completion the listener sends message 10; on IOException the player is
                    // reset and message 10 is sent directly so the screen still returns to idle.
                    try {
                        mp.setDataSource(FileUtil.getFollowRecordDir() + "temp" + "/" + "wav/" + player.getIndex() + ".wav");
                        mp.prepare();
                        mp.start();
                    } catch (IOException e) {
                        mp.reset();
                        follow_record_layout.setEnabled(true);
                        recycle_layout.setEnabled(true);
                        handler.sendEmptyMessage(10);
                        e.printStackTrace();
                    }
                    break;
                case FollowRecorder.MSG_RECORD_FINISHED:

                    // Shows the waiting layout while the recorded file is scored in the
                    // background; the result arrives as message 9 from mEvaluatorListener.
                    follow_layout.setVisibility(View.GONE);
                    voice_playing_layout.setVisibility(View.GONE);
                    voice_collection_layout.setVisibility(View.GONE);
                    wait_layout.setVisibility(View.VISIBLE);
                    startEvaluate();
                    break;
                case 9:

                    showScore();
                    break;
                case 10:

                    follow_layout.setVisibility(View.VISIBLE);
                    voice_playing_layout.setVisibility(View.GONE);
                    voice_collection_layout.setVisibility(View.GONE);
                    wait_layout.setVisibility(View.GONE);
                    follow_record_layout.setEnabled(true);
                    recycle_layout.setEnabled(true);
                    break;
            }
        }

        ;
    };

    /**
     * Order matters: the player needs voicePath, wave_view and handler, and setParams must run
     * after both mIse and player exist, because it reads player.getIndex().
     */
    private void _init() {
        player = new FollowPlayer2(activity, voicePath, wave_view, handler);
        player.setLrcView(lrcView);
        recorder = new FollowRecorder(activity, handler, "temp");
        mIse = SpeechEvaluator.createEvaluator(FollowingRecordActivity2.this, null);
        setParams();
    }

    /**
     * Precondition: the lyric list must be non-empty; otherwise the user is told the data is
     * abnormal and the activity finishes.
     */
    private void record() {

        if (lrcView.getLrclistSize() <= 0) {
            MToast.toast(activity, "数据异常");
            finish();
            return;
        }

        // Recording length is the second time entry minus the first for the current sentence; for
        // entries 12000 and 15500 the recorder gets 3500. A second start is skipped while a
        // recording is running.
        if (!recorder.isRecord())
            recorder.start(player.getIndex(), (lrcView.getTimeByIndex(player.getIndex()))[1].intValue() - (lrcView.getTimeByIndex(player.getIndex()))[0].intValue());
    }

    /**
     * Created in _init; it is null until the lyrics have loaded.
     */
    private SpeechEvaluator mIse;

    /**
     * Configures Chinese chapter-reading evaluation of UTF-8 text, 10000 front and back voice
     * endpoints, no speech timeout, and WAV output at 16000 Hz.
     */
    private void setParams() {
        //设置评测语言
        mIse.setParameter("language", "zh_cn");
        //设置需要评测的类型
        mIse.setParameter("category", "read_chapter");
        mIse.setParameter("text_encoding", "utf-8");
        //设置语音前端点
        mIse.setParameter("vad_bos", "10000");
        //设置语音后端点
        mIse.setParameter("vad_eos", "10000");
        //语音输入超时时间，即用户最多可以连续说多长时间；
        mIse.setParameter("speech_timeout", "-1");
        //设置音频保存路径
        mIse.setParameter("audio_format", "wav");
        // This path is built once, when setParams runs from _init, so it holds the sentence index
        // at that moment and does not follow later sentence changes.
        mIse.setParameter("ise_audio_path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/msc/" + player.getIndex() + ".wav");
        mIse.setParameter("sample_rate", "16000");
        mIse.setParameter("audio_source", "-1");
    }

    /**
     * Evaluation runs on a worker thread because it reads the whole WAV file and sleeps between
     * chunks.
     */
    private void startEvaluate() {

        // 提示语为空，无法二次评测
        new Thread() {
            public void run() {
                super.run();
                String text = lrcView.getLrcContent(player.getIndex()).getLrcStr();
                // With empty sentence text no evaluation starts, so no result or error callback
                // follows; the controls are returned to the idle layout instead.
                if (TextUtils.isEmpty(text)) {
                    handler.sendEmptyMessage(10);
                    return;
                }
                // The evaluator is started with the sentence text as the reference, and audio is
                // then supplied with writeAudio from the saved recording.
                mIse.startEvaluating(text, null, mEvaluatorListener);

                try {
                    // Reads the same temp/wav/<index>.wav file the recorder's sentence index
                    // points to, in 10 KB chunks.
                    InputStream in = new FileInputStream(FileUtil.getFollowRecordDir() + "temp" + "/" + "wav/" + player.getIndex() + ".wav");
                    byte[] buffer = new byte[10 * 1024];
                    int len = -1;
                    while ((len = in.read(buffer)) != -1) {
                        // Each chunk is followed by a 50 ms pause, so a 100 KB file is fed in ten
                        // writes over about half a second.
                        sleep(50);
                        mIse.writeAudio(buffer, 0, len);
                    }
                    // stopEvaluating is called after end of file; any exception here is only
                    // printed, and no message is sent from this thread.
                    mIse.stopEvaluating();
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Receives the evaluator's callbacks, stores the per-sentence scores and triggers the score
     * display.
     */
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Only the final result is parsed; partial results are ignored.
            if (isLast) {
                // 保存评测结果
                MyXmlResultParser resultParser = new MyXmlResultParser();
                String re = result.getResultString();
                resultParser.parse(re);

                // Each list is kept with one slot per sentence index: an index equal to the size
                // appends, a smaller index replaces that slot, and a larger index pads with 0.0.
                // For index 3 and size 1 this adds 0.0 at 1, 0.0 at 2 and the score at 3.
                if (player.getIndex()
                        == scoreList.size())
                    scoreList.add(resultParser.total_score);
                else if (player.getIndex()
                        < scoreList.size()) {
                    scoreList.remove(player.getIndex());
                    scoreList.add(player.getIndex(), resultParser.total_score);
                } else if (player.getIndex() > scoreList.size()) {
                    for (int i = scoreList.size(); i <= player.getIndex(); i++) {
                        if (i == player.getIndex())
                            scoreList.add(resultParser.total_score);
                        else
                            scoreList.add(0.0f);
                    }
                }
                // The same slot rule fills rhythmList, but from the parser's phone_score value.
                if (player.getIndex()
                        == rhythmList.size())
                    rhythmList.add(resultParser.phone_score);
                else if (player.getIndex()
                        < rhythmList.size()) {
                    rhythmList.remove(player.getIndex());
                    rhythmList.add(player.getIndex(), resultParser.phone_score);
                } else if (player.getIndex() > rhythmList.size()) {
                    for (int i = rhythmList.size(); i <= player.getIndex(); i++) {
                        if (i == player.getIndex())
                            rhythmList.add(resultParser.phone_score);
                        else
                            rhythmList.add(0.0f);
                    }
                }
                // Tone scores follow the same append, replace or zero-pad rule.
                if (player.getIndex()
                        == toneList.size())
                    toneList.add(resultParser.tone_score);
                else if (player.getIndex()
                        < toneList.size()) {
                    toneList.remove(player.getIndex());
                    toneList.add(player.getIndex(), resultParser.tone_score);
                } else if (player.getIndex() > toneList.size()) {
                    for (int i = toneList.size(); i <= player.getIndex(); i++) {
                        if (i == player.getIndex())
                            toneList.add(resultParser.tone_score);
                        else
                            toneList.add(0.0f);
                    }
                }
                // Integrity scores follow the same rule.
                if (player.getIndex()
                        == integrityList.size())
                    integrityList.add(resultParser.integrity_score);
                else if (player.getIndex()
                        < integrityList.size()) {
                    integrityList.remove(player.getIndex());
                    integrityList.add(player.getIndex(), resultParser.integrity_score);
                } else if (player.getIndex() > integrityList.size()) {
                    for (int i = integrityList.size(); i <= player.getIndex(); i++) {
                        if (i == player.getIndex())
                            integrityList.add(resultParser.integrity_score);
                        else
                            integrityList.add(0.0f);
                    }
                }
                // Fluency scores follow the same rule; afterwards all five lists have a slot at
                // the current index, which showScore relies on.
                if (player.getIndex()
                        == fluencyList.size())
                    fluencyList.add(resultParser.fluency_score);
                else if (player.getIndex()
                        < fluencyList.size()) {
                    fluencyList.remove(player.getIndex());
                    fluencyList.add(player.getIndex(), resultParser.fluency_score);
                } else if (player.getIndex() > fluencyList.size()) {
                    for (int i = fluencyList.size(); i <= player.getIndex(); i++) {
                        if (i == player.getIndex())
                            fluencyList.add(resultParser.fluency_score);
                        else
                            fluencyList.add(0.0f);
                    }
                }

                // Scoring is shown through the handler, so showScore runs on the main thread.
                handler.sendEmptyMessage(9);
            }
        }

        @Override
        public void onError(SpeechError error) {
            // On failure the old scores are hidden and the idle layout is restored, with only the
            // play-original button re-enabled here.
            MToast.toast(activity, "打分失败，请重试~");
            single_total_score_layout.setVisibility(View.INVISIBLE);
            wave_view.setVisibility(View.INVISIBLE);
            columnar_layout.setVisibility(View.INVISIBLE);
            follow_layout.setVisibility(View.VISIBLE);
            voice_playing_layout.setVisibility(View.GONE);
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
        public void onEvent(int eventType, int arg1, int agr2, Bundle bundle) {

            MyLog.d("com.fenvatix.patiread.base.MybaseActivity", "eventType " + eventType);
        }

        @Override
        public void onVolumeChanged(int v, byte[] arg1) {
        }
    };

    /**
     * Per-sentence score history, indexed by the player's sentence index; unscored sentences below
     * a scored one hold 0.0.
     */
    private ArrayList<Float> scoreList = new ArrayList<Float>();
    private ArrayList<Float> rhythmList = new ArrayList<Float>();
    private ArrayList<Float> toneList = new ArrayList<Float>();
    private ArrayList<Float> integrityList = new ArrayList<Float>();
    private ArrayList<Float> fluencyList = new ArrayList<Float>();

    /**
     * Resets the four bars to zero height, bottom-aligned and centred with a 20dp width, and the
     * labels to zero, then starts the animation from the current sentence's stored scores.
     */
    private void showScore() {

        columnar_layout.setVisibility(View.VISIBLE);
        score_textview.setText("0");
        rhythm_textview.setText("0分");
        tone_textview.setText("0分");
        fluency_textview.setText("0分");
        integrity_textview.setText("0分");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppTools.dip2px(activity, 20), 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rhythm_view.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(AppTools.dip2px(activity, 20), 0);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tone_view.setLayoutParams(params1);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(AppTools.dip2px(activity, 20), 0);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        fluency_view.setLayoutParams(params2);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(AppTools.dip2px(activity, 20), 0);
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        integrity_view.setLayoutParams(params3);
        single_total_score_layout.setVisibility(View.VISIBLE);
        columnar_layout.setVisibility(View.VISIBLE);

        // Bar scale: for a 1280 px screen and 479dp worth 718 px, columnasHeight is 562 px.
        columnasHeight = screenHeight - AppTools.dip2px(activity, 479);

        // slice is the score gained per animation step; with columnasHeight 500 it is 50 / 500 =
        // 0.1 points.
        slice = 50.0f / (float) columnasHeight;

        MyLog.i("zhlzhl", "slice = " + slice);

        // Reads the current index from every list; onResult has already ensured that slot exists.
        totalscore = scoreList.get(player.getIndex());
        fluency_score = fluencyList.get(player.getIndex());
        tone_score = toneList.get(player.getIndex());
        integrity_score = integrityList.get(player.getIndex());
        rhythm_score = rhythmList.get(player.getIndex());
        // The counters are zeroed so a second showScore restarts the animation from empty bars.
        tempRhythm = 0;
        tempTone = 0;
        tempFluency = 0;
        tempIntegrity = 0;
        tempTotal = 0;

        handler.post(scoreRunnable);
    }

    float rhythm_score = 0;
    float tone_score = 0;
    float fluency_score = 0;
    float integrity_score = 0;
    float totalscore = 0;
    float slice = 0;
    float tempRhythm = 0;
    float tempTone = 0;
    float tempFluency = 0;
    float tempIntegrity = 0;
    float tempTotal = 0;
    DecimalFormat df = new DecimalFormat("0.00");

    /**
     * Animation step: each run raises every unfinished sub-score by slice and its bar by 2 px,
     * updates the labels, and reposts itself until all four reach their targets.
     */
    private Runnable scoreRunnable = new Runnable() {
        @Override
        public void run() {

            // The loop continues while any counter is below its score, so the bars finish at
            // different times according to their values.
            if (tempRhythm < rhythm_score || tempTone < tone_score || tempFluency < fluency_score
                    || tempIntegrity < integrity_score) {

                // Growth stops once one more slice would reach the score; the counter is then set
                // to the exact score with no further height change. For a score of 0.35 and slice
                // 0.1 this gives three steps, 6 px, then 0.35.
                if (tempRhythm + slice < rhythm_score) {
                    tempRhythm += slice;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rhythm_view.getLayoutParams();
                    params.height += 2;
                    rhythm_view.setLayoutParams(params);
                } else
                    tempRhythm = rhythm_score;

                if (tempTone + slice < tone_score) {
                    tempTone += slice;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tone_view.getLayoutParams();
                    params.height += 2;
                    tone_view.setLayoutParams(params);
                } else
                    tempTone = tone_score;

                if (tempFluency + slice < fluency_score) {
                    tempFluency += slice;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fluency_view.getLayoutParams();
                    params.height += 2;
                    fluency_view.setLayoutParams(params);
                } else
                    tempFluency = fluency_score;

                if (tempIntegrity + slice < integrity_score) {
                    tempIntegrity += slice;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) integrity_view.getLayoutParams();
                    params.height += 2;
                    integrity_view.setLayoutParams(params);
                } else
                    tempIntegrity = integrity_score;

                // The displayed total is the sum of the four animated sub-scores, not the parser's
                // total_score.
                tempTotal = tempIntegrity + tempFluency + tempTone + tempRhythm;

                rhythm_textview.setText(df.format(tempRhythm) + "分");
                tone_textview.setText(df.format(tempTone) + "分");
                fluency_textview.setText(df.format(tempFluency) + "分");
                integrity_textview.setText(df.format(tempIntegrity) + "分");
                score_textview.setText("" + df.format(tempTotal));

                // Reposting with no delay queues the next step behind pending main-thread
                // messages, so the bars grow once per loop pass.
                handler.post(scoreRunnable);
            } else {

                // When all four targets are reached the idle controls return and the wave view
                // shows the total score.
                follow_layout.setVisibility(View.VISIBLE);
                voice_playing_layout.setVisibility(View.GONE);
                voice_collection_layout.setVisibility(View.GONE);
                wait_layout.setVisibility(View.GONE);
                follow_record_layout.setEnabled(true);
                recycle_layout.setEnabled(true);

                wave_view.setVisibility(View.VISIBLE);
                // The total is truncated to an int; 87.9 draws as 87.
                wave_view.reDraw((int) totalscore);
            }
        }
    };

    /**
     * Both storage write and audio recording must be granted before initData runs; otherwise the
     * request result arrives in onRequestPermissionsResult.
     */
    public void grant() {

        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
        };

        if (checkPermissionAllGranted(PERMISSIONS_STORAGE)) {
            initData();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, MY_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Request code that ties the permission callback to grant.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;

    /**
     * Returns false on the first permission not granted; an empty array returns true.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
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
        // Results for other request codes are left to the superclass call above.
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {

            boolean isAllGranted = true;

            // If grantResults is empty the loop does not run, isAllGranted stays true and initData
            // is called.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }

            if (isAllGranted) {
                initData();
            } else {
                // Any denied permission leads to a dialog that sends the user to the system
                // settings page instead of loading data.
                openAppDetails();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // player and recorder exist only after the lyrics have loaded
        if (player != null)
            player.onStop();
        // The recorder is stopped before it is released.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
        }
        super.onDestroy();
    }

    /**
     * Shows a dialog explaining the needed permissions; its confirm button opens this app's
     * details page in system settings.
     */
    private void openAppDetails() {

        final CustomDialog dialog = new CustomDialog(this, R.style.MyDialogStyle);
        dialog.setMessage("应用需要访问 存储、系统相机、录音权限，请到 应用信息 - 权限 中授予");
        dialog.setPositiveButton("确认", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings page opens in a new task without history or a recents entry,
                // addressed by the package URI.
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

    public void cancel() {
        MToast.toast(this, "来电中断");
    }

    /**
     * Starts over by launching a fresh copy of this activity with the same extras, with no
     * transition animation, and finishing the current one, which also discards the score lists.
     */
    public void rerecord() {
        start(this, name, lrcPath, voicePath, readtextId);
        overridePendingTransition(R.anim.activity_noanim, R.anim.activity_noanim);
        finish();
    }

    /**
     * Posts the chapter id to the follow-up-event endpoint; the result is only logged.
     */
    private void setFollowUpEvent() {

        MyHttpUtils utils = new MyHttpUtils();
        utils.addBodyParam("chapterId", readtextId);
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.set_FollowUpEvent(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {

                // Logs the data.result field of the JSON response.
                MyLog.i("zhl", "success, result = " + JsonObject.parse(result).getJsonObject("data").getString("result"));
            }

            @Override
            public void fail(int errCode, String errMessage) {

                MyLog.i("zhl", "fail, result = " + errMessage);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The base activity's wake lock is held while the screen is in the foreground.
        mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Released on pause so each acquire in onResume has a matching release.
        mWakeLock.release();
    }
}
