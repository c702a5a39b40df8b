/*
 * Fills the rows of a ranking pop-up list from ReadInfoBaseData entries. Each row shows the
 * author's avatar, nickname and level, the listen, flower and comment counts, and the score. The
 * score color depends on a 95-point threshold. Rows 0 to 2 use rank badge backgrounds, and later
 * rows print their place on white. Tapping the content area opens the detail page for the entry's
 * id.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.ReadInfoBaseData;
import com.fenvatix.patiread.view.AvatarView;

import java.util.List;

public class RankingPopAdapter extends MyBaseAdapter<ReadInfoBaseData> {

	public RankingPopAdapter(Context context, List<ReadInfoBaseData> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = inflater.inflate(R.layout.ranking_pop_list_item_layout, null);
		
		final ReadInfoBaseData item = list.get(position);
		
		AvatarView head_imageview = (AvatarView) ViewHolder.get(convertView, R.id.head_imageview);
		head_imageview.setAvatarHead(item.userInfo, 40, 30);
		TextView name_textview = (TextView) ViewHolder.get(convertView, R.id.name_textview);	
		name_textview.setText(item.userInfo.nick);
		TextView level_textview = (TextView) ViewHolder.get(convertView, R.id.level_textview);
		level_textview.setText(item.userInfo.level);		
		TextView listen_num_textview = (TextView) ViewHolder.get(convertView, R.id.listen_num_textview);
		listen_num_textview.setText(item.listen_num);
		TextView flower_num_textview = (TextView) ViewHolder.get(convertView, R.id.flower_num_textview);
		flower_num_textview.setText(item.flower_num);
		TextView comment_num_textview = (TextView) ViewHolder.get(convertView, R.id.comment_num_textview);
		comment_num_textview.setText(item.comment_num);
		TextView fraction_textview = (TextView) ViewHolder.get(convertView, R.id.fraction_textview);
		fraction_textview.setText(item.score+"分");
		// The score string is parsed as a float. For example "95" or "97.5" turns the text orange,
		// and "94.9" turns it blue.
		if(Float.parseFloat(item.score)>=95){
			fraction_textview.setTextColor(Color.parseColor("#ff8a00"));
		}else{
			fraction_textview.setTextColor(Color.parseColor("#5cc5ff"));
		}
		
		TextView ranking_textview = (TextView) ViewHolder.get(convertView, R.id.ranking_textview);
		// For the top three, the text is cleared so that only the badge background shows. A
		// recycled row could otherwise still show a number from a later position.
		if(position == 0){
			ranking_textview.setText("");
			ranking_textview.setBackgroundResource(R.drawable.ranking_first);
		}else if(position == 1){
			ranking_textview.setText("");
			ranking_textview.setBackgroundResource(R.drawable.ranking_second);
		}else if(position==2){
			ranking_textview.setText("");
			ranking_textview.setBackgroundResource(R.drawable.ranking_thrid);
		}else{
			// Places from the fourth row on are 1-based numbers, so position 3 prints "4" and the
			// badge background is replaced by white.
			ranking_textview.setText(position+1+"");
			ranking_textview.setBackgroundResource(R.color.white);
		}
		
		LinearLayout content_layout = (LinearLayout) ViewHolder.get(convertView, R.id.content_layout);
		// Only content_layout reacts to taps, not the whole row, and the listener captures this
		// position's item.
		content_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailActivity.showPage(context, item.id, false);
			}
		});
		
		return convertView;
	}

}
