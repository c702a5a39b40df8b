/*
 * A ListView of the digits 0 to 9 that cycles its selection to give a rolling-number effect. The
 * constructor fills the adapter and picks a random start digit. startScroll posts mRunnable, which
 * selects the current row, advances the position from 9 back to 0 and re-posts itself every 100
 * ms. stopScroll removes the pending callbacks, which ends the loop.
 */
package com.fenvatix.patiread.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.utils.AppTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ScrollTextView extends ListView {

	private int position;
	/**
	 * Created with the constructing thread's Looper, so mRunnable runs on that thread.
	 */
	private Handler handler = new Handler();
	private int height;
	private int width;

	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// The current row is selected before position advances, so the shown digit steps up to
			// 9 and then starts again at 0.
			setSelection(position);
			position++;
			if (position > 9) {
				position = 0;
			}
			handler.postDelayed(mRunnable, 100);
		}
	};

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Random ra = new Random();
		position = ra.nextInt(10);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			list.add("" + i);
		}
		setAdapter(new ScrollTextAdapter(context, list));
	}

	public void setParms(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void startScroll() {
		handler.post(mRunnable);
	}

	public void stopScroll() {
		handler.removeCallbacks(mRunnable);
	}

	class ScrollTextAdapter extends MyBaseAdapter<String> {
		public ScrollTextAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_scrolltext, null);
			}
			TextView textview = (TextView) convertView.findViewById(R.id.tv_text);
			// Each row is fixed at 30 x 50 dp, converted to pixels for the current screen density.
			textview.setLayoutParams(new AbsListView.LayoutParams(AppTools.dip2px(context, 30), AppTools.dip2px(context, 50)));
			textview.setText(list.get(position));
			return convertView;
		}
	}
}
