/*
 * Each setVolume call sets an amplitude and moves the phase. onDraw then draws three fading,
 * shrinking copies of one sine wave whose height follows that amplitude.
 */
package com.fenvatix.patiread.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音音量波形：几条正弦曲线，振幅随 setVolume 的音量变化，每次设置时向前推进一点
 */
public class VoiceLineView extends View {

	private static final int MAX_VOLUME = 100;	// 达到它时振幅最大
	private static final int LINES = 3;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private float amplitude = 0.05f;	// 0..1，静音时保留一点起伏
	private float phase = 0;

	public VoiceLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(getResources().getDisplayMetrics().density);
		paint.setColor(0xff27aafd);
	}

	public void setVolume(int volume) {
		// Volume is capped at 100 and scaled to 0..1: 40 gives 0.4, 150 gives 1.0, and 0 or
		// negative values keep the 0.05 floor.
		amplitude = Math.max(0.05f, Math.min(volume, MAX_VOLUME) / (float) MAX_VOLUME);
		// The waves move only when a new volume arrives, by 0.6 radians per call.
		phase += 0.6f;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		float centerY = getHeight() / 2f;
		for (int line = 0; line < LINES; line++) {
			// Line heights are 100 %, 70 % and 40 % of the amplitude times half the view height.
			// E.g. a 100 px view at amplitude 0.4 gives 20, 14 and 8 px.
			float lineAmplitude = amplitude * centerY * (1 - line * 0.3f);
			// Alpha values of 255, 185 and 115 fade the later lines.
			paint.setAlpha(255 - line * 70);
			path.reset();
			// A point every 4 px keeps the path short while the curve still looks smooth.
			for (int x = 0; x <= width; x += 4) {
				// 两端收拢到中线，中间最高
				float scale = (float) Math.sin(Math.PI * x / width);
				// Two full periods across the width, each line shifted one radian from the
				// previous one.
				float y = centerY + lineAmplitude * scale * (float) Math.sin(2 * Math.PI * 2 * x / width + phase + line);
				if (x == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			canvas.drawPath(path, paint);
		}
	}
}
