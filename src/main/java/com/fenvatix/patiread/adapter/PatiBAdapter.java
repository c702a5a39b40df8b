/*
 * Shows a coin transaction history in a ListView, one PTBTradeHstData per row with its name, time
 * and amount. Amounts that parse to more than zero get a leading plus sign and red text. Zero,
 * negative or empty amounts are shown unchanged in yellow.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.PTBTradeHstData;
import com.fenvatix.patiread.utils.MyLog;

import java.util.List;

public class PatiBAdapter extends MyBaseAdapter<PTBTradeHstData> {

    public PatiBAdapter(Context context, List<PTBTradeHstData> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView==null){
            convertView=inflater.inflate(R.layout.item_patib, null);
        }
        PTBTradeHstData data=list.get(position);

        ViewHolder.setTextView(convertView, R.id.tv_item, data.trade_name);
        ViewHolder.setTextView(convertView, R.id.tv_time, data.trade_time);
        try {
            // new Float parses the string. For example, "5" gives 5.0 and shows "+5币" in red,
            // while "-3" shows "-3币" in yellow. A string that cannot be parsed throws before
            // either branch runs. That exception is caught and logged, and the amount text is left
            // unchanged by this call.
            if (!TextUtils.isEmpty(data.trade_amount) && new Float(data.trade_amount) > 0) {
                ViewHolder.setTextView(convertView, R.id.tv_amount, "+" + data.trade_amount + "币");
                ViewHolder.setTextColor(convertView, R.id.tv_amount, context.getResources().getColor(R.color.red));
            } else {
                ViewHolder.setTextView(convertView, R.id.tv_amount, data.trade_amount + "币");
                ViewHolder.setTextColor(convertView, R.id.tv_amount, context.getResources().getColor(R.color.yellow));
            }
        }catch (Exception e){
            MyLog.e("xx",e.getMessage());
        }
        return convertView;
    }
}
