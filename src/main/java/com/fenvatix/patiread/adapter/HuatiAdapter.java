/*
 * Lists topic tags from ObjectData values, optionally followed by a create entry and optionally
 * with a delete icon on each tag. isAdd makes getCount report one extra position past the list,
 * which getView renders as the blue create label. isEdit shows a delete icon whose tap hands that
 * item to the OnDeleteListener. Neither setter refreshes the list, so a change shows only on the
 * next rebind.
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
import com.fenvatix.patiread.data.ObjectData;

import java.util.List;

public class HuatiAdapter extends MyBaseAdapter<ObjectData> {
	private boolean isadd = false;
	private boolean isedit = false;
	public HuatiAdapter(Context context, List<ObjectData> list) {
		super(context, list);
	}

	@Override
	public int getCount() {
		// With isadd on and three tags this returns 4, and position 3 becomes the create entry.
		if(isadd){
			return super.getCount()+1;
		}
		return super.getCount();
	}

	private OnDeleteListener onDeleteListener;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_huati, null);
		
		TextView mTvHuatitag = (TextView) ViewHolder.get(
				convertView, R.id.tv_huati);
		
		ImageView iv_delete = ViewHolder.get(convertView, R.id.iv_delete);
		// Reset on every bind because a recycled row may come from an edit-mode tag or from the
		// create entry.
		iv_delete.setVisibility(View.GONE);
		iv_delete.setOnClickListener(null);
		
		// Positions at or past list.size() occur only when isadd is on; they render the create
		// entry, which never gets a delete icon.
		if(position < list.size()){
			final ObjectData data = list.get(position);
			mTvHuatitag.setText(data.value);
			mTvHuatitag.setTextColor(0xff666666);
			
			if(isedit){
				iv_delete.setVisibility(View.VISIBLE);
				iv_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Without a registered listener the delete tap is ignored; removing the
						// item and refreshing are left to the listener.
						if(onDeleteListener!=null){
							onDeleteListener.OnDelete(data);
						}
					}
				});
			}
		}else{
			mTvHuatitag.setText("+创建");
			mTvHuatitag.setTextColor(0xff27aafd);
		}
		
		return convertView;
	}
	
	public void isAdd(boolean isadd){
		this.isadd = isadd;
	}
	public void isEdit(boolean isedit){
		this.isedit = isedit;
	}
	
	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	public interface OnDeleteListener{
		public void OnDelete(ObjectData data);
	}
}
