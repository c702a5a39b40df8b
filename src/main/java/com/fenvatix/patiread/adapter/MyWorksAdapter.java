/*
 * Binds each sample book into a row with a centre-cropped cover, loaded through Glide from the
 * item's cover url, plus its name and announcer name. The context from the constructor drives the
 * Glide request.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.MyWorksBean;
import com.fenvatix.patiread.image.GlideApp;

import java.util.List;

public class MyWorksAdapter extends BaseQuickAdapter<MyWorksBean.MySampleInfoBean, BaseViewHolder> {

    private Context context;

    public MyWorksAdapter(Context context,@Nullable List<MyWorksBean.MySampleInfoBean> data) {
        super(R.layout.item_my_works_layout,data);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MyWorksBean.MySampleInfoBean item) {
        ImageView bookCoverImageView =helper.getView(R.id.item_mw_image_view);
        TextView nameTextView = helper.getView(R.id.item_mw_book_name_view);
        TextView authorNameTextView = helper.getView(R.id.item_mw_book_author_name_view);

        String bookCoverImageUrl = item.getCover();
        // Glide's into clears any earlier request on this view, so a row that is recycled during
        // fast scrolling ends up with this item's cover.
        GlideApp.with(context).load(bookCoverImageUrl).centerCrop().into(bookCoverImageView);

        String bookName = item.getName();
        // A null or empty name or announcer becomes empty text, so a recycled row never shows the
        // previous book's values.
        if (TextUtils.isEmpty(bookName)) {
            nameTextView.setText("");
        } else {
            nameTextView.setText(bookName);
        }
        String authorName = item.getAnnouncer();
        if (TextUtils.isEmpty(authorName)) {
            authorNameTextView.setText("");
        } else {
            authorNameTextView.setText(authorName);
        }
    }
}
