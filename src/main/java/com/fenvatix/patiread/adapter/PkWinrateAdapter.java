/*
 * Builds each row of a PK ranking list from a list of PkData records, showing nickname, win count,
 * loss count and win rate. The base adapter MyBaseAdapter supplies context, inflater and list.
 * Rows at positions 0 to 2 get a gold, silver or bronze medal image and yellow text. Every later
 * row shows its numeric place in dark gray instead. Tapping a row opens ReaderMainActivity for
 * that record's user_id.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReaderMainActivity;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.PkData;

import java.util.List;

public class PkWinrateAdapter extends MyBaseAdapter<PkData> {


	public PkWinrateAdapter(Context context, List<PkData> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the colors and visibility set for whatever position it showed
		// before, so each switch branch below resets all of them.
		if(convertView == null)
			convertView = inflater.inflate(R.layout.item_pkwinrate, null);
		
		TextView tv_winnum = (TextView)ViewHolder.get(convertView, R.id.tv_winnum);
		TextView tv_failnum = (TextView)ViewHolder.get(convertView, R.id.tv_failnum);
		TextView tv_winrate = (TextView)ViewHolder.get(convertView, R.id.tv_winrate);
		ImageView iv_medal = (ImageView)ViewHolder.get(convertView, R.id.iv_medal);
		TextView tv_place = (TextView)ViewHolder.get(convertView, R.id.tv_place);
		
		// For the top three, the medal image replaces the place number. INVISIBLE keeps the
		// number's space in the layout, while GONE in the default branch lets the number take the
		// medal's slot.
		switch (position) {
		case 0:
			tv_winnum.setTextColor(context.getResources().getColor(R.color.yellow));
			tv_failnum.setTextColor(context.getResources().getColor(R.color.yellow));
			tv_winrate.setTextColor(context.getResources().getColor(R.color.yellow));
			iv_medal.setVisibility(View.VISIBLE);
			tv_place.setVisibility(View.INVISIBLE);
			iv_medal.setImageResource(R.drawable.icon_gold);
			break;
		case 1:
			tv_winnum.setTextColor(context.getResources().getColor(R.color.yellow));
			tv_failnum.setTextColor(context.getResources().getColor(R.color.yellow));
			tv_winrate.setTextColor(context.getResources().getColor(R.color.yellow));
			iv_medal.setVisibility(View.VISIBLE);
			tv_place.setVisibility(View.INVISIBLE);
			iv_medal.setImageResource(R.drawable.icon_silver);
			break;
		case 2:
			tv_winnum.setTextColor(context.getResources().getColor(R.color.yellow));
			tv_failnum.setTextColor(context.getResources().getColor(R.color.yellow));
			tv_winrate.setTextColor(context.getResources().getColor(R.color.yellow));
			iv_medal.setVisibility(View.VISIBLE);
			tv_place.setVisibility(View.INVISIBLE);
			iv_medal.setImageResource(R.drawable.icon_bronze);
			break;
		default:
			tv_winnum.setTextColor(context.getResources().getColor(R.color.text_dark_gray));
			tv_failnum.setTextColor(context.getResources().getColor(R.color.text_dark_gray));
			tv_winrate.setTextColor(context.getResources().getColor(R.color.text_dark_gray));
			iv_medal.setVisibility(View.GONE);
			tv_place.setVisibility(View.VISIBLE);
			// The int sum is formed before the string concatenation, so position 3 gives 3+1=4 and
			// shows "4".
			tv_place.setText(position+1+"");
			break;
		}
		
		final PkData data = list.get(position);
		ViewHolder.setTextView(convertView, R.id.tv_name, data.nick);
		// The win and loss counts get the literal suffixes 胜 and 负 appended, and the win rate gets
		// a "%" suffix.
		ViewHolder.setTextView(convertView, R.id.tv_winnum, data.win_num+"胜");
		ViewHolder.setTextView(convertView, R.id.tv_failnum, data.fail_num+"负");
		ViewHolder.setTextView(convertView, R.id.tv_winrate, data.win_rate+"%");
		
		// A new listener is set on every bind, so a recycled row opens the user it now shows, not
		// the user it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReaderMainActivity.Companion.start(context, data.user_id);
			}
		});
		return convertView;
	}

}
