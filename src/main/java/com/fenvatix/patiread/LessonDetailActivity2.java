/*
 * An Android screen that prepares a reading or PK session for one text. onCreate reads the intent
 * extras, builds the title and back button, binds MyService and POSTs readtextId. A successful
 * response builds the background-music chips and loads the text's subtitle file into lrc_view2,
 * through the service's downloader unless the file is already cached. The page also offers a
 * model-voice player with a lyric view highlighted on a 200 ms tick, a ranking list, and a
 * first-run tip. All three popups share one popupWindow field, and the record button hands the
 * chosen music path, lyric path and music id to the recording screen.
 */
package com.fenvatix.patiread;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.RankingPopAdapter;
import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.LoadingDialog;
import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.data.LessonDetailData;
import com.fenvatix.patiread.data.RankingListData;
import com.fenvatix.patiread.data.VoiceData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.media.Player;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.service.MyService;
import com.fenvatix.patiread.share.SocialShare;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.DateUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.AvatarView;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.fenvatix.patiread.view.lrc.LrcContent;
import com.fenvatix.patiread.view.lrc.LrcProcess;
import com.fenvatix.patiread.view.lrc.MyLrcView;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 文章详情
 */

public class LessonDetailActivity2 extends MybaseActivity {
    /**
     * Log tag used by the lyric tick when it logs the current time string.
     */
    public static final String TAG = "com.fenvatix.patiread.LessonDetailActivity2";
    /**
     * The what value the prepared listener sends so that the main-thread handler can rebuild
     * voice_total_duration from the player's duration.
     */
    private static final int PREPARE_REMOTE_VOICE = 1;

    private String readtextId;//文章id
    private String readId;//任务id
    private boolean isPK = false;//是否为PK分类
    private String pk_id;//PK id
    private String homework_id;//作业id

    private LessonDetailData data;//文章详情数据
    private RelativeLayout items_group;//配乐试听及配乐界面的根部局
    private ArrayList<TextView> itemViews;//存储配乐选项TextView
    private ArrayList<View> itemViewsAnimation;//存储配乐选项的动画控件
    private LinearLayout backvoice_items_animation_group;//放置动画部件
    private LinearLayout backvoice_items_group;//放置配乐试听及配乐界面
    private String currentBackVoiceLocalPath;//本地配乐地址

    private LinearLayout goto_record_imageview;//去录制
    private LinearLayout true_voice_imageview;//正宗原音
    private LinearLayout ranking_imageview;//排名

    /**
     * Index into itemViews of the highlighted music chip. It starts at 0 (the no-music chip), is
     * re-derived by name from tempData when the chips are rebuilt, and is the slide start point in
     * setSelector.
     */
    private int oldSelect;//存放上一次选中的条目
    private ArrayList<VoiceData> voiceDatas;//放置配乐选项（包括无配乐条目）
    /**
     * Set only when setSelector moves to a new chip, so it stays null until the user picks
     * something other than the current chip. The record button then falls back to item 0.
     */
    private VoiceData tempData;//上次点击选中配乐选项类（跳转到录播页面时需要）

    /**
     * Shared by the voice, ranking and tip popups. Each popup method dismisses whatever this field
     * holds and then replaces it, so only one of them is tracked at a time.
     */
    private PopupWindow popupWindow;//试听及配乐信息窗体
    private View true_voice_pop_view;//试听及配乐布局
    private View ranking_pop_view;//排名布局
    private View alert_pop_view;//折叠提示布局
    private SeekBar seek_bar;
    private ImageView iv_play;
    private ImageView iv_stop;
    private TextView tvCurrenttime;//试听及配乐时长/当前播放时间
    /**
     * Overwritten by every downloadLrc call that gets past its empty checks. After the model-voice
     * popup runs, this field holds that popup's subtitle path rather than the article's.
     */
    private String lrcPath;//歌词文件本地地址
    /**
     * Stays "00:00" until the prepared handler message rewrites it, and the completion listener
     * reuses it to reset the time label.
     */
    private String voice_total_duration = "00:00";//播放音频总时长（00:00）
    /**
     * Null until onServiceConnected runs. Binding is asynchronous, so code that calls it without a
     * check relies on the connection having finished first.
     */
    private MyService msgService;
    private Player player;
    /**
     * Playback position and length in milliseconds and the current lyric line, refreshed by
     * lrcIndex and reset to 0 whenever the voice popup opens or playback completes.
     */
    private int currentTime, duration, index;

    private MyLrcView lrc_view;//气球飞的歌词
    private MyLrcView lrc_view2;//教材跟读歌词
    private ArrayList<LrcContent> lrcList;//存放歌词

    private RankingListData rankingData;//排名数据
    private RankingPopAdapter mAdapter;
    private XListView mXlv;//参赛列表
    private LinearLayout lesson_load_error_layout;//排行榜异常布局
    private TextView lesson_error_loading_text;//排行榜提示语

    private LrcProcess lrcProcess;
    private View rootView;//的根部局

    private int lrcTopMargin;
    private AlertDialog loadingDialog;//配乐下载加载框
    private CustomDialog pk_back_dialog;//PK返回提示框
    private LessonDetailActivity2 activity;
    private TextView loading_article_alert_textview2;//"加载文章中"

