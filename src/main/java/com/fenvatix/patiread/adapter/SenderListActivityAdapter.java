/*
 * Fills sender list rows with each giver's avatar, nickname, level badge and give count; the rows
 * have no tap action. getView reuses or inflates the row and branches on whether the gift record
 * carries user info, so records without a user still produce a complete row.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.MainTabReadPageData;
import com.fenvatix.patiread.data.UserBaseData;
import com.fenvatix.patiread.data.UserGiveData;
import com.fenvatix.patiread.view.AvatarView;

import java.util.List;

public class SenderListActivityAdapter extends MyBaseAdapter<UserGiveData> {

	public SenderListActivityAdapter(Context context, List<UserGiveData> list) {
		super(context, list);
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.activity_senderlist_item_layout, null);
		}
		UserGiveData data = list.get(index);
		AvatarView avatarView = (AvatarView) ViewHolder.get(view,R.id.head_imageview);
		TextView nameTextView = (TextView) ViewHolder.get(view,R.id.name_textview);
		ImageView levelImageView = (ImageView) ViewHolder.get(view,R.id.level_imageview);
		// With no user info, the avatar gets null, the name is blanked and the level badge falls
		// back to the level "1" image, so a recycled row shows none of the previous sender's
		// details.
		if(data.userInfo == null){
			avatarView.setAvatarHead(null,55,40);
			nameTextView.setText("");
			levelImageView.setImageResource(MainTabReadPageData.getLevelImageViewId("1"));
		}else{
			UserBaseData userData = data.userInfo;
			nameTextView.setText(userData.nick);
			levelImageView.setImageResource(MainTabReadPageData.getLevelImageViewId(userData.level));
			avatarView.setAvatarHead(userData, 55, 40);
		}
		TextView numTextView = (TextView) ViewHolder.get(view,R.id.flower_num_textview);
		// give_num is shown whether or not the sender is known.
		numTextView.setText(data.give_num);
		return view;
	}

}
