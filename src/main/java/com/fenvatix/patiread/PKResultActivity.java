/*
 * Shows the result of a two-player PK match passed in as a SocketPKResultData, and lets the user
 * share a screenshot of it. startPage puts the data in the Intent and onCreate reads it back.
 * initViews binds the views and starts the light animation, then setData fills in both players
 * and, on a win, starts five confetti particle systems through the main-thread handler. The share
 * button hides the OK button while ScreenShot captures the window below the title bar, stamps a
 * download QR code on it and saves it as a PNG, then passes the path to SocialShare. onDestroy
 * clears the animation and any pending confetti callbacks.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.SocketPKResultData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.share.SocialShare;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;
import com.plattysoft.leonids.ParticleSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

public class PKResultActivity extends MybaseActivity {
    /**
     * Static helpers that build the shareable image: capture the window, add a QR code for
     * RequstManagerWrapper.get_DownloadUrl(), and write the result to external storage.
     */
    static class ScreenShot {
        private static final String TAG = "ScreenShot";

        /**
         * Returns the saved PNG path, or null after showing a toast when there is no SD card or
         * FileUtil gives no base path. The file name is the current time in milliseconds, so each
         * share writes a new file under pati/image/pkresult/ inside that base path.
         */
        static String shoot(Activity activity) {
            if (FileUtil.hasSDcard() && !TextUtils.isEmpty(FileUtil.getFilePath(activity))) {
                String path = FileUtil.getFilePath(activity) + "pati/image/pkresult/";
                File file = new File(path);
                if (!file.exists()) {
                    // mkdirs also creates any missing parent folders; its result is only logged
                    // here.
                    boolean isMkdirs = file.mkdirs();
                    MyLog.d(TAG, "isMkdirs = " + isMkdirs);
                }
                String fileName = path + System.currentTimeMillis() + ".png";

                savePic(takeScreenShot(activity), fileName);

                return fileName;
            }
            MToast.toast(activity, "无法检测到SD卡存储，无法分享~");
            return null;
        }

        // 获取指定Activity的截屏，并在底部附加下载二维码
        private static Bitmap takeScreenShot(Activity activity) {
            // View是你需要截图的View
            View view = activity.getWindow().getDecorView();
            // The drawing cache must be enabled and built before getDrawingCache returns the decor
            // view's current pixels; destroyDrawingCache further down releases it once the crop
            // has been taken.
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap b1 = view.getDrawingCache();

            // 获取状态栏高度
            Rect frame = new Rect();
            activity.getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(frame);
            // The top of the visible display frame is used as the status bar height, in pixels.
            int statusBarHeight = frame.top;

            MyLog.i("TAG", "" + statusBarHeight);

            // 获取屏幕长和高
            int width = activity.getWindowManager().getDefaultDisplay().getWidth();
            int height = activity.getWindowManager().getDefaultDisplay().getHeight();

            // 去掉标题栏
            Bitmap bitmap = Bitmap.createBitmap(b1, 0, statusBarHeight + AppTools.dip2px(activity, 60), width, (b1.getHeight() - statusBarHeight - AppTools.dip2px(activity, 60)));
            view.destroyDrawingCache();

            // The QR side is a third of the height below the title bar, minus 200px: with a 1920px
            // display and the same 72px and 180px, (1920 - 180 - 72) / 3 - 200 = 356px. No logo is
            // passed, so addLogo is not used on this path.
            int qrCodeSize = (height - AppTools.dip2px(activity, 60) - statusBarHeight) / 3 - 200;
            Bitmap qrCodeBmp = createQRImage(activity, RequstManagerWrapper.get_DownloadUrl(), qrCodeSize, qrCodeSize, null);
            return composeBitmap(bitmap, qrCodeBmp);
        }

        // 保存到sdcard
        private static void savePic(Bitmap b, String path) {
            // Writes b as a PNG to path; any exception is printed and not rethrown, so the caller
            // gets no failure signal.
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(path);
                b.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Draws baseBmp at full size, then bmp1 centred horizontally with its bottom edge 80px
         * above the base's bottom edge. Example: a 1080x1668 base and a 356px code put the code's
         * top-left corner at (362, 1232). The result has the base's size, and null is returned if
         * drawing throws.
         */
        static Bitmap composeBitmap(Bitmap baseBmp, Bitmap bmp1) {
            int width = baseBmp.getWidth();
            int height = baseBmp.getHeight();

            Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            try {
                Canvas canvas = new Canvas(newBmp);
                canvas.drawBitmap(baseBmp, 0, 0, null);
                canvas.drawBitmap(bmp1, (width - bmp1.getWidth()) / 2, height - bmp1.getHeight() - 80, null);
                canvas.save();
                canvas.restore();
            } catch (Exception e) {
                e.getStackTrace();
                newBmp = null;
            }

            return newBmp;
        }

        /**
         * Encodes url as a width x height QR code with UTF-8 text and the highest error correction
         * level H, which lets a centred logo cover part of the code and still decode. Returns null
         * for a null or empty url or when encoding throws.
         */
        static Bitmap createQRImage(Context context, String url, final int width, final int height, final Bitmap logoBm) {
            try {
                if (url == null || "".equals(url)) {
                    return null;
                }
                // 配置参数
                Hashtable hst = new Hashtable();
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
                hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

                BitMatrix bitMatrix = new QRCodeWriter().encode(url,
                        BarcodeFormat.QR_CODE, width, height, hst);
                // Row-major ARGB buffer: entry y * width + x holds the pixel at column x, row y,
                // for example index 722 for (10, 2) in a 356px-wide code. Set modules become
                // opaque black and all others opaque white.
                int[] pixels = new int[width * height];
                // 下面这里按照二维码的算法，逐个生成二维码的图片，

                // 两个for循环是图片横列扫描的结果

                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * width + x] = 0xff000000;
                        } else {
                            pixels[y * width + x] = 0xffffffff;
                        }
                    }
                }

                Bitmap bitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);

                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                // 生成二维码图片的格式，使用ARGB_8888

                if (logoBm != null) {
                    bitmap = addLogo(bitmap, logoBm);
                }

                return bitmap;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Uses the same encoding as the static overload, then writes the image to filePath as a
         * JPEG at quality 100 and returns whether compress succeeded. Returns false for an empty
         * url or on any exception.
         */
        public boolean createQRImage(Context context, String url, final int width, final int height, final Bitmap logoBm, String filePath) {
            try {
                if (url == null || "".equals(url)) {
                    return false;
                }
                // 配置参数
                Hashtable hst = new Hashtable();
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
                hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

                BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hst);
                int[] pixels = new int[width * height];
                // 下面这里按照二维码的算法，逐个生成二维码的图片，

                // 两个for循环是图片横列扫描的结果

                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * width + x] = 0xff000000;
                        } else {
                            pixels[y * width + x] = 0xffffffff;
                        }
                    }
                }

                Bitmap bitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);

                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                // 生成二维码图片的格式，使用ARGB_8888

                if (logoBm != null) {
                    bitmap = addLogo(bitmap, logoBm);
                }

                File file = new File("/sdcard/examplesys");
                if (!file.exists()) {
                    file.mkdirs();
                }

                //通知图库更新
                Intent scannerIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // Asks the media scanner to index filePath so the image shows up in the gallery.
                Uri uri = Uri.fromFile(new File(filePath));
                scannerIntent.setData(uri);
                context.sendBroadcast(scannerIntent);

                if (bitmap != null) {
                    return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(filePath));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;

        }


        /**
         * 向二维码中间添加logo
         */
        private static Bitmap addLogo(Bitmap src, Bitmap logo) {
            // Returns null when src is null or has a zero size, and returns src unchanged when
            // logo is null or empty.
            if (src == null) {
                return null;
            }
            if (logo == null) {
                return src;
            }
            // 获取图片的宽高
            int srcWidth = src.getWidth();
            int srcHeight = src.getHeight();
            int logoWidth = logo.getWidth();
            int logoHeight = logo.getHeight();

            if (srcWidth == 0 || srcHeight == 0) {
                return null;
            }
            if (logoWidth == 0 || logoHeight == 0) {
                return src;
            }

            // logo大小为二维码整体大小的1/5
            float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
            Bitmap bmp = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
            try {
                Canvas canvas = new Canvas(bmp);
                canvas.drawBitmap(src, 0, 0, null);
                // Scaling about the code's centre, then drawing the logo at its unscaled centring
                // offset, keeps the logo centred, because the centre point does not move under
                // this scale.
                canvas.scale(scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2);
                canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);
                canvas.save();
                canvas.restore();
            } catch (Exception e) {
                bmp = null;
                e.getStackTrace();
            }

            return bmp;
        }
    }


    private View rootView;
    /**
     * Refers to the same object as this, kept for use inside listeners and callbacks.
     */
    private PKResultActivity activity;
    /**
     * Match result read from the Intent in onCreate; setData dereferences it and its own and
     * opponent entries.
     */
    private SocketPKResultData data;

    //左侧
    private ImageView head_imageview;
    private TextView name_textview;
    private TextView scores_textview;
    private ImageView winner_sign_imageview;
    private ImageView trophy_imageview;
    private TextView alert_textview;
    private ImageView light_imageview;
    //右侧
    private ImageView opponent_head_imageview;
    private TextView opponent_name_textview;
    private TextView opponent_scores_textview;
    private ImageView opponent_winner_sign_imageview;

    private TextView ok_textview;

    /**
     * Loaded from R.anim.loading_anim_2 on the first start and reused on later starts.
     */
    private Animation operatingAnim;
    private LinearInterpolator lin = new LinearInterpolator();

    /**
     * Every confetti system started by emit, kept so stopemitRunable can reach all of them.
     */
    private List<ParticleSystem> systems = new ArrayList<ParticleSystem>();
    /**
     * 1-based column of the next confetti emitter; emit uses it for the x position and the ResId
     * entry, then increments it.
     */
    private int index = 1;
    /**
     * One confetti drawable per column, indexed by index - 1.
     */
    private int[] ResId = new int[]{R.drawable.confeti2, R.drawable.confeti3, R.drawable.confeti4, R.drawable.confeti5, R.drawable.confeti6};

    /**
     * Starts the screen with data as a Serializable extra under the key "data", which onCreate
     * reads back.
     */
    public static void startPage(Context context, SocketPKResultData data) {
        Intent intent = new Intent(context, PKResultActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = PKResultActivity.this;
        // Read before the views are built, because initData calls setData, which uses it.
        data = (SocketPKResultData) getIntent().getSerializableExtra("data");

        rootView = mInflater.inflate(R.layout.activity_pk_result, getContentGroup(), false);
        setMyContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("PK结果");
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setRightButton(R.layout.sharebutton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //截图
                ok_textview.setVisibility(View.GONE);
                // The OK button is hidden only for the capture so it stays out of the shared
                // image; shoot runs synchronously on the UI thread and returns null when there is
                // no SD card.
                String path = ScreenShot.shoot(activity);
                ok_textview.setVisibility(View.VISIBLE);

                new SocialShare(activity).shareImage(path, "");
            }
        });

        light_imageview = (ImageView) rootView.findViewById(R.id.light_imageview);
        // Starts the light animation as soon as light_imageview is bound; it does not depend on
        // the views found after it.
        startMyLoadingAnim();
        trophy_imageview = (ImageView) rootView.findViewById(R.id.trophy_imageview);
        alert_textview = (TextView) rootView.findViewById(R.id.alert_textview);
        winner_sign_imageview = (ImageView) rootView.findViewById(R.id.winner_sign_imageview);
        head_imageview = (ImageView) rootView.findViewById(R.id.head_imageview);
        name_textview = (TextView) rootView.findViewById(R.id.name_textview);
        scores_textview = (TextView) rootView.findViewById(R.id.scores_textview);
        // Tapping either score sends the challengeScore statistics event.
        scores_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statisticsClick();
            }
        });

        opponent_winner_sign_imageview = (ImageView) rootView.findViewById(R.id.opponent_winner_sign_imageview);
        opponent_head_imageview = (ImageView) rootView.findViewById(R.id.opponent_head_imageview);
        opponent_name_textview = (TextView) rootView.findViewById(R.id.opponent_name_textview);
        opponent_scores_textview = (TextView) rootView.findViewById(R.id.opponent_scores_textview);
        opponent_scores_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statisticsClick();
            }
        });

        ok_textview = (TextView) rootView.findViewById(R.id.ok_textview);
    }

    @Override
    protected void initData() {
        setData();
    }

    private void setData() {
        // A result of "1" is a win for the own player: win trophy, own winner sign, highlighted
        // own avatar ring, and confetti. Any other value, null included, is shown as a win for the
        // opponent.
        if (TextUtils.equals(data.result, "1")) {
            trophy_imageview.setImageResource(R.drawable.async_pk_trophy_win);

            winner_sign_imageview.setVisibility(View.VISIBLE);
            opponent_winner_sign_imageview.setVisibility(View.GONE);

            rootView.findViewById(R.id.head_bg_view).setBackgroundResource(R.drawable.shape_circle_feb11c);
            rootView.findViewById(R.id.opponent_head_bg_view).setBackgroundResource(R.drawable.shape_circle_white);

            handler.post(emitRunable);
        } else {
            trophy_imageview.setImageResource(R.drawable.async_pk_trophy_lost);

            winner_sign_imageview.setVisibility(View.GONE);
            opponent_winner_sign_imageview.setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.head_bg_view).setBackgroundResource(R.drawable.shape_circle_white);
            rootView.findViewById(R.id.opponent_head_bg_view).setBackgroundResource(R.drawable.shape_circle_feb11c);
        }

        // An avatar is loaded only when its URL is present. The callback scales the bitmap to 90dp
        // square and rounds it, replacing what bitmapUtils displayed, and a failed load is
        // ignored.
        if (!TextUtils.isEmpty(data.own.avator_head)) {
            bitmapUtils.display(head_imageview, data.own.avator_head, new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                                            BitmapDisplayConfig config, BitmapLoadFrom from) {
                    Bitmap bm = BitmapUtil.zoom(bitmap, AppTools.dip2px(activity, 90), AppTools.dip2px(activity, 90));
                    Bitmap result = BitmapUtil.createRoundImage(bm);
                    head_imageview.setImageBitmap(result);
                }

                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {
                }
            });
        }

        if (!TextUtils.isEmpty(data.opponent.avator_head)) {
            bitmapUtils.display(opponent_head_imageview, data.opponent.avator_head, new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                                            BitmapDisplayConfig config, BitmapLoadFrom from) {
                    // The opponent's avatar goes through fixImage rather than zoom, at the same
                    // 90dp size.
                    Bitmap bm = BitmapUtil.fixImage(bitmap, AppTools.dip2px(activity, 90), AppTools.dip2px(activity, 90));
                    Bitmap result = BitmapUtil.createRoundImage(bm);
                    opponent_head_imageview.setImageBitmap(result);
                }

                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {
                }
            });
        }

        name_textview.setText(data.own.nick);
        // Each score is formatted with MessageFormat as the value followed by 分.
        scores_textview.setText(MessageFormat.format("{0}分", data.own_score));
        opponent_name_textview.setText(data.opponent.nick);
        opponent_scores_textview.setText(MessageFormat.format("{0}分", data.opponent_score));

        ok_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 启动动画
     */
    private void startMyLoadingAnim() {
        // Stops any running animation before starting again. The animation object is created only
        // on the first call, and the linear interpolator keeps its speed constant through each
        // cycle.
        stopLoadingAnim();
        // 加载动画
        if (operatingAnim == null)
            operatingAnim = AnimationUtils
                    .loadAnimation(this, R.anim.loading_anim_2);
        operatingAnim.setInterpolator(lin);
        light_imageview.startAnimation(operatingAnim);
    }

    private void stopMyLoadingAnim() {
        // The null check covers onDestroy running before initViews has bound the view.
        if (light_imageview != null)
            light_imageview.clearAnimation();

    }


    /**
     * Bound to the main looper, so the confetti runnables run on the UI thread, where views can be
     * added.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts five emitters, one per column, then schedules stopemitRunable 60,000 ms (one minute)
     * later. setData posts it only on a win.
     */
    Runnable emitRunable = new Runnable() {
        @Override
        public void run() {
            emit();
            emit();
            emit();
            emit();
            emit();
            handler.postDelayed(stopemitRunable, 1 * 60 * 1000);
        }
    };
    Runnable stopemitRunable = new Runnable() {
        @Override
        public void run() {
            // Stops each started system from emitting further particles.
            for (ParticleSystem ps : systems) {
                ps.stopEmitting();
            }
        }
    };

    /**
     * Creates one particle system of up to 80 particles with a 6000 ms lifetime, using the
     * confetti drawable for the current column. x is the centre of column index when the screen
     * width is split into five: with screenWidth 1080, index 1 gives 216 - 108 = 108 and index 5
     * gives 1080 - 108 = 972. Two random angles in 60..119 degrees are put in order to form a
     * range around straight down (90), so each column gets its own spread.
     */
    private void emit() {
        Random r = new Random();
        int x = index * screenWidth / 5 - screenWidth / 10;
        int angle = r.nextInt(60) + 60;
        int angle2 = r.nextInt(60) + 60;
        int minAngle = Math.min(angle2, angle);
        int maxAngle = Math.max(angle2, angle);
        int ResIdRosource = ResId[index - 1];
        ParticleSystem ps = new ParticleSystem(activity, 80, ResIdRosource, 6000);
        // Particles are added to rootView's parent so they draw above the page content; emit(x, 0,
        // 4) emits from the top edge at 4 particles per second.
        ps.setParentViewGroup((ViewGroup) rootView.getParent()).setSpeedModuleAndAngleRange(0f, 0.3f, minAngle, maxAngle).setRotationSpeed(144).setAcceleration(0.00005f, 90).emit(x, 0, 4);
        systems.add(ps);
        index++;
    }


    /**
     * Posts a challengeScore event to the statistics URL; the response is parsed but nothing on
     * screen changes, and failures are ignored.
     */
    private void statisticsClick() {

        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("event", "challengeScore");
        //发送请求
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_StatisticsClickUrl(),
                new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String result) {
                        JsonObject jsonObject = JsonObject.parse(result);
                        JsonObject data = jsonObject.getJsonObject("data");
                        String status = data.getString("status");
                        String message = data.getString("message");
                    }

                    @Override
                    public void fail(int code, String requestType) {
                    }
                });
    }


    @Override
    protected void onDestroy() {
        // Stops the light animation and removes both confetti runnables so none of them fires
        // after the activity is destroyed.
        stopMyLoadingAnim();
        handler.removeCallbacks(emitRunable);
        handler.removeCallbacks(stopemitRunable);
        super.onDestroy();
    }
}
