/*
 * A listening screen that loads one reading text's details by id, plays its chapter audio through
 * Player2 with synchronized subtitles, and gates the read-aloud, follow-along and recitation
 * exercises behind VIP status, a coin exchange or a server-counted free quota. requestData posts
 * the id, keeps the parsed page in data and calls updateUI, which gives the player the chapter
 * list and index, then fills in the duration, subtitles and picture. The player reports back
 * through the handler's message codes, and code 4 reloads the page for the player's current
 * chapter, so id, catalog_index and data are shared state updated from several paths. The catalog,
 * sleep-timer and announcer popups all reuse the single popupWindow field. Successful exchanges
 * and VIP purchases arrive as EventBus events and reload the page.
 */
package com.fenvatix.patiread;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.AnnoucerDetailData;
import com.fenvatix.patiread.data.GeneralReadingPageData;
import com.fenvatix.patiread.data.KeyValueData;
import com.fenvatix.patiread.data.ReadingChapterOutlineData;
import com.fenvatix.patiread.event.OutsideBookBuyEvent;
import com.fenvatix.patiread.event.VipBuyEvent;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.media.Player2;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.share.SocialShare;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.lrc.MyLrcView2;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Depends on members inherited from MybaseActivity (mInflater, mDialog, bitmapUtils, screenWidth,
 * screenHeight, mWakeLock and the title-bar and empty-page helpers), so it only works inside that
 * base class's content setup.
 */
public class NewModelReadActivity extends MybaseActivity {

    /**
     * Self-reference used as the Context inside the lambdas and anonymous callbacks below.
     */
    NewModelReadActivity activity;

    /**
     * Chapter id for the page being shown. It comes from the intent and is replaced when a catalog
     * row is picked or on handler code 4. updateUI uses it to find catalog_index, and
     * countdownFree sends it as readtextId.
     */
    String id;
    /**
     * Exchange settings from the launching intent. price is parsed as a float in showCountDialog.
     * is_exchange "1" together with is_user_exchange "2" turns on the coin-exchange offer, and
     * is_user_exchange becomes "1" after a successful exchange.
     */
    private String price = "0";
    /**
     * onCreate overwrites this default with the intent extra.
     */
    private String priceType = DEFULT_PRICE_TYPE;
    private String is_exchange;
    private String is_user_exchange;


    /**
     * Position of the current chapter in data.readtextInfo.chapters. It starts at 0 and keeps its
     * previous value when updateUI finds no chapter whose id matches.
     */
    private int catalog_index;
    /**
     * One popup slot shared by the catalog, timing and introduce popups; each of them dismisses
     * whatever is showing before it replaces the field.
     */
    public PopupWindow popupWindow;

    public GeneralReadingPageData data;
    private List<String> networkImages = new ArrayList<>();
    /**
     * Kept in a field so showResultDialog can dismiss the previous result before showing a new
     * one, and so the button listeners can reach it.
     */
    private AlertDialog conversionResultDialog;
    /**
     * Cleared by the first successful updateUI, so only that first load starts playback by itself.
     */
    private boolean isFirst = true;
    /**
     * Sleep-timer length in minutes, 0 meaning none; the timing popup highlights the row whose key
     * equals it.
     */
    private int currentTiming = 0;


    private View rootView;
    private RelativeLayout photo_layout;
    private ImageView photo_imageview;
    private ImageView introduce_imageview;
    private LinearLayout read_layout;
    private LinearLayout follow_layout;
    private LinearLayout recite_layout;
    MyLrcView2 lrc_view;
    private SeekBar seek_bar;
    TextView loading_article_alert_textview;
    TextView current_time_textview;
    private TextView total_time_textview;
    private ImageView prev_imageview;
    private ImageView play_stop_imageview;
    private ImageView next_imageview;
    private LinearLayout timing_layout;
    private TextView timing_textview;
    private LinearLayout recycle_layout;
    private ImageView recycle_imageview;
    private TextView recycle_textview;
    private LinearLayout catalog_layout;
    private LinearLayout show_layout;
    /**
     * Picture box size and its width/height ratio, computed once in initViews and used to fit the
     * loaded picture into the box.
     */
    private int photoHeight = 0;
    private int photoWidth = 0;
    private float scale = 0;
    public static final String DEFULT_PRICE_TYPE = "PTB";

    Player2 player;

