/*
 * Fills comment rows under a work's detail page with the commenter's avatar, nick, level badge,
 * time and text. Replies get a styled prefix that names the user being answered. A missing
 * userInfo is handled both at bind time and when the avatar is tapped.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReaderMainActivity;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.CommentData;
import com.fenvatix.patiread.data.MainTabReadPageData;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.view.AvatarView;

import java.util.List;

public class DetailCommentAdapter extends MyBaseAdapter<CommentData> {
	
	public DetailCommentAdapter(Context context, List<CommentData> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_production_detail_comment_layout, null);
		}
		final CommentData data = list.get(position);

		AvatarView avatarView = ViewHolder.get(convertView, R.id.avatorview);
		avatarView.setAvatarHead(data.userInfo, 35, 25);
		avatarView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the commenter's page only when there is a user id. A null userInfo or an
				// empty id shows an error toast instead.
				if(data.userInfo==null || TextUtils.isEmpty(data.userInfo.id)){
					MToast.toast(context, "用户信息有误");
				}
				else{
					ReaderMainActivity.Companion.start(context, data.userInfo.id);
				}
			}
		});
	
		TextView nick_textview=ViewHolder.get(convertView, R.id.nick_textview);
		ImageView level_imageview=ViewHolder.get(convertView, R.id.level_imageview);
		
		TextView time_textview=ViewHolder.get(convertView, R.id.time_textview);
		time_textview.setText(data.create_time);

		// With no userInfo, the nick is cleared and the level icon for "" is used, so a recycled
		// row does not show the previous commenter.
		if(data.userInfo != null){
			nick_textview.setText(data.userInfo.nick);
			level_imageview.setImageResource(MainTabReadPageData.getLevelImageViewId(data.userInfo.level));	
		}else{
			nick_textview.setText("");
			level_imageview.setImageResource(MainTabReadPageData.getLevelImageViewId(""));	
		}
		
		
		TextView content_textview=ViewHolder.get(convertView, R.id.content_textview);
		// is_reply "1" renders HTML with a grey "回复 <reply_nick> : " prefix and darker content
		// text. Any other value shows the content as plain text.
		if(TextUtils.equals("1", data.is_reply)){
			content_textview.setText(Html.fromHtml("<font color='#A2A2A2'> 回复 "+data.reply_nick+" : </font><font color='#505050'>"+data.content+"</font>"));
		}
		else{
			content_textview.setText(data.content);
		}
		
		
		return convertView;
	}

}
