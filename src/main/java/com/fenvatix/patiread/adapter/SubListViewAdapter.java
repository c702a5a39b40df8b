/*
 * Second level of the region picker; it behaves exactly like the first level and only takes its
 * items in the constructor.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;

import com.fenvatix.patiread.data.CityInfoData;

import java.util.List;

/**
 * 两级地区选择的第二级列表（所选地区下面的地区）
 */
public class SubListViewAdapter extends RootListViewAdapter {

	public SubListViewAdapter(Context context, List<CityInfoData> items) {
		super(context);
		setItems(items);
	}
}
