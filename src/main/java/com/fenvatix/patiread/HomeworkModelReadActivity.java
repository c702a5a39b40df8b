/*
 * Shows a playback screen for one homework model reading. Launched with an id and a homework id,
 * it posts the id to the read-detail endpoint and parses the reply into the shared data field.
 * updateUI then gives the voice URL to a Player2, loads subtitles into the lyric view, shows the
 * total duration and picks and scales a cover image. The handler, which is also handed to the
 * player, turns numbered messages into changes to the loading text, lyric view, play icon and
 * current time. The player must be built in initData before any reply arrives, and it is stopped
 * and set to null on the back button, the back key and destroy.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.AnnoucerDetailData;
import com.fenvatix.patiread.data.GeneralReadingPageData;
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

/**
 * desc 作业模板朗读页面
 */
public class HomeworkModelReadActivity extends MybaseActivity {

    /**
     * Both ids go in as extras under the keys onCreate reads back; only "id" decides whether a
     * request is sent.
     */
    public static void start(Context context, String id, String homework_id) {
        Intent intent = new Intent(context, HomeworkModelReadActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("homework_id", homework_id);
        context.startActivity(intent);
    }

    private View rootView;
    HomeworkModelReadActivity activity;
    private String id;
    private String homework_id;
    /*** 描述 ***/
    private ImageView introduce_imageview;
    private RelativeLayout photo_layout; //封面父布局
    private ImageView photo_imageview; //朗读界面顶部图片

    /*** 字幕 ***/
    MyLrcView2 lrc_view;
    TextView loading_article_alert_textview;   /*** 加载字幕提示框 ***/

    /*** 播放&进度条 ***/
    TextView current_time_textview;
    private TextView total_time_textview;
    private SeekBar seek_bar;
    //播放暂停按钮
    ImageView play_stop_imageview;
    /**
     * Built in initData; set to null once stopped by the left button, the back key or onDestroy,
     * so later code checks it for null.
     */
    private Player2 player;

    public PopupWindow popupWindow;

    private boolean isFirst = true;
    /**
     * photoWidth and photoHeight are the target box for the cover image, computed in initViews;
     * scale is its width-to-height ratio, which each loaded bitmap's ratio is compared against.
     */
    private int photoHeight = 0;
    private int photoWidth = 0;
    private float scale = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so anonymous listeners and network callbacks can reach the activity's fields, such
        // as data and popupWindow.
        activity = this;
        id = getIntent().getStringExtra("id");
        homework_id = getIntent().getStringExtra("homework_id");
        MyLog.i("modelread", "id1 = " + id);

        // Inflated against getContentGroup with attachToRoot false so layout params come from that
        // parent, while setMyContentView does the attaching.
        rootView = mInflater.inflate(R.layout.activity_homework_modelread, getContentGroup(), false);
        setMyContentView(rootView);
        // initViews must run first because setOnClick, called from initData, binds listeners to
        // the views found there.
        initViews();
        initData();

    }

    @Override
    protected void initViews() {
        setTitleStr("朗诵欣赏");
        photo_layout = (RelativeLayout) rootView.findViewById(R.id.photo_layout);
        photo_imageview = (ImageView) findViewById(R.id.photo_imageview);
        introduce_imageview = (ImageView) rootView.findViewById(R.id.introduce_imageview);

        lrc_view = (MyLrcView2) findViewById(R.id.lrc_view);

        seek_bar = (SeekBar) rootView.findViewById(R.id.seek_bar);
        loading_article_alert_textview = (TextView) rootView.findViewById(R.id.loading_article_alert_textview);
        current_time_textview = (TextView) rootView.findViewById(R.id.current_time_textview);
        total_time_textview = (TextView) rootView.findViewById(R.id.total_time_textview);
        play_stop_imageview = (ImageView) rootView.findViewById(R.id.play_stop_imageview);

        // Integer arithmetic truncates. For a 1080x1920 screen where 350dp is 1050px: photoWidth =
        // 864, photoHeight = (1920 - 1050) * 4 / 5 = 696, scale ≈ 1.241.
        photoWidth = screenWidth * 4 / 5;
        photoHeight = (screenHeight - AppTools.dip2px(activity, 350)) * 4 / 5;
        scale = (float) photoWidth / (float) photoHeight;

    }

    @Override
    protected void initData() {
        player = new Player2(activity);
        player.setHandler(handler);
        player.setPlayType("1");
        player.setSeekBar(seek_bar);
        player.setLrcView(lrc_view);

        setOnClick();

        // With no id nothing is requested, so the player never gets a URL and the views stay
        // empty.
        if (!TextUtils.isEmpty(id)) {
            showLoading();
            requestData(id);
        }

    }

