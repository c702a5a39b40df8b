/*
 * Item view cache for lists that only forwards its view to RecycleViewViewHolder.
 */
package com.fenvatix.patiread.base;

import android.view.View;

/**
 * 列表条目的控件缓存；静态的 get/setTextView/setTextColor/setVisibility 继承自 RecycleViewViewHolder。
 */
public class ViewHolder extends RecycleViewViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }
}