    /**
     * Created during construction, so it runs on the main thread and can touch views. Code 1 shows
     * the loading text, code 2 shows a tap-to-retry text that reloads the subtitles, code 3
     * reveals the subtitles, code 4 reloads the page for the player's chapter, and code 7 updates
     * the elapsed time.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loading_article_alert_textview.setVisibility(View.VISIBLE);
                    lrc_view.setVisibility(View.GONE);
                    loading_article_alert_textview.setText("别急，正在加载文章内容......");
                    break;
                case 2:
                    loading_article_alert_textview.setVisibility(View.VISIBLE);
                    lrc_view.setVisibility(View.GONE);
                    loading_article_alert_textview.setText("文章内容加载失败，点击重试");
                    loading_article_alert_textview.setOnClickListener(v -> {
                        lrc_view.loadLrcByPath(data.readtextInfo.subtitleUrl);
                        onVoiceChangeing();
                    });
                    onVoiceChanged();
                    break;
                case 3:
                    loading_article_alert_textview.setVisibility(View.GONE);
                    lrc_view.setVisibility(View.VISIBLE);
                    onVoiceChanged();
                    break;
                case 4:
                    loading_article_alert_textview.setVisibility(View.VISIBLE);
                    lrc_view.setVisibility(View.GONE);
                    loading_article_alert_textview.setText("别急，正在加载文章内容......");
                    onVoiceChangeing();
                    // id is set before requestData so updateUI can match it against the chapter
                    // list and set catalog_index.
                    id = player.getChapter().id;
                    requestData(player.getChapter().id);
                    break;
                case 7: {
                    // arg1 is in milliseconds: 125000 gives time 125, so minutes 2 and seconds 5
                    // are padded to "02:05".
                    int time = msg.arg1 / 1000;

                    StringBuilder selectTime = new StringBuilder();
                    // Minutes are not wrapped at 60, so 3725 seconds shows as "62:05".
                    selectTime.append(time / 60 > 9 ? (time / 60) + "" : "0" + (time / 60)).append(":").append(time % 60 > 9 ? (time % 60) + "" : "0" + (time % 60));
                    current_time_textview.setText(selectTime.toString());
                }
                break;
            }
            return false;
        }
    });


    /**
     * Passes empty strings for the price fields, so showCountDialog never offers the coin
     * exchange, and the click gates treat the item as not exchanged.
     */
    public static void start(Context context, String id) {
        start(context, id, "", "", "", "");
    }

