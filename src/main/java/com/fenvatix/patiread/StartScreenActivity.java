/*
 * Runs a splash screen for the given StartScreenData. It shows cached foreground and background
 * images under a skip countdown, then opens MainTabActivity with 2 and finishes. myThread posts
 * message 1 to mHandler, sleeps about a second and decrements duration. The handler updates the
 * skip label, or navigates once duration reaches 0 or less, following click_action first if an
 * image was tapped. Tapping the skip label or an image interrupts the thread, which sets duration
 * to -1 and posts one last message, so navigation happens at once. onDestroy sets destroyed and
 * drops queued messages so that late ticks are ignored.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.ParserActivityAction;
import com.fenvatix.patiread.data.StartScreenData;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MyLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

public class StartScreenActivity extends MybaseActivity {

    private static final String TAG = "StartScreenActivity";
    private StartScreenActivity activity;

    /**
     * Holds -1 until initViews sets it. It is then counted down in seconds by myThread and read by
     * the handler.
     */
    private long duration = -1L;

    private boolean isClick = false;

    private boolean destroyed = false;

    private StartScreenData data;

    public static void show(Context context, StartScreenData data) {
        Intent intent = new Intent(context, StartScreenActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * With duration 5, the thread posts while duration is 5, 4, 3, 2, 1 and 0. The label shows "跳过
     * 5" down to "跳过 1", and the tick at 0 navigates, about five seconds after start.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 1 && !destroyed) {

                if (duration <= 0) {
                    if (isClick) {
                        MainTabActivity.show(activity, 2);
                        ParserActivityAction.gotoHrefLinkAction(activity, data.click_action);
                        activity.finish();
                    } else {
                        MainTabActivity.show(activity, 2);
                        activity.finish();
                    }
                } else {
                    jumpView.setText(MessageFormat.format("跳过 {0}", duration));
                }
            }

            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    private Thread myThread = new Thread() {
        @Override
        public void run() {
            while (duration >= 0) {
                try {
                    mHandler.sendEmptyMessage(1);
                    Thread.sleep(1000);
                    duration -= 1;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    duration = -1L;
                    mHandler.sendEmptyMessage(1);
                }
            }
        }
    };

    private TextView jumpView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setMyContentView(mInflater.inflate(R.layout.start_screen_layout, getContentGroup(), false));
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        hideTitle();

        int imageWidthPX, imageHeightPX;
        float realWidth, realHeight;

        // The foreground may use the screen minus 30dp in each dimension.
        imageWidthPX = screenWidth - AppTools.dip2px(activity, 30);
        imageHeightPX = screenHeight - AppTools.dip2px(activity, 30);

        data = (StartScreenData) getIntent().getSerializableExtra("data");

        // When the duration text is empty, the countdown defaults to 5 seconds.
        duration = TextUtils.isEmpty(data.duration) ? 5 : Integer.parseInt(data.duration);

        jumpView = (TextView) findViewById(R.id.jump_textview);
        jumpView.setOnClickListener(v -> myThread.interrupt());

        try {
            // Cached images live under pati/image/ in the app's file path, named by their
            // URL-encoded source URL.
            String fgPath = FileUtil.getFilePath(activity) + "pati/image/" + URLEncoder.encode(data.resource_info.fg_url, "UTF-8");
            String bgPath = FileUtil.getFilePath(activity) + "pati/image/" + URLEncoder.encode(data.resource_info.bg_url, "UTF-8");

            ImageView fgImageView = (ImageView) findViewById(R.id.foreground_imageview);

            Bitmap fgBitmap = BitmapFactory.decodeFile(fgPath);
            Bitmap bgBitmap = BitmapFactory.decodeFile(bgPath);

            // Drop cached images that could not be decoded
            if (fgBitmap == null || bgBitmap == null) {
                File fgFile = new File(fgPath);
                if (fgFile.exists()) {
                    boolean isFgFileDelete = fgFile.delete();
                    MyLog.i(TAG, "isFgFileDelete = " + isFgFileDelete);
                }
                File bgFile = new File(bgPath);
                if (bgFile.exists()) {
                    boolean isBgFileDelete = bgFile.delete();
                    MyLog.i(TAG, "isBgFileDelete = " + isBgFileDelete);
                }
            }

            if (fgBitmap != null) {
                realWidth = fgBitmap.getWidth();

                realHeight = fgBitmap.getHeight();

                // Fit the foreground inside the available area, keeping its aspect ratio
                if (realHeight / realWidth >= (float) imageHeightPX / imageWidthPX) {
                    // Example: with a 1000×1800 area and a 500×1000 image, 2.0 ≥ 1.8, so height is
                    // the limit. The image is scaled to 500/1000×1800 = 900 wide and 1800 high.
                    fgBitmap = BitmapUtil.zoom(fgBitmap, (int) (realWidth / realHeight * imageHeightPX), imageHeightPX);
                } else {
                    fgBitmap = BitmapUtil.zoom(fgBitmap, imageWidthPX, (int) (realHeight * imageWidthPX / realWidth));
                }
                fgImageView.setImageBitmap(fgBitmap);
            }

            ImageView bgImageView = (ImageView) findViewById(R.id.background_imageview);

            if (bgBitmap != null) {
                // The background is stretched to the full screen without keeping its aspect ratio.
                bgBitmap = BitmapUtil.zoom(bgBitmap, screenWidth, screenHeight);
                bgImageView.setImageBitmap(bgBitmap);
            }

            fgImageView.setOnClickListener(v -> {
                // isClick is set before the interrupt so that the final handler tick follows
                // click_action.
                isClick = true;
                myThread.interrupt();
            });

            bgImageView.setOnClickListener(v -> {
                isClick = true;
                myThread.interrupt();
            });

            // Started only after the views and listeners are in place. If an exception is caught,
            // no countdown runs and the app goes straight to MainTabActivity.
            myThread.start();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            MainTabActivity.show(activity, 2);
            activity.finish();
        }

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        // destroyed is set first so that any tick already being dispatched is ignored. The
        // interrupted thread's last message is also removed by removeCallbacksAndMessages(null).
        destroyed = true;
        myThread.interrupt();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