    private void setOnClick() {

        // The player is stopped and dropped before finishing so that onDestroy finds it already
        // null.
        setLeftButton(R.layout.fh41_backbutton, v -> {
            if (player != null) {
                player.onStop();
                player = null;
            }
            activity.finish();
        });

        setRightButton(R.layout.sharebutton, v -> {
            SocialShare share = new SocialShare(activity);
            // Sharing needs the whole chain data, readtextInfo and shareInfo to be non-null; any
            // missing link shows a toast instead.
            if (data != null && data.readtextInfo != null && data.readtextInfo.shareInfo != null) {
                share.show(data.readtextInfo.shareInfo.title, data.readtextInfo.shareInfo.content, data.readtextInfo.shareInfo.image_url, data.readtextInfo.shareInfo.click_url);
            } else {
                MToast.toast(activity, "分享信息为空，无法分享");
            }
        });

        //播放按钮
        play_stop_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the next action: the play icon while paused, the stop icon while
                // playing.
                if (player.isPlaying()) {//正在播放中
                    play_stop_imageview.setImageResource(R.drawable.icon_modelread_play);
                    player.onPause();
                } else {//停止中
                    play_stop_imageview.setImageResource(R.drawable.icon_modelread_stop);
                    // isInit tells whether the source is already prepared; if it is, playback
                    // resumes where it paused, otherwise onStart starts the URL set in updateUI.
                    if (player != null && player.isInit) {
                        player.onResume();
                    } else {
                        player.onStart();
                    }
                }
            }
        });

        introduce_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null
                        && data.readtextInfo != null
                        && data.readtextInfo.currentChapter != null
                        && data.readtextInfo.currentChapter.announcer != null) {
                    // The activity's content view is the anchor, so the popup takes the size of
                    // the whole content area.
                    popupIntroduceWindow(getWindow().getDecorView().findViewById(android.R.id.content), data.readtextInfo.currentChapter.announcer);
                } else {
                    MToast.toast(activity, "暂无朗读者信息");
                }
            }
        });

    }

    /**
     * Written by the request callback and read by updateUI, the share and announcer buttons, and
     * the subtitle retry in the handler.
     */
    public GeneralReadingPageData data;

    /**
     * desc 网络请求
     */
    final void requestData(final String id) {
        // Share stays disabled while the request is in flight and is enabled again on success or
        // failure.
        setRightButtonEnable(false);
        MyHttpUtils utils = new MyHttpUtils();
        utils.addBodyParam("id", id);

        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ReadDetailUrl(),
                new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String result) {
                        // mDialog is cancelled and any error page hidden before the reply is
                        // parsed.
                        mDialog.cancel();
                        hideOtherPage();

                        JsonObject jsonObject = JsonObject.parse(result);
                        GeneralReadingPageData data = GeneralReadingPageData.parser(jsonObject.getJsonObject("data"));

                        // The empty page with a retry shows only when both the earlier and the new
                        // data are null; the retry shows loading again and resends the same id.
                        if (activity.data == null && data == null) {
                            MToast.toast(activity, "当前音频播放异常~");
                            showNullContentPage(() -> {
                                showLoading();
                                requestData(id);
                            }, "当前无数据，请稍后重试~");
                        } else {
                            // The field must be assigned before updateUI, which reads
                            // activity.data rather than the local variable.
                            activity.data = data;
                            updateUI();
                            setRightButtonEnable(true);
                        }

                    }

                    @Override
                    public void fail(int errorCode, String msg) {
                        setRightButtonEnable(true);
                        // Message 2 swaps the lyric view for a failure text that reloads subtitles
                        // on tap.
                        handler.sendEmptyMessage(2);

                        showNullContentPage(() -> {
                            showLoading();
                            requestData(id);
                        }, "网络连接失败，请稍后重试~");
                    }
                });
    }

    /**
     * Message codes: 1 subtitles loading, 2 subtitles failed with tap to retry, 3 show lyrics, 5
     * reset to the play icon and 00:00, 6 stop icon, 7 progress in milliseconds in arg1. Returning
     * false lets the Handler's own handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                /** 文章开始加载 **/
                case 1:
                    loading_article_alert_textview.setVisibility(View.VISIBLE);
                    lrc_view.setVisibility(View.GONE);
                    loading_article_alert_textview.setText("别急，正在加载文章内容......");
                    break;
                case 2:
                    loading_article_alert_textview.setVisibility(View.VISIBLE);
                    lrc_view.setVisibility(View.GONE);
                    loading_article_alert_textview.setText("文章内容加载失败，点击重试");
                    loading_article_alert_textview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            lrc_view.loadLrcByPath(data.readtextInfo.subtitleUrl);
                        }
                    });
                    break;
                case 3:
                    loading_article_alert_textview.setVisibility(View.GONE);
                    lrc_view.setVisibility(View.VISIBLE);
                    break;

                case 5:
                    play_stop_imageview.setImageResource(R.drawable.icon_modelread_play);
                    current_time_textview.setText("00:00");
                    break;
                case 6:
                    play_stop_imageview.setImageResource(R.drawable.icon_modelread_stop);
                    break;
                case 7:
                    // Example: arg1 = 125400 gives 125 seconds, 2 minutes and 5 seconds, shown as
                    // "02:05"; there is no hour field, so 100 minutes or more shows three digits.
                    int progress = msg.arg1 / 1000;
                    String current_time = (((progress / 60) > 9 ? ((progress / 60) + "") : ("0" + (progress / 60))) + ":" + ((progress % 60) > 9 ? ((progress % 60) + "") : ("0" + (progress % 60))));
                    current_time_textview.setText(current_time);
                    break;
            }
            return false;
        }
    });

    /**
     * desc 网络请求成功后处理UI
     */
    final void updateUI() {
        // Stops a reply that lands after onDestroy or the back key from touching the player, which
        // is null by then.
        if (isDestroy) return;
        setTitleStr(data.readtextInfo.name);
        // Without an lrc_url the method returns here, before the player, duration, subtitles or
        // cover are set.
        if (TextUtils.isEmpty(data.readtextInfo.voice.lrc_url)) {
            MToast.toast(activity, "暂无原音字幕文件信息");
            return;
        }
        // The homework id and the reading's id go to the player along with the voice URL.
        player.setHomework_id(homework_id);
        player.setUrl(data.readtextInfo.voice.voice_url, data.readtextInfo.id);
        play_stop_imageview.setImageResource(R.drawable.icon_modelread_stop);
        // voice_time is parsed as float seconds and truncated to whole seconds, then split into
        // two-digit minutes and seconds; "183.7" gives 183, shown as "03:03".
        String total_time = (((int) (Float.parseFloat(data.readtextInfo.voice.voice_time)) / 60) > 9 ?
                (((int) (Float.parseFloat(data.readtextInfo.voice.voice_time)) / 60) + "") : ("0" + ((int) (Float.parseFloat(data.readtextInfo.voice.voice_time)) / 60))) + ":" +
                (((int) (Float.parseFloat(data.readtextInfo.voice.voice_time)) % 60) > 9 ?
                        (((int) (Float.parseFloat(data.readtextInfo.voice.voice_time)) % 60) + "") : ("0" + ((int) (Float.parseFloat(data.readtextInfo.voice.voice_time)) % 60)));
        total_time_textview.setText(total_time);
        // Subtitles load from subtitleUrl, the same URL the retry in handler message 2 loads
        // again.
        lrc_view.loadLrcByPath(data.readtextInfo.subtitleUrl);

        String imageUrl_1 = "";
        // Cover priority: the announcer's avatar, then the first illustration, then the chapter
        // cover; if all are empty no image is loaded.
        if (data.readtextInfo != null && data.readtextInfo.currentChapter != null && data.readtextInfo.currentChapter.announcer != null && !TextUtils.isEmpty(data.readtextInfo.currentChapter.announcer.avatar)) {
            imageUrl_1 = data.readtextInfo.currentChapter.announcer.avatar;
        } else if (data.readtextInfo != null && data.readtextInfo.illustration != null && data.readtextInfo.illustration.size() > 0) {
            imageUrl_1 = data.readtextInfo.illustration.get(0).value;
        } else if (data.readtextInfo != null && data.readtextInfo.currentChapter != null && !TextUtils.isEmpty(data.readtextInfo.currentChapter.cover_url)) {
            imageUrl_1 = data.readtextInfo.currentChapter.cover_url;
        }
        if (!TextUtils.isEmpty(imageUrl_1)) {
            bitmapUtils.display(photo_imageview, imageUrl_1, new BitmapLoadCallBack<ImageView>() {

                @Override
                public void onLoadCompleted(ImageView container, String uri,
                                            Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    // Wide images are fitted to photoWidth and tall ones to photoHeight, keeping
                    // their ratio. With scale 1.241: 800x400 (ratio 2.0) becomes 864x432; 400x800
                    // (ratio 0.5) becomes 348x696.
                    float b1 = (float) bitmap.getWidth() / bitmap.getHeight();
                    Bitmap bitmap2;
                    if (b1 >= scale) {//宽图片
                        bitmap2 = BitmapUtil.zoom(bitmap, photoWidth, photoWidth * bitmap.getHeight() / bitmap.getWidth());
                    } else {//高图
                        bitmap2 = BitmapUtil.zoom(bitmap, photoHeight * bitmap.getWidth() / bitmap.getHeight(), photoHeight);
                    }
                    photo_imageview.setImageBitmap(bitmap2);
                }

                @Override
                public void onLoadFailed(ImageView container, String uri,
                                         Drawable drawable) {

                }
            });

        }
    }

    /**
     * desc 朗读者信息
     */
    public void popupIntroduceWindow(View v, AnnoucerDetailData introduceData) {
        // Any popup already showing is dismissed before a new one is built, so only the newest
        // stays on screen.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        View view2 = mInflater.inflate(R.layout.popup_reader_introduce, null);
        ImageView reader_head_iamgeview = (ImageView) view2.findViewById(R.id.reader_head_imageview);
        TextView reader_introduce_textview = (TextView) view2.findViewById(R.id.reader_introduce_textview);

        // The avatar view is hidden when there is no data or no avatar URL; the text is set only
        // when introduceData is non-null.
        if (introduceData != null && !TextUtils.isEmpty(introduceData.avatar)) {
            reader_head_iamgeview.setVisibility(View.VISIBLE);
            bitmapUtils.display(reader_head_iamgeview, introduceData.avatar, new BitmapLoadCallBack<ImageView>() {

                @Override
                public void onLoadCompleted(ImageView container, String uri,
                                            Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    // The avatar is scaled to the screen width minus 30dp, with its height keeping
                    // the bitmap's ratio.
                    Bitmap bitmap2 = BitmapUtil.zoom(bitmap, screenWidth - AppTools.dip2px(activity, 30), (screenWidth - AppTools.dip2px(activity, 30)) * bitmap.getHeight() / bitmap.getWidth());
                    reader_head_iamgeview.setImageBitmap(bitmap2);
                }

                @Override
                public void onLoadFailed(ImageView container, String uri,
                                         Drawable drawable) {

                }
            });

        } else {
            reader_head_iamgeview.setVisibility(View.GONE);
        }
        if (introduceData != null) {
            reader_introduce_textview.setText(introduceData.introduce);
        }
        TextView close_textview = (TextView) view2.findViewById(R.id.close_textview);
        close_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
                    activity.popupWindow.dismiss();
                }
            }
        });
        // A tap on the popup's background dims it away through dismiss(), just like the close
        // text.
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.dismiss();
            }
        });
        // 使弹窗内容能接收返回键
        view2.setFocusable(true);
        view2.setFocusableInTouchMode(true);
        // Sized to the anchor view, which is the activity's content view.
        activity.popupWindow = new PopupWindow(view2, v.getWidth(),
                v.getHeight());
        // Focus lets the key listener below receive the back key; the translucent black background
        // together with outside-touchable lets taps outside close the popup.
        activity.popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#80000000"));
        activity.popupWindow.setBackgroundDrawable(dw);
        activity.popupWindow.setOutsideTouchable(true);
        view2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    activity.popupWindow.dismiss();
                    // Only the back key path clears the field; the close text and the background
                    // tap dismiss but keep the reference.
                    activity.popupWindow = null;
                    return true;
                }
                return false;
            }
        });
        // A vertical offset of minus the anchor's height moves the popup up from the anchor's
        // bottom edge to its top, so it covers the anchor.
        activity.popupWindow.showAsDropDown(v, 0, -v.getHeight());
        activity.popupWindow.update();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wake lock is held only while the screen is in the foreground; each acquire here is
        // paired with the release in onPause.
        mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWakeLock.release();
    }

    @Override
    protected void onStop() {
        // 暂停播放
        if (player != null) {
            // Pausing rather than stopping keeps the player initialised, so the next tap on play
            // resumes instead of restarting; the icon is reset to match.
            player.onPause();
            play_stop_imageview.setImageResource(R.drawable.icon_modelread_play);
        }
        super.onStop();
    }

    private boolean isDestroy = false;

    @Override
    protected void onDestroy() {
        // Set before the player is released, so a late updateUI returns instead of using the null
        // player.
        isDestroy = true;
        if (player != null) {
            player.onStop();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The back key marks the screen as destroyed and stops the player before the base
            // class handles the key, so playback ends even before onDestroy runs.
            isDestroy = true;
            if (player != null) {
                player.onStop();
                player = null;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
