/*
 * Renders one row per ReadInfoBaseData on another user's home page: a reading with its cover,
 * lesson name, creation time, textbook grade and semester, lesson, listen, flower and comment
 * counts, and score. The row background and score colour are chosen from the data, and a recycled
 * row view is refilled on each getView call.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.ReadInfoBaseData;

import java.util.List;

public class OtherHomeActivityAdapter extends MyBaseAdapter<ReadInfoBaseData> {
	public final static String TAG = OtherHomeActivityAdapter.class.getName();

	public OtherHomeActivityAdapter(Context context, List<ReadInfoBaseData> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.other_home_activity_item_layout, null);
		}
		ReadInfoBaseData data = list.get(position);
		LinearLayout content_layout = ViewHolder.get(convertView, R.id.content_layout);
		// The background cycles by grade number modulo 3: grade 4 gives 1 (blue), grade 5 gives 2
		// (violet), grade 6 gives 0 (yellow). Without textbook info or a grade number the default
		// background colour is used. grade_num must be an integer string, since Integer.parseInt
		// throws NumberFormatException otherwise.
		if (data.readtextInfo.textbookInfo != null && !TextUtils.isEmpty(data.readtextInfo.textbookInfo.grade_num)) {
			int grade = Integer.parseInt(data.readtextInfo.textbookInfo.grade_num);
			if (grade % 3 == 1) {
				content_layout.setBackgroundResource(R.color.base_wathet_blue_color);
			} else if (grade % 3 == 2) {
				content_layout.setBackgroundResource(R.color.base_wathet_violet_color);
			} else if (grade % 3 == 0) {
				content_layout.setBackgroundResource(R.color.base_wathet_yellow_color);
			}
		} else {
			content_layout.setBackgroundResource(R.color.base_bg_color);
		}
		
		ImageView book_cover_image = ViewHolder.get(convertView, R.id.book_cover_image);
		if (data.readtextInfo != null && !TextUtils.isEmpty(data.readtextInfo.cover_url)) {
			bitmapUtils.display(book_cover_image, data.readtextInfo.cover_url);
		}
		TextView lesson_name_textview = ViewHolder.get(convertView, R.id.lesson_name_textview);
		lesson_name_textview.setText(data.readtextInfo.name);
		TextView create_time_textview = ViewHolder.get(convertView, R.id.create_time_textview);
		create_time_textview.setText(data.create_time);
		TextView textbook_name_textview = ViewHolder.get(convertView, R.id.textbook_name_textview);
		// Without textbook info the grade and semester line is hidden; otherwise it is made
		// visible again, which matters for a recycled row that had hidden it.
		if (data.readtextInfo.textbookInfo == null) {
			textbook_name_textview.setVisibility(View.GONE);
		} else {
			textbook_name_textview.setVisibility(View.VISIBLE);
			textbook_name_textview.setText(data.readtextInfo.textbookInfo.grade + "  " + data.readtextInfo.textbookInfo.semester);
		}
		TextView lesson_num_textview = ViewHolder.get(convertView, R.id.lesson_num_textview);
		lesson_num_textview.setText(data.readtextInfo.lesson);
		TextView listen_num_textview = ViewHolder.get(convertView, R.id.listen_num_textview);
		listen_num_textview.setText(data.listen_num);
		TextView flower_num_textview = ViewHolder.get(convertView, R.id.flower_num_textview);
		flower_num_textview.setText(data.flower_num);
		TextView comment_num_textview = ViewHolder.get(convertView, R.id.comment_num_textview);
		comment_num_textview.setText(data.comment_num);
		TextView score_textview = ViewHolder.get(convertView, R.id.score_textview);
		// A score of 95 or more is drawn orange and anything lower blue, so "95" is orange and
		// "94.5" blue; the value is parsed as a double and shown with the 分 suffix. An empty score
		// clears the text so a recycled row shows none.
		if(!TextUtils.isEmpty(data.score)){
			if(Double.parseDouble(data.score)>=95){
				score_textview.setTextColor(Color.parseColor("#ff8a00"));
			}else{
				score_textview.setTextColor(Color.parseColor("#5cc5ff"));
			}
			score_textview.setText(data.score+"分");
		}else{
			score_textview.setText("");
		}
		return convertView;
	}

}
