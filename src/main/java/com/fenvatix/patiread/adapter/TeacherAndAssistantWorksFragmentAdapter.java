/*
 * Fills a list of homework assignments for a teacher or an assistant, one row per HomeworkData,
 * and reuses the row view the list hands back. Each row shows the date, the text with its grade
 * and edition, marks for what the homework requires, and the finished and unfinished counts; only
 * the first row gets the in-progress image. Tapping a row opens the progress page for that
 * homework and passes along whether the adapter was built for an assistant.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.HomeworkProgressActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.HomeworkData;

import java.util.List;

public class TeacherAndAssistantWorksFragmentAdapter extends MyBaseAdapter<HomeworkData>{
	public static final String TAG = TeacherAndAssistantWorksFragmentAdapter.class.getName();
	
	/**
	 * Defaults to false, so the two-argument constructor builds the teacher version; the value is
	 * sent to the progress page on each tap.
	 */
	private boolean isAssistant = false;
	public TeacherAndAssistantWorksFragmentAdapter(Context paramContext, List<HomeworkData> paramList) {
		super(paramContext, paramList);
	}
	public TeacherAndAssistantWorksFragmentAdapter(Context paramContext, List<HomeworkData> paramList,boolean isAssistant) {
		super(paramContext, paramList);
		this.isAssistant = isAssistant;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no view to reuse, so the item layout is inflated;
		// later calls rebind that same view.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.fragment_teacher_and_assistant_works_item, null);
		}
		final HomeworkData data = list.get(position);
		// The listener is set on every bind, so a reused view opens the homework now at this
		// position, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HomeworkProgressActivity.start(context, data.id, isAssistant);
			}
		});
		
		// 进行中
		ImageView homeworkProcessingImageview = ViewHolder.get(convertView, R.id.homework_processing_imageview);
		// Only position 0 gets the in-progress image. Other rows must hide it explicitly, because
		// a reused view may come from position 0.
		if (position == 0) {// 第一条数据显示，其他隐藏
			homeworkProcessingImageview.setVisibility(View.VISIBLE);
		} else {
			homeworkProcessingImageview.setVisibility(View.GONE);
		}
		
		// 时间
		TextView timeTextView = ViewHolder.get(convertView, R.id.time_textview);
		timeTextView.setText(data.date);
		
		// 课文
		TextView nameTextview = ViewHolder.get(convertView, R.id.name_textview);
		// Shows the name, a space, the grade, an em dash and the edition name. It expects
		// data.readtext and its textbookInfo to be set, since both are read without a check.
		nameTextview.setText(data.readtext.name + " " + data.readtext.textbookInfo.grade + "—" + data.readtext.textbookInfo.version_name);
		
		// 作业要求标记
		ImageView readMarkImageview = ViewHolder.get(convertView, R.id.read_mark_imageview);
		ImageView reciteMarkImageview = ViewHolder.get(convertView, R.id.recite_mark_imageview);
		ImageView listenMarkImageview = ViewHolder.get(convertView, R.id.listen_mark_imageview);
		// Codes 1 to 7 each pick a set of the three marks (read, recite, model read), as the
		// branch comments state. Any other code leaves the marks as they were.
		if (TextUtils.equals(data.requirement, "1")) {// 朗读
			readMarkImageview.setVisibility(View.VISIBLE);
			reciteMarkImageview.setVisibility(View.GONE);
			listenMarkImageview.setVisibility(View.GONE);
		} else if (TextUtils.equals(data.requirement, "2")) {// 背诵
			readMarkImageview.setVisibility(View.GONE);
			reciteMarkImageview.setVisibility(View.VISIBLE);
			listenMarkImageview.setVisibility(View.GONE);
		} else if (TextUtils.equals(data.requirement, "3")) {//朗读，背诵
			readMarkImageview.setVisibility(View.VISIBLE);
			reciteMarkImageview.setVisibility(View.VISIBLE);
			listenMarkImageview.setVisibility(View.GONE);
		} else if (TextUtils.equals(data.requirement, "4")) {// 模范朗读
			readMarkImageview.setVisibility(View.GONE);
			reciteMarkImageview.setVisibility(View.GONE);
			listenMarkImageview.setVisibility(View.VISIBLE);
		} else if (TextUtils.equals(data.requirement, "5")) {// 模范朗读，背诵
			readMarkImageview.setVisibility(View.GONE);
			reciteMarkImageview.setVisibility(View.VISIBLE);
			listenMarkImageview.setVisibility(View.VISIBLE);
		} else if (TextUtils.equals(data.requirement, "6")) {// 朗读，模范朗读
			readMarkImageview.setVisibility(View.VISIBLE);
			reciteMarkImageview.setVisibility(View.GONE);
			listenMarkImageview.setVisibility(View.VISIBLE);
		} else if (TextUtils.equals(data.requirement, "7")) {// 朗读，模范朗读，背诵
			readMarkImageview.setVisibility(View.VISIBLE);
			reciteMarkImageview.setVisibility(View.VISIBLE);
			listenMarkImageview.setVisibility(View.VISIBLE);
		}
		
		// 完成人数
		TextView finishNumTextview = ViewHolder.get(convertView, R.id.finish_num_textview);
		finishNumTextview.setText(data.finished_num);
		
		// 未完成人数
		TextView noFinishNumTextview = ViewHolder.get(convertView, R.id.no_finish_num_textview);
		noFinishNumTextview.setText(data.unfinished_num);
		
		
		return convertView;
	}

}
