/*
 * Full-width popup that lists download choices and broadcasts the chosen one. The constructor
 * inflates the layout once. It makes the background and bottom text dismiss the window, and it
 * attaches a DownloadSelectAdapter whose item clicks post the item's tag on the default EventBus.
 * Subscribers for that tag's type get the choice, and update hands new rows to the adapter.
 */
package com.fenvatix.patiread.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.DownloadSelectAdapter;
import com.fenvatix.patiread.data.DownloadSelectBean;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloadSelectWindow extends PopupWindow {
    private View rootView;
    private DownloadSelectAdapter adapter;

    public DownloadSelectWindow(Context context) {
        initView(context);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        // Inflated with no parent, so the window's size comes from setWidth and setHeight below.
        rootView = LayoutInflater.from(context).inflate(R.layout.popup_download_select_layout, null);
        setContentView(rootView);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup receive key events, so the back key dismisses it.
        setFocusable(true);

        FrameLayout backgroundLayout = (FrameLayout) rootView.findViewById(R.id.popup_download_select_background_layout);
        backgroundLayout.setOnClickListener(v -> dismiss());
        TextView bottomView = (TextView) rootView.findViewById(R.id.popup_download_select_bottom_view);
        bottomView.setOnClickListener(v -> dismiss());

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.popup_download_select_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DownloadSelectAdapter(context);
        recyclerView.setAdapter(adapter);
        // The lambda's rootView parameter shadows the field and only tag is used; the window stays
        // open after an item is picked.
        adapter.setOnItemClickListener((rootView, position, itemId, tag) -> EventBus.getDefault().post(tag));
    }

    public View getRootView() {
        return rootView;
    }

    public void update(List<DownloadSelectBean> listData) {
        adapter.updateList(listData);
    }
}