    /**
     * Built on the main thread, so its messages, mRunnable and the delayed tasks from
     * downloadVoice and loadLrc all run on the main looper. That lets them touch views directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == PREPARE_REMOTE_VOICE) {
                if (player != null && player.mediaPlayer != null) {
                    // Turns milliseconds into mm:ss with zero padding. For example, 185000 ms
                    // gives s = 185, which is 3 minutes and 5 seconds, so the result is "03:05".
                    // Lengths of 100 minutes or more simply get three minute digits.
                    int s = player.mediaPlayer.getDuration() / 1000;
                    String mf = (s / 60 >= 10 ? "" : "0") + s / 60;
                    String sf = (s % 60 >= 10 ? "" : "0") + s % 60;
                    voice_total_duration = mf + ":" + sf;
                }
            }else if (msg.what == 3) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                MToast.toast(activity, "配乐下载出现错误，请点击重新下载~");
            }
        }
    };
    /**
     * Single listener for the three bottom buttons. It tells them apart by comparing v against the
     * fields assigned in initBottomView, so it only works after that method has run.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //正宗原音
            if (v == true_voice_imageview) {
                if (AppTools.isLogin()) {
                    MobclickAgent.onEvent(LessonDetailActivity2.this, "model_reading");
                }
                // The popup needs lrc_url filled in, so the article's own subtitle URL is copied
                // onto the model voice before opening it.
                data.readtextInfo.voiceInfo.lrc_url = data.readtextInfo.subtitle_url;
                popupTrueVoiceWindow(getWindow().getDecorView().findViewById(android.R.id.content), activity, data.readtextInfo.voiceInfo);
            }
            //去录制
            else if (v == goto_record_imageview) {
                //判断是否显示配乐试听及配乐选项
                if (voiceDatas == null || voiceDatas.size() == 0) {
                    // voiceDatas is only built in initBottomView after the text request succeeds.
                    // Until then the button shows a wait message instead of starting a recording.
                    MToast.toast(activity, "正在初始化背景音乐选项，请稍等再试~");
                    return;
                }
                //赋值临时配乐
                if (tempData == null) {
                    // With no explicit pick, item 0 is used, which is the no-music entry whose id
                    // is an empty string.
                    tempData = voiceDatas.get(0);
                }
                //停止播放配乐
                if (player != null) {
                    // The preview player and the service's background music are both stopped so
                    // that nothing keeps playing under the recorder. msgService is assumed to be
                    // bound by now.
                    player.stop();
                    player = null;
                }
                msgService.stopmusic();
                //跳转到录播
                if (isPK) {
                    // The PK flow finishes this screen after starting PKRecordActivity, while the
                    // normal flow leaves it on the back stack. Both pass an empty music path when
                    // no music was chosen.
                    PKRecordActivity.start(activity, currentBackVoiceLocalPath, lrcPath, data.readtextInfo.id, data.readtextInfo.voiceInfo.voice_time, pk_id, tempData.id);
                    finish();
                } else {
                    RecordActivity.start(activity, currentBackVoiceLocalPath, lrcPath, data.readtextInfo.id, data.readtextInfo.voiceInfo.voice_time, homework_id, tempData.id);
                }
                MobclickAgent.onEvent(activity, "BeginReading");
            }
            //排名
            else if (v == ranking_imageview) {
                MobclickAgent.onEvent(activity, "RankingList");
                // Ranking is fetched fresh on every tap. requestRankingData then opens the popup
                // from its success callback.
                requestRankingData();
            }
        }
    };

    /**
     * NEW_TASK lets a non-activity context start this screen, and EXCLUDE_FROM_RECENTS keeps it
     * out of the recent-apps list. This overload passes only the text id, so homework_id, readId
     * and pk_id arrive as null and isPK as false.
     */
    public static void showPage(Context context, String readtextId) {
        Intent intent = new Intent(context, LessonDetailActivity2.class);
        intent.putExtra("readtextId", readtextId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Same launch as the one-argument form, plus a homework id that is later forwarded to
     * RecordActivity.
     */
    public static void showPage(Context context, String readtextId, String homework_id) {
        Intent intent = new Intent(context, LessonDetailActivity2.class);
        intent.putExtra("readtextId", readtextId);
        intent.putExtra("homework_id", homework_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * PK entry point. When isPK is true, the title, the record button and the back handling switch
     * to the challenge flow, with pk_id forwarded to PKRecordActivity.
     */
    public static void showPage(Context context, String readtextId, String readId, boolean isPK, String pk_id) {
        Intent intent = new Intent(context, LessonDetailActivity2.class);
        intent.putExtra("readtextId", readtextId);
        intent.putExtra("readId", readId);
        intent.putExtra("isPK", isPK);
        intent.putExtra("pk_id", pk_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Extras must be read before initViews because that method branches on isPK for the title and
     * button text. initData then starts the network load.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Extras that are absent come back as null, and isPK defaults to false, which selects the
        // normal reading flow.
        readtextId = intent.getStringExtra("readtextId");
        readId = intent.getStringExtra("readId");
        isPK = intent.getBooleanExtra("isPK", false);
        pk_id = intent.getStringExtra("pk_id");
        homework_id = intent.getStringExtra("homework_id");

        // The layout is inflated against the base class's content group without attaching it.
        // setMyContentView then installs it, and rootView is kept for later lookups and as the
        // popup anchor.
        rootView = mInflater.inflate(R.layout.lesson_detail_activity_layout2, getContentGroup(), false);
        setMyContentView(rootView);
        initViews();
        initData();
    }

    /**
     * Sets up only the views that exist before data arrives: the title, the record button label
     * and the lyric view for the article. The music chips and bottom buttons are wired later in
     * initBottomView.
     */
    @Override
    protected void initViews() {
        if (isPK) {
            setTitleStr("PK准备");
            ((TextView)rootView.findViewById(R.id.begin_read_textview)).setText("开始PK");
        } else {
            setTitleStr("朗读准备");
            ((TextView)rootView.findViewById(R.id.begin_read_textview)).setText("开始朗读");
        }
        // In PK mode, back asks for confirmation because leaving counts as giving up. Otherwise it
        // closes any popup and stops the preview player before finishing.
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPK) {
                    showPKBackDialog();
                } else {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    if (player != null) {
                        player.stop();
                        player = null;
                    }
                    activity.finish();
                }
            }
        });
        lrc_view2 = (MyLrcView) rootView.findViewById(R.id.lrc_view2);
        loading_article_alert_textview2 = (TextView) rootView.findViewById(R.id.loading_article_alert_textview2);
    }

    /**
     * Binding starts first, but the HTTP reply may still arrive before onServiceConnected. In that
     * case downloadLrc skips its download, because it only downloads when msgService is non-null.
     */
    @Override
    protected void initData() {
        bindService();
        requestData();
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. The same conn is unbound in onDestroy.
     */
    private void bindService() {
        bindService(new Intent(activity, MyService.class), conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Holds the bound service in msgService. Disconnection is ignored, so msgService keeps its
     * last reference.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            msgService = ((MyService.MsgBinder) service).getService();
        }
    };

    /**
     * Loads the text details. This is also the refresh action behind the empty page, so calling it
     * again repeats the whole build of chips and subtitle loading.
     */
    private void requestData() {
        showLoading();
        MyHttpUtils etu = new MyHttpUtils();
        etu.addBodyParam("readtextId", readtextId);
        etu.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ReadTextInfo(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                // Clears the loading page before the parsed result decides between content and the
                // empty page.
                hideOtherPage();
                JsonObject datajson = JsonObject.parse(result);
                JsonObject infojson = datajson.getJsonObject("data");
                data = LessonDetailData.parser(infojson);
                // A reply without readtextInfo is treated like no data and shows a tap-to-refresh
                // page.
                if (data == null || data.readtextInfo == null) {
                    showNullContentPage("暂无数据，点击刷新");
                    return;
                }
                // The chips and buttons are built before the subtitle download because the record
                // button needs voiceDatas. Any type other than 0 routes the subtitle to lrc_view2
                // through initLrc2.
                initBottomView();
                downloadLrc(data.readtextInfo.subtitle_url, 2);
            }

            @Override
            public void fail(int code, String msg) {
                // The server's message becomes the empty-page text, and tapping it retries through
                // refresh.
                showNullContentPage(msg);
            }
        });
    }

