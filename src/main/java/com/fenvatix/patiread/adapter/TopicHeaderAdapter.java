/*
 * Shows topic chips in which one position can be marked as clicked. That chip gets the selected
 * background and white text. The others get the normal background, with blue text for the entry
 * whose key and value are both "create" and gray text for the rest. Entries whose key and value
 * are both "more" show the label 更多 instead of their value. clickPosition starts at -1, meaning no
 * chip is marked, and isAdd makes getCount report one more row than the backing list.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.ObjectData;

import java.util.List;

public class TopicHeaderAdapter extends MyBaseAdapter<ObjectData> {
    private boolean isAdd = false;
    /**
     * Compared with each row's position in getView. Neither setter redraws, so callers must
     * refresh the adapter after changing it.
     */
    private int clickPosition = -1;

    public TopicHeaderAdapter(Context context, List<ObjectData> list) {
        super(context, list);
    }


    public int getClickPosition() {
        return clickPosition;
    }

    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
    }

    @Override
    public int getCount() {
        if (isAdd) {
            return super.getCount() + 1;
        } else {
            return super.getCount();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_huati, parent, false);
        }

        TextView tv_huati = ViewHolder.get(convertView, R.id.tv_huati);
        ObjectData mData = list.get(position);
        String key = mData.key;
        String value = mData.value;
        // The label swap needs both key and value to equal "more". The compound drawables are
        // cleared in both branches, so a recycled view shows no icon.
        if ((TextUtils.equals("more", key) && (TextUtils.equals("more", value)))) {
            tv_huati.setText("更多");
            tv_huati.setTextColor(0xFF666666);
            tv_huati.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            tv_huati.setText(value);
            tv_huati.setTextColor(0xFF666666);
            tv_huati.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        FrameLayout mFrameLayout = ViewHolder.get(convertView, R.id.topic_content_layout);


        // This overrides the text color set above. The create entry gets blue text only when it is
        // not the clicked position.
        if (position == clickPosition) {
            tv_huati.setTextColor(context.getResources().getColor(android.R.color.white));
            mFrameLayout.setBackgroundResource(R.drawable.shape_huati_select_back);
        } else {
            mFrameLayout.setBackgroundResource(R.drawable.shape_huati_back);
            if ((TextUtils.equals("create", key) && (TextUtils.equals("create", value)))) {
                tv_huati.setTextColor(context.getResources().getColor(R.color.blue_3));
            } else {
                tv_huati.setTextColor(context.getResources().getColor(R.color.text_color_6));
            }
        }


        return convertView;
    }

    public void isAdd(boolean add) {
        isAdd = add;
    }
}
