/*
 * Draws a ring of fixed stroke width, centred in the view and fitted to its shorter side. Each
 * frame draws the full background circle first, then the progress arc over it.
 */
package com.fenvatix.patiread.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色圆环上按 progress/max 画出蓝色的一段弧（从顶部顺时针）
 */
public class RoundProgressBar extends View {

	/**
	 * One Paint serves both arcs; onDraw changes its colour between them.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress = 0;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		// A 5 dp stroke, converted to pixels with the screen density.
		paint.setStrokeWidth(5 * getResources().getDisplayMetrics().density);
	}

	public synchronized void setMax(int max) {
		// A non-positive max is ignored, so max stays above zero and the division in onDraw is
		// never by zero.
		if (max > 0) {
			this.max = max;
			// Unlike invalidate, postInvalidate may be called from a thread other than the UI
			// thread. Together with synchronized, this lets a worker thread report progress.
			postInvalidate();
		}
	}

	public synchronized void setProgress(int progress) {
		// Clamped to 0..max, so a value of 150 with max 100 draws a full ring.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = paint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		// The square is inset by half the stroke so the stroke is not clipped at the edges. E.g. a
		// 200×100 view with a 10 px stroke gives the oval (55, 5)–(145, 95).
		oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
				(getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
		paint.setColor(0xffdddddd);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(0xff27aafd);
		// Starts at -90°, the top, and sweeps clockwise; progress 25 of 100 gives 90°, a quarter
		// ring.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
	}
}
