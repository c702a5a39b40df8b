/*
 * Shows a list of LrcContent lines and highlights one of them. setmLrcList builds the adapter over
 * the given list, and setSpanNum sets how many leading characters of the highlighted line take
 * selectTextColor. setSelection records the highlighted row, scrolls toward it and refreshes the
 * list, so the adapter repaints using the latest spannum. When a listener is set, every bind of
 * the highlighted row reports that row's estimated vertical offset.
 */
package com.fenvatix.patiread.view.lrc;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.utils.AppTools;

import java.util.List;

/**
 * 歌词控件
 */
public class MyLrcView extends ListView {

	public interface OnSelectionListener {
		void onSelected(float offSet);
	}
	
	private LrcAdapter mAdapter = null;
	/**
	 * Stays -1 until setSelection is first called, so no row is highlighted before then.
	 */
	private int selection = -1;
	private int baseTextColor = 0xffffffff;
	private int selectTextColor = 0xff0681b9;
	private int spannum;
	public MyLrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Keeps the current colors and divider height.
	 */
	public void setmLrcList(List<LrcContent> mLrcList) {
		mAdapter = new LrcAdapter(getContext(), mLrcList);
		setAdapter(mAdapter);
	}
	
	/**
	 * @param mLrcList 歌词集合
	 * @param baseTextColor 默认歌词颜色
	 * @param selectTextColor 高亮歌词颜色
	 * @param dividerHeight 分割线高度
	 */
	public void setmLrcList(List<LrcContent> mLrcList,int baseTextColor,int selectTextColor,int dividerHeight ) {
		this.baseTextColor = baseTextColor;
		this.selectTextColor = selectTextColor;
		setDividerHeight(dividerHeight);
		mAdapter = new LrcAdapter(getContext(), mLrcList);
		setAdapter(mAdapter);
	}

	@Override
	public void setSelection(int position) {

		selection = position;
		// 向后偏移半屏，使选中行居中显示
		if (position >= getFirstVisiblePosition()) {
			// Example: with rows 10–20 visible and position 12, the target becomes 17, so
			// scrolling brings 17 into view and leaves 12 near the middle. Positions above the
			// first visible row are scrolled to directly.
			position = Math.max(0, position + (getLastVisiblePosition() - getFirstVisiblePosition()) / 2);
		}
		if (Build.VERSION.SDK_INT >= 8) {
			// smoothScrollToPosition requires API level 8.
			super.smoothScrollToPosition(position);
		} else {
			super.setSelection(position);
		}

		// 刷新列表以更新高亮行
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}
	public void setSpanNum(int num) {
		if (num < 0) {
			num = 0;
		}
		spannum= num;
	}

	class LrcAdapter extends MyBaseAdapter<LrcContent> {
		
		/**
		 * Row height in dp; it also sets the pixel row height used for the offset reported in
		 * getView.
		 */
		int itemHeight = 35;
		public LrcAdapter(Context context, List<LrcContent> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The row is inflated without a parent, so it is given explicit layout parameters
				// here.
				convertView = inflater.inflate(R.layout.item_lrc, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, AppTools.dip2px(context, itemHeight)));
			}
			
			LrcContent item = list.get(position);
			TextView tv_content = (TextView) ViewHolder.get(convertView, R.id.tv_content);

			if (selection == position) {

				tv_content.setText(item.getLrcStr());
				SpannableStringBuilder stylesBuilder=new SpannableStringBuilder(item.getLrcStr());
				ForegroundColorSpan whiteSpan=new ForegroundColorSpan(selectTextColor);
				// If spannum exceeds the text length, the row keeps the plain text set above along
				// with the size and color left on the recycled view. Example: "春眠不觉晓" with spannum
				// 2 colors the first two characters with selectTextColor and leaves the rest in
				// the view's current text color.
				if (spannum <= item.getLrcStr().length()) {
					stylesBuilder.setSpan(whiteSpan, 0, spannum, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					tv_content.setTextSize(18);
					tv_content.setText(stylesBuilder);
				}

				// 回调选中行的纵向位置
				if (listener != null) {
					convertView.measure(0, 0);
					// Example: with 100 px rows, position 3 and getscrollY 150, h is 150, and the
					// listener receives 150 plus 20 dp converted to pixels.
					int h = convertView.getLayoutParams().height * position - getscrollY();
					listener.onSelected(AppTools.dip2px(context, 20) + (h));
				}

			} else {
				tv_content.setText(item.getLrcStr());
				tv_content.setTextColor(baseTextColor);
				// Recycled rows that were highlighted earlier get their color and size reset here.
				tv_content.setTextSize(16);
			}
			return convertView;
		}

	}

	private OnSelectionListener listener;

	public void setOnSelectionListener(OnSelectionListener l) {
		listener = l;
	}

	public int getscrollY() {
		View c = MyLrcView.this.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = MyLrcView.this.getFirstVisiblePosition();
		int top = c.getTop();

		// Assumes every row has the height of the first visible child. Example: first visible
		// position 4, height 100 and top -30 give 430.
		return -top + firstVisiblePosition * c.getHeight();
	}

}
