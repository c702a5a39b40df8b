/*
 * Shows a list of downloadable items in a RecyclerView, followed by one extra footer row.
 * updateList appends an empty OutsideDownloadBean to the list it is given. getItemViewType marks
 * that last index as type 200, so onCreateViewHolder inflates the footer layout for it and the
 * item layout (type 100) for every other row. Each item row shows a checked or unchecked icon, the
 * name, the update time, and either the price or the listen view depending on is_free. Clicks on
 * the select, listen and download views all go to the single IOnItemClickListener, which must be
 * set before any row is tapped.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.OutsideDownloadBean;
import com.fenvatix.patiread.interfac.IOnItemClickListener;

import java.util.List;

public class OutsideDownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's list itself, including the appended footer bean. It is null until
     * updateList is first called, and getItemCount reports 0 rows until then.
     */
    private List<OutsideDownloadBean> list;
    private Context context;
    private IOnItemClickListener<OutsideDownloadBean> onItemClickListener;

    public OutsideDownloadListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The placeholder is appended to the list passed in, so the caller's own list grows by one on
     * each call and must be modifiable.
     */
    public void updateList(List<OutsideDownloadBean> list) {
        this.list = list;
        this.list.add(new OutsideDownloadBean());
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(IOnItemClickListener<OutsideDownloadBean> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The last index holds the placeholder added in updateList. For example, with 3 real beans
        // the list has 4 entries and position 3 gets type 200.
        if (position == list.size() - 1) {
            return 200;
        }
        return 100;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only type 100 gets the item layout. Any other type, in practice 200, gets the footer
        // layout, which has no bound child views.
        if (viewType == 100) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_outside_download_item_layout, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_last_position_layout, parent, false);
            return new LastPositionHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);

        // The footer row needs no binding, so only type 100 rows are filled in.
        if (viewType == 100) {
            ViewHolder viewHolder = (ViewHolder) holder;

            final OutsideDownloadBean bean = list.get(position);

            if (bean.isChecked()) {
                Drawable select_true = context.getResources().getDrawable(R.drawable.icon_all_select_true);
                viewHolder.selectView.setImageDrawable(select_true);
            } else {
                Drawable select_false = context.getResources().getDrawable(R.drawable.icon_item_select_false);
                viewHolder.selectView.setImageDrawable(select_false);
            }
            viewHolder.nameView.setText(bean.getName());
            viewHolder.updateTimeView.setText(bean.getUpdatetime());
            // An is_free of "1" hides the price and shows the listen view. A null or any other
            // value shows the price and hides the listen view.
            if (bean.getIs_free() != null && bean.getIs_free().equals("1")) {
                viewHolder.priceView.setVisibility(View.GONE);
                viewHolder.listenerView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.priceView.setVisibility(View.VISIBLE);
                viewHolder.listenerView.setVisibility(View.GONE);
            }
            // All three clickable views report the same position, type and bean, so the listener
            // tells them apart by the View argument it receives.
            viewHolder.selectView.setOnClickListener(view -> {
                onItemClickListener.onClick(view, position, viewType, bean);
            });

            viewHolder.listenerView.setOnClickListener(view -> {
                onItemClickListener.onClick(view, position, viewType, bean);
            });

            viewHolder.downloadView.setOnClickListener(view -> {
                onItemClickListener.onClick(view, position, viewType, bean);
            });
        }
    }

    @Override
    public int getItemCount() {
        // The footer bean is counted as a row here. A null or empty list gives 0.
        if (null == list) {
            return 0;
        } else {
            if (list.size() > 0) {
                return list.size();
            } else {
                return 0;
            }
        }
    }

    /**
     * Keeps the six child views of one item row so binding does not look them up again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView selectView;
        TextView nameView;
        TextView updateTimeView;
        TextView priceView;
        ImageView listenerView;
        ImageView downloadView;

        ViewHolder(View view) {
            super(view);
            selectView = view.findViewById(R.id.item_outside_download_item_select_view);
            nameView = view.findViewById(R.id.item_outside_download_item_name_view);
            updateTimeView = view.findViewById(R.id.item_outside_download_item_update_time_view);
            priceView = view.findViewById(R.id.item_outside_download_item_price_view);
            listenerView = view.findViewById(R.id.item_outside_download_item_listener_view);
            downloadView = view.findViewById(R.id.item_outside_download_item_download_view);
        }
    }

    /**
     * Holder for the footer row; it keeps no child views.
     */
    class LastPositionHolder extends RecyclerView.ViewHolder {

        LastPositionHolder(View view) {
            super(view);
        }
    }
}
