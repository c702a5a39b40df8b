/*
 * Draws audio data in one of three modes chosen by captureType: a line waveform or nine FFT bars
 * from the latest byte array, or a scrolling bar trace built from every array received so far.
 * updateVisualizer keeps the newest bytes for the first two modes, appends a big-endian short
 * conversion of a copy to buf for the time mode, and requests a redraw. clear and setTime empty
 * that history; toByteArray is the inverse of toShortArray.
 */
package com.fenvatix.patiread.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fenvatix.patiread.utils.MyLog;

import java.util.ArrayList;

public class WaveView extends View {
    /**
     * Holds the caller's array itself; drawFft writes into it.
     */
    private byte[] mBytes;
    private Paint mPaint;
    private Paint center;
    private float[] mPoints;
    private Rect mRect = new Rect();

    private Paint paintLine;//画线的画笔
    private Paint wavePaint;//波形画笔

    /**
     * Values other than WAVEFORM_TYPE or FFT_TYPE also fall through to the time mode.
     */
    private int captureType = 2;//采集模式TIME_TYPE = 2
    public static final int WAVEFORM_TYPE = 0;
    public static final int FFT_TYPE = 1;
    public static final int TIME_TYPE = 2;
    public int rateX = 100;
    /**
     * X position accumulator for the time mode; it restarts at 1 on every draw.
     */
    private float divider = 2;
    public float rateY = 1f;


    /**
     * Grows by one short array per updateVisualizer call and shrinks only through clear or
     * setTime.
     */
    private ArrayList<short[]> buf = new ArrayList<short[]>();
    private long time;

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        mBytes = null;
        wavePaint = new Paint();
        wavePaint.setStrokeWidth(4.5f);
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(Color.parseColor("#FF27AAFD"));

        center = new Paint();
        center.setColor(Color.rgb(39, 199, 175));
        center.setStrokeWidth(1);
        center.setAntiAlias(true);
        center.setFilterBitmap(true);
        center.setStyle(Paint.Style.FILL);

        mPaint = new Paint();
        mPaint.setColor(Color.rgb(39, 199, 175));
        mPaint.setStrokeWidth(1);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setCaptureType(int captureType){
        this.captureType = captureType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.i("zhlzhl", "onDraw...");
        super.onDraw(canvas);
        if (captureType == WAVEFORM_TYPE){
            drawWaveForm(canvas);
        }else if (captureType == FFT_TYPE){
            drawFft(canvas);
        }else {
            drawTimeWave(canvas);
        }
    }

    private void drawWaveForm(Canvas canvas) {
        Log.i("zhlzhl", "drawWaveForm...");
        if (mBytes == null){
            return;
        }

        if (mPoints == null || mPoints.length < mBytes.length * 4) {
            mPoints = new float[mBytes.length * 4];
        }

        mRect.set(0, 0, getWidth(), getHeight());

        // Segment count is (length - 1) / 2, so a 1024-byte array gives 511 segments covering only
        // its first half.
        for (int i = 0; i < (mBytes.length - 1) / 2; i++) {
            mPoints[i * 4] = mRect.width() * i / ((mBytes.length - 1) / 2);
            // Adding 128 in byte arithmetic flips the sign bit, treating data as unsigned with 128
            // as silence: byte -128 becomes 0, which sits on the centre, while byte 0 becomes
            // -128, which reaches the top.
            mPoints[i * 4 + 1] = mRect.height() / 2 + (((byte) (mBytes[i] + 128) * (mRect.height() / 2)) / 128);
            mPoints[i * 4 + 2] = mRect.width() * (i + 1) / ((mBytes.length - 1) / 2);
            mPoints[i * 4 + 3] = mRect.height() / 2 + (((byte) (mBytes[i + 1] + 128) * (mRect.height() / 2)) / 128);
        }

        canvas.drawLines(mPoints, wavePaint);
    }

