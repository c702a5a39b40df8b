/*
 * Holds MyDownloadDetailBean items in a layout chosen by the caller. convert binds no fields, so
 * each row shows the layout exactly as inflated.
 */
package com.fenvatix.patiread.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenvatix.patiread.data.MyDownloadDetailBean;

import java.util.List;

public class MyDownloadDetailAdapter extends BaseQuickAdapter<MyDownloadDetailBean,BaseViewHolder> {

    public MyDownloadDetailAdapter(int layoutResId, @Nullable List<MyDownloadDetailBean> data) {
        super(layoutResId,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyDownloadDetailBean item) {

    }
}
