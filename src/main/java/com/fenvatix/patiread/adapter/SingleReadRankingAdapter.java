/*
 * Renders a reading ranking. Each row shows the reader's avatar, name and level, listen, flower
 * and comment counts, a score split into whole and fractional parts, and a rank marker. The row's
 * position in the list is its rank: the first three positions get medal images and the rest a
 * number. Tapping a row opens the reading's detail page by its id.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.MainTabReadPageData;
import com.fenvatix.patiread.data.ReadInfoBaseData;
import com.fenvatix.patiread.view.AvatarView;

import java.util.List;

public class SingleReadRankingAdapter extends MyBaseAdapter<ReadInfoBaseData> {
	public SingleReadRankingAdapter(Context context, List<ReadInfoBaseData> list) {
		super(context, list);
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.item_read_ranking_single, null);
		}
		final ReadInfoBaseData data = list.get(index);
		AvatarView avator = (AvatarView) ViewHolder.get(view, R.id.head_imageview);
		// userInfo must be non-null here and below, because its nick and level are read without a
		// check.
		avator.setAvatarHead(data.userInfo, 40, 30);
		TextView tvname = ViewHolder.get(view, R.id.name_textview);
		tvname.setText(data.userInfo.nick);
		ImageView levelImageView = ViewHolder.get(view, R.id.level_imageview);
		levelImageView.setImageResource(MainTabReadPageData.getLevelImageViewId(data.userInfo.level));

		TextView tv_listnum = ViewHolder.get(view, R.id.listen_num_textview);
		tv_listnum.setText(data.listen_num);

		TextView tv_flowernum = ViewHolder.get(view, R.id.flower_num_textview);
		tv_flowernum.setText(data.flower_num);

		TextView tv_comment_num = ViewHolder.get(view, R.id.comment_num_textview);
		tv_comment_num.setText(data.comment_num);

		LinearLayout llScore = (LinearLayout) ViewHolder.get(view, R.id.score_layout);
		TextView tvInt = (TextView) ViewHolder.get(view, R.id.score_int_textview);
		TextView tvFloat = (TextView) ViewHolder.get(view, R.id.score_float_textview);
		if (!TextUtils.isEmpty(data.score)) {
			llScore.setVisibility(View.VISIBLE);
			// The dot is escaped because split takes a regex; "8.5" gives ["8","5"], shown as "8"
			// and ".5分".
			String[] arr = data.score.split("\\.");
			if (arr.length>1) {
				tvInt.setText(arr[0]);
				tvFloat.setText("." + arr[1] + "分");
			}else {
				tvInt.setText(data.score);
				tvFloat.setText(".00分");
			}
		} else {
			// INVISIBLE rather than GONE keeps the score area's space in the layout.
			llScore.setVisibility(View.INVISIBLE);
		}
		TextView rankingNumView = (TextView) ViewHolder.get(view,R.id.ranking_textview);
		ImageView rankingImageView = (ImageView) ViewHolder.get(view,R.id.ranking_imageview);
		// Positions 0, 1 and 2 are ranks 1 to 3 and get gold, silver and bronze medals; the number
		// view is hidden but keeps its space.
		if(index == 0){
			rankingNumView.setVisibility(View.INVISIBLE);
			rankingImageView.setVisibility(View.VISIBLE);
			rankingImageView.setImageResource(R.drawable.gold_medal);
		}else if(index == 1){
			rankingNumView.setVisibility(View.INVISIBLE);
			rankingImageView.setVisibility(View.VISIBLE);
			rankingImageView.setImageResource(R.drawable.silver_medal);
		}else if(index == 2){
			rankingNumView.setVisibility(View.INVISIBLE);
			rankingImageView.setVisibility(View.VISIBLE);
			rankingImageView.setImageResource(R.drawable.bronze_medal);
		}else{
			// Below the medals the rank is index + 1, e.g. position 3 shows "4", and the medal
			// image leaves the layout. Every branch sets both views' visibility, so a recycled row
			// switches cleanly between medal and number.
			rankingNumView.setVisibility(View.VISIBLE);
			rankingImageView.setVisibility(View.GONE);
			rankingNumView.setText(String.valueOf(index + 1));
			rankingNumView.setBackgroundResource(R.color.white);
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailActivity.showPage(context, data.id, false);
			}
		});
		return view;
	}

}
