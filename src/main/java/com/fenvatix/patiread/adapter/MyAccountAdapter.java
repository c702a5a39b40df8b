/*
 * Hands a list of MyAccountBean items to BaseQuickAdapter, which holds the list and builds the
 * rows; convert is the hook it calls to bind each item to its row.
 */
package com.fenvatix.patiread.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenvatix.patiread.data.MyAccountBean;

import java.util.List;

public class MyAccountAdapter extends BaseQuickAdapter<MyAccountBean, BaseViewHolder> {

    /**
     * The list may be null, as the annotation allows, and goes straight to the base class.
     */
    public MyAccountAdapter(@Nullable List<MyAccountBean> data) {
        super(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyAccountBean item) {

    }

}
