/*
 * Click callback for list adapters, typed by the row data it passes back.
 */
package com.fenvatix.patiread.interfac;

import android.view.View;

/**
 * 列表条目点击：被点的 view、位置、条目类型和条目数据。
 */
public interface IOnItemClickListener<T> {
	void onClick(View view, int position, int type, T data);
}