    public static void start(Context context, String id, String price, String priceType, String is_exchange, String is_user_exchange) {
        Intent intent = new Intent(context, NewModelReadActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("price", price);
        intent.putExtra("priceType", priceType);
        intent.putExtra("is_exchange", is_exchange);
        intent.putExtra("is_user_exchange", is_user_exchange);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        price = intent.getStringExtra("price");
        priceType = intent.getStringExtra("priceType");
        is_exchange = intent.getStringExtra("is_exchange");
        is_user_exchange = intent.getStringExtra("is_user_exchange");
        MyLog.i("zhlzhl", "id1 = " + id);
        // The view is inflated without attaching it to the content group; setMyContentView
        // installs it, and it must run before initViews because the findViewById lookups need the
        // inflated tree.
        rootView = mInflater.inflate(R.layout.activity_new_modelread, getContentGroup(), false);
        setMyContentView(rootView);
        // Registered here and unregistered in onDestroy. Registration comes before any request, so
        // an event posted while a request is pending still reloads the page.
        EventBus.getDefault().register(this);
        initViews();
        // initData must follow initViews because the player is handed seek_bar and lrc_view.
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("朗诵欣赏");
        photo_layout = (RelativeLayout) rootView.findViewById(R.id.photo_layout);
        photo_imageview = (ImageView) findViewById(R.id.photo_imageview);
        introduce_imageview = (ImageView) rootView.findViewById(R.id.introduce_imageview);
        read_layout = (LinearLayout) rootView.findViewById(R.id.read_layout);
        follow_layout = (LinearLayout) rootView.findViewById(R.id.follow_layout);
        recite_layout = (LinearLayout) rootView.findViewById(R.id.recite_layout);
        lrc_view = (MyLrcView2) findViewById(R.id.lrc_view);
        seek_bar = (SeekBar) rootView.findViewById(R.id.seek_bar);
        loading_article_alert_textview = (TextView) rootView.findViewById(R.id.loading_article_alert_textview);
        current_time_textview = (TextView) rootView.findViewById(R.id.current_time_textview);
        total_time_textview = (TextView) rootView.findViewById(R.id.total_time_textview);
        prev_imageview = (ImageView) rootView.findViewById(R.id.prev_imageview);
        play_stop_imageview = (ImageView) rootView.findViewById(R.id.play_stop_imageview);
        next_imageview = (ImageView) rootView.findViewById(R.id.next_imageview);
        timing_layout = (LinearLayout) rootView.findViewById(R.id.timing_layout);
        timing_textview = (TextView) rootView.findViewById(R.id.timing_textview);
        recycle_layout = (LinearLayout) rootView.findViewById(R.id.recycle_layout);
        recycle_imageview = (ImageView) rootView.findViewById(R.id.recycle_imageview);
        recycle_textview = (TextView) rootView.findViewById(R.id.recycle_textview);
        catalog_layout = (LinearLayout) rootView.findViewById(R.id.more_layout);
        show_layout = (LinearLayout) rootView.findViewById(R.id.show_layout);
        // The box takes 4/5 of the width and 4/5 of the height left after 350 dp. On a 1080x1920
        // screen where 350 dp is 1050 px, that gives 864 by (870*4/5)=696, and scale is about
        // 1.24.
        photoWidth = screenWidth * 4 / 5;
        photoHeight = (screenHeight - AppTools.dip2px(activity, 350)) * 4 / 5;
        scale = (float) photoWidth / photoHeight;
    }

    @Override
    protected void initData() {
        // The player must be wired to the handler, seek bar and subtitle view before requestData,
        // because updateUI calls player.setChapter on the response.
        player = new Player2(activity);
        player.setHandler(handler);
        player.setPlayType("1");
        player.setSeekBar(seek_bar);
        player.setLrcView(lrc_view);
        setOnClick();
        // Without an id no request is made, and the controls keep their initial state.
        if (!TextUtils.isEmpty(id)) {
            showLoading();
            requestData(id);
        }
    }

    private void setOnClick() {
        // Back-button teardown matches onDestroy. isDestroy is set first, so a response that is
        // still pending returns early in updateUI instead of using the released player.
        setLeftButton(R.layout.fh41_backbutton, v -> {
            isDestroy = true;
            if (player != null) {
                player.onStop();
                player = null;
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            activity.finish();
        });
        setRightButton(R.layout.sharebutton, v -> {
            SocialShare socialShare = new SocialShare(activity);
            // Sharing needs loaded data with shareInfo; requestData also disables this button
            // until its request ends.
            if (this.data != null && this.data.readtextInfo != null && this.data.readtextInfo.shareInfo != null) {
                socialShare.show(data.readtextInfo.shareInfo.title, data.readtextInfo.shareInfo.content, this.data.readtextInfo.shareInfo.image_url, this.data.readtextInfo.shareInfo.click_url);
            } else {
                MToast.toast(activity, "分享信息为空，无法分享");
            }
        });

        // Runs only when checkBind passes. VIP users, and users with both exchange flags equal to
        // "1", go straight to the exercise; everyone else gets showCountDialog, which offers to
        // spend a free use when surplus_num is a positive integer, and otherwise offers VIP or the
        // exchange. surplus_num must be numeric, or parseInt throws.
        read_layout.setOnClickListener(v -> {
            if (MyappInfo.checkBind(activity)) {
                if (!MyappInfo.isVip() && (!TextUtils.equals(is_exchange, "1") || !TextUtils.equals(is_user_exchange, "1"))) {
                    if (!TextUtils.isEmpty(data.readtextInfo.surplus_num) && Integer.parseInt(data.readtextInfo.surplus_num) > 0) {
                        showCountDialog(true, 1);
                    } else {
                        showCountDialog(false, 1);
                    }
                } else {
                    // Starts the exercise for the player's current chapter, which can differ from
                    // id until handler code 4 reloads the page.
                    PrepareGeneralReadingActivity.start(activity, player.getChapter().id);
                }
            }
        });
        follow_layout.setOnClickListener(v -> {
            if (MyappInfo.checkBind(activity)) {
                if (!MyappInfo.isVip() && (!TextUtils.equals(is_exchange, "1") || !TextUtils.equals(is_user_exchange, "1"))) {
                    if (!TextUtils.isEmpty(data.readtextInfo.surplus_num) && Integer.parseInt(data.readtextInfo.surplus_num) > 0) {
                        showCountDialog(true, 2);
                    } else {
                        showCountDialog(false, 2);
                    }
                } else {
                    PrepareFollowReadingActivity.start(activity, player.getChapter().id);
                }
            }
        });
        recite_layout.setOnClickListener(v -> {
            if (MyappInfo.checkBind(activity)) {
                if (!MyappInfo.isVip() && (!TextUtils.equals(is_exchange, "1") || !TextUtils.equals(is_user_exchange, "1"))) {
                    if (!TextUtils.isEmpty(data.readtextInfo.surplus_num) && Integer.parseInt(data.readtextInfo.surplus_num) > 0) {
                        showCountDialog(true, 3);
                    } else {
                        showCountDialog(false, 3);
                    }
                } else {
                    PrepareReciteReadingActivity.start(activity, player.getChapter().id);
                }
            }
        });
        // Prev and next only drive the player; the chapter change returns through the handler and
        // reloads the page.
        prev_imageview.setOnClickListener(v -> player.prev());
        // The icon shows the action the next tap performs. A player that has already been
        // initialised resumes from where it stopped; one that hasn't starts from the beginning.
        play_stop_imageview.setOnClickListener(v -> {
            if (player.isPlaying()) {
                play_stop_imageview.setImageResource(R.drawable.icon_modelread_play);
                player.onPause();
            } else {
                play_stop_imageview.setImageResource(R.drawable.icon_modelread_stop);
                if (null != player && player.isInit) {
                    player.onResume();
                } else {
                    player.onStart();
                }
            }
        });
        next_imageview.setOnClickListener(v -> player.next());
        // Toggles the playback mode between 0 and 1. The label shows the new mode: 1 is single
        // piece ("单篇") and 0 is sequential ("顺序").
        recycle_layout.setOnClickListener(v -> {
            if (player.getModel() == 0) {
                recycle_imageview.setImageResource(R.drawable.icon_modelread_single);
                recycle_textview.setText("单篇");
                player.setModel(1);
            } else if (player.getModel() == 1) {
                recycle_imageview.setImageResource(R.drawable.icon_modelread_order);
                recycle_textview.setText("顺序");
                player.setModel(0);
            }
        });
        timing_layout.setOnClickListener(v -> {
            // The popup lists data.readtextInfo.times, so it needs a loaded page; the popup fills
            // the content view it is anchored to.
            popupTimingWindow(getWindow().getDecorView().findViewById(android.R.id.content), data.readtextInfo.times);
        });
        catalog_layout.setOnClickListener(v -> {
            // With no chapter list the text is a single piece, so there is no catalog to show.
            if (data == null || data.readtextInfo == null || data.readtextInfo.chapters == null) {
                MToast.toast(activity, "这是单个范文赏析");
                return;
            }
            popupCatalogWindow(getWindow().getDecorView().findViewById(android.R.id.content), data.readtextInfo.chapters);
        });
        introduce_imageview.setOnClickListener(v -> {
            // The introduction needs an announcer on the current chapter; otherwise a toast says
            // there is no reader information.
            if (data == null || data.readtextInfo == null || data.readtextInfo.currentChapter == null || data.readtextInfo.currentChapter.announcer == null) {
                MToast.toast(activity, "暂无朗读者信息");
                return;
            }
            popupIntroduceWindow(getWindow().getDecorView().findViewById(android.R.id.content), data.readtextInfo.currentChapter.announcer);
        });
    }

    /**
     * Called at the start of every load and by handler codes 2 (retry) and 4. It disables the
     * controls, zeroes both time labels and hides the picture so no tap acts on a half-loaded
     * page. The timing and introduce controls stay enabled.
     */
    final void onVoiceChangeing() {
        play_stop_imageview.setEnabled(false);
        prev_imageview.setEnabled(false);
        next_imageview.setEnabled(false);
        read_layout.setEnabled(false);
        follow_layout.setEnabled(false);
        recite_layout.setEnabled(false);
        catalog_layout.setEnabled(false);
        recycle_layout.setEnabled(false);
        current_time_textview.setText("00:00");
        total_time_textview.setText("00:00");
        photo_layout.setVisibility(View.INVISIBLE);
    }

    /**
     * Reverses onVoiceChangeing. It is reached through handler codes 2 and 3 and the null-data and
     * failure paths of requestData.
     */
    final void onVoiceChanged() {
        photo_layout.setVisibility(View.VISIBLE);
        play_stop_imageview.setEnabled(true);
        prev_imageview.setEnabled(true);
        next_imageview.setEnabled(true);
        read_layout.setEnabled(true);
        follow_layout.setEnabled(true);
        recite_layout.setEnabled(true);
        catalog_layout.setEnabled(true);
        recycle_layout.setEnabled(true);
    }

    final void requestData(String id) {
        // Controls are disabled for the whole request, and the share button too, since its content
        // comes from the response.
        onVoiceChangeing();
        setRightButtonEnable(false);
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        myHttpUtils.addBodyParam("id", id);
        myHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ReadDetailUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String responseInfo) {
                // Closes the loading dialog that showLoading may have opened before this request.
                mDialog.cancel();
                hideOtherPage();
                JsonObject json = JsonObject.parse(responseInfo);
                GeneralReadingPageData responseData = GeneralReadingPageData.parser(json.getJsonObject("data"));
                // An empty response means there is nothing to show, so the controls are re-enabled
                // and a retry page is shown.
                if (responseData == null) {
                    onVoiceChanged();
                    MToast.toast(activity, "当前音频播放异常~");
                    showNullContentPage(() -> {
                        showLoading();
                        requestData(id);
                    }, "当前无数据，请稍后重试~");
                    return;
                }
                // Any status other than "1" means the chapter can't be used now; the page is not
                // replaced, and a retry page is shown instead.
                if (responseData != null && !TextUtils.equals(responseData.status, "1")) {
                    showNullContentPage(() -> {
                        showLoading();
                        requestData(id);
                    }, "该章节的状态有变动，您当前暂无使用权限，请返回刷新重试~");
                    return;
                }
                // data is replaced only after both checks pass, so the popups and click gates
                // never see a rejected page.
                data = responseData;
                updateUI();
                setRightButtonEnable(true);
            }

            @Override
            public void fail(int errorNo, String strMsg) {
                // On failure the controls come back, and code 2 also puts the retry text where the
                // subtitles go, beside the full-page retry view.
                onVoiceChanged();
                setRightButtonEnable(true);
                handler.sendEmptyMessage(2);
                showNullContentPage(() -> {
                    showLoading();
                    requestData(id);
                }, TextUtils.isEmpty(strMsg) ? "网络连接失败，请稍后重试~" : strMsg);
            }
        });
    }

    /**
     * Set by the back button, onDestroy and onKeyDown; updateUI checks it so a late response does
     * nothing after the player is released.
     */
    boolean isDestroy = false;

    final void updateUI() {
        if (isDestroy) {
            return;
        }
        // The title is set even when the subtitle check below stops the update.
        setTitleStr(data.readtextInfo.name);
        // Without a subtitle URL the update stops here: the player gets no chapters, and duration,
        // subtitles and picture stay unset.
        if (TextUtils.isEmpty(data.readtextInfo.voice.lrc_url)) {
            MToast.toast(activity, "暂无原音字幕文件信息");
            return;
        }
        // Linear search for the chapter whose id equals id; with no match, catalog_index stays as
        // it was.
        for (int i = 0; i < data.readtextInfo.chapters.size(); i++) {
            MyLog.i("zhlzhl", "i = " + i);
            if (TextUtils.equals(data.readtextInfo.chapters.get(i).id, id)) {
                catalog_index = i;
                break;
            }
        }
        MyLog.i("zhlzhl", "catalog_index = " + catalog_index);
        MyLog.i("zhlzhl", "chapters = " + data.readtextInfo.chapters.size());
        if (player == null) return;
        // Hands the whole chapter list and the current index to the player, so its prev, next and
        // appoint calls move within this list.
        player.setChapter(data.readtextInfo.chapters, catalog_index);
        play_stop_imageview.setImageResource(R.drawable.icon_modelread_stop);
        if (isFirst) {
            // XOR with true turns isFirst from true to false, so later loads don't call onStart
            // here.
            isFirst ^= true;
            player.onStart();
        }

        StringBuilder duration = new StringBuilder();
        // The cast applies to the parsed float before the division: voice_time "125.7" gives
        // (int)125.7 = 125, so 125/60 = 2 and 125%60 = 5, shown as "02:05".
        duration.append((int) Float.parseFloat(data.readtextInfo.voice.voice_time) / 60 > 9 ? ((int) Float.parseFloat(data.readtextInfo.voice.voice_time) / 60) + "" : "0" + ((int) Float.parseFloat(data.readtextInfo.voice.voice_time) / 60)).append(":");
        duration.append((int) Float.parseFloat(data.readtextInfo.voice.voice_time) % 60 > 9 ? ((int) Float.parseFloat(data.readtextInfo.voice.voice_time) % 60) + "" : "0" + ((int) Float.parseFloat(data.readtextInfo.voice.voice_time) % 60));
        total_time_textview.setText(duration.toString());

        lrc_view.loadLrcByPath(data.readtextInfo.subtitleUrl);

        // Prefer the announcer's avatar, then the first illustration, then the chapter cover
        String imageUrl = "";
        if (data.readtextInfo != null && data.readtextInfo.currentChapter != null && data.readtextInfo.currentChapter.announcer != null && !TextUtils.isEmpty(data.readtextInfo.currentChapter.announcer.avatar)) {
            imageUrl = data.readtextInfo.currentChapter.announcer.avatar;
        } else if (data.readtextInfo != null && data.readtextInfo.illustration != null && data.readtextInfo.illustration.size() > 0) {
            imageUrl = data.readtextInfo.illustration.get(0).value;
        } else if (data.readtextInfo != null && data.readtextInfo.currentChapter != null && !TextUtils.isEmpty(data.readtextInfo.currentChapter.cover_url)) {
            imageUrl = data.readtextInfo.currentChapter.cover_url;
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            bitmapUtils.display(photo_imageview, imageUrl, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    Bitmap bitmap2 = null;
                    // The picture is fitted inside the box keeping its aspect. With box 864x696
                    // (scale about 1.24), an 800x400 picture (ratio 2) becomes 864 by 864*400/800
                    // = 432, and a 400x800 picture (ratio 0.5) becomes 696*400/800 = 348 by 696.
                    // Integer division rounds down.
                    if ((float) bitmap.getWidth() / bitmap.getHeight() >= scale) {
                        bitmap2 = BitmapUtil.zoom(bitmap, photoWidth, photoWidth * bitmap.getHeight() / bitmap.getWidth());
                    } else {
                        bitmap2 = BitmapUtil.zoom(bitmap, photoHeight * bitmap.getWidth() / bitmap.getHeight(), photoHeight);
                    }
                    photo_imageview.setImageBitmap(bitmap2);
                }

                @Override
                public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {

                }
            });
        }

    }

    /**
     * Builds one row per chapter in a popup that covers the anchor view. Picking a row jumps the
     * player to that chapter, and the page then reloads through handler code 4.
     */
    public void popupCatalogWindow(View v, final ArrayList<ReadingChapterOutlineData> catalogs) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        View view = mInflater.inflate(R.layout.popup_select_catalog, null);
        LinearLayout content_layout = (LinearLayout) view.findViewById(R.id.content_layout);
        // Clears anything the layout defines so only the generated rows appear.
        content_layout.removeAllViews();

        // A tap on the dimmed area outside the rows closes the popup.
        view.setOnClickListener(v1 -> dismiss());

        LinearLayout.LayoutParams params_1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        for (int i = 0; i < catalogs.size(); i++) {
            ReadingChapterOutlineData data = catalogs.get(i);
            final TextView textView = new TextView(activity);
            textView.setPadding(AppTools.dip2px(activity, 15), AppTools.dip2px(activity, 15), AppTools.dip2px(activity, 15), AppTools.dip2px(activity, 15));
            textView.setTextSize(16);
            textView.setLines(1);
            textView.setText("  " + data.name + "  ");
            textView.setBackgroundResource(R.color.white);
            textView.setGravity(Gravity.CENTER);
            // The player's current chapter is highlighted by id, not by catalog_index.
            if (TextUtils.equals(player.getChapter().id, data.id)) {
                textView.setTextColor(Color.parseColor("#FF27AAFD"));
                textView.setBackgroundResource(R.color.main_tabloid_bg_color);
            } else {
                textView.setTextColor(Color.parseColor("#FF474747"));
                textView.setBackgroundResource(R.color.white);
            }

            final int index = i;
            textView.setOnClickListener(v12 -> {
                // Picking the row that is already current only closes the popup. Otherwise id is
                // updated before appoint, so a later updateUI or countdownFree uses the chosen
                // chapter.
                if (catalog_index != index) {
                    catalog_index = index;
                    id = this.data.readtextInfo.chapters.get(catalog_index).id;
                    player.appoint(catalog_index);
                }
                dismiss();
            });

            content_layout.addView(textView, params_1);

            // Adds a 1 px divider between rows but none after the last.
            if (i < catalogs.size() - 1) {
                View view2 = new View(activity);
                LinearLayout.LayoutParams params_5 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                view2.setBackgroundResource(R.color.base_div_line_color);
                content_layout.addView(view2, params_5);
            }
        }

        TextView close_textView = (TextView) view.findViewById(R.id.close_textview);
        close_textView.setOnClickListener(v13 -> {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        });

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // The popup is the same size as the anchor, and showAsDropDown with a y offset of minus
        // the anchor height places it exactly over the anchor.
        popupWindow = new PopupWindow(view, v.getWidth(), v.getHeight());
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#80000000"));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);

        // Back closes the popup and clears the field, so the next dismiss() finds nothing to
        // close.
        view.setOnKeyListener((view1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                popupWindow.dismiss();
                popupWindow = null;
                return true;
            } else {
                return false;
            }

        });

        popupWindow.showAsDropDown(v, 0, -v.getHeight());
        popupWindow.update();
    }

    /**
     * Fired by the sleep timer: pauses playback, switches the icon to play and resets the label.
     */
    private Runnable timingRunable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                player.onPause();
                play_stop_imageview.setImageResource(R.drawable.icon_modelread_play);
                timing_textview.setText("定时");
            }
        }
    };

    /**
     * Builds one row per timing option: key is a minute count (integer text) and value is the
     * label. It reuses the catalog popup's layout, placement and back-key handling.
     */
    public void popupTimingWindow(View v, final ArrayList<KeyValueData> timings) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        View view = mInflater.inflate(R.layout.popup_select_timing, null);
        LinearLayout content_layout = (LinearLayout) view.findViewById(R.id.content_layout);
        content_layout.removeAllViews();

        view.setOnClickListener(v1 -> dismiss());

        LinearLayout.LayoutParams params_1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        for (int i = 0; i < timings.size(); i++) {
            KeyValueData data = timings.get(i);
            final TextView textView = new TextView(activity);
            textView.setPadding(AppTools.dip2px(activity, 15), AppTools.dip2px(activity, 15), AppTools.dip2px(activity, 15), AppTools.dip2px(activity, 15));
            textView.setTextSize(16);
            textView.setLines(1);
            textView.setText(data.value);
            textView.setBackgroundResource(R.color.white);
            textView.setGravity(Gravity.CENTER);
            // parseInt throws if a key is not an integer string.
            if (currentTiming == Integer.parseInt(data.key)) {
                textView.setTextColor(Color.parseColor("#FF27AAFD"));
                textView.setBackgroundResource(R.color.main_tabloid_bg_color);
            } else {
                textView.setTextColor(Color.parseColor("#FF474747"));
                textView.setBackgroundResource(R.color.white);
            }

            // Cancelling the pending runnable before posting keeps at most one timer, so picking a
            // new length replaces the old one. Key "0" only cancels.
            textView.setOnClickListener(v12 -> {
                currentTiming = Integer.parseInt(data.key);
                if (TextUtils.equals(data.key, "0")) {
                    timing_textview.setText("定时");
                    handler.removeCallbacks(timingRunable);
                } else {
                    timing_textview.setText(data.value);
                    handler.removeCallbacks(timingRunable);
                    // Minutes become milliseconds: key "30" gives 30*60*1000 = 1,800,000 ms. The
                    // countdown runs on the handler, so it does not survive the handler being
                    // cleared or the process ending.
                    handler.postDelayed(timingRunable, Integer.parseInt(data.key) * 60 * 1000);
                }
                dismiss();
            });

            content_layout.addView(textView, params_1);

            if (i < timings.size() - 1) {
                View view2 = new View(activity);
                LinearLayout.LayoutParams params_5 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                view2.setBackgroundResource(R.color.base_div_line_color);
                content_layout.addView(view2, params_5);
            }
        }

        TextView close_textView = (TextView) view.findViewById(R.id.close_textview);
        close_textView.setOnClickListener(v13 -> {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        });

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        popupWindow = new PopupWindow(view, v.getWidth(), v.getHeight());
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#80000000"));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);

        view.setOnKeyListener((view1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                popupWindow.dismiss();
                popupWindow = null;
                return true;
            } else {
                return false;
            }

        });

        popupWindow.showAsDropDown(v, 0, -v.getHeight());
        popupWindow.update();
    }

    /**
     * Shows the announcer's avatar and introduction in a popup that covers the anchor. The avatar
     * is hidden when it is missing.
     */
    public void popupIntroduceWindow(View v, AnnoucerDetailData reader_data) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        View view = mInflater.inflate(R.layout.popup_reader_introduce, null);
        final ImageView reader_head_iamgeview = (ImageView) view.findViewById(R.id.reader_head_imageview);
        final TextView reader_introduce_textview = (TextView) view.findViewById(R.id.reader_introduce_textview);

        if (reader_data != null && !TextUtils.isEmpty(reader_data.avatar)) {
            reader_head_iamgeview.setVisibility(View.VISIBLE);
            bitmapUtils.display(reader_head_iamgeview, reader_data.avatar, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    // Scales the avatar to the screen width minus 30 dp, keeping its ratio: at
                    // width W the height is W*h/w, so a 200x100 avatar at W=1000 becomes 1000x500.
                    Bitmap bitmap2 = BitmapUtil.zoom(bitmap, screenWidth - AppTools.dip2px(activity, 30), (screenWidth - AppTools.dip2px(activity, 30)) * bitmap.getHeight() / bitmap.getWidth());
                    reader_head_iamgeview.setImageBitmap(bitmap2);
                }

                @Override
                public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {

                }
            });
        } else {
            reader_head_iamgeview.setVisibility(View.GONE);
        }
        if (reader_data != null) reader_introduce_textview.setText(reader_data.introduce);
        view.setOnClickListener(v1 -> dismiss());
        TextView close_textView = (TextView) view.findViewById(R.id.close_textview);
        close_textView.setOnClickListener(v13 -> {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        });
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        popupWindow = new PopupWindow(view, v.getWidth(), v.getHeight());
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#80000000"));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);

        view.setOnKeyListener((view1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                popupWindow.dismiss();
                popupWindow = null;
                return true;
            } else {
                return false;
            }

        });

        popupWindow.showAsDropDown(v, 0, -v.getHeight());
        popupWindow.update();
    }

    /**
     * book selects the exercise: 1 read-aloud, 2 follow-along, 3 recitation. isFree chooses
     * between spending a free use and the VIP or exchange offer.
     */
    public void showCountDialog(boolean isFree, int book) {
        // Any open popup is closed first, so the dialog is not shown behind it.
        dismiss();
        if (!MyappInfo.checkBind(activity)) return;
        final Dialog dialog = new AlertDialog.Builder(activity).create();
        // The window content is replaced only after show(), which installs the dialog's default
        // content; setting it earlier would be overwritten.
        dialog.show();
        if (dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setContentView(R.layout.new_common_dialog_layout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7 / 10;    //宽度为屏幕宽度的0.7
        dialog.getWindow().setAttributes(p);     //设置生效
        TextView content_textview = (TextView) dialog.getWindow().findViewById(R.id.content_textview);
        TextView content_textview2 = (TextView) dialog.getWindow().findViewById(R.id.content_textview2);
        Button ok_button = (Button) dialog.getWindow().findViewById(R.id.ok_button);
        Button cancel_button = (Button) dialog.getWindow().findViewById(R.id.cancel_button);
        cancel_button.setVisibility(View.GONE);

        if (isFree) {
            content_textview.setText("免费次数剩余：" + data.readtextInfo.surplus_num + "次");
            content_textview2.setVisibility(View.VISIBLE);
            content_textview2.setText("朗读、跟读、背诵均会消耗1次免费次数。班级内使用，听读背全免费！");
            // The button label follows book, and any other value falls back to the read-aloud
            // label.
            ok_button.setText("去" + (book == 1 ? "朗读" : (book == 2 ? "跟读" : book == 3 ? "背诵" : "朗读")));
            ok_button.setOnClickListener(v -> {
                // The free use is deducted on the server before the exercise opens; countdownFree
                // starts it only if the deduction succeeds.
                countdownFree(book);
                dialog.dismiss();
            });
        } else {
            // The coin exchange is offered only when price parses to more than 0, the item can be
            // exchanged (is_exchange "1") and the user hasn't exchanged it (is_user_exchange "2");
            // any other case shows the VIP-only message. A non-empty price that isn't a number
            // makes parseFloat throw.
            if (!TextUtils.isEmpty(price) && Float.parseFloat(price) > 0 && TextUtils.equals(is_exchange, "1") && TextUtils.equals(is_user_exchange, "2")) {
                content_textview.setText("加入会员，畅游书的海洋全免费！更多会员权益等你来！该书籍也可花费" + price + "朗读币单独兑换。");
                content_textview2.setVisibility(View.GONE);
                ok_button.setText("立即开通VIP");
                ok_button.setOnClickListener(v -> {
                    VipBuyActivity.start(activity);
                    dialog.dismiss();
                });
                cancel_button.setVisibility(View.VISIBLE);
                cancel_button.setText(price + "朗读币兑换");
                cancel_button.setOnClickListener(v -> {
                    // Exchanges the textbook identified by textbook_id, not the chapter id.
                    buyBook(data.readtextInfo.textbook_id);
                    dialog.dismiss();
                });
            } else {
                content_textview.setText("此章节为VIP专享，请开通VIP~更多会员权益邀你来体验！");
                content_textview2.setVisibility(View.GONE);
                ok_button.setText("立即开通VIP");
                ok_button.setOnClickListener(v -> {
                    VipBuyActivity.start(activity);
                    dialog.dismiss();
                });
            }
        }

        Button close_button = (Button) dialog.getWindow().findViewById(R.id.close_button);
        close_button.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Asks the server to deduct one free use for readtextId=id, while a non-cancelable progress
     * dialog blocks other taps, then opens the exercise that book names.
     */
    private void countdownFree(int book) {
        mDialog.show();
        mDialog.setCancelable(false);
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        myHttpUtils.addBodyParam("readtextId", id);
        myHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ReduceFrequencyUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String responseInfo) {
                mDialog.cancel();
                hideOtherPage();
                JsonObject jsonObject = JsonObject.parse(responseInfo);
                // Assumes the response has a data object with status, message and surplus_num.
                String status = jsonObject.getJsonObject("data").getString("status");
                String message = jsonObject.getJsonObject("data").getString("message");
                String surplus_num = jsonObject.getJsonObject("data").getString("surplus_num");
                if (TextUtils.equals(status, "1")) {
                    // The server's new remaining count is stored on the page, so the next exercise
                    // tap checks the updated quota without a reload.
                    data.readtextInfo.surplus_num = surplus_num;
                    if (book == 1) {
                        PrepareGeneralReadingActivity.start(activity, player.getChapter().id);
                    } else if (book == 2) {
                        PrepareFollowReadingActivity.start(activity, player.getChapter().id);
                    } else if (book == 3) {
                        PrepareReciteReadingActivity.start(activity, player.getChapter().id);
                    }
                    MyLog.i("zhl", "扣除次数成功");
                } else {
                    MyLog.i("zhl", "status = " + status + ", 扣除次数失败, " + message);
                    MToast.toast(activity, "请求失败，请稍后重试~");
                }
            }

            @Override
            public void fail(int errorNo, String strMsg) {
                mDialog.cancel();
                MyLog.i("zhl", "code = " + errorNo + ", 扣除次数失败, " + strMsg);
                MToast.toast(activity, "code = " + errorNo + "请求失败，" + strMsg + " 请稍后重试~");
            }
        });
    }

    /**
     * Exchanges one unit of the item for coins. Success and failure both end in showResultDialog,
     * which handles the three outcomes.
     */
    private void buyBook(String id) {
        mDialog.show();
        mDialog.setCancelable(false);
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        myHttpUtils.addBodyParam("itemId", id);
        myHttpUtils.addBodyParam("number", "1");
        myHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ExchangeItemUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String responseInfo) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // The status and message come from the response's data object.
                JsonObject jsonObject = JsonObject.parse(responseInfo).getJsonObject("data");
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                showResultDialog(status, message);
            }

            @Override
            public void fail(int errorNo, String strMsg) {
                MyLog.e("com.fenvatix.patiread.base.MybaseActivity", "code = " + errorNo + ",message = " + strMsg);
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // A transport failure is passed as status "-1", which falls into
                // showResultDialog's generic failure branch.
                showResultDialog("-1", TextUtils.isEmpty(strMsg) ? "兑换失败了，请您稍后重试~" : strMsg);
            }
        });
    }

    /**
     * Status "1" is success, "2" is not enough coins, and anything else is failure. The dialog
     * can't be cancelled, so each branch decides how the user leaves.
     */
    private void showResultDialog(final String status, String message) {
        if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
            conversionResultDialog.dismiss();
        }
        conversionResultDialog = null;
        conversionResultDialog = new AlertDialog.Builder(activity).create();
        conversionResultDialog.show();
        conversionResultDialog.setCancelable(false);
        conversionResultDialog.getWindow().setContentView(R.layout.confirm_dialog_layout);

        TextView content_textview = (TextView) conversionResultDialog.getWindow().findViewById(R.id.content_textview);
        Button ok_button = (Button) conversionResultDialog.getWindow().findViewById(R.id.ok_button);
        Button cancel_button = (Button) conversionResultDialog.getWindow().findViewById(R.id.cancel_button);
        if (TextUtils.equals(status, "1")) {
            content_textview.setText(TextUtils.isEmpty(message) ? "兑换成功！" : message);
            // Marking the item as exchanged makes the click gates skip the dialog. The posted
            // event also reaches this activity's own subscriber and reloads the page.
            is_user_exchange = "1";
            EventBus.getDefault().post(new OutsideBookBuyEvent());
            ok_button.setText("我知道了");
            ok_button.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
                        conversionResultDialog.dismiss();
                    }
                }
            });
            conversionResultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        conversionResultDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            cancel_button.setVisibility(View.GONE);
        } else if (TextUtils.equals(status, "2")) {//朗读币不足
            content_textview.setText(TextUtils.isEmpty(message) ? "您的朗读币不足，请您充值~" : message);
            ok_button.setText("去充值");
            ok_button.setBackgroundResource(R.drawable.yellow_gradient_corners_25_bg);
            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
                        conversionResultDialog.dismiss();
                        MallActivity.start(activity, 0);
                    }
                }
            });
            cancel_button.setVisibility(View.VISIBLE);
            cancel_button.setText("取    消");
            cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    conversionResultDialog.dismiss();
                }
            });
        } else {
            content_textview.setText(TextUtils.isEmpty(message) ? "兑换失败，请重新试试吧~" : message);
            ok_button.setText("我知道了");
            ok_button.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
                        conversionResultDialog.dismiss();
                    }
                }
            });
            conversionResultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        conversionResultDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            cancel_button.setVisibility(View.GONE);
        }
    }

    /**
     * A VIP purchase elsewhere changes the user's access, so the page is fetched again on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipBuyEvent(VipBuyEvent event) {
        requestData(id);
    }

    /**
     * Uses the default thread mode, so it runs on the posting thread; showResultDialog posts from
     * the UI thread.
     */
    @Subscribe
    public void onOutsideBookBuyUpdateEvent(OutsideBookBuyEvent event) {
        requestData(id);
    }

    /**
     * Closes whichever popup currently occupies the shared slot.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the release in onPause, so the base class's wake lock is held only while
        // this screen is in the foreground.
        mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWakeLock.release();
    }

    @Override
    protected void onStop() {
        // Leaving the screen pauses playback and resets the icon to match, so returning needs a
        // tap to continue.
        if (player != null) {
            player.onPause();
            play_stop_imageview.setImageResource(R.drawable.icon_modelread_play);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Marks the activity as finished before the player is released, so any updateUI that runs
        // later returns early.
        isDestroy = true;
        if (player != null) {
            player.onStop();
            player = null;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Matches the register call in onCreate, so no event is delivered after destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops and drops the player before the default handling finishes the activity, so
        // audio ends at once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            isDestroy = true;
            if (player != null) {
                player.onStop();
                player = null;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
