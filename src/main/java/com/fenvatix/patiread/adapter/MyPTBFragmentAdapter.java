/*
 * Binds each trade-history record from the list given to the constructor into a list row showing
 * its name, its time and a signed coin amount. getView reuses the recycled row when one is passed
 * in and otherwise inflates a new one. It reads the entry at the given position from the inherited
 * list, and the amount's colour follows whether its text contains a minus sign.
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
import com.fenvatix.patiread.data.PTBTradeHstData;

import java.text.MessageFormat;
import java.util.List;

public class MyPTBFragmentAdapter extends MyBaseAdapter<PTBTradeHstData> {

    public MyPTBFragmentAdapter(Context context, List<PTBTradeHstData> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        if (convertView != null) {
            view = convertView;
        } else {
            view = inflater.inflate(R.layout.item_fragment_my_ptb, null);
        }

        TextView name_textview = (TextView) ViewHolder.get(view,
                R.id.name_textview);
        TextView time_textview = (TextView) ViewHolder.get(view,
                R.id.time_textview);
        TextView price_textview = (TextView) ViewHolder.get(view,
                R.id.price_textview);

        final PTBTradeHstData data = list.get(position);

        name_textview.setText(data.trade_name);
        time_textview.setText(data.trade_time);
        String trade_amount = data.trade_amount;
        // A null or empty amount shows the unknown text instead of a figure, and this branch sets
        // no text colour.
        if (!TextUtils.isEmpty(trade_amount)) {
            // A minus sign anywhere in the text marks a debit. For example, "-5" shows as "-5币" in
            // one colour, while "5" gets a plus prefix, "+5币", in the other colour.
            if (trade_amount.contains("-")) {
                price_textview
                        .setTextColor(Color.parseColor("#FEB11C"));
                price_textview.setText(MessageFormat.format(
                        "{0}币", trade_amount));
            } else {
                price_textview.setTextColor(Color.parseColor("#77D855"));
                price_textview.setText(MessageFormat.format(
                        "+{0}币", trade_amount));
            }
        } else {
            price_textview.setText("未知");
        }
        return view;
    }
}
