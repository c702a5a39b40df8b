/*
 * Fills two random sample arrays and draws them as overlaid line waves. One is a base wave and the
 * other is a copy with a share of its samples replaced, drawn with its amplitude scaled by the
 * kept share. reDraw must build the base data before the copy, because the copy clones it, and
 * then invalidate triggers onDraw, which calls drawWave. Until both arrays exist, nothing is
 * drawn.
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

import java.util.Random;

public class ScoreWaveView extends View {
    private byte[] mBytes;
    private Paint mPaint;
    /**
     * Reused segment buffer with four floats (x0, y0, x1, y1) per sample; it is reallocated only
     * when it is too small.
     */
    private float[] mPoints;
    private Rect mRect = new Rect();
    private Paint mDifferencePaint;
    private float[] mDifferencePoints ;
    /**
     * Sample count for both arrays; it must be at least 2 because the two first and two last
     * entries are zeroed.
     */
    private int size = 1000;
    /**
     * Kept share, percent / 100; it also scales the offset of the second wave from the centre
     * line.
     */
    private float rate;
    private float changeRate;
    private byte[] mDifferenceBytes;

    public ScoreWaveView(Context context) {
        super(context);
        init();
    }

    public ScoreWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        mPaint = new Paint();
        mPaint.setStrokeWidth(4.5f);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#FFEDD483"));
        mPaint.setStrokeJoin(Paint.Join.ROUND);

        mDifferencePaint = new Paint();
        mDifferencePaint.setColor(Color.parseColor("#FFD2D875"));
        mDifferencePaint.setStrokeWidth(5f);
        mDifferencePaint.setAntiAlias(true);
        mDifferencePaint.setFilterBitmap(true);
        mDifferencePaint.setStyle(Paint.Style.FILL);
        mDifferencePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.i("zhlzhl", "onDraw...");
        super.onDraw(canvas);
        drawWave(canvas);
    }

    private void drawWave(Canvas canvas) {
        Log.i("zhlzhl", "drawWaveForm...");
        if (mBytes == null || mDifferenceBytes == null){
            return;
        }


        // Sized at four floats per sample, although drawWave fills only the first n segments.
        if (mPoints == null || mPoints.length < mBytes.length * 4) {
            mPoints = new float[mBytes.length * 4];

        }
        if (mDifferencePoints == null || mDifferencePoints.length < mDifferenceBytes.length * 4){
            mDifferencePoints = new float[mDifferenceBytes.length * 4];
        }

        mRect.set(0, 0, getWidth(), getHeight());

        // Only about one sample in fifty sets the segment count: with 1000 samples n is 19, so
        // samples 0 to 19 are drawn, each segment spanning width / 19 pixels in integer division.
        int n = (mBytes.length - 1)/50;
        for (int i = 0; i < n; i++) {
            mPoints[i * 4] = mRect.width() * i / (n);
            // Integer maths maps a byte to a y offset from the middle: with height 200, byte 64
            // gives 100 + 64*100/128 = 150, below centre.
            mPoints[i * 4 + 1] = mRect.height() / 2 + ((((mBytes[i] )) * (mRect.height() / 2)) / 128);
            mPoints[i * 4 + 2] = mRect.width() * (i + 1) / (n);
            mPoints[i * 4 + 3] = mRect.height() / 2 + ((((  mBytes[i + 1] )) * (mRect.height() / 2)) / 128);

            mDifferencePoints[i * 4] = mRect.width() * i / (n);
            // The same offset is multiplied by rate after the integer division, so percent 50
            // halves it and percent 0 flattens the second wave onto the centre line.
            mDifferencePoints[i * 4 + 1] =  mRect.height()/(2) + ((((mDifferenceBytes[i] )) * (mRect.height() / 2)) / 128) * rate;
            mDifferencePoints[i * 4 + 2] = mRect.width() * (i + 1) / (n);
            mDifferencePoints[i * 4 + 3] =  mRect.height()/(2) + ((((  mDifferenceBytes[i + 1] )) * (mRect.height() / 2)) / 128) *rate;
        }
        canvas.drawLines(mPoints, mPaint);

        // Drawn after the base wave, so it appears on top.
        canvas.drawLines(mDifferencePoints, mDifferencePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * @param percent 相同部分的百分比，其余部分随机改动
     */
    public void reDraw(int percent){
        // Order matters: differenceData clones mBytes, so fresh base data must exist first.
        originalData();
        differenceData(percent);
        invalidate();
    }

    public void originalData() {
        Log.i("zhlzhl", "generalData...");
        mBytes = new byte[size];
        Random random = new Random();
        for (int i=0 ; i<size ; i++){
            // nextInt(256) - 127 gives -127 to 128, and the byte cast wraps 128 to -128, so the
            // full byte range can occur.
            mBytes[i] = (byte) (random.nextInt(256) - 127);
        }
        // Zeroing both ends makes the wave start and end on the centre line.
        mBytes[0] = 0;
        mBytes[1] = 0;
        mBytes[mBytes.length-1] = 0;
        mBytes[mBytes.length-2] = 0;
    }

    /**
     * @param percent 相同部分的百分比，其余部分随机改动
     */
    public void differenceData(int percent) {
        // Precondition: mBytes is non-null, or the clone throws. A percent above 100 makes the
        // index array length negative and throws.
        rate = percent / 100f;
        changeRate = 1 - rate;
        Log.i("zhlzhl", "generalData...changeRate = " + changeRate);
        mDifferenceBytes = mBytes.clone();
        Random random = new Random();
        // About size * changeRate picks, e.g. roughly 300 for percent 70; indices may repeat and a
        // new value may equal the old one, so fewer samples can actually change.
        int[] index = new int[(int) (size*changeRate)];
        for (int i=0 ; i<index.length; i++){
            index[i] =  random.nextInt(size);
        }
        for (int i=0; i<index.length; i++){
            mDifferenceBytes[index[i]] = (byte) (random.nextInt(256) - 127);
        }
        // Re-zeroed because random replacement may have hit the ends.
        mDifferenceBytes[0] = 0;
        mDifferenceBytes[1] = 0;
        mDifferenceBytes[mDifferenceBytes.length-1] = 0;
        mDifferenceBytes[mDifferenceBytes.length-2] = 0;
    }
}
