/*
 * Renders filter options as RecyclerView rows, each showing its content text. When a bean's
 * checked flag is set, the row gets a highlight background and a select text color; otherwise it
 * gets white and the title color. The list comes from the constructor or from updateList. getList
 * hands back that same list, so callers can change checked flags and then refresh. A row click
 * passes the bean to the IOnItemClickListener, which must be set before a click.
 */
package com.fenvatix.patiread.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.OutsideFilterFlagBean;
import com.fenvatix.patiread.interfac.IOnItemClickListener;

import java.util.List;

public class OutsideFilterAdapter extends RecyclerView.Adapter<OutsideFilterAdapter.FilterHolder> {

    private Activity activity;
    private List<OutsideFilterFlagBean> list;
    private IOnItemClickListener<OutsideFilterFlagBean> onItemClickListener;

    public OutsideFilterAdapter(Activity activity,List<OutsideFilterFlagBean> list){
        this.activity = activity;
        this.list = list;
    }

    /**
     * Returns the adapter's own list object, not a copy. Changes made to its beans show once the
     * adapter is notified.
     */
    public List<OutsideFilterFlagBean> getList() {
        return list;
    }

    public void updateList(List<OutsideFilterFlagBean> list){
        this.list =list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(IOnItemClickListener<OutsideFilterFlagBean> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_outside_filter_layout,parent,false);
        return new FilterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, final int position) {

        final OutsideFilterFlagBean bean = list.get(position);
        boolean isSelect = bean.isChecked();
        if (isSelect){
            holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.main_tabloid_bg_color));
            holder.typeNameView.setTextColor(activity.getResources().getColor(R.color.maintab_text_select_color));
        }else {
            holder.itemView.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
            holder.typeNameView.setTextColor(activity.getResources().getColor(R.color.maintab_text_title_color));
        }

        holder.typeNameView.setText(bean.getContent());
        // The position is read at bind time and kept in the click handler. getItemViewType returns
        // RecyclerView.Adapter's default of 0, because this class does not override it.
        final int pos = holder.getAdapterPosition();
        final int viewType = getItemViewType(position);
        holder.itemView.setOnClickListener(view -> {

            onItemClickListener.onClick(view,pos,viewType,bean);
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; it has to be supplied by the constructor or by updateList.
        return list.size();
    }

    class FilterHolder extends RecyclerView.ViewHolder {

        TextView typeNameView;
        FilterHolder(View view) {
            super(view);
            typeNameView = view.findViewById(R.id.item_of_type_name_view);
        }
    }
}