    /**
     * Wires the bottom buttons and builds the music option list. The title-bar button for the
     * classic voice appears only when that voice has a URL.
     */
    private void initBottomView() {
        if (data.readtextInfo != null && data.readtextInfo.jdVoice != null && !TextUtils.isEmpty(data.readtextInfo.jdVoice.voice_url)) {
            setTitleRightInfo("经典原音", "#FF505050", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppTools.isLogin()) {
                        MobclickAgent.onEvent(activity, "model_reading");
                    }
                    MobclickAgent.onEvent(activity, "model_reading");
                    // The classic voice has a separate subtitle field, copied into lrc_url so the
                    // popup's subtitle check passes.
                    data.readtextInfo.jdVoice.lrc_url = data.readtextInfo.jdSubtitle;
                    popupTrueVoiceWindow(getWindow().getDecorView().findViewById(android.R.id.content), activity, data.readtextInfo.jdVoice);
                }
            });
        }

        items_group = (RelativeLayout) rootView.findViewById(R.id.items_group);
        backvoice_items_animation_group = (LinearLayout) rootView.findViewById(R.id.backvoice_items_animation_group);
        backvoice_items_group = (LinearLayout) rootView.findViewById(R.id.backvoice_items_group);

        goto_record_imageview = (LinearLayout) rootView.findViewById(R.id.ll_goto_record_imageview);
        true_voice_imageview = (LinearLayout) rootView.findViewById(R.id.ll_true_voice_imageview);
        ranking_imageview = (LinearLayout) rootView.findViewById(R.id.ll_ranking_imageview);
        // All three buttons share the click listener, which identifies them by reference.
        goto_record_imageview.setOnClickListener(click);
        true_voice_imageview.setOnClickListener(click);
        ranking_imageview.setOnClickListener(click);

        //初始化配乐标签
        voiceDatas = new ArrayList<VoiceData>();
        //添加无配乐条目
        VoiceData item_none = new VoiceData();
        // Index 0 is always this synthetic no-music entry. The chip click handler treats position
        // 0 or an empty id as "stop music", and an empty currentBackVoiceLocalPath is then sent to
        // recording.
        item_none.name = "无配乐";
        item_none.voice_time = "0";
        item_none.voice_url = "";
        item_none.id = "";
        voiceDatas.add(item_none);
        //添加更多配乐条目
        if (data.musicList != null && data.musicList.size() > 0) {
            // Server music entries follow the no-music entry, so chip index i matches voiceDatas
            // index i.
            voiceDatas.addAll(data.musicList);
        }
        //添加配乐布局
        addBGMView(voiceDatas);
    }

    /**
     * Opens the full-screen model-voice player for one VoiceData. It first stops every sound
     * source and requires a voice URL and a subtitle URL, showing a toast for either that is
     * missing. The subtitle is loaded into lrc_view with type 0, a new Player is created, and the
     * play button starts the lyric tick.
     */
    public void popupTrueVoiceWindow(View parent, final Context context, final VoiceData voiceInfo) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (player != null) {
            player.stop();
            player = null;
        }
        // msgService is used without a null check here, so the popup needs the service bound.
        msgService.stopmusic();
        // Validation happens after the old popup and the sounds are stopped, so a rejected voice
        // still leaves the screen silent.
        if (data == null || data.readtextInfo == null || voiceInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(voiceInfo.voice_url)) {
            MToast.toast(activity, "暂无原音信息");
            return;
        }
        if (TextUtils.isEmpty(voiceInfo.lrc_url)) {
            MToast.toast(activity, "暂无原音字幕文件信息");
            return;
        }
        true_voice_pop_view = getLayoutInflater().inflate(R.layout.true_voice_pop_layout2, null);
        lrc_view = (MyLrcView) true_voice_pop_view.findViewById(R.id.lrc_view);
        LinearLayout lrc_content_layout = (LinearLayout) true_voice_pop_view.findViewById(R.id.lrc_content_layout);
        // Measured with unspecified specs, which sizes the lyric area to its content without a
        // parent.
        lrc_content_layout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        // Resets the shared playback counters so lrcIndex and spanShow do not carry over the
        // previous voice's position.
        currentTime = 0;
        duration = 0;
        index = 0;
        // Type 0 sends the parsed lines to initLrc, the popup's lyric view. It also overwrites
        // lrcPath.
        downloadLrc(voiceInfo.lrc_url, 0);
        iv_stop = (ImageView)true_voice_pop_view.findViewById(R.id.stop);
        // Stop releases the player and halts the lyric tick before closing, so the 200 ms loop
        // does not keep touching a closed view.
        iv_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    player.stop();
                    player = null;
                }
                handler.removeCallbacks(mRunnable);
                if(popupWindow!=null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
            }
        });
        ImageView share_imageview = (ImageView) true_voice_pop_view.findViewById(R.id.share_imageview);
        // Sharing is offered only when the voice carries a click URL.
        if (voiceInfo.shareData != null && !TextUtils.isEmpty(voiceInfo.shareData.click_url)) {
            share_imageview.setVisibility(View.VISIBLE);
            share_imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppTools.isLogin()) {
                        MobclickAgent.onEvent(activity, "Model_sharing");
                    }
                    SocialShare shareDialog = new SocialShare(activity);
                    shareDialog.show(voiceInfo.shareData.title, voiceInfo.shareData.content, voiceInfo.shareData.image_url, voiceInfo.shareData.click_url);
                }
            });
        } else {
            share_imageview.setVisibility(View.GONE);
        }
        tvCurrenttime = (TextView) true_voice_pop_view.findViewById(R.id.tv_current_time);//播放时长
        seek_bar = (SeekBar) true_voice_pop_view.findViewById(R.id.seek_bar);//播放进度条
        final ProgressBar progress_bar = (ProgressBar) true_voice_pop_view.findViewById(R.id.progress_bar);//加载进度
        //进度条
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Target position in milliseconds, remembered between drag callbacks and applied on
            // release.
            int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int pr, boolean fromUser) {
                if (player != null && player.mediaPlayer != null) {
                    // Maps bar units to milliseconds. With a max of 100, pr = 50 and a duration of
                    // 120000 ms, the target is 50 × 120000 / 100 = 60000 ms.
                    progress = pr * player.mediaPlayer.getDuration() / seekBar.getMax();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the finger lifts, so dragging does not trigger a seek per step.
                // It assumes a player exists.
                player.mediaPlayer.seekTo(progress);
            }
        });
        // The player was already cleared at the top of the method, so this branch can only run if
        // something set it again in between. It also resets the line index.
        if (player != null) {
            player.stop();
            player = null;
            index = 0;
        }
        // The listeners below are attached before any URL is set, so preparation, buffering and
        // completion events of the first playback are all caught.
        player = new Player(activity);
        if (player != null && player.mediaPlayer != null) {
            player.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A completion at position 0 skips the reset. Otherwise the reset fires when
                    // the position is within 1 second of the end. For example, with a duration of
                    // 60000 ms, a position of 59500 gives 60500 ≥ 60000, which resets.
                    if (mp.getCurrentPosition() != 0) {//播放到结尾附近时重置播放状态
                        if (mp.getCurrentPosition() + 1000 >= mp.getDuration() || mp.getCurrentPosition() - 1000 >= mp.getDuration()) {
                            index = 0;
                            currentTime = 0;
                            iv_play.setImageResource(R.drawable.iv_play);
                            handler.removeCallbacks(mRunnable);
                            seek_bar.setProgress(0);
                            // Clearing isInit makes the next play tap go through playUrl again
                            // instead of play().
                            player.isInit = false;
                            tvCurrenttime.setText("00:00/" + voice_total_duration);
                        }
                    }
                }
            });
            //准备好后
            player.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Runs once preparation finishes. Playback starts at once, and the duration text
                // is rebuilt on the main thread via the handler message.
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    MyLog.i("zhl", "onPrepared...开始播放...");
                    MyLog.i("zhl", "准备好网络音频时获取的音频时长 = " + player.mediaPlayer.getDuration());
                    Message msg = new Message();
                    msg.what = PREPARE_REMOTE_VOICE;
                    // A fresh Message is sent, and the handler formats voice_total_duration from
                    // the now-known duration.
                    handler.sendMessage(msg);

                    progress_bar.setVisibility(View.GONE);
                }
            });
            //缓冲更新时
            player.mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (seek_bar != null) {
                        // The buffering percent is written directly as secondary progress, so it
                        // lines up with the playback progress only when the bar's max is 100.
                        seek_bar.setSecondaryProgress(percent);//设置缓冲进度条的进度
                        if (player.mediaPlayer.getDuration() > 0) {
                            MyLog.i("zhl", "缓冲进度条的进度：" + percent + "%, " + "播放的进度：" + seek_bar.getMax() * player.mediaPlayer.getCurrentPosition() / player.mediaPlayer.getDuration() + "%");
                        }
                    }
                }
            });
        }

        iv_play = (ImageView) true_voice_pop_view.findViewById(R.id.iv_play);//播放-暂停切换按钮
        // Toggles playback. Each tap, including a pause tap, first checks the local cache and
        // starts a download of the voice when the file is missing. That tap still plays the remote
        // URL, and later taps that need a fresh playUrl use the cached file.
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.i("zhl", "点击播放暂停按钮");
                String voice_url = voiceInfo.voice_url;
                //下载音频到本地并获取本地音频地址
                if (FileUtil.hasSDcard() && !TextUtils.isEmpty(FileUtil.getFilePath(activity))) {
                    // Cached voices live under the storage root in pati/voice/, the same folder
                    // that downloadVoice and the music chips write to.
                    String localPath = FileUtil.getFilePath(activity) + "pati/voice/";
                    File file = new File(localPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    String fullName = voice_url.split("\\?")[0].substring(voice_url.split("\\?")[0].lastIndexOf("/") + 1);
                    MyLog.i("zhl", "远程文件地址 ：" + voice_url);
                    MyLog.i("zhl", "本地文件地址 ：" + localPath + fullName);
                    File localFile = new File(localPath + fullName);
                    if (localFile.exists()) {
                        voice_url = localPath + fullName;//如果存在，则播放本地文件
                    } else {
                        downloadVoice(voice_url);//不存在则下载
                    }
                } else {
                    MToast.toast(activity, "无法检测到SD卡");
                    // Without storage, the remote URL is streamed directly.
                    voice_url = voiceInfo.voice_url; //没有检测到SD卡的情况下开始播放就播放网络音频
                }
                MyLog.i("zhl", "播放文件地址 = " + voice_url);
                // A playing player is paused, and the tick is removed so the time label and lyric
                // stop where they are.
                if (player != null && player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
                    iv_play.setImageResource(R.drawable.iv_play);
                    player.pause();
                    handler.removeCallbacks(mRunnable);
                } else {
                    //在其他情况(暂停后再播放和没播放重新开始播放)下需要执行播放代码
                    handler.post(mRunnable);
                    // Any non-playing state (first start, after pause, or after completion) shows
                    // the stop icon and restarts the 200 ms tick.
                    iv_play.setImageResource(R.drawable.iv_stop);
                    // An initialised player resumes in place. Otherwise playUrl runs on a new
                    // thread with the spinner visible, and onPrepared hides the spinner.
                    if (player != null && player.mediaPlayer != null && player.isInit) {
                        //如果已经初始化player，则直接播放
                        player.play();
                    } else {
                        //开始播放音频
                        progress_bar.setVisibility(View.VISIBLE);//显示加载进度圈
                        final String plauUrl = voice_url;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                player.playUrl(plauUrl);
                            }
                        }).start();
                    }
                }
            }
        });

        // 设置true_voice_pop_view焦点为true 可相应catch事件
        true_voice_pop_view.setFocusable(true);
        // The view must be focusable in touch mode to receive the back key through its key
        // listener.
        true_voice_pop_view.setFocusableInTouchMode(true);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        true_voice_pop_view.measure(widthSpec, heightSpec);
        // The popup covers the whole window and is anchored at the bottom of rootView.
        popupWindow = new PopupWindow(true_voice_pop_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        // Back inside the popup closes it and nulls the shared field, but does not stop the player
        // or the tick.
        true_voice_pop_view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    return true;
                }
                return false;
            }
        });
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows a blocking dialog, stops the service music and POSTs the text id. Success opens the
     * ranking popup, and failure shows the server message. The local dialog is separate from the
     * music download dialog field.
     */
    private void requestRankingData() {
        final LoadingDialog loadingDialog = new LoadingDialog(activity, R.style.MyDialogStyle);
        loadingDialog.show();
        msgService.stopmusic();
        MyHttpUtils etu = new MyHttpUtils();
        etu.addBodyParam("readtextId", readtextId);
        etu.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_RankingList(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                hideOtherPage();
                JsonObject datajson = JsonObject.parse(result);
                JsonObject infojson = datajson.getJsonObject("data");
                // Parsed into the shared rankingData field, which popupRankingWindow reads.
                rankingData = RankingListData.parser(infojson);
                loadingDialog.dismiss();
                popupRankingWindow(getWindow().getDecorView().findViewById(android.R.id.content), activity);
            }

            @Override
            public void fail(int code, String msg) {
                loadingDialog.dismiss();
                MToast.toast(activity, msg);
            }
        });
    }

    /**
     * Builds the ranking popup from rankingData. It dismisses any other popup and the preview
     * player first, and returns early if no ranking data has been parsed.
     */
    public void popupRankingWindow(View parent, final Context context) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (player != null) {
            player.stop();
            player = null;
        }
        if (rankingData == null) {
            return;
        }
        ranking_pop_view = getLayoutInflater().inflate(R.layout.ranking_pop_layout, null);
        // The user's own row shows only when the reply includes it. Otherwise the whole block is
        // hidden.
        if (rankingData.myRankingInfo != null) {
            ranking_pop_view.findViewById(R.id.my_ranking_layout).setVisibility(View.VISIBLE);
            AvatarView head_imageview = (AvatarView) ranking_pop_view.findViewById(R.id.head_imageview);
            head_imageview.setAvatarHead(rankingData.myRankingInfo.userInfo, 40, 30);
            TextView name_textview = (TextView) ranking_pop_view.findViewById(R.id.name_textview);
            name_textview.setText(rankingData.myRankingInfo.userInfo.nick);
            TextView ranking_textview = (TextView) ranking_pop_view.findViewById(R.id.ranking_textview);
            ranking_textview.setText("第" + rankingData.myRankingValue + "名");
            TextView listen_num_textview = (TextView) ranking_pop_view.findViewById(R.id.listen_num_textview);
            listen_num_textview.setText(rankingData.myRankingInfo.listen_num);
            TextView comment_num_textview = (TextView) ranking_pop_view.findViewById(R.id.comment_num_textview);
            comment_num_textview.setText(rankingData.myRankingInfo.comment_num);
            TextView flower_num_textview = (TextView) ranking_pop_view.findViewById(R.id.flower_num_textview);
            flower_num_textview.setText(rankingData.myRankingInfo.flower_num);
            TextView fraction_textview = (TextView) ranking_pop_view.findViewById(R.id.fraction_textview);
            fraction_textview.setText(rankingData.myRankingInfo.score + "分");
            // The score must be a numeric string, because parseFloat throws otherwise. Scores of
            // 90 or more get the orange colour, and lower scores get the blue one.
            if (Float.parseFloat(rankingData.myRankingInfo.score) >= 90.0f) {
                fraction_textview.setTextColor(Color.parseColor("#ff8a00"));
            } else {
                fraction_textview.setTextColor(Color.parseColor("#5cc5ff"));
            }
        } else {
            ranking_pop_view.findViewById(R.id.my_ranking_layout).setVisibility(View.GONE);
        }
        lesson_load_error_layout = (LinearLayout) ranking_pop_view.findViewById(R.id.lesson_load_error_layout);
        lesson_error_loading_text = (TextView) lesson_load_error_layout.findViewById(R.id.lesson_error_loading_text);
        mXlv = (XListView) ranking_pop_view.findViewById(R.id.xlv);
        mXlv.setPullLoadEnable(false);
        mXlv.setPullRefreshEnable(false);
        // The list is read-only here: paging and pull-to-refresh are off, and an empty list swaps
        // in the error layout with a "no ranking" message.
        if (rankingData.rankingList != null && rankingData.rankingList.size() > 0) {
            lesson_load_error_layout.setVisibility(View.GONE);
            mXlv.setVisibility(View.VISIBLE);
            mAdapter = new RankingPopAdapter(activity, rankingData.rankingList);
            mXlv.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            lesson_load_error_layout.setVisibility(View.VISIBLE);
            mXlv.setVisibility(View.GONE);
            showRankingNullContentPage("暂无排名");
        }
        // The hide icon only dismisses the popup and leaves popupWindow pointing at it.
        ranking_pop_view.findViewById(R.id.hide_imageview).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        // 设置ranking_pop_view焦点为true 可相应catch事件
        ranking_pop_view.setFocusable(true);
        ranking_pop_view.setFocusableInTouchMode(true);
        popupWindow = new PopupWindow(ranking_pop_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        // Like the voice popup, back dismisses the popup and nulls the shared field.
        ranking_pop_view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    return true;
                }
                return false;
            }
        });
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Resolves a subtitle URL to a local file under pati/lrc/ and loads it with the given type (0
     * for the popup view, anything else for the article view). A cached file loads at once.
     * Otherwise the download only starts when the service is bound. Each call replaces the
     * service's download listener and points lrcPath at the expected file.
     */
    private void downloadLrc(final String url, final int type) {
        // An empty URL or a missing storage root returns silently, leaving the loading text as it
        // was.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (TextUtils.isEmpty(FileUtil.getFilePath(activity))) {
            return;
        }
        String localPath = FileUtil.getFilePath(activity)+"pati/lrc/";
        File file = new File(localPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The local name runs from just after the last '/' up to the index returned by
        // FileUtil.getUrlSpitEnd.
        String fullName = url.substring(url.lastIndexOf("/") + 1, FileUtil.getUrlSpitEnd(url));
        MyLog.i("zhl", "文件地址 ：" + url);
        MyLog.i("zhl", "本地地址 ：" + localPath + fullName);
        lrcPath = localPath + fullName;
        File localFile = new File(localPath + fullName);
        // Existence is the only cache check, so a stale or partial file with the same name is
        // reused.
        if (localFile.exists()) {
            loadLrc(localPath + fullName, type);
        } else {
            if (msgService != null) {
                msgService.setOnDownloadListener(new MyService.OnDownloadListener() {
                    @Override
                    public void start() {
                        loading_article_alert_textview2.setText("别急，正在加载文章内容......");
                    }

                    @Override
                    public void progress(int progress) {
                    }

                    @Override
                    public void success(final String object) {
                        loadLrc(object, type);
                    }

                    @Override
                    public void fail() {
                        // Only the PK flow offers a retry on failure. The tap calls downloadLrc
                        // again with the same URL and type.
                        if (isPK) {
                            loading_article_alert_textview2.setText("大王，文章加载失败，点击重试");
                            loading_article_alert_textview2.setTypeface(Typeface.SERIF);
                            loading_article_alert_textview2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    downloadLrc(url, type);
                                }
                            });
                        }
                    }
                });
                // The service is given the target folder, and success reports the saved path that
                // loadLrc reads.
                msgService.download(url, localPath);
            }
        }
    }

    /**
     * 下载音频
     *
     * @param url
     */
    private void downloadVoice(final String url) {
        // The Thread is used only as a Runnable: the handler calls its run() on the main looper
        // after 100 ms, so the download call itself runs on the main thread and no new thread
        // starts.
        handler.postDelayed(new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.download(activity, url, FileUtil.getFilePath(activity) + "pati/voice/");
            }
        }), 100);
    }

    /**
     * 渲染歌词到控件
     *
     * @param object
     */
    private void loadLrc(final String object, final int type) {
        // As in downloadVoice, no new thread starts. Parsing runs on the main looper after 50 ms,
        // which lets initLrc and initLrc2 update views directly. Empty paths are ignored, and type
        // 0 picks the popup lyric view.
        handler.postDelayed(new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(object)) {
                    return;
                }
                if (type == 0) {
                    initLrc(object);
                } else {
                    initLrc2(object);
                }
            }
        }), 50);
    }

    //使PopupWindow消失
    public void dismiss() {
        // Closes whichever popup the shared field holds, without touching playback.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Wraps the base empty page so that its refresh action calls requestData again.
     */
    private void showNullContentPage(String errorMsg) {
        hideOtherPage();
        showNullContentPage(new MybaseActivity.onRefreshContentListener() {
            public void onRefresh() {
                refresh();
            }
        }, errorMsg);
    }

    private void refresh() {
        requestData();
    }

    /**
     * 加载教材跟度字幕
     *
     * @param artPath 文章地址
     */
    private void initLrc2(String artPath) {
        // Parses the article subtitle, replaces the shared lrcList and swaps the loading text for
        // lrc_view2.
        lrcProcess = new LrcProcess();
        lrcProcess.readLRC(artPath);
        lrcList = (ArrayList<LrcContent>) lrcProcess.getLrcList();
        for (LrcContent lrcContent : lrcList) {
            MyLog.i("zhl", "时间：" + lrcContent.getLrcTime() + "，内容：" + lrcContent.getLrcStr());
        }
        lrc_view2.setmLrcList(lrcList);
        // The loading text is hidden only here, so a failed or skipped download leaves it showing.
        loading_article_alert_textview2.setVisibility(View.GONE);
        lrc_view2.setVisibility(View.VISIBLE);
    }

    /**
     * 加载飞气球字幕
     *
     * @param artPath 文章地址
     */
    private void initLrc(String artPath) {
        // Parses the popup subtitle into the shared lrcList that lrcIndex and spanShow read,
        // replacing any list loaded for the article.
        lrcProcess = new LrcProcess();
        lrcProcess.readLRC(artPath);
        lrcList = (ArrayList<LrcContent>) lrcProcess.getLrcList();
        for (LrcContent lrcContent : lrcList) {
            MyLog.i("zhl", "时间：" + lrcContent.getLrcTime() + "，内容：" + lrcContent.getLrcStr());
        }
        lrc_view.setmLrcList(lrcList, 0xff505050, 0xff0681b9, 0);
        lrc_view.setVisibility(View.VISIBLE);
    }

    // 歌词处理线程
    Runnable mRunnable = new Runnable() {
        // The lyric tick: it updates the time label, selects the current line, updates the
        // per-character highlight and reposts itself every 200 ms. It only stops through
        // removeCallbacks, as in the stop, pause, completion, back, onStop and onDestroy paths.
        @Override
        public void run() {
            // A position of 0 leaves the time label untouched, so it shows what was last written
            // until playback moves.
            if (player != null && player.mediaPlayer != null && player.mediaPlayer.getCurrentPosition() > 0) {
                String currentTimeStr = DateUtil.getLrcTime(player.mediaPlayer.getCurrentPosition()) + "/" + voice_total_duration;
                tvCurrenttime.setText(currentTimeStr);
                MyLog.e(TAG, currentTimeStr);
            }
            lrc_view.setSelection(lrcIndex());
            spanShow();
            handler.postDelayed(mRunnable, 200);
        }
    };

    // 获取歌词下标
    public int lrcIndex() {
        // Only a playing player refreshes currentTime and duration. When paused, the last values
        // are reused and the index stays stable.
        if (player != null && player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
            this.currentTime = player.mediaPlayer.getCurrentPosition();
            duration = player.mediaPlayer.getDuration();
            if (duration > 0 && !seek_bar.isPressed()) {
                // The seek bar is not moved while the user is pressing it. For example, with a max
                // of 100, a position of 30000 ms and a duration of 120000 ms, it moves to 25.
                long pos = seek_bar.getMax() * currentTime / duration;
                seek_bar.setProgress((int) pos);
            }
        }
        // Picks the line whose start is strictly before the position and whose next start is
        // strictly after it. Before the first line the index is 0, and past the last start it is
        // the last line. For example, with starts [0, 5000, 9000] and a position of 6000, the
        // index is 1. When the position equals a line start exactly, the previous index is kept.
        if (currentTime < duration && lrcList != null) {
            for (int i = 0; i < lrcList.size(); i++) {
                if (i < lrcList.size() - 1) {
                    if (currentTime < lrcList.get(i).getLrcTime() && i == 0) {
                        index = i;
                    }
                    if (currentTime > lrcList.get(i).getLrcTime() && currentTime < lrcList.get(i + 1).getLrcTime()) {
                        index = i;
                    }
                }
                if (i == lrcList.size() - 1 && currentTime > lrcList.get(i).getLrcTime()) {
                    index = i;
                }
            }
        }
        // When currentTime is not below duration, including both being 0 before the first
        // measurement, the loop is skipped and the previous index is returned.
        return index;
    }

    /**
     * Sets how many characters of the current line are highlighted by spreading the gap to the
     * next line evenly over the line's characters. The last line is never updated because it has
     * no next line to measure against.
     */
    private void spanShow() {
        if (lrcList != null && index + 1 < lrcList.size()) {
            // For example, a line starting at 5000 ms whose next line starts at 9000 ms has a gap
            // of 4000 ms.
            int currentTime2Next = lrcList.get(index + 1).getLrcTime() - lrcList.get(index).getLrcTime();//当前行到下一行时间
            int currentLetterNum = lrcList.get(index).getLrcStr().length();
            if (currentLetterNum == 0) {
                return;
            }
            // With 8 characters, that gap gives 500 ms per character. A gap shorter than the
            // character count gives 0, and the method returns.
            int time4Latter = currentTime2Next / currentLetterNum;
            if (time4Latter == 0) {
                return;
            }
            // The extra 200 ms matches the tick interval so the highlight leads slightly. For
            // example, at 6300 ms the result is (1300 + 200) / 500 = 3 characters.
            int c2 = (currentTime - lrcList.get(index).getLrcTime() + 200) / time4Latter;
            // Capped at the line length, so a long pause before the next line never highlights
            // past the end.
            int getSpanNum = c2>currentLetterNum?currentLetterNum:c2;
            lrc_view.setSpanNum(getSpanNum);
        }
    }

    /**
     * 加载音频轻快、自然、古典背景音乐
     *
     * @param voices 音频背景音乐集合
     */
    private void addBGMView(final ArrayList<VoiceData> voices) {
        // Rebuilds the music chips and their highlight views from scratch. Both lists and both
        // containers are cleared first, so the method can run again on refresh without duplicating
        // chips.
        if (voices == null || voices.size() < 1) {
            items_group.setVisibility(View.INVISIBLE);
            return;
        }
        int nums = voices.size();
        items_group.setVisibility(View.VISIBLE);
        if (itemViews == null) {
            itemViews = new ArrayList<TextView>();
        } else {
            itemViews.clear();
        }
        if (itemViewsAnimation == null) {
            itemViewsAnimation = new ArrayList<View>();
        } else {
            itemViewsAnimation.clear();
        }
        if (backvoice_items_animation_group != null) {
            backvoice_items_animation_group.removeAllViews();
        }
        if (backvoice_items_group != null) {
            backvoice_items_group.removeAllViews();
        }

        // One listener serves every chip, and the chip's tag gives its index in voices.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                final VoiceData voice = voices.get(position);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                // The no-music path stops the service music and clears the stored path, so
                // recording receives an empty music path.
                if (TextUtils.isEmpty(voice.id) || position == 0) {
                    if (AppTools.isLogin()) {
                        MobclickAgent.onEvent(activity, "Soundtrack");
                    }
                    //无配乐
                    if (msgService != null) {
                        msgService.stopmusic();
                    }
                    //更新选中条目
                    setSelector(position);
                    currentBackVoiceLocalPath = "";
                } else {
                    String postFix = "";
                    if (AppTools.isLogin()) {
                        if (TextUtils.equals(voice.name,"轻快")) {
                            MobclickAgent.onEvent(activity, "Brisk");
                        } else if (TextUtils.equals(voice.name,"自然")) {
                            MobclickAgent.onEvent(activity, "natural");
                        } else if (TextUtils.equals(voice.name,"古典")) {
                            MobclickAgent.onEvent(activity, "classical");
                        }
                    }
                    if (msgService != null) {
                        msgService.stopmusic();
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // The local name is the URL's last segment cut at FileUtil.getUrlSpitEnd. The
                    // path is stored before the download finishes, so starting a recording during
                    // the download passes a file that may not exist yet.
                    String localPath = FileUtil.getFilePath(activity) + "pati/voice/";
                    postFix = voice.voice_url.substring(voice.voice_url.lastIndexOf("/") + 1, FileUtil.getUrlSpitEnd(voice.voice_url));
                    currentBackVoiceLocalPath = localPath + postFix;
                    //如果文件存在，则不重新下载
                    File localFile = new File(currentBackVoiceLocalPath);
                    // A cached file plays at once. Otherwise the service downloads it behind a
                    // non-cancelable dialog.
                    if (localFile.exists()) {
                        if (msgService != null) {
                            msgService.playmusic(currentBackVoiceLocalPath);
                        }
                    } else {
                        if (msgService != null) {
                            msgService.setOnDownloadListener(new MyService.OnDownloadListener() {
                                @Override
                                public void start() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    loadingDialog = builder.create();
                                    loadingDialog.show();
                                    loadingDialog.setCancelable(false);
                                    loadingDialog.getWindow().setContentView(R.layout.dialog_change_back_music);
                                }

                                @Override
                                public void progress(int progress) {
                                }

                                @Override
                                public void success(final String object) {
                                    // Music plays only if this screen is still the current
                                    // activity when the download ends. Either way, the dialog is
                                    // closed.
                                    if (AppManager.getAppManager().currentActivity() instanceof LessonDetailActivity2) {
                                        msgService.playmusic(object);
                                    }
                                    loadingDialog.dismiss();
                                }

                                @Override
                                public void fail() {
                                    loadingDialog.dismiss();
                                }
                            });
                            // The download listener is registered before download starts so the
                            // start callback can show the dialog.
                            msgService.download(voice.voice_url, localPath);
                        }
                    }
                    //更新选中条目
                    setSelector(position);
                }
            }
        };
        for (int i = 0; i < nums; i++) {
            final VoiceData voice = voices.get(i);
            // A previous pick is matched by name, so oldSelect points at the same option after a
            // rebuild.
            if (tempData != null) {
                if (voice.name.equals(tempData.name)) {
                    oldSelect = i;
                }
            }
            //创建配乐选择条目
            final int item_width = (screenWidth - AppTools.dip2px(activity, 10) * (4 + 1)) / 4;
            // Four chips share the width left after five 10 dp gaps. For example, on a 1080 px
            // screen where 10 dp is 30 px, the width is (1080 − 150) / 4 = 232 px.
            LinearLayout.LayoutParams item_params = new LinearLayout.LayoutParams(item_width, AppTools.dip2px(activity, 30));
            item_params.leftMargin = AppTools.dip2px(activity, 10);
            TextView item_tv = new TextView(activity);
            item_tv.setGravity(Gravity.CENTER);
            item_tv.setSingleLine(true);
            item_tv.setEllipsize(TextUtils.TruncateAt.END);
            item_tv.setPadding(10, 5, 10, 5);
            item_tv.setText(voice.name);
            item_tv.setTextColor(getResources().getColor(R.color.white));
            item_tv.setTextSize(16);
            item_tv.setLayoutParams(item_params);
            itemViews.add(item_tv);
            // The tag is the index the shared click listener reads back.
            item_tv.setTag(i);
            item_tv.setOnClickListener(l);
            backvoice_items_group.addView(item_tv);

            item_tv.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED));

            //创建配乐选择条目的动画
            LinearLayout anim_group = (LinearLayout) mInflater.inflate(R.layout.background_music_anim_layout, null);
            ImageView anim_image_view = (ImageView) anim_group.findViewById(R.id.anim_image_view);
            LinearLayout.LayoutParams anim_image_view_params = new LinearLayout.LayoutParams(AppTools.dip2px(activity, 51), AppTools.dip2px(activity, 42));
            anim_image_view_params.gravity = Gravity.CENTER_HORIZONTAL;
            anim_image_view.setLayoutParams(anim_image_view_params);
            View anim_back_view = anim_group.findViewById(R.id.anim_back_view);
            LinearLayout.LayoutParams anim_back_view_params = new LinearLayout.LayoutParams(item_width, AppTools.dip2px(activity, 30));
            anim_back_view.setBackgroundResource(R.drawable.shape_solid_254f62_stroke_7389a1_corners_10_bg);
            anim_back_view.setLayoutParams(anim_back_view_params);
            LinearLayout.LayoutParams anim_group_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            anim_group_params.leftMargin = AppTools.dip2px(activity, 10);
            anim_group.setLayoutParams(anim_group_params);
            // Each chip has a matching highlight view at the same index in itemViewsAnimation,
            // kept hidden until setSelector shows it.
            itemViewsAnimation.add(anim_group);
            anim_group.setVisibility(View.INVISIBLE);
            backvoice_items_animation_group.addView(anim_group);
        }
        // Shows the highlight on the restored or default chip without a slide, because oldSelect
        // already equals this position.
        setSelector(oldSelect);
        // The first-run tip shows only once. The preference is set when the tip opens, 300 ms
        // later, anchored on the first highlight view.
        if (!Setting.getPreferences().getIsSelectAlert()) {
            //300毫秒后弹出提示
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    View view = itemViewsAnimation.get(0);
                    popupAlertWindow(view, activity);
                    Setting.getPreferences().setIsSelectAlert(true);
                }
            }, 300);
        }
    }

    /**
     * 设置选中哪项，并添加伸缩动画
     *
     * @param position 所选项索引
     */
    private void setSelector(int position) {
        // Shows the highlight only at position and slides it in from the previous chip. The chosen
        // entry is kept in tempData for the record button only when the selection actually
        // changes.
        final VoiceData volData = voiceDatas.get(position);
        //设置选中配乐条目动画的动画状态
        int size = itemViews.size();
        // The loop runs over itemViews, which is the same length as itemViewsAnimation because
        // both are filled in the same loop in addBGMView.
        for (int i = 0; i < size; i++) {
            View anim_view = itemViewsAnimation.get(i);
            if (i == position) {
                anim_view.setVisibility(View.VISIBLE);
            } else {
                anim_view.setVisibility(View.INVISIBLE);
            }
        }
        //启动配乐条目动画的滑动动画
        if (oldSelect == position) {
            // Reselecting the current chip only refreshes visibility and leaves tempData as it is.
            return;
        }
        //计算位移差
        TextView oldView = itemViews.get(oldSelect);
        // Left edges come from the laid-out chips. Before the first layout pass they are 0, so
        // there is no offset.
        TextView nowView = itemViews.get(position);
        int old_left = oldView.getLeft();
        int now_left = nowView.getLeft();
        int now_right = nowView.getRight();
        View anim_view = itemViewsAnimation.get(position);
        anim_view.clearAnimation();
        // The highlight starts at the old chip's offset and eases to its own place. For example,
        // with old_left at 30 and now_left at 292, it starts at −262 px and slides right over 200
        // ms.
        Animation mAnimationScaleDown = new TranslateAnimation(old_left - now_left, 0, 0, 0);
        mAnimationScaleDown.setDuration(200);
        mAnimationScaleDown.setFillAfter(false);
        mAnimationScaleDown.setInterpolator(new DecelerateInterpolator());
        anim_view.startAnimation(mAnimationScaleDown);
        // oldSelect and tempData change together here, after the animation is set up.
        oldSelect = position;
        tempData = volData;
    }

    /**
     * 第一次进去，提示折叠选择配乐和选择字体
     */
    public void popupAlertWindow(View anationView, final Context context) {
        // Shows the one-time tip about folding and choosing music, anchored below the given view.
        // It replaces any popup in the shared field, and a tap on the tip closes it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        alert_pop_view = getLayoutInflater().inflate(R.layout.alert_pop_layout, null);
        alert_pop_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        // 设置alert_pop_view焦点为true 可相应catch事件
        alert_pop_view.setFocusable(true);
        alert_pop_view.setFocusableInTouchMode(true);
        // Wrap-content size keeps the tip small next to the chips.
        popupWindow = new PopupWindow(alert_pop_view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A non-focusable popup leaves key events with the activity, so back reaches onKeyDown.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        // The x offset is one chip width minus 15 dp, and the y offset of −80 dp pulls the tip
        // above the anchor.
        popupWindow.showAsDropDown(anationView, (screenWidth - AppTools.dip2px(activity, 10) * (4 + 1)) / 4 - AppTools.dip2px(activity, 15), -AppTools.dip2px(activity, 80));
        popupWindow.update();
    }

    /**
     * Switches the ranking popup to its message layout. An empty message falls back to a generic
     * network-error text.
     */
    private void showRankingNullContentPage(String msg) {
        mXlv.setVisibility(View.GONE);
        lesson_load_error_layout.setVisibility(View.VISIBLE);
        lesson_error_loading_text.setText(TextUtils.isEmpty(msg) ? "网络异常" : msg);
    }

    /**
     * Back closes an open popup and stops the preview and the tick. In PK mode it toggles the
     * give-up dialog. Otherwise the default back handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (popupWindow != null && popupWindow.isShowing()) {
                // The player is stopped but not cleared. The next voice popup stops it again and
                // replaces it.
                if (player != null) {
                    player.stop();
                }
                handler.removeCallbacks(mRunnable);
                popupWindow.dismiss();
                return true;
            } else if (isPK) {
                // A second back while the dialog is showing closes it instead of leaving.
                if (pk_back_dialog != null && pk_back_dialog.isShowing()) {
                    pk_back_dialog.dismiss();
                } else {
                    showPKBackDialog();
                }
                return true;
            }
        }
        // Other keys, and back with no popup outside PK, go to the base class.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaving the foreground pauses the preview, sets the play icon and stops the tick so that
     * resuming waits for a tap. The service music is stopped too.
     */
    @Override
    protected void onStop() {
        //停止播放背景音乐
        if (player != null && player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
            // iv_play is set in the same popup method that creates the player, so it exists
            // whenever a player is playing.
            iv_play.setImageResource(R.drawable.iv_play);
            player.pause();
            handler.removeCallbacks(mRunnable);
        }
        // The service may still be unbound this early, hence the null check.
        if (msgService != null) {
            msgService.stopmusic();
        }
        super.onStop();
    }

    /**
     * Rebuilds the give-up dialog each time. "Continue" only closes it, and "give up" finishes the
     * screen.
     */
    private void showPKBackDialog() {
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
        // Finishing here goes through onDestroy, which stops playback and unbinds the service.
        pk_back_dialog.setPositiveButton("确定放弃", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pk_back_dialog.show();
    }

    /**
     * Releases the player, closes a visible popup along with the tick, and unbinds the service
     * bound in initData.
     */
    @Override
    protected void onDestroy() {
        if (player != null) {
            player.stop();
            player = null;
        }
        // The tick is removed only when a popup is still showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            handler.removeCallbacks(mRunnable);
        }
        //解绑服务
        unbindService(conn);
        // unbindService runs before super so the connection is released while the activity is
        // still valid.
        super.onDestroy();
    }
}
