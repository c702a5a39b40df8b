/*
 * Callback contract that receives the position of a clicked item.
 */
package com.fenvatix.patiread.view.banner.listener;

/**
 *
 * 点击事件监听
 */

public interface OnItemClickListener {
     void onItemClick(int position);
}
