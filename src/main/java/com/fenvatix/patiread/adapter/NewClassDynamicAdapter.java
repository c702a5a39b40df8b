/*
 * Binds class-feed entries (NewClassDynamicBean.FeedListBean) into the shared
 * item_new_my_topic_layout row through BaseQuickAdapter, which calls convert with a recycled
 * holder for each row it shows. Each row gets the entry's text, up to three preview images with a
 * total-count label when there are more, the creation time and the comment count.
 */
package com.fenvatix.patiread.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.ui.MultiImageViews;
import com.fenvatix.patiread.data.NewClassDynamicBean;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级动态
 */
public class NewClassDynamicAdapter extends BaseQuickAdapter<NewClassDynamicBean.FeedListBean, BaseViewHolder> {

    public NewClassDynamicAdapter(@Nullable List<NewClassDynamicBean.FeedListBean> data) {
        super(R.layout.item_new_my_topic_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewClassDynamicBean.FeedListBean item) {
        TextView item_nmt_content_text_view = helper.getView(R.id.item_nmt_content_text_view);
        MultiImageViews item_nmt_multi_image_view = helper.getView(R.id.item_nmt_multi_image_view);
        TextView item_nmt_image_number_view = helper.getView(R.id.item_nmt_image_number_view);
        TextView item_nmt_publish_time_view = helper.getView(R.id.item_nmt_publish_time_view);
        TextView item_nmt_comment_number_view = helper.getView(R.id.item_nmt_comment_number_view);

        //话题内容
        item_nmt_content_text_view.setText(item.getContent());

        //图片
        List<String> image_list = item.getImage_list();
        // Only the first three images reach MultiImageViews, and the count label appears only when
        // there are more than three. For example, 7 images give 3 previews and the label "共7张". A
        // null or empty list hides both views so a recycled row shows no old images.
        if (image_list != null && image_list.size() > 0) {
            // subList returns a view backed by the source list, so its elements are copied into a
            // fresh ArrayList before being handed to setImages.
            ArrayList<String> imgList = new ArrayList<>();
            if (image_list.size() > 3){
                imgList.addAll(image_list.subList(0,3));
                item_nmt_image_number_view.setVisibility(View.VISIBLE);
                item_nmt_image_number_view.setText(MessageFormat.format("共{0}张",image_list.size()));
            }else{
                item_nmt_image_number_view.setVisibility(View.GONE);
                imgList.addAll(image_list);
            }
            item_nmt_multi_image_view.setVisibility(View.VISIBLE);
            item_nmt_multi_image_view.setImages(imgList,false);
            item_nmt_multi_image_view.setWholeClick(item.getId());
        }else{
            item_nmt_image_number_view.setVisibility(View.GONE);
            item_nmt_multi_image_view.setVisibility(View.GONE);
        }

        //发布日期
        item_nmt_publish_time_view.setText(item.getCreate_time());

        //评论数
        item_nmt_comment_number_view.setText(item.getComment_num());
    }
}
