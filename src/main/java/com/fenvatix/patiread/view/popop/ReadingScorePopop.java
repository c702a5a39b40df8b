/*
 * Shows a full-screen popup after a reading is recorded. It animates the evaluated score, fetches
 * a ranking message for it, plays back the recorded WAV with a seek bar, and lets the user pick
 * background music played by a bound MyService. It also publishes or saves the recording. The
 * constructor binds the service, wires the views and schedules player preparation one second
 * later; showAtLocation starts the progress ring and marks the popup shown, and setScore must run
 * before publishing or saving is allowed. Until an upload succeeds, dismissing asks for
 * confirmation; the dismiss listener releases the player, stops the music and unbinds the service.
 */
package com.fenvatix.patiread.view.popop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.MyReadProductionActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReadingRecordActivity;
import com.fenvatix.patiread.WelcomeActivity;
import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.ObjectData;
import com.fenvatix.patiread.data.VoiceData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.media.Converter;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.service.MyService;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.RoundProgressBar;
import com.fenvatix.patiread.view.ScrollTextView;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.fenvatix.patiread.view.dialog.PublishDialog;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Overrides showAtLocation and dismiss so that showing starts the progress ring and dismissing
 * goes through a confirmation dialog until the recording is uploaded; code that must close without
 * the prompt calls super.dismiss directly.
 */
public class ReadingScorePopop extends PopupWindow
{
    private View view;
    private TextView name_textview;
    private LinearLayout mLlRerecord;
    private LinearLayout mLlsave;
    private Context context;
    private RoundProgressBar progressBar;
    /**
     * "1" means publish and "0" means save; it is sent as the isOpen body field and picks the page
     * opened after a successful upload. It stays null until one of the two buttons passes its
     * checks.
     */
    private String isOpen=null;
    private String name;
    private TextView publish_textview;
    private SeekBar seek_bar;
    private ImageView ivPlay;
    /**
     * Plays readCompose.wav from the read record directory; initData prepares it and the dismiss
     * listener releases it, so no player call is valid after dismissal.
     */
    private MediaPlayer player = new MediaPlayer();
    /**
     * Set only by setScore; the publish and save buttons refuse to act while it is false.
     */
    private boolean isEved = false;
    private ScrollTextView stvScore1;
    private ScrollTextView stvScore2;
    private ScrollTextView stvScore3;
    private ScrollTextView stvScore4;
    private TextView tvScore1;
    private TextView tvScore2;
    private TextView tvScore3;
    private TextView tvScore4;
    private TextView tvRank;
    private LinearLayout llScore;
    private LinearLayout llScroll;
    private LinearLayout llIse;
    private int screenWidth;
    private int screenHeight;