    private void drawFft(Canvas canvas) {
        Log.i("zhlzhl", "drawFft...");
        if (mBytes == null){
            return;
        }

        if (mPoints == null || mPoints.length < mBytes.length * 4) {
            mPoints = new float[mBytes.length * 4];
        }

        // The bottom 50 pixels are left out of the drawing area.
        mRect.set(0, 0, getWidth(), getHeight() - 50);

            // 只画前 9 个频段
            for (int i = 0; i < 9; i++) {
                // Negative values are overwritten with 127 in the stored array, changing the
                // caller's data; arrays shorter than 9 throw here.
                if (mBytes[i] < 0)
                    mBytes[i] = 127;
                // Each bar is vertical at x = width * i / 9, running from the middle down by the
                // value plus 2 pixels.
                mPoints[i * 4] = mRect.width() * i / 9;
                mPoints[i * 4 + 1] = mRect.height() / 2;
                mPoints[i * 4 + 2] = mRect.width() * i / 9;
                mPoints[i * 4 + 3] = (mRect.height() / 2 + 2 + mBytes[i]);
            }

            canvas.drawLines(mPoints, wavePaint);
    }

    private void drawTimeWave(Canvas canvas) {
        // Every frame redraws the whole history from the left: each plotted sample advances x by
        // 0.2 pixels, and only every fourth short is used, so 512 shorts move x by 25.6 pixels.
        divider = 1;
        if (canvas == null) {
            return;
        }
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawARGB(255, 239, 239, 239);
        canvas.drawLine(0,getHeight()*0.5f,getWidth(),getHeight()*0.5f,center);
        int m = getHeight()/2;
        // Spreads the 65536 possible short values over the view height, so y = m + s * rateY spans
        // roughly 0 to height.
        rateY = getHeight()/(float)65536;
        for (int i = 0; i < buf.size(); i++) {
            for (int j = 0; j < buf.get(i).length; j+=4) {
                MyLog.i("zhlzhl2","getHeight = " + getHeight());
                MyLog.i("zhlzhl2","i = " + i + ", j = " + j + ", buf = " + buf.get(i)[j]);
                MyLog.i("zhlzhl2","divider = " + divider + ", rateY = " + rateY);
                float y = (float) m + (buf.get(i)[j]) * rateY;
                divider += 0.2f;
                float x = divider;
                // 逆转
                float y1 = getHeight() - y;
                // 处理超出边界
                if (y <= 0) {
                    y = m;
                    y1 = m;
                }
                // Both ends are clamped to height - 1, and a negative mirror point falls back to
                // the centre.
                y = y >= getHeight() - 1 ? getHeight() - 1 : y;
                y1 = y1 < 0 ? m : y1;
                y1 = y1 >= getHeight() - 1 ? getHeight() - 1 : y1;
                MyLog.i("zhlzhl2","x = " + x + ", y = " + y + ", y1 = " + y1);
                // A vertical line between y and its mirror makes the trace symmetric about the
                // centre line.
                canvas.drawLine(x, y, x, y1,mPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void updateVisualizer(byte[] bytes) {
        Log.i("zhlzhl", "updateVisualizer...");
        // bytes must be non-null, because the clone throws otherwise.
        mBytes = bytes;
        byte[] data = bytes.clone();
        buf.add(toShortArray(data));//转换类型为short[]
        invalidate();
    }

    public void clear(){
        buf.clear();
    }

    public void setTime(long t){
        // Clearing happens before the time is stored, so each new time starts an empty history.
        clear();
        time = t;
    }

    /**
     * byte[] short[] 互转,byte[]  转 short[]
     *
     * @param src
     *            byte[]数据
     * @return short[]
     */
    public static short[] toShortArray(byte[] src) {
        // An odd trailing byte is dropped: 5 bytes give 2 shorts.
        int count = src.length >> 1;
        short[] dest = new short[count];
        int shortValue;
        for (int i = 0; i < count; i++) {
            // byte array is big-endian
            // 字节高位左移8位 与  字节低位 相或
            shortValue = (src[i * 2] << 8) | (src[2 * i + 1] & 0xff);
            dest[i] = (short) shortValue;
        }
        return dest;

    }

    /**
     * byte[] short[] 互转, short[] 转  byte[]
     *
     * @param src
     *            short[]数据
     * @return byte[]
     */
    public static byte[] toByteArray(short[] src) {
        int count = src.length;
        byte[] dest = new byte[count << 1];
        for (int i = 0; i < count; i++) {
            // High byte first, matching toShortArray, so a round trip keeps every value; the byte
            // casts keep the low 8 bits.
            dest[i * 2] = (byte) (src[i] >> 8);
            dest[i * 2 + 1] = (byte) (src[i] >> 0);
        }
        return dest;
    }
}
