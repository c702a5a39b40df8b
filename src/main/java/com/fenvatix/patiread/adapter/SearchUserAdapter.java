/*
 * Binds user search results into rows showing nickname, comment count, grade, listen count, flower
 * count and avatar, and a tap opens that user's reader home page. Every field comes straight from
 * the UserBaseData at the row's position, written through ViewHolder helpers on a recycled or
 * newly inflated row.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReaderMainActivity;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.UserBaseData;
import com.fenvatix.patiread.view.AvatarView;

import java.util.List;

public class SearchUserAdapter extends MyBaseAdapter<UserBaseData>{

	public SearchUserAdapter(Context context, List<UserBaseData> list) {
		super(context, list);
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		if(view==null){
			view = inflater.inflate(R.layout.item_search_user, null);
		}
		final UserBaseData data = list.get(index);
		ViewHolder.setTextView(view, R.id.tv_name, data.nick);
		ViewHolder.setTextView(view, R.id.tv_comment, data.comment_num);
		ViewHolder.setTextView(view, R.id.tv_grade,data.grade);
		ViewHolder.setTextView(view, R.id.listen_num_textview, data.listen_num);
		ViewHolder.setTextView(view, R.id.flower_num_textview, data.flower_num);
		AvatarView avator = (AvatarView)ViewHolder.get(view, R.id.avatorview);
		// The whole user record is handed to the avatar view, which draws the head from it.
		avator.setAvatarHead(data, 55, 40);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id comes from the item captured at bind time, so a recycled row opens the
				// user it currently shows.
				ReaderMainActivity.Companion.start(context, data.id);
			}
		});
		return view;
	}


}
