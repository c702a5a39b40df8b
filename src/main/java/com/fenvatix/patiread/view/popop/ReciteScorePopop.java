/*
 * Shows a full-screen popup that animates a recitation score, lets the user replay the recorded
 * WAV and then publishes it or sends them back to record again. setScore starts the digit
 * animation and posts the score for audit, and the audit reply decides whether publishing stays
 * available. Publishing converts the WAV to MP3 on a worker thread, then hands off through the
 * handler to upload(), whose reply opens the next screen and finishes the host activity. The
 * shared handler drives the playback clock, the animation stop and the upload trigger, and
 * destory() clears all of them. The host context is cast to HMReciteActivity when re-recording or
 * exiting, and to Activity after upload.
 */
package com.fenvatix.patiread.view.popop;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.HMReciteActivity;
import com.fenvatix.patiread.HomeworkDetailActivity;
import com.fenvatix.patiread.MyselfRecordActivity;
import com.fenvatix.patiread.PrepareReciteReadingActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.WelcomeActivity;
import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.media.Converter;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.DateUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.view.ScrollTextView;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.fenvatix.patiread.view.dialog.PublishDialog;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;

/**
 * 背诵评测弹出框
 */
public class ReciteScorePopop extends PopupWindow {
    private Context context;
    private ImageView ivPlay;
    private ImageView ivPublish;
    private TextView tvScore1, tvScore2, tvScore3, tvScore4;
    private ScrollTextView stvScore1, stvScore2, stvScore3, stvScore4;
    private LinearLayout llScroll, llScore, mLlRerecord;
    private ImageView ivBest;
    private PublishDialog dialog;
    /**
     * Created eagerly, but only given a data source and prepared one second after construction by
     * initData; destory() releases it.
     */
    private MediaPlayer player = new MediaPlayer();
    private SeekBar seekBar;
    private TextView mTvCurrentTime, tvRank;
    /**
     * Message 0 is sent only by publishOrSave once the MP3 conversion finishes, so upload() runs
     * on this handler's thread rather than the worker thread, and only until destory().
     */
    private Handler handler = new Handler(new Handler.Callback() {
        // The handler is built with the constructing thread's Looper, so this callback and every
        // posted Runnable run there.
        @Override
        public boolean handleMessage(Message message) {
            if (is_show) {
                upload();
            }
            return false;
        }
    });
    /**
     * Raw score as given to setScore; 100 or more counts as the best result in stopScrollRunnable.
     */
    private float score;
    private View view;
    /**
     * True only between showAtLocation and destory(); network callbacks check it and do nothing
     * once the popup is torn down.
     */
    private boolean is_show;
    private String readtextId;
    /**
     * Set only by setScore; until then the publish button refuses to act, because there is no
     * score to send.
     */
    private boolean isEved = false;
    private String homeworkId;

