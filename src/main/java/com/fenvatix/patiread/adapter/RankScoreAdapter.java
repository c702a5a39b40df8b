/*
 * Fills the rows of a score ranking list from ScoreRankData records, showing nickname, reading
 * text name and score with a "分" suffix. Rows 0 to 2 get gold, silver or bronze medals and a
 * yellow score. Later rows show a dark gray score and their 1-based place. Tapping a row opens
 * DetailActivity.showPage with the record's id and false.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.ScoreRankData;

import java.util.List;

public class RankScoreAdapter extends MyBaseAdapter<ScoreRankData> {

	public RankScoreAdapter(Context context, List<ScoreRankData> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view is inflated only when there is no recycled row. A reused row carries the old
		// medal, place and color state, which the switch resets for every position.
		if(convertView == null)
			convertView = inflater.inflate(R.layout.item_rankscore, null);
		
		final ScoreRankData data = list.get(position);
		
		ViewHolder.setTextView(convertView, R.id.tv_name, data.nick);
		ViewHolder.setTextView(convertView, R.id.tv_readtext, data.name);
		
		TextView tv_score = (TextView) ViewHolder.get(convertView, R.id.tv_score);
		ViewHolder.setTextView(convertView, R.id.tv_score, data.score + "分");
		ImageView img_medal=(ImageView) ViewHolder.get(convertView, R.id.iv_medal);
		TextView img_place=(TextView) ViewHolder.get(convertView, R.id.tv_place);
		// Each branch sets the score color and both visibilities, so no styling from an earlier
		// position can leak into a recycled row.
		switch (position) {
		case 0:
			tv_score.setTextColor(context.getResources().getColor(R.color.yellow));
			img_medal.setVisibility(View.VISIBLE);
			img_place.setVisibility(View.INVISIBLE);
			img_medal.setImageResource(R.drawable.icon_gold);
			break;
		case 1:
			tv_score.setTextColor(context.getResources().getColor(R.color.yellow));
			img_medal.setVisibility(View.VISIBLE);
			img_place.setVisibility(View.INVISIBLE);
			img_medal.setImageResource(R.drawable.icon_silver);
			break;
		case 2:
			tv_score.setTextColor(context.getResources().getColor(R.color.yellow));
			img_medal.setVisibility(View.VISIBLE);
			img_place.setVisibility(View.INVISIBLE);
			img_medal.setImageResource(R.drawable.icon_bronze);
			break;

		default:
			tv_score.setTextColor(context.getResources().getColor(R.color.text_dark_gray));
			img_medal.setVisibility(View.GONE);
			img_place.setVisibility(View.VISIBLE);
			// The place is 1-based: position 5 is shown as "6".
			img_place.setText(position+1+"");
			break;
		}
		
		// The listener is rebound on every call, so it captures the record currently shown in this
		// row.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DetailActivity.showPage(context, data.id, false);
			}
		});
		return convertView;
	}

}
