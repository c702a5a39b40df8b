/*
 * Lists UserRewardData entries as rows showing the rewarding user's avatar, nickname and level
 * badge, plus the amount followed by 元. When an entry has no userInfo, the row gets
 * setAvatarHead(null, ...), an empty name and the badge for level "1". All three views are
 * therefore rewritten in both branches, and a recycled row never keeps the previous user's
 * details.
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
import com.fenvatix.patiread.data.UserRewardData;
import com.fenvatix.patiread.view.AvatarView;

import java.util.List;

public class RewardListActivityAdapter extends MyBaseAdapter<UserRewardData> {

	public RewardListActivityAdapter(Context context, List<UserRewardData> list) {
		super(context, list);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if (convertView == null) {
			view = inflater.inflate(R.layout.activity_rewardlist_item_layout, null);
		}
		final UserRewardData item = list.get(position);
		AvatarView head_imageview = ViewHolder.get(view, R.id.head_imageview);
		TextView name_textview = ViewHolder.get(view, R.id.name_textview);
		ImageView level_imageview = ViewHolder.get(view, R.id.level_imageview);
		if (item.userInfo == null) {
			head_imageview.setAvatarHead(null, 55, 40);
			name_textview.setText("");
			level_imageview.setImageResource(MainTabReadPageData.getLevelImageViewId("1"));
		} else {
			name_textview.setText(item.userInfo.nick);
			level_imageview.setImageResource(MainTabReadPageData.getLevelImageViewId(item.userInfo.level));
			head_imageview.setAvatarHead(item.userInfo, 55, 40);
		}

		TextView flower_num_textview = ViewHolder.get(view, R.id.flower_num_textview);
		// The amount is shown as given with 元 appended; for example, "5" becomes "5元".
		flower_num_textview.setText(item.amount + "元");

		return view;

	}

}
