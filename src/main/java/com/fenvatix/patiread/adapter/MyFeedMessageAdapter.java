/*
 * Personal feed list that adds nothing to MyFeedAdapter beyond its constructor.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;

import com.fenvatix.patiread.data.FeedData;

import java.util.List;

/**
 * 个人动态列表，与 MyFeedAdapter 相同
 */
public class MyFeedMessageAdapter extends MyFeedAdapter {

	public MyFeedMessageAdapter(Context context, List<FeedData> list) {
		super(context, list);
	}
}
