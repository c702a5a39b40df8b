/*
 * Binds each UserTotalRankingData entry to an item_read_ranking row showing the user's avatar,
 * nickname, level badge, the listen, read, recite, correct and score values, and a rank marker.
 * Tapping the avatar area or the nickname opens ReaderMainActivity with that entry's user id. The
 * rank marker is worked out from the row's list position alone, so the order of the list decides
 * the rank each user is shown with.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReaderMainActivity;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.MainTabReadPageData;
import com.fenvatix.patiread.data.UserTotalRankingData;
import com.fenvatix.patiread.view.AvatarView;

import java.util.List;

public class ReadRankingActivityAdapter extends MyBaseAdapter<UserTotalRankingData> {

	public ReadRankingActivityAdapter(Context context, List<UserTotalRankingData> list) {
		super(context, list);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// A recycled row is used as it is, so every value shown below is set again on each call;
		// otherwise the row would keep data from the position it showed before.
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_read_ranking, null);
		}
		final UserTotalRankingData item = list.get(position);

		AvatarView head_imageview = ViewHolder.get(view, R.id.head_imageview);
		head_imageview.setAvatarHead(item.userinfo, 40, 28);

		RelativeLayout head_layout = ViewHolder.get(view, R.id.head_layout);
		// Both the avatar layout and the nickname open the same screen. Each listener holds the
		// final item from this call, so a recycled row opens the user it was most recently bound
		// to.
		head_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReaderMainActivity.Companion.start(context, item.userinfo.id);
			}
		});
		TextView name_textview = ViewHolder.get(view, R.id.name_textview);
		name_textview.setText(item.userinfo.nick);
		name_textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReaderMainActivity.Companion.start(context, item.userinfo.id);
			}
		});
		// The badge drawable is looked up by MainTabReadPageData.getLevelImageViewId from the
		// user's level string.
		ImageView level_imageview = ViewHolder.get(view, R.id.level_imageview);
		level_imageview
				.setImageResource(MainTabReadPageData.getLevelImageViewId(item.userinfo.level));

		TextView listen_textview = ViewHolder.get(view, R.id.listen_textview);
		listen_textview.setText(item.listen);

		TextView read_textview = ViewHolder.get(view, R.id.read_textview);
		read_textview.setText(item.read);

		TextView recite_textview = ViewHolder.get(view, R.id.recite_textview);
		recite_textview.setText(item.recite);

		TextView follow_textview = ViewHolder.get(view, R.id.follow_textview);
		// The follow column is filled from the entry's correct field.
		follow_textview.setText(item.correct);

		TextView score_textview = ViewHolder.get(view, R.id.score_textview);
		score_textview.setText(item.score);

		TextView ranking_textview = ViewHolder.get(view, R.id.ranking_textview);
		ImageView ranking_imageview = ViewHolder.get(view, R.id.ranking_imageview);

		// Positions 0, 1 and 2 show the gold, silver and bronze medal images. The number text is
		// set INVISIBLE, not GONE, so it still holds its space in the layout. From position 3 on,
		// the medal is GONE and the text shows position + 1; for example, position 3 shows "4".
		if (position == 0) {
			ranking_textview.setVisibility(View.INVISIBLE);
			ranking_imageview.setVisibility(View.VISIBLE);
			ranking_imageview.setImageResource(R.drawable.gold_medal);
		} else if (position == 1) {
			ranking_textview.setVisibility(View.INVISIBLE);
			ranking_imageview.setVisibility(View.VISIBLE);
			ranking_imageview.setImageResource(R.drawable.silver_medal);
		} else if (position == 2) {
			ranking_textview.setVisibility(View.INVISIBLE);
			ranking_imageview.setVisibility(View.VISIBLE);
			ranking_imageview.setImageResource(R.drawable.bronze_medal);
		} else {
			ranking_textview.setVisibility(View.VISIBLE);
			ranking_imageview.setVisibility(View.GONE);
			ranking_textview.setText(String.valueOf(position + 1));
			// The white background is set only in the numbered branch; the medal branches leave
			// the hidden text's background as it is.
			ranking_textview.setBackgroundResource(R.color.white);
		}

		return view;

	}

}
