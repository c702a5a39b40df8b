/*
 * Binds each reading work in a feed list to a recycled row: score, grade-based tint, author avatar
 * and nick, book cover, lesson fields, counts and a mark for the work type. Rows are reused, so
 * each branch sets both the shown and the hidden state, or an image or colour, for every view it
 * touches. A tap on the row opens the work's detail page, and a tap on the avatar or nick opens
 * the author's home page. Child views are found through ViewHolder.get on the row.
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

import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.OtherHomeActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.ReadInfoBaseData;
import com.fenvatix.patiread.view.AvatorView;

import java.util.List;

public class HomeFragmentAdapter extends MyBaseAdapter<ReadInfoBaseData> {
	public static final String TAG = HomeFragmentAdapter.class.getName();

	public HomeFragmentAdapter(Context context, List<ReadInfoBaseData> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// With a null parent, the layout params declared on the row's root element are not
			// applied to the inflated view.
			view = inflater.inflate(R.layout.home_fragment_item_layout, null);
		}

		// Captured as final, so the listeners set during this bind point at this position's item;
		// they are set again on every bind, so a recycled row never opens the item it showed
		// before.
		final ReadInfoBaseData data = list.get(position);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DetailActivity.showPage(context, data.id, false);
			}
		});

		ImageView ivRoleTag = (ImageView) ViewHolder.get(view, R.id.iv_teacher);
		// The tag shows for teachers and official accounts. Both images are set on every bind,
		// so a recycled row never keeps the other role's image.
		ivRoleTag.setVisibility((data.userInfo.isTeacher() || data.userInfo.isOfficial()) ? View.VISIBLE : View.GONE);
		if (data.userInfo.isOfficial()) {
			ivRoleTag.setImageResource(R.drawable.icon_official);
		} else if (data.userInfo.isTeacher()) {
			ivRoleTag.setImageResource(R.drawable.iv_teacher);
		}
		
		TextView score_textview = (TextView) ViewHolder.get(view, R.id.score_textview);
		// A non-empty score must be numeric text, since Double.parseDouble throws otherwise.
		// Scores of 90 and above are orange and lower ones blue: "92.5" is orange and "89" is
		// blue. An empty score only clears the text and keeps the last colour.
		if (!TextUtils.isEmpty(data.score)) {
			if (Double.parseDouble(data.score)>=90) {
				score_textview.setTextColor(Color.parseColor("#ff8a00"));
			}else {
				score_textview.setTextColor(Color.parseColor("#5cc5ff"));
			}
			
			score_textview.setText(data.score + "分");
		}else {
			score_textview.setText("");
		}
		LinearLayout content_layout = (LinearLayout) ViewHolder.get(view, R.id.content_layout);
		// grade_num picks one of three tints by grade % 3: grades 1 and 4 are blue, 2 and 5
		// violet, 3 and 6 yellow. The score box gets the same colour as the content area. With no
		// textbook or an empty grade, both fall back to the base background.
		if (data.readtextInfo.textbookInfo!=null &&!TextUtils.isEmpty(data.readtextInfo.textbookInfo.grade_num)) {
			int grade = Integer.parseInt(data.readtextInfo.textbookInfo.grade_num);
			if (grade%3 == 1) {
				content_layout.setBackgroundResource(R.color.base_wathet_blue_color);
				score_textview.setBackgroundResource(R.color.base_wathet_blue_color);
			}else if (grade%3 == 2) {
				content_layout.setBackgroundResource(R.color.base_wathet_violet_color);
				score_textview.setBackgroundResource(R.color.base_wathet_violet_color);
			}else if (grade%3 == 0) {
				content_layout.setBackgroundResource(R.color.base_wathet_yellow_color);
				score_textview.setBackgroundResource(R.color.base_wathet_yellow_color);
			}
		}else {
			content_layout.setBackgroundResource(R.color.base_bg_color);
			score_textview.setBackgroundResource(R.color.base_bg_color);
		}
		
		AvatorView avatorView = (AvatorView) ViewHolder.get(view, R.id.avatorview);
		avatorView.setAvatarHead(data.userInfo.head_portrait, 35, 25);
		avatorView.setLayoutParams(35);
		TextView user_name_textview = (TextView) ViewHolder.get(view, R.id.user_name_textview);
		user_name_textview.setText(data.userInfo.nick);
		// The avatar and the nick open the same author page, so either one can be tapped.
		avatorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OtherHomeActivity.showPage(context, data.userInfo.id);
			}
		});
		user_name_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OtherHomeActivity.showPage(context, data.userInfo.id);
			}
		});
		TextView user_level_textview = (TextView) ViewHolder.get(view, R.id.user_level_textview);
		user_level_textview.setText(data.userInfo.level);
		TextView time_textview = (TextView) ViewHolder.get(view, R.id.time_textview);
		time_textview.setText(data.create_time);
		ImageView book_cover_image = (ImageView) ViewHolder.get(view, R.id.book_cover_image);
		// Clearing the drawable when there is no cover URL keeps a recycled row from showing the
		// previous row's cover.
		if (data.readtextInfo != null && !TextUtils.isEmpty(data.readtextInfo.cover_url)) {
			bitmapUtils.display(book_cover_image, data.readtextInfo.cover_url);
		} else {
			book_cover_image.setImageDrawable(null);
		}

		TextView lesson_name_textview = (TextView) ViewHolder.get(view, R.id.lesson_name_textview);
		lesson_name_textview.setText(data.readtextInfo.name);
		TextView textbook_name_textview = (TextView) ViewHolder.get(view, R.id.textbook_name_textview);
		// Without textbook info the line is hidden; otherwise it shows grade and semester joined
		// by two spaces.
		if (data.readtextInfo.textbookInfo == null) {
			textbook_name_textview.setVisibility(View.GONE);
		} else {
			textbook_name_textview.setVisibility(View.VISIBLE);
			textbook_name_textview.setText(data.readtextInfo.textbookInfo.grade + "  " + data.readtextInfo.textbookInfo.semester);
		}
		TextView lesson_num_textview = (TextView) ViewHolder.get(view, R.id.lesson_num_textview);
		lesson_num_textview.setText(data.readtextInfo.lesson);
		TextView listen_num_textview = (TextView) ViewHolder.get(view, R.id.listen_num_textview);
		listen_num_textview.setText(data.listen_num);
		TextView flower_num_textview = (TextView) ViewHolder.get(view, R.id.flower_num_textview);
		flower_num_textview.setText(data.flower_num);
		TextView comment_num_textview = (TextView) ViewHolder.get(view, R.id.comment_num_textview);
		comment_num_textview.setText(data.comment_num);
		ImageView read_mark_imageview = (ImageView) ViewHolder.get(view, R.id.read_mark_imageview);
		// works_type "1" shows the read mark and "2" the recite mark; TextUtils.equals accepts
		// null, so a null or any other value hides the mark.
		if (TextUtils.equals(data.works_type, "1")) {
			read_mark_imageview.setVisibility(View.VISIBLE);
			read_mark_imageview.setImageResource(R.drawable.read_mark);
		} else if (TextUtils.equals(data.works_type, "2")) {
			read_mark_imageview.setVisibility(View.VISIBLE);
			read_mark_imageview.setImageResource(R.drawable.recite_mark);
		} else {
			read_mark_imageview.setVisibility(View.GONE);

		}

		return view;
	}
}
