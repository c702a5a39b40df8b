/*
 * Shows the outcome of one PK match, named by the pk_id and read_id extras that startPage puts on
 * the intent. onCreate inflates the layout, initViews binds the views and starts the light
 * animation, and initData posts the result request. On success the parsed AsyncPKResultData drives
 * setData, which picks the win or lost trophy, the highlight, the avatars, the scores and the
 * reward text. On a win it posts emitRunable, which drops confetti from five columns until
 * stopemitRunable ends emission a minute later. The share button uses the nested ScreenShot helper
 * to capture the window, cut off the top bars, add a download QR code, save a PNG and hand its
 * path to SocialShare.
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
import com.fenvatix.patiread.data.AsyncPKResultData;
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

public class AsyncPKResultActivity extends MybaseActivity {

    /**
     * Self-reference for the anonymous listeners and callbacks below, where this would mean the
     * inner class instead of the activity.
     */
    private AsyncPKResultActivity activity;
    private View rootView;
    private String pk_id;
    private String read_id;
    /**
     * Stays null until a request parses successfully; setData dereferences it without checks, so
     * setData runs only from the success path after the null test.
     */
    private AsyncPKResultData data;
    private ImageView light_imageview;
    private ImageView trophy_imageview;
    private TextView alert_textview;
    private ImageView winner_sign_imageview;
    private ImageView head_imageview;
    private TextView name_textview;
    private TextView scores_textview;
    private ImageView opponent_winner_sign_imageview;
    private ImageView opponent_head_imageview;
    private TextView opponent_name_textview;
    private TextView opponent_scores_textview;
    private TextView ok_textview;

    /**
     * The two extra keys written here must match the ones onCreate reads back.
     */
    public static void startPage(Context context, String pk_id, String read_id){
        Intent intent = new Intent(context, AsyncPKResultActivity.class);
        intent.putExtra("pk_id", pk_id);
        intent.putExtra("read_id", read_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        pk_id = getIntent().getStringExtra("pk_id");
        read_id = getIntent().getStringExtra("read_id");
        // The content group is passed only to supply layout params, with attachToRoot false,
        // because setMyContentView does the attaching.
        rootView = mInflater.inflate(R.layout.activity_async_pk_result, getContentGroup(), false);
        setMyContentView(rootView);
        // initViews must come first: the response callback started by initData writes into the
        // views found there.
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
            public void onClick(View arg0) {
                // The OK button is hidden for the capture so it is left out of the shared image,
                // then shown again at once.
                ok_textview.setVisibility(View.GONE);
                // shoot returns null, after showing a toast, when no external storage path is
                // available.
                String path = ScreenShot.shoot(activity);
                ok_textview.setVisibility(View.VISIBLE);
                SocialShare socialShare = new SocialShare(
                        activity);
                socialShare.shareImage(path, "");
            }
        });
        light_imageview = (ImageView) rootView
                .findViewById(R.id.light_imageview);
        // Needs light_imageview, so it runs right after that view is found and before any data
        // arrives.
        startMyLoadingAnim();
        trophy_imageview = (ImageView) rootView
                .findViewById(R.id.trophy_imageview);
        alert_textview = (TextView) rootView
                .findViewById(R.id.alert_textview);
        winner_sign_imageview = (ImageView) rootView
                .findViewById(R.id.winner_sign_imageview);
        head_imageview = (ImageView) rootView
                .findViewById(R.id.head_imageview);
        name_textview = (TextView) rootView
                .findViewById(R.id.name_textview);
        scores_textview = (TextView) rootView
                .findViewById(R.id.scores_textview);
        // Both score labels report the same statistics event when tapped.
        scores_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statisticsClick();
            }
        });
        opponent_winner_sign_imageview = (ImageView) rootView
                .findViewById(R.id.opponent_winner_sign_imageview);
        opponent_head_imageview = (ImageView) rootView
                .findViewById(R.id.opponent_head_imageview);
        opponent_name_textview = (TextView) rootView
                .findViewById(R.id.opponent_name_textview);
        opponent_scores_textview = (TextView) rootView
                .findViewById(R.id.opponent_scores_textview);
        opponent_scores_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statisticsClick();
            }
        });
        ok_textview = (TextView) rootView
                .findViewById(R.id.ok_textview);
    }

    @Override
    protected void initData() {
        showLoading();
        requestData();
    }

    /**
     * 请求结果数据
     */
    private void requestData(){
        // Shown here as well because refresh calls requestData straight from the empty page's
        // reload hook, bypassing initData.
        showLoading();
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        myHttpUtils.addBodyParam("pkId", pk_id);
        myHttpUtils.addBodyParam("readId", read_id);
        myHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_PKResultUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String msg) {
                // Clears the loading page before either the result or the empty page is shown.
                hideOtherPage();
                JsonObject jsonObject = JsonObject.parse(msg);
                // A parse that yields null falls through to the empty page, whose reload button
                // retries the same request.
                data = AsyncPKResultData.parser(jsonObject.getJsonObject("data"));
                if(null == data){
                    showNullContentPage("暂无结果数据~");
                    return;
                }
                Intent intent = new Intent();
                // Announces that this PK result has been loaded, so any receiver registered for
                // this action can update. It is sent only after a non-null parse and before the
                // views are filled.
                intent.setAction("com.patiread.broadcast.PKResultUpdate");
                sendBroadcast(intent);
                setData();
            }

            @Override
            public void fail(int code, String msg) {
                showNullContentPage(msg);
            }
        });
    }

    /**
     * 设置视图数据
     */
    private void setData(){
        // A result of exactly "1" puts the winner mark and gold ring on the challenger, shown on
        // the left. Any other value, including null, takes the lost branch and marks the master
        // instead.
        if(TextUtils.equals(data.result, "1")){
            trophy_imageview.setImageResource(R.drawable.async_pk_trophy_win);
            winner_sign_imageview.setVisibility(View.VISIBLE);
            opponent_winner_sign_imageview.setVisibility(View.GONE);
            rootView.findViewById(R.id.head_bg_view).setBackgroundResource(R.drawable.shape_circle_feb11c);
            rootView.findViewById(R.id.opponent_head_bg_view).setBackgroundResource(R.drawable.shape_circle_white);
            // Confetti is only started on a win; the handler posts to the main looper, so the
            // particle views are created on the UI thread.
            handler.post(emitRunable);
        } else {
            trophy_imageview.setImageResource(R.drawable.async_pk_trophy_lost);
            winner_sign_imageview.setVisibility(View.GONE);
            opponent_winner_sign_imageview.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.head_bg_view).setBackgroundResource(R.drawable.shape_circle_white);
            rootView.findViewById(R.id.opponent_head_bg_view).setBackgroundResource(R.drawable.shape_circle_feb11c);
        }
        // Avatars load only for a non-empty URL; otherwise, or when loading fails, the image set
        // in the layout stays.
        if (!TextUtils.isEmpty(data.challengerInfo.avator_head)) {
            bitmapUtils.display(head_imageview, data.challengerInfo.avator_head,
                    new BitmapLoadCallBack<View>() {
                        @Override
                        public void onLoadCompleted(View container, String uri,
                                                    Bitmap bitmap, BitmapDisplayConfig config,
                                                    BitmapLoadFrom from) {
                            // The downloaded bitmap is scaled to a 90dp square, for example 270px
                            // at a density of 3, and then cut round before display.
                            bitmap = BitmapUtil.createRoundImage(BitmapUtil.zoom(
                                    bitmap, AppTools.dip2px(activity, 90), AppTools.dip2px(activity, 90)));
                            head_imageview.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(View container, String uri,
                                                 Drawable drawable) {
                        }
                    });
        }
        if (!TextUtils.isEmpty(data.masterInfo.avator_head)) {
            bitmapUtils.display(opponent_head_imageview, data.masterInfo.avator_head,
                    new BitmapLoadCallBack<View>() {
                        @Override
                        public void onLoadCompleted(View container, String uri,
                                                    Bitmap bitmap, BitmapDisplayConfig config,
                                                    BitmapLoadFrom from) {
                            // The opponent's avatar goes through fixImage instead of zoom before
                            // being cut round at the same 90dp size.
                            bitmap = BitmapUtil.createRoundImage(BitmapUtil.fixImage(
                                    bitmap, AppTools.dip2px(activity, 90), AppTools.dip2px(activity, 90)));
                            opponent_head_imageview.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(View container, String uri,
                                                 Drawable drawable) {
                        }
                    });
        }
        name_textview.setText(data.challengerInfo.nick);
        // MessageFormat puts the score before the unit, so a challengerScore of 85 shows as 85
        // followed by the unit.
        scores_textview.setText(MessageFormat.format("{0}分", data.challengerScore));
        opponent_name_textview.setText(data.masterInfo.nick);
        opponent_scores_textview.setText(MessageFormat.format("{0}分", data.masterScore));
        // The reward is shown only when it parses above zero. For example, "5" becomes +5 with the
        // coin unit, while "0" or an empty value clears the text. A non-numeric string makes
        // parseFloat throw NumberFormatException.
        if (!TextUtils.isEmpty(data.reward)) {
            if(Float.parseFloat(data.reward)>0){
                alert_textview.setText(MessageFormat.format("+{0}朗读币", data.reward));
            } else {
                alert_textview.setText("");
            }
        } else {
            alert_textview.setText("");
        }
        // The OK listener is attached only once data has been shown, so before that tapping it
        // does nothing.
        ok_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 显示无内容页面
     * @param message
     */
    private void showNullContentPage(String message){
        // Hides any other page, then shows the base class's empty page with the message and a
        // reload hook that repeats the request.
        hideOtherPage();
        showNullContentPage(new OnNullContentPageClick() {
            @Override
            public void needReLoad() {
                refresh();
            }
        }, message);
    }

    /**
     * 刷新
     */
    private void refresh(){
        requestData();
    }

    private LinearInterpolator lin = new LinearInterpolator();
    private Animation operatingAnim;
    private void startMyLoadingAnim() {
        // Clears any base-class loading animation first; the rotation Animation is loaded once and
        // then reused on later calls.
        stopLoadingAnim();
        if (operatingAnim == null) {
            operatingAnim = AnimationUtils.loadAnimation(this,
                    R.anim.loading_anim_2);
        }
        // A linear interpolator keeps the animation moving at a steady rate with no easing at the
        // ends.
        operatingAnim.setInterpolator(lin);
        light_imageview.startAnimation(operatingAnim);
    }

    private void stopMyLoadingAnim() {
        // Guards against onDestroy running before initViews has bound the view.
        if (light_imageview != null) {
            light_imageview.clearAnimation();
        }
    }

    /**
     * Keeps every ParticleSystem created by emit so that stopemitRunable can reach all of them
     * later.
     */
    private List<ParticleSystem> systems = new ArrayList<>();
    /**
     * One-based column counter from 1 to 5; it selects both the horizontal position and the ResId
     * entry, so a sixth emit without a reset would index past the array.
     */
    private int index=1;
    private int ResId[] = {R.drawable.confeti2, R.drawable.confeti3,R.drawable.confeti4,R.drawable.confeti5,R.drawable.confeti6};
    private void emit() {
        Random random = new Random();
        // Centre of column index among five equal columns. With screenWidth 1080 and index 1 this
        // gives 216 - 108 = 108, and with index 5 it gives 1080 - 108 = 972. Integer division
        // applies left to right.
        int x = screenWidth*index/5 - screenWidth/10;
        // m and n each fall in 60 to 119. The smaller becomes the start and the larger the end of
        // the angle range, so m = 100 and n = 70 give a 70 to 100 degree spread.
        int m = random.nextInt(60)+60;
        int n = random.nextInt(60)+60;
        int resId = ResId[index - 1];
        // Up to 80 particles, each living 6000 ms, drawn with this column's confetti image.
        ParticleSystem systems1 = new ParticleSystem(activity, 80, resId, 6 * 1000);
        // The particles are drawn in rootView's parent so they appear over the page content. Each
        // system emits at the top edge, y 0, at column x, 4 particles per second.
        systems1.setParentViewGroup((ViewGroup) rootView.getParent())
                .setSpeedModuleAndAngleRange(0, 0.3f, Math.min(n, m), Math.max(n, m))
                .setRotationSpeed(144)
                .setAcceleration(0.00005f, 90)
                .emit(x, 0, 4);
        systems.add(systems1);
        index++;
    }
    /**
     * Tied to the main looper so both runnables touch views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    Runnable emitRunable = new Runnable() {
        @Override
        public void run() {
            // Exactly five calls, one per column and confetti image, which uses up all of ResId.
            // index is reset first so each run starts again at the first column.
            index = 1;
            emit();emit();emit();emit();emit();
            // Emission runs for 60 seconds before all systems are told to stop.
            handler.postDelayed(stopemitRunable , 1000 * 60);
        }
    };
    Runnable stopemitRunable = () -> {
        for(ParticleSystem system : systems) {
            system.stopEmitting();
        }
    };

    /**
     * Sends a click event to the statistics endpoint without showing anything to the user;
     * failures are only logged.
     */
    private void statisticsClick(){
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        myHttpUtils.addBodyParam("event","challengeScore");
        myHttpUtils.send(HttpRequest.HttpMethod.POST , RequstManagerWrapper.get_StatisticsClickUrl() , new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String msg) {
                JsonObject jsonObject = JsonObject.parse(msg);
                String status = jsonObject.getJsonObject("data").getString("status");
                String message = jsonObject.getJsonObject("data").getString("message");
            }

            @Override
            public void fail(int code, String msg) {
                MyLog.d("AsyncPKResultActivity", "statisticsClick fail: " + msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        stopMyLoadingAnim();
        // Removes pending runnables so that no emit or stop runs after the activity is gone.
        handler.removeCallbacks(emitRunable);
        handler.removeCallbacks(stopemitRunable);
        super.onDestroy();
    }

    /**
     * Static helper for building and saving a shareable image of the result screen.
     */
    static class ScreenShot {
        private static final String TAG = "ScreenShot";

        /**
         * 截屏
         *
         * @param activity
         * @return 图片路径
         */
        static String shoot( Activity activity ) {
            // Returns null after a toast when there is no SD card or no base path; the caller gets
            // no image in that case.
            if ( !FileUtil.hasSDcard() || TextUtils.isEmpty( FileUtil.getFilePath( activity ) ) ) {
                MToast.toast( activity, "无法检测到SD卡存储，无法分享~" );
                return null;
            }
            String path = FileUtil.getFilePath( activity ) + "pati/image/pkresult/";
            File file = new File( path );
            if ( !file.exists() ) {
                // The result of mkdirs is only logged, and saving is attempted either way.
                MyLog.d( TAG, "isMkdirs = " + file.mkdirs() );
            }
            // Files are named by the current time in milliseconds followed by .png, so each share
            // writes a new file in the same folder.
            path += ( System.currentTimeMillis() + ".png" );
            savePic( takeScreenShot( activity ), path );
            return path;
        }

        /**
         * 对整个activity截屏
         *
         * @return bitmap
         */
        private static Bitmap takeScreenShot( Activity activity ) {
            // View是你需要截图的View
            View view = activity.getWindow().getDecorView();
            // The drawing cache of the decor view gives a bitmap of the whole window, including
            // the status and title bars that are cut off below.
            view.setDrawingCacheEnabled( true );
            view.buildDrawingCache();
            Bitmap b1 = view.getDrawingCache();
            // 获取状态栏高度
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame( frame );
            // The top of the visible display frame is taken as the status bar height.
            int statusBarHeight = frame.top;
            MyLog.i( "TAG", "" + statusBarHeight );
            // 获取屏幕长和高
            int width= activity.getWindowManager().getDefaultDisplay().getWidth();
            int height= activity.getWindowManager().getDefaultDisplay().getHeight();
            // 去掉标题栏
            Bitmap b = Bitmap.createBitmap( b1, 0, statusBarHeight+ AppTools.dip2px(activity,60), width, b1.getHeight() - statusBarHeight- AppTools.dip2px(activity,60));
            // The cropped copy is made before the cache is released, so it outlives the cache.
            view.destroyDrawingCache();
            // The QR side is a third of the content height minus 200px. For example, a 1920px
            // display with the 252px cut gives 1668 / 3 - 200 = 356.
            int qr_size=(height- AppTools.dip2px(activity,60)-statusBarHeight)/3-200;
            // The QR code encodes the download URL with no logo and is composed onto the bottom of
            // the cropped screenshot.
            return composeBitmap(b, createQRImage(activity, RequstManagerWrapper.get_DownloadUrl(), qr_size, qr_size, null));
        }

        /**
         * 保存图片
         *
         * @param bitmap
         * @param strFileName
         */
        private static void savePic( Bitmap bitmap, String strFileName ) {
            // PNG is lossless, so the quality argument of 90 has no effect on the output; any
            // exception is printed and the file may be left missing or partial.
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream( strFileName );
                if ( null != fos ) {
                    bitmap.compress( Bitmap.CompressFormat.PNG, 90, fos );
                    fos.flush();
                    fos.close();
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }

        /**
         * 将前景图水平居中绘制在背景图底部
         *
         * @param background
         * @param foreground
         */
        static Bitmap composeBitmap( Bitmap background, Bitmap foreground ) {
            // Output has the background's size. The foreground is centred horizontally with its
            // bottom 80px above the bottom edge; for example, a 1080x1668 background with a 356px
            // QR code draws it at x 362 and y 1232.
            int width = background.getWidth();
            int height = background.getHeight();
            int width2 = foreground.getWidth();
            Bitmap newmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
            try {
                Canvas canvas = new Canvas( newmap );
                canvas.drawBitmap( background, 0, 0, null );
                canvas.drawBitmap( foreground, ( width - width2 ) / 2, height - foreground.getHeight() - 80, null );
                canvas.save();
                canvas.restore();
                return newmap;
            } catch ( Exception e ) {
                e.getStackTrace();
            }
            return null;
        }

        /**
         * 二维码的生成
         */
        static Bitmap createQRImage( Context context, String url, int qrWidth, int qrHeight, Bitmap logoBitmap ) {
            try {
                // A null or empty URL returns null before any encoding.
                if ( url == null || "".equals( url ) ) {
                    return null;
                }
                // 配置参数
                Hashtable hst = new Hashtable();
                // The UTF-8 hint makes non-ASCII characters in the URL encode as UTF-8 bytes.
                hst.put( EncodeHintType.CHARACTER_SET, "utf-8" );
                // 容错级别 这里选择最高H级别
                hst.put( EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H );
                BitMatrix matrix = new QRCodeWriter().encode( url, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hst );
                int[] pixels = new int[ qrWidth * qrHeight ];
                // 二维矩阵转为一维像素数组,也就是一直横着排了
                for ( int y = 0; y < qrHeight; y++ ) {
                    // Row-major layout: pixel (x, y) lands at y * qrWidth + x, so with qrWidth 356
                    // the point (10, 2) is index 722. Set modules become opaque black, all others
                    // opaque white.
                    for ( int x = 0; x < qrWidth; x++ ) {
                        if ( matrix.get( x, y ) ) {
                            pixels[ y * qrWidth + x ] = 0xff000000;
                        } else {
                            pixels[ y * qrWidth + x ] = 0xffffffff;
                        }
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap( qrWidth, qrHeight, Bitmap.Config.ARGB_8888 );
                bitmap.setPixels( pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight );
                if ( logoBitmap != null ) {
                    // With a logo, the combined bitmap replaces the plain code and may be null if
                    // drawing fails.
                    bitmap = addLogo( bitmap, logoBitmap );
                }
                return bitmap;
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Instance variant of the encoder above that writes the code to target as a JPEG at
         * quality 100. It returns true only when compression succeeds and false for an empty URL
         * or any exception.
         */
        public boolean createQRImage( Context context, String url, int QR_WIDTH, int QR_HEIGHT, Bitmap logoBitmap, String target ) {
            try {
                if ( url == null || "".equals( url ) ) {
                    return false;
                }
                // 配置参数
                Hashtable hst = new Hashtable();
                hst.put( EncodeHintType.CHARACTER_SET, "utf-8" );
                // 容错级别 这里选择最高H级别
                hst.put( EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H );
                BitMatrix matrix = new QRCodeWriter().encode( url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst );
                int[] pixels = new int[ QR_WIDTH * QR_HEIGHT ];
                // 二维矩阵转为一维像素数组,也就是一直横着排了
                for ( int y = 0; y < QR_HEIGHT; y++ ) {
                    for ( int x = 0; x < QR_WIDTH; x++ ) {
                        if ( matrix.get( x, y ) ) {
                            pixels[ y * QR_WIDTH + x ] = 0xff000000;
                        } else {
                            pixels[ y * QR_WIDTH + x ] = 0xffffffff;
                        }
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap( QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888 );
                bitmap.setPixels( pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT );
                if ( logoBitmap != null ) {
                    bitmap = addLogo( bitmap, logoBitmap );
                }

                // Creates this fixed directory whether or not target lies inside it.
                File f = new File( "/sdcard/guopusys" );
                if ( !f.exists() ) {
                    f.mkdirs();
                }
                // Asks the media scanner to index target so it appears in gallery apps.
                Intent intent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
                intent.setData( Uri.fromFile( new File( target ) ) );
                context.sendBroadcast( intent );
                if ( bitmap != null && bitmap.compress( Bitmap.CompressFormat.JPEG, 100, new FileOutputStream( target ) ) ) {
                    return true;
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * 在二维码中间添加Logo图案
         */
        private static Bitmap addLogo( Bitmap src, Bitmap logo ) {
            // A null source, or a zero-width or zero-height one, returns null; a null or empty
            // logo returns the source unchanged.
            if ( src == null ) {
                return null;
            }
            if ( logo == null ) {
                return src;
            }
            // 原本的二维码的宽高
            int srcWidth = src.getWidth();
            int srcHeight = src.getHeight();
            int logoWidth = logo.getWidth();
            int logoHeight = logo.getHeight();
            if ( srcWidth == 0 || srcHeight == 0 ) {
                return null;
            }
            if ( logoWidth == 0 || logoHeight == 0 ) {
                return src;
            }
            // logo缩放比例，取5,二维码的宽/logo的宽
            float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
            // The scale makes the logo one fifth of the code's width. For example, a 356px code
            // and a 100px logo give 356 / 5 / 100 = 0.712, a logo about 71px wide.
            Bitmap bitmap = Bitmap.createBitmap( srcWidth, srcHeight, Bitmap.Config.ARGB_8888 );
            try {
                Canvas canvas = new Canvas( bitmap );
                canvas.drawBitmap( src, 0, 0, null );
                // Scaling about the centre keeps the logo centred: it is placed centred in
                // unscaled coordinates, and the scale pulls it toward that same midpoint.
                canvas.scale( scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2 );
                canvas.drawBitmap( logo, ( srcWidth - logoWidth ) / 2, ( srcHeight - logoHeight ) / 2, null );
                canvas.save();
                canvas.restore();
            } catch ( Exception e ) {
                // Any drawing failure returns null instead of a partly drawn image.
                bitmap = null;
                e.getStackTrace();
            }

            return bitmap;
        }
    }
}
