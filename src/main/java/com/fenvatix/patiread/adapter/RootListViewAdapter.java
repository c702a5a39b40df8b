/*
 * Adapter for the first level of a two-level region picker. Each row is a TextView holding a
 * CityInfoData name, and the row at selectedPosition gets a darker background. Neither setter
 * refreshes the list, so callers must call notifyDataSetChanged afterwards.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvatix.patiread.data.CityInfoData;

import java.util.ArrayList;
import java.util.List;

/**
 * 两级地区选择的第一级列表：每行一个地区名，选中的一行底色加深
 */
public class RootListViewAdapter extends BaseAdapter {

	private Context context;
	private List<CityInfoData> items = new ArrayList<CityInfoData>();
	/**
	 * -1 means no row is highlighted.
	 */
	private int selectedPosition = -1;

	public RootListViewAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<CityInfoData> items) {
		// Null is turned into an empty list so that getCount and getView never hit a null list.
		this.items = items == null ? new ArrayList<CityInfoData>() : items;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			// 12 dp in pixels; for example, density 2 gives 24 px on every side.
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			textView.setPadding(padding, padding, padding, padding);
			textView.setTextSize(15);
			textView.setTextColor(Color.DKGRAY);
		}
		textView.setText(items.get(position).name);
		// The background is set on every bind for both cases, because recycled rows keep their old
		// color.
		textView.setBackgroundColor(position == selectedPosition ? 0xffe8e8e8 : Color.WHITE);
		return textView;
	}
}
