/*
 * A TextView that draws a vertical column of sentences, with the sentence at index in a larger red
 * font at the vertical middle and its neighbours above and below, spaced DY apart. Indices wrap
 * with modulo, so the list repeats. updateUI starts a worker thread that increments index,
 * sleeping a varying time between steps, and posts an invalidate through mHandler on each pass.
 * The scroll speeds up at the start, slows near the end, and stops once circle passes have gone by
 * and index lands on position, then calls ScrollOverListener. Call setList, setPosition and
 * setCircleCount before updateUI.
 */
package com.fenvatix.patiread.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.fenvatix.patiread.utils.AppTools;

import java.util.ArrayList;
import java.util.List;

//竖直方向滚动的 textview
public class VerticalScrollTextView2 extends TextView {

	private static final String TAG = "com.fenvatix.patiread.view.VerticalScrollTextView2";
	private List<Sentence> list;
	public int index = 0; // 当前居中显示的行
	private float mX; // 居中的x
	private float middleY; // 中间Y坐标
	/**
	 * View height in pixels, set in onSizeChanged; onDraw stops drawing lower rows past it.
	 */
	private int mY;
	private Paint mPaint;
	private Paint mPathPaint;
	// 每行的高度
	private int DY = 40;

	// 循环次数
	private int circle = 5;
	// 指定滚动到第几条
	private int position = 0;
	private ScrollOverListener scrollOverListener;

	public VerticalScrollTextView2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public VerticalScrollTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VerticalScrollTextView2(Context context) {
		super(context);
		init();
	}

	private void init() {
		setFocusable(true);
		// Row spacing becomes 25dp in pixels, so the initial 40 is overwritten on construction.
		DY = AppTools.dip2px(getContext(), 25.0f);
		// 没有数据时显示默认提示
		if (list == null) {
			list = new ArrayList<VerticalScrollTextView2.Sentence>();
			Sentence sentence = new Sentence(0, "暂时没有通知公告");
			list.add(0, sentence);
		}
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(AppTools.sp2px(getContext(), 14.0F));
		mPaint.setColor(Color.WHITE);
		mPaint.setTypeface(Typeface.SERIF);
		mPathPaint = new Paint();
		mPathPaint.setAntiAlias(true);
		mPathPaint.setColor(Color.rgb(255, 0, 0));
		mPathPaint.setTextSize(AppTools.sp2px(getContext(), 16.0F));
		mPathPaint.setTypeface(Typeface.SANS_SERIF);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0x00ffffff);
		Paint p = mPaint;
		Paint path = mPathPaint;
		p.setTextAlign(Align.CENTER);
		if (index == -1)
			return;
		path.setTextAlign(Align.CENTER);
		// Modulo lets index grow past the list size while cycling, e.g. index 10 on a 4-item list
		// shows item 2.
		canvas.drawText(list.get(index % list.size()).getName(), mX, middleY,
				path);

		// 绘制上半部分
		float y = middleY;
		for (int i = index - 1; i >= 0; i--) {
			y = y - DY;
			if (y < 0) {
				break;
			}

			canvas.drawText(list.get(i % list.size()).getName(), mX, y, p);
		}

		// 绘制下半部分
		y = middleY;
		// Lower rows stop at the bottom edge, or after circle full passes through the list.
		for (int i = index + 1; i < list.size() * circle; i++) {
			y = y + DY;
			if (y > mY) {
				break;
			}
			canvas.drawText(list.get(i % list.size()).getName(), mX, y, p);
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		mX = (w * 0.5f);
		mY = (h);
		middleY = h * 0.5f;
	}

	Handler mHandler = new Handler();
	/**
	 * Posted from the worker thread so invalidate runs on the thread whose looper mHandler was
	 * created with.
	 */
	Runnable mUpdateResults = new Runnable() {
		public void run() {
			invalidate();
		}
	};

	public void updateUI() {
		new Thread(new updateThread()).start();
	}

	private boolean isRun = false;

	class updateThread implements Runnable {
		long time = 1000;
		int tempCircle = 1;

		public void run() {
			isRun = true;
			while (isRun) {
				mHandler.post(mUpdateResults);
				try {
					Log.i("zhl", "index = " + index);
					Log.i("zhl", "list.size() = " + list.size());
					Log.i("zhl", "time = " + time);
					Log.i("zhl", "tempCircle = " + tempCircle);
					// 开头逐渐加速，接近目标时逐渐减速，其余时间快速滚动
					if (index <= 10 && time - 90 > 0) {
						time -= 90;
					} else if (index > list.size() * (circle - 1) + position
							+ 1 - 10
							&& time < 1000) {
						time += 90;
					} else {
						time = 20;
					}
					// 间隔时间越长速度越慢
					Log.i("zhl", "---time = " + time);
					Thread.sleep(time);
					// 累计条数
					index++;

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// tempCircle starts at 1 and counts each wrap to a multiple of the size. With size
				// 8, circle 5 and position 3, it reaches 5 at index 32 and the loop stops at index
				// 35.
				if (index % list.size() == 0) {
					tempCircle++;
				}
				if (tempCircle == circle) {
					if (index % list.size() == position) {
						isRun = false;
						if (scrollOverListener != null) {
							scrollOverListener.process();
						}
					}
				}
			}
		}
	}

	public interface ScrollOverListener {
		public void process();
	}

	public static class Sentence {
		private String name;
		private int index;

		public Sentence(int index, String name) {
			this.name = name;
			this.index = index;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}
	}

	public List<Sentence> getList() {
		return list;
	}

	/**
	 * The list must be non-empty, because drawing and the stop test both take index modulo its
	 * size.
	 */
	public void setList(List<Sentence> list) {
		this.list = list;
	}

	/**
	 * 设置滚动到索引
	 * */
	public void setPosition(int position) {
		// The value must be in 0..size-1, since the worker stops only when index % size equals it.
		this.position = position;
	}

	/**
	 * 设置滚动圈次
	 * */
	public void setCircleCount(int circle) {
		this.circle = circle;
	}

	public void setScrollOverListener(ScrollOverListener scrollOverListener) {
		this.scrollOverListener = scrollOverListener;
	}

}
