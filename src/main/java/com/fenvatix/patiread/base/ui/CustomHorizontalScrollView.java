/*
 * HorizontalScrollView that reports its scroll X to a listener during touches and keeps reporting
 * while the view moves after the finger lifts. On ACTION_UP a message is posted after 20 ms. The
 * handler reposts itself every 5 ms while X keeps changing, then stops after one report at the
 * resting X.
 */
package com.fenvatix.patiread.base.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

	public static final String TAG = CustomHorizontalScrollView.class.getName();
	private int lastScrollX;
	private OnScrollListener onScrollListener;
	
	public CustomHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CustomHorizontalScrollView(Context context) {
		super(context);
	}
	
	public void setOnScrollListener(OnScrollListener onScrollListener){
		this.onScrollListener = onScrollListener;
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			int scrollX = getScrollX();
			if(lastScrollX != scrollX){
				lastScrollX = scrollX;
				handler.sendMessageDelayed(handler.obtainMessage(), 5);
			}
			
			if(onScrollListener != null){
				onScrollListener.onScroll(scrollX);
			}
		};
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// Reported on every touch event before the superclass handles it, so the value is the
		// position before this event moves the view.
		if(onScrollListener != null){
			lastScrollX = getScrollX();
			onScrollListener.onScroll(lastScrollX);
		}
		
		switch (ev.getAction()) { 
		case MotionEvent.ACTION_UP:
			handler.sendMessageDelayed(handler.obtainMessage(), 20);
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	
	public interface OnScrollListener{
		
		public void onScroll(int scrollX);
		
	}
	
}
