/*
 * Shows one row for each class the user administers, with name, invite code, student count, work
 * count and activity count. A tap on a row opens the class admin detail screen for that class's
 * id.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenvatix.patiread.ClassAdminDetailActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.ClassInfoData;

import java.util.List;

public class ClassAdminListActivityAdapter extends MyBaseAdapter<ClassInfoData> {

	public ClassAdminListActivityAdapter(Context context, List<ClassInfoData> list) {
		super(context, list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
            // Inflating with a null root means the layout params on the XML root are ignored.
            convertView = inflater.inflate(R.layout.item_classinfo, null);
        }
		
		final ClassInfoData data = list.get(position);
		
		ViewHolder.setTextView(convertView, R.id.tv_classname, data.name);
		// Each count appears after a fixed label and two spaces, for example "学生  30" for 30
		// students.
		ViewHolder.setTextView(convertView, R.id.tv_invitecode, "邀请码  "+data.invite_code);
		ViewHolder.setTextView(convertView, R.id.tv_stunum, "学生  "+data.student_num);
		ViewHolder.setTextView(convertView, R.id.tv_artnum, "作品  "+data.read_num);
		ViewHolder.setTextView(convertView, R.id.tv_anecdote_num, "动态  "+data.feed_num);
				
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row's data is captured as final, so the listener opens the class this row
				// was last bound to.
				ClassAdminDetailActivity.start(context, data.id, 21845);
			}
		});
		
		return convertView;
	}

}
