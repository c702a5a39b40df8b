/*
 * Binds each wallet record into a list row showing its content text, its time and its amount in
 * yuan. getView reuses the recycled row when it receives one and inflates a new row otherwise. The
 * entry comes from the inherited list at the given position, and the amount's colour follows
 * whether its text contains a minus sign.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.WallterData;

import java.text.MessageFormat;
import java.util.List;

public class MyRMBFragmentAdapter extends MyBaseAdapter<WallterData> {

    public MyRMBFragmentAdapter(Context context, List<WallterData> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        if (convertView != null) {
            view = convertView;
        } else {
            view = inflater.inflate(R.layout.item_fragment_my_rmb, null);
        }

        TextView name_textview = (TextView) ViewHolder.get(view,
                R.id.name_textview);
        TextView time_textview = (TextView) ViewHolder.get(view,
                R.id.time_textview);
        TextView price_textview = (TextView) ViewHolder.get(view,
                R.id.price_textview);

        final WallterData data = list.get(position);

        name_textview.setText(data.content);
        time_textview.setText(data.time);
        String rmbAmount = data.rmbAmount;
        // A null or empty amount shows the unknown text in place of a figure, without setting a
        // colour.
        if (!TextUtils.isEmpty(rmbAmount)) {
            // Both branches append the yuan unit and add no sign, so "-3" shows as "-3元" and "3"
            // as "3元"; only the colour differs.
            if (rmbAmount.contains("-")) {
                price_textview.setTextColor(Color.parseColor("#FEB11C"));
                price_textview
                        .setText(MessageFormat.format(
                                "{0}元", rmbAmount));
            } else {
                price_textview.setTextColor(Color.parseColor("#77D855"));
                price_textview
                        .setText(MessageFormat.format(
                                "{0}元", rmbAmount));
            }
        } else {
            price_textview.setText("未知");
        }

        return view;
    }
}
