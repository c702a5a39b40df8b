/*
 * Fills plain message rows through MyBaseAdapter: each row shows a message's creation time, title
 * and content as given, with no formatting.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.MessageData;

import java.util.List;

public class MyMessageActivityAdapter extends MyBaseAdapter<MessageData> {
    public static final String TAG = MyMessageActivityAdapter.class.getName();

    public MyMessageActivityAdapter(Context context, List<MessageData> list){
        super(context,list);

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row view passed back by the list is reused, and the layout is inflated only when none
        // is given. Every text field is then overwritten for the new position.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.my_message_activity_item_layout,null);
        }
        final MessageData data=list.get(position);
        TextView time_textview=ViewHolder.get(convertView,R.id.time_textview);
        time_textview.setText(data.create_time);
        TextView title_textview=ViewHolder.get(convertView,R.id.title_textview);
        title_textview.setText(data.title);
        TextView content_textview=ViewHolder.get(convertView,R.id.content_textview);
        content_textview.setText(data.content);
        return convertView;
    }
}
