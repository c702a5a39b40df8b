/*
 * Popup list of filter options for one parent entry, reporting a pick to a single listener. update
 * stores which parent position the options belong to and passes the list to the adapter. On an
 * item click the window dismisses itself and forwards the view, the stored parent position, the
 * item position and its tag to OnFilterItemClickListener. Tapping the bottom area only dismisses.
 */
package com.fenvatix.patiread.popup;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.OutsideFilterAdapter;
import com.fenvatix.patiread.data.OutsideFilterFlagBean;

import java.util.ArrayList;
import java.util.List;

public class OutsideFilterWindow extends PopupWindow {
    private OutsideFilterAdapter adapter;
    /**
     * Written by update and read at click time, so each click is reported against the parent from
     * the latest update call.
     */
    private int parentPosition;
    /**
     * Must be set before any item is clicked; a click with none set throws NullPointerException.
     */
    private OnFilterItemClickListener<OutsideFilterFlagBean> onFilterItemClickListener;

    public OutsideFilterWindow(Activity context) {
        initView(context);
    }

    public void update(int parentPosition, List<OutsideFilterFlagBean> listData) {
        this.parentPosition = parentPosition;
        adapter.updateList(listData);
    }

    public void setOnFilterItemClickListener(OnFilterItemClickListener<OutsideFilterFlagBean> onFilterItemClickListener) {
        this.onFilterItemClickListener = onFilterItemClickListener;
    }

    public OutsideFilterAdapter getAdapter() {
        return adapter;
    }

    private void initView(Activity context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_outside_filter_layout, null);
        setContentView(contentView);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.popup_outside_filter_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Starts with an empty list, so rows appear only after update is called.
        adapter = new OutsideFilterAdapter(context, new ArrayList<>());
        adapter.setOnItemClickListener((rootView, position, itemId, tag) -> {
            // The window is dismissed before the listener runs.
            OutsideFilterWindow.this.dismiss();
            onFilterItemClickListener.onFilterItemClick(rootView, parentPosition, position, tag);
        });
        recyclerView.setAdapter(adapter);

        FrameLayout bottomLayout = (FrameLayout) contentView.findViewById(R.id.popup_outside_filter_bottom_layout);
        bottomLayout.setOnClickListener(v -> OutsideFilterWindow.this.dismiss());
    }

    /**
     * position is the index within this popup's list, and parentPosition is the value passed to
     * the most recent update.
     */
    public interface OnFilterItemClickListener<T> {
        void onFilterItemClick(View rootView, int parentPosition, int position, T tag);
    }
}
