/*
 * Builds each row of a feed list from a FeedData item, reusing a recycled row view when one is
 * passed in. getView fills the avatar, nickname, level, tag and teacher badges, time, comment
 * count, text and up to three images. It also wires clicks: the whole row opens the feed's detail
 * page, while the avatar, nickname and level each open the poster's home page.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatix.patiread.FeedDetailActivity;
import com.fenvatix.patiread.OtherHomeActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.base.ui.MultiImageViews;
import com.fenvatix.patiread.data.FeedData;
import com.fenvatix.patiread.data.ImageData;
import com.fenvatix.patiread.view.AvatorView;

import java.util.ArrayList;
import java.util.List;

public class MyFeedAdapter extends FeedAdapter {

	public MyFeedAdapter(Context context, List<FeedData> list) {
		super(context, list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView gets a freshly inflated layout; a recycled one is refilled
		// below, so every field and listener must be set on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_feed, null);
		}
		// Final so the click listeners below can capture this row's item; new listeners replace
		// the old ones on a recycled view, so clicks follow the current position.
		final FeedData data = list.get(position);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FeedDetailActivity.start(context, data.id);
			}
		});
		AvatorView avatorview = ViewHolder.get(convertView, R.id.avatorview);
		avatorview.setAvatarHead(data.userInfo.head_portrait,35,25);
		avatorview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OtherHomeActivity.showPage(context, data.userInfo.id);
			}
		});
		TextView nick_textview = ViewHolder.get(convertView, R.id.nick_textview);
		nick_textview.setText(data.userInfo.nick);
		nick_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OtherHomeActivity.showPage(context, data.userInfo.id);
			}
		});
		TextView level_textview = ViewHolder.get(convertView, R.id.level_textview);
		level_textview.setText(data.userInfo.level);
		level_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OtherHomeActivity.showPage(context, data.userInfo.id);
			}
		});
		// Both badges are set to VISIBLE or GONE on every call, so a recycled row never keeps a
		// badge from the item it showed before.
		ViewHolder.setVisibility(convertView, R.id.iv_tag, data.isTag() ? View.VISIBLE : View.GONE);
		ViewHolder.setVisibility(convertView, R.id.iv_teacher, data.userInfo.isTeacher() ? View.VISIBLE : View.GONE);
		TextView time_textview = ViewHolder.get(convertView, R.id.time_textview);
		time_textview.setText(data.create_time);
		TextView commentnum_textview = ViewHolder.get(convertView, R.id.tv_comment_num);
		commentnum_textview.setText(data.comment_num);
		TextView content_textview = ViewHolder.get(convertView, R.id.content_textview);
		content_textview.setText(data.content);
		MultiImageViews multiImageViews = ViewHolder.get(convertView, R.id.i_multiviews);
		// An empty image list hides the grid; otherwise the copy loop stops after three entries,
		// so an item with five images passes only the first three URLs to setImages.
		if(data.image_list.size()>0){
			multiImageViews.setVisibility(View.VISIBLE);
			// show at most the first three images
			ArrayList<String> images = new ArrayList<String>();
			int i = 0;
			for(ImageData d : data.image_list){
				if(i>=3){
					break;
				}
				images.add(d.image_url);
				i++;
			}
			multiImageViews.setImages(images,false);
		}else{
			multiImageViews.setVisibility(View.GONE);
		}
		return convertView;
	}
}
