/*
 * Binds each MessageData to the new-message row through BaseQuickAdapter, which calls convert once
 * per bound row. The time, title and content strings are set unchanged. The layout is fixed in the
 * constructor, so callers pass only the list.
 */
package com.fenvatix.patiread.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.MessageData;

import java.util.List;

/**
 * 消息的适配器
 */

public class MyNewMessageAdapter extends BaseQuickAdapter<MessageData, BaseViewHolder> {

    public MyNewMessageAdapter(@Nullable List<MessageData> data) {
        super(R.layout.item_my_new_message_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageData item) {
        TextView timeTextView = helper.getView(R.id.item_mnm_time_view);
        TextView titleTextView = helper.getView(R.id.item_mnm_title_view);
        TextView contentTextView = helper.getView(R.id.item_mnm_content_view);

        timeTextView.setText(item.create_time);
        titleTextView.setText(item.title);
        contentTextView.setText(item.content);

    }
}
