/*
 * Binds a work's chapter entries to item_my_works_detail_chapter_layout through BaseQuickAdapter,
 * which calls convert with each row's holder and chapter item. Each row shows the chapter name and
 * its update time.
 */
package com.fenvatix.patiread.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.MyWorksDetailBean;

import java.util.List;

public class WorksDetailChapterAdapter extends BaseQuickAdapter<MyWorksDetailBean.ChapterBean,BaseViewHolder> {
    public WorksDetailChapterAdapter(@Nullable List<MyWorksDetailBean.ChapterBean> data) {
        super(R.layout.item_my_works_detail_chapter_layout,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyWorksDetailBean.ChapterBean item) {
        TextView nameView = helper.getView(R.id.item_mwd_chapter_name_view);
        TextView updateTimeView = helper.getView(R.id.item_mwd_chapter_update_time_view);
        String name = item.getName();
        // A null or empty value is written as "" rather than skipped, so a recycled row never
        // keeps the previous chapter's text.
        if (TextUtils.isEmpty(name)){
            nameView.setText("");
        }else{
            nameView.setText(name);
        }

        String updatetime = item.getUpdatetime();
        if (TextUtils.isEmpty(updatetime)){
            updateTimeView.setText("");
        }else{
            updateTimeView.setText(updatetime);
        }
    }
}
