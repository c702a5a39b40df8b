/*
 * RecyclerView adapter for a list of download choices, each row showing a title. The list arrives
 * later through updateList, which replaces it and refreshes everything. A tapped row forwards its
 * view, position, view type and bean to the listener set through setOnItemClickListener.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.DownloadSelectBean;
import com.fenvatix.patiread.interfac.IOnItemClickListener;

import java.util.List;

public class DownloadSelectAdapter extends RecyclerView.Adapter<DownloadSelectAdapter.ViewHolder> {

    private Context                             context;
    private IOnItemClickListener<DownloadSelectBean> onItemClickListener;
    /**
     * Stays null until updateList is called; getItemCount treats that as zero rows.
     */
    private List<DownloadSelectBean>            list;

    public DownloadSelectAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list object itself, so later changes to it show up on the next bind.
     */
    public void updateList(List<DownloadSelectBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * The listener must be set before any row is tapped, because the click handler calls it
     * without a null check.
     */
    public void setOnItemClickListener(IOnItemClickListener<DownloadSelectBean> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_download_select_layout, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final DownloadSelectBean downloadSelectBean = list.get(position);
        // This adapter does not override getItemViewType, so RecyclerView's default of 0 is the
        // type passed for every row.
        final int                itemType           = getItemViewType(position);
        holder.titleView.setText(downloadSelectBean.getTitle());
        holder.itemView.setOnClickListener(view -> onItemClickListener.onClick(view, position, itemType, downloadSelectBean));
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 rows.
        if (list != null && list.size() > 0) {
            return list.size();
        } else {
            return 0;
        }
    }

    /**
     * Finds the title view once per created holder, and onBindViewHolder then reuses it.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.item_dls_title_view);
        }
    }
}
