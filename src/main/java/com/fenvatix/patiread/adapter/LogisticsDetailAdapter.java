/*
 * Lists logistics tracking entries. Each entry's time is split on spaces into a date part and a
 * clock part, shown in separate views, with the station text below them.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.LogisticsInfoData;

import java.util.List;

public class LogisticsDetailAdapter extends MyBaseAdapter<LogisticsInfoData> {

    public LogisticsDetailAdapter(Context context, List<LogisticsInfoData> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.logistics_detail_item, null);
        }
        LogisticsInfoData item = list.get(position);
        TextView date_textview = ((TextView) ViewHolder.get(convertView, R.id.date_textview));
        // The time must contain at least one space: the first piece goes to date_textview and the
        // second to time_textview. Without a space, strings[1] throws
        // ArrayIndexOutOfBoundsException, and any pieces after the second are dropped.
        String strings[] = item.time.split(" ");
        date_textview.setText(strings[0]);

        // The same local variable is reused for the time view and then the station view.
        date_textview = ((TextView) ViewHolder.get(convertView, R.id.time_textview));
        date_textview.setText(strings[1]);

        date_textview = ((TextView) ViewHolder.get(convertView, R.id.station_textview));
        date_textview.setText(item.station);
        return convertView;
    }
}
