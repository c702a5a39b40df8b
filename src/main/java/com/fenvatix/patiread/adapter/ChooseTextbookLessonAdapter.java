/*
 * Fills a list row for each textbook lesson with its number, its name and a "reads / recitations"
 * count line. All three texts turn blue only when the lesson is marked as both read and recited.
 * Rows are recycled through convertView, and ViewHolder.get looks up the child views.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.ReadTextBaseData;

import java.util.List;

public class ChooseTextbookLessonAdapter extends MyBaseAdapter<ReadTextBaseData> {

	public ChooseTextbookLessonAdapter(Context context, List<ReadTextBaseData> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// Inflating with a null root means the layout params on the XML root are not applied
			// to the row.
			convertView = inflater.inflate(R.layout.choose_textbook_content_item_layout, null);
		}
		ReadTextBaseData data = list.get(position);
		
		// Only the exact string "1" counts as true. A null or any other value means not done.
		boolean isread = TextUtils.equals("1", data.is_read);
		boolean isrecite = TextUtils.equals("1", data.is_recite);
		
		TextView lesson_num_textview=ViewHolder.get(convertView, R.id.lesson_num_textview);
		lesson_num_textview.setText(data.lesson);
		TextView lesson_name_textview=ViewHolder.get(convertView, R.id.lesson_name_textview);
		lesson_name_textview.setText(data.name);
		TextView read_num_textview=ViewHolder.get(convertView, R.id.read_num_textview);
		// The leading "" forces string concatenation. For example, read_num 3 and recite_num 2
		// give "3朗读/2背诵".
		read_num_textview.setText(""+data.read_num+"朗读/"+data.recite_num+"背诵");
		
		// Both branches set all three colours, so a recycled row never keeps the colour of the
		// lesson it showed before.
		if(isread && isrecite){
			lesson_num_textview.setTextColor(context.getResources().getColor(R.color.choose_textbook_title_blue_color));
			lesson_name_textview.setTextColor(context.getResources().getColor(R.color.choose_textbook_title_blue_color));
			read_num_textview.setTextColor(context.getResources().getColor(R.color.choose_textbook_title_blue_color));
		}
		else{
			lesson_num_textview.setTextColor(context.getResources().getColor(R.color.choose_textbook_title_color));
			lesson_name_textview.setTextColor(context.getResources().getColor(R.color.choose_textbook_title_color));
			read_num_textview.setTextColor(context.getResources().getColor(R.color.choose_textbook_title_color));
		}
		
		
		return convertView;
	}
}