    public ReciteScorePopop(Context context, String readtextId, String homeworkId) {
        this.context = context;
        this.readtextId = readtextId;
        this.homeworkId = homeworkId;
        view = LayoutInflater.from(context).inflate(R.layout.popop_recite_score, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Below API 20 the back group is hidden and the root gets a half-transparent black
        // background, so on those versions the only ways out are the rerecord and publish flows.
        if (Build.VERSION.SDK_INT < 20) {
            view.findViewById(R.id.title_leftgroup).setVisibility(View.GONE);
            view.setBackgroundColor(0x80000000);
        } else {
            view.findViewById(R.id.title_leftgroup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert("您当前的录音还没保存，确认没保存就退出吗？");
                }
            });
        }
        initView();
        initData();

    }

    public void setScore(float score) {
        // A NaN score becomes 0, so all four digits show 0 and the audit request sends 0.0.
        if (Float.isNaN(score))
            score = 0;
        isEved = true;
        this.score = score;
        // Scales to hundredths and splits into four digits. Example: 87.5 gives res 8750, so
        // thousand 8, hundred 7, ten 5, one 0. At 100 or more the first digit can exceed 9, but
        // that case later shows ivBest instead of the digits.
        int res = (int) (100 * score);
        int thousand = res / 1000;
        int hundred = (res - thousand * 1000) / 100;
        int ten = (res - thousand * 1000 - hundred * 100) / 10;
        int one = res % 1000 % 100 % 10;
        llScroll.setVisibility(View.VISIBLE);
        stvScore1.startScroll();
        stvScore2.startScroll();
        stvScore3.startScroll();
        stvScore4.startScroll();
        // The scroll animation runs for three seconds before stopScrollRunnable swaps in the final
        // digits or the best badge.
        handler.postDelayed(stopScrollRunnable, 3000);
        tvScore1.setText(thousand + "");
        tvScore2.setText(hundred + "");
        tvScore3.setText(ten + "");
        tvScore4.setText(one + "");
        //上传评分，判断是否要重录
        auditReciteScore();
    }

    private void initView() {
        stvScore1 = (ScrollTextView) view.findViewById(R.id.stv_score_1);
        stvScore2 = (ScrollTextView) view.findViewById(R.id.stv_score_2);
        stvScore3 = (ScrollTextView) view.findViewById(R.id.stv_score_3);
        stvScore4 = (ScrollTextView) view.findViewById(R.id.stv_score_4);
        tvScore1 = (TextView) view.findViewById(R.id.tv_score_1);
        tvScore2 = (TextView) view.findViewById(R.id.tv_score_2);
        tvScore3 = (TextView) view.findViewById(R.id.tv_score_3);
        tvScore4 = (TextView) view.findViewById(R.id.tv_score_4);
        llScore = (LinearLayout) view.findViewById(R.id.ll_score);
        llScroll = (LinearLayout) view.findViewById(R.id.ll_scroll);
        ivBest = (ImageView) view.findViewById(R.id.iv_best);
        mLlRerecord = (LinearLayout) view.findViewById(R.id.ll_rerecord);
        ivPlay = (ImageView) view.findViewById(R.id.iv_play);
        ivPublish = (ImageView) view.findViewById(R.id.iv_publish);
        seekBar = ((SeekBar) view.findViewById(R.id.seekbar));
        mTvCurrentTime = ((TextView) view.findViewById(R.id.tv_current_time));
        tvRank = (TextView) view.findViewById(R.id.tv_rank);
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mRunnable is posted only while playing and removed on pause, so the progress
                // clock never runs twice.
                if (player.isPlaying()) {
                    player.pause();
                    handler.removeCallbacks(mRunnable);
                    ivPlay.setImageResource(R.drawable.iv_play);
                } else {
                    player.start();
                    handler.post(mRunnable);
                    ivPlay.setImageResource(R.drawable.iv_stop);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in milliseconds because initData sets the bar's max to the player's
                // duration.
                player.seekTo(seekBar.getProgress());
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                ivPlay.setImageResource(R.drawable.iv_play);
                handler.removeCallbacks(mRunnable);
            }
        });
        ivPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEved) {
                    MToast.toast(context, "正在评分中，无法上传");
                    return;
                }
                // isUploaded stays true after a successful upload, so repeated taps cannot send a
                // second copy.
                if (isUploaded) {
                    MToast.toast(context, "已发布或保存");
                    return;
                }
                if (WelcomeActivity.LOAD_LIBRARY_FAIL) {
                    MToast.toast(context, "录音发布失败");
                    return;
                }
                // Disabled until the upload fails, so a second conversion cannot start while one
                // is pending.
                ivPublish.setEnabled(false);
                showDialog();
                // Every publish from this button is marked public; "0" would only change the wait
                // dialog's text and the isOpen parameter.
                isOpen = "1";
                publishOrSave();
            }
        });
        mLlRerecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialog dialog = new CustomDialog(context, R.style.MyDialogStyle);
                dialog.setPositiveButton("重新录制", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Calls PopupWindow.dismiss directly, skipping the overridden dismiss()
                        // and its unsaved-recording prompt.
                        ReciteScorePopop.super.dismiss();
                        ((HMReciteActivity)context).rerecord();
                    }
                });
                dialog.show();
            }
        });

    }

    /**
     * Posted by setScore; when the animation ends, below 100 it shows the static digits, otherwise
     * only the best badge.
     */
    Runnable stopScrollRunnable = new Runnable() {
        @Override
        public void run() {
            stvScore1.stopScroll();
            stvScore2.stopScroll();
            stvScore3.stopScroll();
            stvScore4.stopScroll();
            if (score < 100) {
                llScroll.setVisibility(View.GONE);
                llScore.setVisibility(View.VISIBLE);
            } else {
                llScore.setVisibility(View.GONE);
                llScroll.setVisibility(View.GONE);
                ivBest.setVisibility(View.VISIBLE);
            }
        }
    };

    //停止循环
    public void destory() {
        // Clearing is_show first makes a pending upload message and any in-flight network reply do
        // nothing.
        is_show = false;
        if (player != null)
            player.release();
        // Drops the progress clock, the scroll stop and the delayed upload message in one call.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Gates both repeat publishing and the exit prompt in dismiss(); reset to false on any upload
     * failure.
     */
    private boolean isUploaded = false;
    private String isOpen = null;

    private void showDialog() {
        dialog = new PublishDialog(context, R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        if (TextUtils.equals(isOpen, "0"))
            dialog.setText("正在保存，请稍候...");
        dialog.show();
    }

    private void publishOrSave() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Both paths are fixed inside the app directory, so each conversion overwrites the
                // previous iat.mp3.
                new Converter().convertmp3(FileUtil.getAppDir() + "iat.wav",
                        FileUtil.getAppDir() + "iat.mp3");
                // The upload starts three seconds after convertmp3 returns, and runs on the
                // handler's thread through the Callback above.
                handler.sendEmptyMessageDelayed(0, 3000);
            }
        }.start();
    }

    private void auditReciteScore() {
        MyHttpUtils instence = new MyHttpUtils();
        instence.addBodyParam("homeworkId", homeworkId);
        instence.addBodyParam("score", score + "");
        instence.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.auditReciteScore(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String resultJson) {
                JsonObject json = JsonObject.parse(resultJson);
                // Both fields are read from the nested data object; status "0" means the
                // recitation did not pass.
                String status = json.getJsonObject("data").getString("status");
                String message = json.getJsonObject("data").getString("message");
                tvRank.setText(message);
                ivPublish.setVisibility(View.VISIBLE);
                // On "0" the publish button turns into a re-recite button; otherwise publishing
                // stays enabled and the rerecord row appears as an extra option.
                if (status.equals("0")) {
                    notaudit();
                } else {
                    mLlRerecord.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void fail(int errorNo, String strMsg) {
                // A failed audit request is treated like a failing score: the error text goes into
                // tvRank and publishing is replaced by re-reciting.
                ivPublish.setVisibility(View.VISIBLE);
                tvRank.setText(strMsg);
                notaudit();
            }
        });
    }

    private void notaudit() {
        ivPublish.setImageResource(R.drawable.icon_rerecite);
        // Replaces the publish listener set in initView, so after this the button can no longer
        // publish, only start a new recording.
        ivPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HMReciteActivity)context).rerecord();
            }
        });
        tvRank.setTextColor(context.getResources().getColor(R.color.red));
    }

    private void upload() {
        MyHttpUtils instence = new MyHttpUtils();
        instence.addBodyParam("isOpen", isOpen);
        instence.addBodyParam("beginTime", "0");
        // Duration is in milliseconds and integer division truncates to seconds, e.g. 65400 ms
        // gives "65".
        instence.addBodyParam("endTime", "" + player.getDuration() / 1000);
        instence.addBodyParam("score", score + "");
        instence.addBodyParam("readtextId", readtextId);
        if (!TextUtils.isEmpty(homeworkId))
            instence.addBodyParam("homeworkId", homeworkId);
        instence.addBodyParam("worksType", "2");
        // Sends the MP3 written by publishOrSave, not the WAV used for playback.
        instence.addImageRequestParams("fileData", new File(FileUtil.getAppDir() + "iat.mp3"), "audio/mpeg");
        instence.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.submitRecordingFile(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String resultJson) {
                if (!is_show)
                    return;
                dialog.dismiss();
                JsonObject json = JsonObject.parse(resultJson);
                // Only result "1" counts as success; any other value re-enables publishing and
                // keeps the exit prompt active.
                if (json.getJsonObject("data").getString("result").equals("1")) {
                    isUploaded = true;
                    MToast.toast(context, "上传成功");
                    CommonUtil.sendPublishProductBoardcast(context);
                    // Homework uploads go to the homework detail for the returned id and close the
                    // preparation screen; otherwise a public work opens its detail page, and a
                    // private one opens the user's own recordings list.
                    if (!TextUtils.isEmpty(homeworkId)) {
                        String workId = json.getJsonObject("data").getString("id");
                        HomeworkDetailActivity.showPage(context, workId, false);
                        AppManager.getAppManager().finishActivity(PrepareReciteReadingActivity.class);
                    } else if (isOpen.equals("1")) {
                        String workId = json.getJsonObject("data").getString("id");
                        DetailActivity.showPage(context, workId, true);
                    } else {
                        MyselfRecordActivity.showPage(context, 1);
                    }
                    // isUploaded is already true, so this reaches PopupWindow.dismiss without the
                    // confirmation dialog.
                    dismiss();
                    ((Activity) context).finish();
                } else {
                    ivPublish.setEnabled(true);
                    isUploaded = false;
                    MToast.toast(context, "上传失败");
                }
            }

            @Override
            public void fail(int errorNo, String strMsg) {
                if (!is_show)
                    return;
                ivPublish.setEnabled(true);
                dialog.dismiss();
                MToast.toast(context, strMsg);
                isUploaded = false;
            }
        });
    }

    private void initData() {
        // Preparation is synchronous and runs on the handler's thread after a one-second delay;
        // any failure is only printed, and the bar's max is still read from getDuration.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    player.setDataSource(FileUtil.getAppDir() + "iat.wav");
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
                seekBar.setMax(player.getDuration());
            }
        }, 1000);
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Refreshes progress and the "current/total" label once per second by reposting itself
            // until pause, completion or destory() removes it.
            seekBar.setProgress(player.getCurrentPosition());
            mTvCurrentTime.setText(DateUtil.getLrcTime(player.getCurrentPosition()) + "/"
                    + DateUtil.getLrcTime(player.getDuration()));
            handler.postDelayed(mRunnable, 1000);
        }
    };

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Set after the super call, so the popup only counts as shown once it is on screen.
        is_show = true;
    }

    public boolean is_show() {
        return is_show;
    }

    @Override
    public void dismiss() {
        // Until an upload succeeds, every dismiss() call shows the confirmation dialog instead of
        // closing the popup.
        if (!isUploaded)
            alert("您当前的录音还没保存，确认没保存就退出吗？");
        else
            super.dismiss();
    }

    private void alert(String text) {
        final CustomDialog confirmDialog = new CustomDialog(context, R.style.MyDialogStyle);
        // The dialog message is fixed here, so the caller's text argument does not change what is
        // shown.
        confirmDialog.setMessage("您当前的背诵还没保存，确认没保存就退出吗？");
        confirmDialog.setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // Confirming closes the popup directly and finishes the host activity, so the
                // unsaved recording is discarded.
                ReciteScorePopop.super.dismiss();
                ((HMReciteActivity)context).finish();
            }
        });
        confirmDialog.show();
    }
}
