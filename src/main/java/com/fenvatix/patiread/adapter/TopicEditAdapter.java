/*
 * Lists topic entries by their value text. While edit mode is on, each row shows a delete icon
 * that reports the tapped item and its position to an optional OnDeleteListener. setEdit only
 * stores the flag and triggers no redraw, so rows already on screen change only after the caller
 * refreshes the adapter.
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

public class TopicEditAdapter extends MyBaseAdapter<ObjectData> {
    private boolean isEdit = false;

    public TopicEditAdapter(Context context, List<ObjectData> list) {
        super(context, list);
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    private OnDeleteListener onDeleteListener;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_huati, parent, false);
        }
        // Child views are looked up through the shared ViewHolder helper on the reused
        // convertView.
        final TextView tv_huati = ViewHolder.get(convertView, R.id.tv_huati);
        ImageView ivDelete = ViewHolder.get(convertView, R.id.iv_delete);
        final ObjectData mData = list.get(position);
        tv_huati.setText(mData.value);
        tv_huati.setTextColor(0xFF666666);
        // In edit mode a new listener is attached on each bind, so it captures this row's item and
        // position.
        if (isEdit) {
            ivDelete.setVisibility(View.VISIBLE);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteListener != null) {
                        onDeleteListener.OnDelete(mData, position);
                    }
                }
            });
        } else
            ivDelete.setVisibility(View.GONE);

        return convertView;
    }

    public interface OnDeleteListener {
        void OnDelete(ObjectData mData, int position);
    }
}
