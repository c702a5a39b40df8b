/*
 * A popup anchored at the bottom of the screen that lets the user pick one item from a WheelView.
 * changeData loads either an ArrayList or an array, the starting index and the listener, and must
 * run before show. The wheel's change listener keeps currIndex current. The complete button
 * reports currIndex and its item to selectDataListener, while cancel only dismisses. show hides
 * the keyboard, moves the wheel back to currIndex and shows the window over the activity's content
 * view.
 */
package com.fenvatix.patiread.view;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.view.wheel.ArrayWheelAdapter;
import com.fenvatix.patiread.view.wheel.OnWheelChangedListener;
import com.fenvatix.patiread.view.wheel.WheelView;

import java.util.ArrayList;

public class WheelPopwindow<T> extends PopupWindow {
	public final String TAG = "com.fenvatix.patiread.view.WheelPopwindow";

	private WheelView wheel;
	private int currIndex;
	private selectDataListener<T> selectListener;
	private ArrayList<T> lists;
	private T[] datas;

	private MybaseActivity activity;

	public WheelPopwindow(MybaseActivity activity) {
		super(activity.getLayoutInflater().inflate(R.layout.choosecity_wheel_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.activity = activity;
		initWindow();
	}

	public void show() {
		AppTools.hiddenKeyBoard(activity);
		wheel.setCurrentItem(currIndex);
		showAtLocation(activity.getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void changeData(ArrayList<T> lists, int curr, selectDataListener<T> l) {
		selectListener = l;
		this.lists = lists;
		// Clearing the array makes the complete button read from this list, because the array is
		// used whenever it is set.
		datas = null;
		currIndex = curr;
		wheel.setAdapter(new ArrayWheelAdapter<T>(lists));
		wheel.setCurrentItem(currIndex);
	}

	public void changeData(T[] ts, int curr, selectDataListener<T> l) {
		selectListener = l;
		datas = ts;
		currIndex = curr;
		wheel.setAdapter(new ArrayWheelAdapter<T>(ts));
		wheel.setCurrentItem(currIndex);
	}

	private void initWindow() {
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		// Setting a background together with outside-touchable lets a tap outside the window
		// dismiss it.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		setOutsideTouchable(true);

		initView(getContentView());
	}

	private void initView(View view) {
		final View cancelButton = view.findViewById(R.id.fh_wheel_cancel);
		final View completeButton = view.findViewById(R.id.fh_wheel_complete);
		View.OnClickListener click = new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				// Both buttons dismiss the window; only the complete button reports, using the
				// index last stored by the change listener.
				if (v == completeButton && selectListener != null) {
					T t = null;
					if (datas == null && lists != null) {
						t = lists.get(currIndex);
					} else
						t = datas[currIndex];

					selectListener.selectData(currIndex, t);
				}
			}
		};
		cancelButton.setOnClickListener(click);
		completeButton.setOnClickListener(click);
		wheel = (WheelView) view.findViewById(R.id.fh_wheel_group);
		// Non-cyclic, so scrolling stops at the first and last items instead of wrapping.
		wheel.setCyclic(false);
		wheel.setVisibleItems(7);
		OnWheelChangedListener changed = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Tracks each wheel move, so show and the complete button both use the latest
				// choice.
				currIndex = newValue;
			}
		};
		wheel.addChangingListener(changed);
	}

	public interface selectDataListener<T> {
		void selectData(int index, T t);
	}
}
