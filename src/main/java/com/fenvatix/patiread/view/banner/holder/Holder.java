package com.fenvatix.patiread.view.banner.holder;

import android.content.Context;
import android.view.View;

/**
 * viewpager的单个条item界面的控住器
 * @param <T>为每个条目中绑定的数据
 */
public interface Holder<T> {

    /**
     * 创建view
     * @param context 上下文
     * @return 返回view
     */

    View createView(Context context);

    /**
     * 得到数据、根据数据更新UI
     * @param context 上下文
     * @param position View的位置
     * @param data 条目的数据
     */
    void UpdateUI(Context context, int position, T data);
}