    /**
     * Posted three seconds after setScore; it stops the digit animation and swaps the scrolling
     * layer for the static digits already filled in by setScore.
     */
    Runnable stopScrollRunnable = new Runnable() {
        @Override
        public void run() {
            stvScore1.stopScroll();
            stvScore2.stopScroll();
            stvScore3.stopScroll();
            stvScore4.stopScroll();
            llScroll.setVisibility(View.INVISIBLE);
            llScore.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Holds the value given to setScore, with NaN replaced by 0; it is sent both to the ranking
     * request and with the upload.
     */
    private float score;
    /**
     * Becomes true only when the server returns result "1"; it then blocks a second publish or
     * save and lets dismiss close without the confirmation dialog.
     */
    private boolean isUploaded = false;
    private String readtextId;
    private String homeworkId;
    private PublishDialog dialog;
    /**
     * Bound to the looper of the thread that builds the popup, so upload() and every posted
     * runnable run on that thread. Every message, whatever its what, triggers upload() while the
     * popup shows. publishOrSave only sends what 0, which onDismiss removes.
     */
    private Handler handler = new Handler(){


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (is_show) {
                upload();
            }
        }
    };
    /**
     * Progress ring value, advanced by mTimeRunnable from 0 up to the ring maximum of 120.
     */
    private int timeCount = 0;
    /**
     * True from showAtLocation until the dismiss listener runs; the handler and both upload
     * callbacks check it so nothing acts on a popup that is gone.
     */
    private boolean is_show = false;
    /**
     * Null until onServiceConnected delivers the service, which happens asynchronously after
     * bindService, so most calls check it first.
     */
    private MyService msgService;
    private ArrayList<VoiceData> voices;
    /**
     * URL of the chosen background track; a non-empty value makes playback completion pause and
     * rewind the music.
     */
    private String voicePath;
    private ArrayList<ObjectData> illsutrations;
    /**
     * Id of the chosen background track, sent with the upload only when non-empty.
     */
    private String backgroundMusicId;
    private LinearLayout bgm_layout;
    private AlertDialog loadingDialog;
    /**
     * The bgm item currently drawn as selected, so a new selection can restore its unselected
     * look.
     */
    private TextView oldBGMView;

    /**
     * The arguments are stored before initView because initView reads name and voices. The popup
     * fills the parent in both directions, so the inflated layout covers the screen.
     */
    public ReadingScorePopop(Context context,String name,String readtextId,String homeworkId, ArrayList<VoiceData> voices, ArrayList<ObjectData> illsutrations)
    {
        this.context = context;
        this.readtextId =readtextId;
        this.homeworkId =homeworkId;
        this.voices =voices;
        this.name =name;
        this.illsutrations =illsutrations;

        view = LayoutInflater.from(context).inflate(R.layout.popup_reading_score, null);
        this.setContentView(view);
        WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);

        screenWidth  = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // Below API level 20 the close icon is hidden and the root gets a half-transparent black
        // background; from 20 up the icon asks for confirmation before leaving.
        if (Build.VERSION.SDK_INT < 20) {
            view.findViewById(R.id.close_imageview).setVisibility(View.GONE);
            view.setBackgroundColor(0x80000000);
        } else {
            view.findViewById(R.id.close_imageview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert("您当前的录音还没保存，确认没保存就退出吗？");
                }
            });
        }
        // Binding is started before the views are wired, but msgService only arrives later through
        // conn, so the view listeners must cope with it being null.
        bindService();
        initView();
        initData();
    }

    /**
     * The digits are written to the static views at once while the scrolling views animate over
     * them for three seconds. Example: 92.5 gives 9250 after the cast, so the digits are 9, 2, 5
     * and 0; the cast truncates, so 92.567 gives 9256.
     */
    public void setScore(float score) {
        if(Float.isNaN(score)) {
            score = 0;
        }
        isEved = true;
        this.score = score;
        // split score * 100 into its four decimal digits
        int score100 = (int) (score * 100);
        int s1 = score100 / 1000;
        int s2 = (score100 - s1 * 1000) / 100;
        int s3 = (score100 - s1 * 1000 - s2 * 100) / 10;
        int s4 = (score100 % 1000) % 100 % 10;
        llScroll.setVisibility(View.VISIBLE);
        stvScore1.startScroll();
        stvScore2.startScroll();
        stvScore3.startScroll();
        stvScore4.startScroll();
        llIse.setVisibility(View.INVISIBLE);
        // Shows the scrolling layer and hides the llIse layer now; stopScrollRunnable reverses the
        // layers after 3000 ms on the handler's thread.
        handler.postDelayed(stopScrollRunnable, 3000);

        tvScore1.setText(s1 + "");
        tvScore2.setText(s2 + "");
        tvScore3.setText(s3 + "");
        tvScore4.setText(s4 + "");
        // Called after this.score is assigned because the ranking request reads the field, not the
        // argument.
        getReadRankingByScore();
    }

    private void initView()
    {
        name_textview = (TextView) view.findViewById(R.id.name_textview);
        name_textview.setText(name);
        stvScore1 = (ScrollTextView)view.findViewById(R.id.stv_score_1);
        stvScore2 = (ScrollTextView)view.findViewById(R.id.stv_score_2);
        stvScore3 = (ScrollTextView)view.findViewById(R.id.stv_score_3);
        stvScore4 = (ScrollTextView)view.findViewById(R.id.stv_score_4);
        tvScore1 = (TextView) view.findViewById(R.id.tv_score_1);
        tvScore2 = (TextView) view.findViewById(R.id.tv_score_2);
        tvScore3 = (TextView) view.findViewById(R.id.tv_score_3);
        tvScore4 = (TextView) view.findViewById(R.id.tv_score_4);
        llScore = (LinearLayout) view.findViewById(R.id.ll_score);
        llScroll = (LinearLayout) view.findViewById(R.id.ll_scroll);
        llIse = (LinearLayout) view.findViewById(R.id.ll_ise);
        progressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar2);
        // A maximum of 120 matches the value at which mTimeRunnable stops stepping.
        progressBar.setMax(120);
        mLlRerecord = (LinearLayout) view.findViewById(R.id.ll_rerecord);
        mLlsave = (LinearLayout) view.findViewById(R.id.ll_save);
        ivPlay = (ImageView) view.findViewById(R.id.iv_play);
        publish_textview = (TextView) view.findViewById(R.id.publish_textview);
        seek_bar = (SeekBar) view.findViewById(R.id.seek_bar);
        tvRank = (TextView) view.findViewById(R.id.tv_rank);

        // Toggles the recording and the background music together: pausing also stops the seek bar
        // polling, and starting resumes both the polling and the music.
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(player.isPlaying()) {
                    player.pause();
                    handler.removeCallbacks(mRunnable);
                    ivPlay.setImageResource(R.drawable.icon_start);
                    if (msgService != null) {
                        msgService.pausemusic();
                    }
                } else {
                    player.start();
                    handler.post(mRunnable);
                    ivPlay.setImageResource(R.drawable.icon_stop);
                    if (msgService != null) {
                        msgService.resumemusic();
                    }
                }
            }
        });
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar maximum is the player duration in milliseconds (set in initData),
                // so the progress value can be passed to seekTo unchanged.
                player.seekTo(seekBar.getProgress());
            }
        });
        // Resets the play icon and the seek bar and stops polling; the background music is paused
        // and rewound only when a track URL has been chosen.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ivPlay.setImageResource(R.drawable.icon_start);
                seek_bar.setProgress(0);
                handler.removeCallbacks(mRunnable);
                if(!TextUtils.isEmpty(voicePath)) {
                    msgService.pausemusic();
                    msgService.seekTo(0);
                }
            }
        });

        // Runs for every way the popup closes, including super.dismiss from the dialogs. Clearing
        // is_show first makes pending upload callbacks return early, and removing message 0 stops
        // a finished conversion from starting an upload.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                is_show = false;
                player.release();
                msgService.stopmusic();
                handler.removeCallbacks(mTimeRunnable);
                handler.removeCallbacks(mRunnable);
                handler.removeMessages(0);
                msgService.stopmusic();
                context.unbindService(conn);
            }
        });
        // Publishing needs a score, no earlier successful upload and a loaded native library. The
        // button is disabled to stop double submission and is re-enabled only by a failed upload.
        publish_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEved) {
                    MToast.toast(context, "正在评分中，无法上传");
                } else if (isUploaded) {
                    MToast.toast(context, "已发布或保存");
                } else {
                    if(!WelcomeActivity.LOAD_LIBRARY_FAIL) {
                        publish_textview.setEnabled(false);
                        isOpen = "1";
                        showDialog();
                        publishOrSave();
                    }else{
                        MToast.toast(context,"录音发布失败");
                    }
                }
            }
        });
        // After confirmation, super.dismiss closes the popup without the unsaved prompt, then the
        // context is cast to ReadingRecordActivity to restart recording, so this button requires
        // that activity as context.
        mLlRerecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialog dialog = new CustomDialog(context, R.style.MyDialogStyle);
                dialog.setPositiveButton("重新录制", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ReadingScorePopop.super.dismiss();
                        ((ReadingRecordActivity)context).rerecord();
                    }
                });
                dialog.show();
            }
        });
        // Same checks and flow as publishing, but with isOpen set to "0" so the dialog shows the
        // saving text and success opens the works list.
        mLlsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEved) {
                    MToast.toast(context, "正在评分中，无法保存");
                } else if (isUploaded) {
                    MToast.toast(context, "已发布或保存");
                } else {
                    if(!WelcomeActivity.LOAD_LIBRARY_FAIL) {
                        mLlsave.setEnabled(false);
                        isOpen = "0";
                        showDialog();
                        publishOrSave();
                    }else{
                        MToast.toast(context,"录音bao失败");
                    }
                }
            }
        });
        bgm_layout = (LinearLayout) view.findViewById(R.id.bgm_layout);
        initBGM(voices);
    }

    /**
     * The dialog is kept in a field because both upload callbacks dismiss it; touches outside it
     * are ignored so the user waits for the result.
     */
    private void showDialog() {
        dialog = new PublishDialog(context,R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        if(TextUtils.equals(isOpen,"0")){
            dialog.setText("正在保存，请稍候...");
        }
        dialog.show();
    }

    /**
     * The WAV to MP3 conversion runs on its own thread so it does not block the UI. Afterwards
     * message 0 is sent with a 3000 ms delay, and the handler calls upload on its own thread only
     * if the popup is still showing.
     */
    private void publishOrSave() {
        new Thread(){
            @Override
            public void run() {
                super.run();
                Converter converter = new Converter();
                converter.convertmp3(FileUtil.getReadRecordDir() + "readCompose.wav", FileUtil.getReadRecordDir() + "readCompose.mp3");
                handler.sendEmptyMessageDelayed(0, 3000);
            }
        }.start();
    }

    /**
     * Builds the POST body from the popup state. endTime is the player duration in whole seconds,
     * e.g. 45300 ms gives "45". evaluationMethod is "1" when the context is ReadingRecordActivity
     * and "2" otherwise.
     */
    private void upload() {
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("isOpen", isOpen);
        httpUtils.addBodyParam("beginTime", "0");
        httpUtils.addBodyParam("endTime", player.getDuration()/1000+"");
        httpUtils.addBodyParam("score", score + "");
        httpUtils.addBodyParam("readtextId", readtextId);
        httpUtils.addBodyParam("worksType", "1");
        if(context instanceof ReadingRecordActivity){
            httpUtils.addBodyParam("evaluationMethod", "1");
        }else{
            httpUtils.addBodyParam("evaluationMethod", "2");
        }
        if(!TextUtils.isEmpty(homeworkId)){
            httpUtils.addBodyParam("homeworkId", homeworkId);
        }
        if(!TextUtils.isEmpty(backgroundMusicId)){
            httpUtils.addBodyParam("backgroundMusicId", backgroundMusicId);
        }
        // Splits the pictures by isIllustration == "1". Each key is prepended with a comma, so the
        // order reverses and a trailing comma remains; keys a, b, c give "c,b,a," and the
        // substring trims it to "c,b,a".
        if(illsutrations != null && illsutrations.size() > 0){
            String ids = "";
            String ill_ids = "";
            for(ObjectData data: illsutrations){
                MyLog.i("xyzxyz", data.key + ", " + data.value + ", " + data.isIllustration);
                if(TextUtils.equals("1",data.isIllustration)){
                    ill_ids = data.key+","+ill_ids;
                }else{
                    ids = data.key+","+ids;
                }
            }
            MyLog.i("xyzxyz", "illustrationIds = " + ill_ids);
            MyLog.i("xyzxyz", "ablumPicIds = " + ids);
            if(ids.length() > 0){
                httpUtils.addBodyParam("ablumPicIds", ids.substring(0, ids.length() - 1));
            }
            if(!TextUtils.isEmpty(ill_ids)) {
                httpUtils.addBodyParam("illustrationIds", ill_ids.substring(0, ill_ids.length() - 1));
            }
        }
        // The MP3 written by publishOrSave is sent as the fileData part with type audio/mpeg.
        File file = new File(FileUtil.getReadRecordDir() + "readCompose.mp3");
        httpUtils.addImageRequestParams("fileData", file , "audio/mpeg");
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.submitRecordingFile(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String response) {
                // The progress dialog is dismissed before the is_show check, so it closes even
                // when the popup is already gone.
                dialog.dismiss();
                if(!is_show){
                    return;
                }
                JsonObject object = JsonObject.parse(response);
                JsonObject json = object.getJsonObject("data");
                // On result "1" the upload is marked done and a broadcast is sent. A publish opens
                // the detail page with the returned id, and a save opens the works list for the
                // logged-in user. dismiss then closes directly because isUploaded is true, and the
                // recording activity is finished.
                if (json.getString("result").equals("1")) {
                    isUploaded = true;
                    MToast.toast(context, "上传成功");
                    CommonUtil.sendPublishProductBoardcast(context);
                    if(isOpen.equals("1")) {
                        String id = object.getJsonObject("data").getString("id");
                        DetailActivity.showPage(context,id,true);
                    } else {
                        MyReadProductionActivity.showPage(context, 1, MyappInfo.get_LoginInfoData().get_userId());
                    }
                    dismiss();
                    AppManager.getAppManager().finishActivity(ReadingRecordActivity.class);
                } else {
                    // Any other result re-enables both buttons so the user can try again.
                    publish_textview.setEnabled(true);
                    mLlsave.setEnabled(true);
                    isUploaded = false;
                    MToast.toast(context, "上传失败");
                }
            }

            @Override
            public void fail(int errorNo, String strMsg) {
                dialog.dismiss();
                if(!is_show){
                    return;
                }
                // On a network failure both buttons are re-enabled and the error text from the
                // callback is shown.
                publish_textview.setEnabled(true);
                mLlsave.setEnabled(true);
                MToast.toast(context, strMsg);
                isUploaded = false;

            }
        });
    }

    /**
     * Preparation is delayed by 1000 ms on the handler; exceptions are only printed, and the seek
     * bar maximum is then taken from whatever duration the player reports.
     */
    private void initData()
    {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    player.setDataSource(FileUtil.getReadRecordDir() + "readCompose.wav");
                    player.prepare();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                seek_bar.setMax(player.getDuration());
            }
        },1000);
    }

    /**
     * Fills the ring quickly and then slowly: from 0 to 90 in steps of 3 every 100 ms (30 ticks,
     * about 3 s), then by 1 each second. At 119 it steps to 120 and posts once more; that run
     * shows 120 and posts nothing further.
     */
    Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            progressBar.setProgress(timeCount);
            if (timeCount < 90) {
                timeCount = timeCount + 3;
                handler.postDelayed(mTimeRunnable, 100);
            } else if (timeCount < 120) {
                timeCount = timeCount + 1;
                handler.postDelayed(mTimeRunnable, 1000);
            }
        }
    };

    /**
     * Mirrors the playback position onto the seek bar once a second until it is removed on pause,
     * completion or dismissal.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            int currentPosition = player.getCurrentPosition();
            seek_bar.setProgress(currentPosition);
            handler.postDelayed(mRunnable, 1000);
        }
    };
    /**
     * is_show is set after the ring starts and before any queued runnable runs, because the posted
     * runnable waits for the looper.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        handler.post(mTimeRunnable);
        is_show = true;
    }

    public boolean is_show() {
        return is_show;
    }

    /**
     * Until an upload succeeds, any dismiss call opens the confirmation dialog instead of closing;
     * confirming closes the popup and finishes the activity.
     */
    @Override
    public void dismiss() {
        if(!isUploaded) {
            alert("您当前的录音还没保存，确认没保存就退出吗？");
        } else {
            super.dismiss();
        }
    }

    /**
     * The positive button calls super.dismiss so the overridden dismiss does not prompt again,
     * then finishes the context, which must therefore be an Activity.
     */
    private void alert(String message) {
        final CustomDialog dialog = new CustomDialog(context, R.style.MyDialogStyle);
        dialog.setMessage(message);
        dialog.setPositiveButton("确认", v -> {
            dialog.dismiss();
            ReadingScorePopop.super.dismiss();
            ((Activity) context).finish();
        });
        dialog.show();
    }

    /**
     * Shows the server's ranking message for readtextId and score in tvRank; on failure the rank
     * view stays as it was and only a toast appears.
     */
    private void getReadRankingByScore() {
        MyHttpUtils http = new MyHttpUtils();
        http.addBodyParam("readtextId", readtextId);
        http.addBodyParam("score", score + "");
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getReadRankingByScore(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String response) {
                JsonObject json = JsonObject.parse(response);
                JsonObject dataJson = json.getJsonObject("data");
                String message = dataJson.getString("message");
                tvRank.setText(message);
                tvRank.setVisibility(View.VISIBLE);
            }

            @Override
            public void fail(int errorNo, String strMsg) {
                MToast.toast(context, "获取排名失败");
            }
        });
    }

    /**
     * Index of the selected bgm item; 0 is highlighted when the list is first built.
     */
    private int bgmIndex = 0;
    /**
     * Widths are in pixels: allWidth is the screen less 60dp, and margin shares what remains after
     * five 50dp slots between 3 gaps. At density 1 on a 360px screen this gives allWidth 300 and
     * margin (300 - 50 - 200) / 3 = 16; the first item uses a 25dp margin instead.
     */
    private void initBGM(final ArrayList<VoiceData> voices) {
        if (voices == null || voices.size() == 0) {
            bgm_layout.setVisibility(View.GONE);
            return;
        }
        bgm_layout.removeAllViews();
        int allWidth = screenWidth - AppTools.dip2px(context, 60);
        MyLog.i("xyz", "layoutWidth = " + allWidth);
        int itemWidth= AppTools.dip2px(context, 50);
        int margin = (allWidth - AppTools.dip2px(context, 50) - AppTools.dip2px(context, 50) * 4) / 3 ;
        MyLog.i("xyz", "计算之后的itemWidth = " + itemWidth);
        MyLog.i("xyz", "margin = " + margin);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,itemWidth);
        params.leftMargin = margin;
        for (int i = 0; i < voices.size() ; i++) {
            final VoiceData item = voices.get(i);
            final TextView itemView = new TextView(context);
            itemView.setGravity(Gravity.CENTER);
            itemView.setLines(1);
            itemView.setTextSize(12);
            itemView.setText(item.name);
            if(bgmIndex == i){
                itemView.setBackgroundResource(R.drawable.circle_solid_feb11c);
                itemView.setTextColor(0xffffffff);
                oldBGMView = itemView;
            }else{
                itemView.setBackgroundResource(R.drawable.circle_stork_feb11c_solid_white);
                itemView.setTextColor(0xfffeb11c);
            }
            final int j = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the item that is already selected does nothing; otherwise the
                    // highlight moves and the path and id of the new item are stored before any
                    // playback.
                    if(j != bgmIndex){
                        itemView.setBackgroundResource(R.drawable.circle_solid_feb11c);
                        itemView.setTextColor(0xffffffff);
                        oldBGMView.setBackgroundResource(R.drawable.circle_stork_feb11c_solid_white);
                        oldBGMView.setTextColor(0xfffeb11c);
                        bgmIndex = j;
                        oldBGMView = itemView;
                        voicePath = item.voice_url;
                        backgroundMusicId = item.id;
                        // Only an item with an id and an index other than 0 plays music; item 0,
                        // or an item without an id, falls through to stopping the music.
                        if(!TextUtils.isEmpty(item.id) && j != 0){
                            if(AppTools.isLogin()) {
                                if(TextUtils.equals(item.name, "轻快")) {
                                    MobclickAgent.onEvent(context, "Brisk");
                                } else if(TextUtils.equals(item.name, "自然")) {
                                    MobclickAgent.onEvent(context, "natural");
                                } else if(TextUtils.equals(item.name, "古典")) {
                                    MobclickAgent.onEvent(context, "classical");
                                }
                            }
                            if (msgService != null) {
                                msgService.stopmusic();
                            }
                            // A loading dialog left from an earlier selection is closed before the
                            // new track is handled.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            String saveDir = FileUtil.getFilePath(context) + "pati/voice/";
                            // The local name is the URL text after its last slash, ending at the
                            // index returned by FileUtil.getUrlSpitEnd; a file already at that
                            // path is played without downloading.
                            String filePath = saveDir + item.voice_url.substring(item.voice_url.lastIndexOf("/") + 1, FileUtil.getUrlSpitEnd(item.voice_url));
                            File file = new File(filePath);
                            if (file.exists()) {
                                if (msgService != null) {
                                    msgService.playmusic(filePath);
                                }
                            } else {
                                if (msgService != null) {
                                    // A missing file is downloaded into saveDir while a
                                    // non-cancellable loading dialog shows; when the download
                                    // finishes, the track plays only if the current activity is
                                    // still ReadingRecordActivity.
                                    msgService.setOnDownloadListener(new MyService.OnDownloadListener() {
                                        @Override
                                        public void start() {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            loadingDialog = builder.create();
                                            loadingDialog.show();
                                            loadingDialog.setCancelable(false);
                                            loadingDialog.getWindow().setContentView(R.layout.dialog_change_back_music);
                                            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                        }

                                        @Override
                                        public void progress(int count) {

                                        }

                                        @Override
                                        public void success(String filePath) {
                                            if (AppManager.getAppManager().currentActivity() instanceof ReadingRecordActivity) {
                                                msgService.playmusic(filePath);
                                            }
                                            loadingDialog.dismiss();
                                        }

                                        @Override
                                        public void fail() {
                                            loadingDialog.dismiss();
                                        }
                                    });
                                    msgService.download(item.voice_url, saveDir);
                                }
                            }
                        }else{
                            // Choosing the first item, or one with no id, stops the service music,
                            // so the recording plays without a background track.
                            if(AppTools.isLogin()) {
                                MobclickAgent.onEvent(context, "Soundtrack");
                            }
                            if (msgService != null) {
                                msgService.stopmusic();
                            }
                        }
                    }
                }
            });
            if(i == 0){
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(itemWidth,itemWidth);
                params1.leftMargin = AppTools.dip2px(context, 25);
                bgm_layout.addView(itemView,params1);
            }else {
                bgm_layout.addView(itemView,params);
            }
        }
    }

    /**
     * BIND_AUTO_CREATE starts MyService if it is not running; the binding lasts until the dismiss
     * listener calls unbindService with the same conn.
     */
    private void bindService() {
        Intent intent = new Intent(context, MyService.class);
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * The binder is cast to MyService.MsgBinder to reach the service; onServiceDisconnected leaves
     * msgService unchanged.
     */
    ServiceConnection conn = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            msgService = ((MyService.MsgBinder)service).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    };

}
