/*
 * Shows the avatar-frame choices in a list, drawing each frame with the user's own avatar inside
 * it. The first position is the no-frame choice: it never draws a frame image and always shows the
 * avatar. Other positions draw their frame and put the avatar inside only while that item is
 * checked. The avatar address is held in imageUrl and set from outside through setImageUrl.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.HeadFrameBean;
import com.fenvatix.patiread.image.GlideApp;

import java.util.List;

/**
 * 头像框列表适配器
 */

public class MyAlreadyBuyHeadFrameAdapter extends BaseQuickAdapter<HeadFrameBean, BaseViewHolder> {

    private Context context ;
    /**
     * The avatar address is read on every bind. After setImageUrl, rows already on screen keep the
     * old image until they are bound again, for example after notifyDataSetChanged.
     */
    private String imageUrl ;

    public MyAlreadyBuyHeadFrameAdapter(Context context, @Nullable List<HeadFrameBean> data) {
        super(R.layout.item_head_frame_layout, data);
        this.context = context ;
    }

    public void setImageUrl(String url){
        this.imageUrl = url ;
    }

    @Override
    protected void convert(BaseViewHolder helper, HeadFrameBean item) {
        ImageView boxImageView = helper.getView(R.id.item_hf_image_view);
        ImageView headPortraitImageView = helper.getView(R.id.item_hf_head_image_view);
        TextView nameTextView = helper.getView(R.id.item_hf_name_view);
        ImageView selectImageView = helper.getView(R.id.item_hf_select_view);

        if(helper.getAdapterPosition() == 0){
            // Clears any frame left in a recycled holder, since this position has no frame of its
            // own.
            boxImageView.setImageResource(android.R.color.transparent);
            GlideApp.with(context)
                    .load(imageUrl)
                    .circleCrop()
                    .into(headPortraitImageView);

            if(item.isChecked()){
                selectImageView.setVisibility(View.VISIBLE);
            }else{
                selectImageView.setVisibility(View.GONE);
            }
        }else{
            String url = item.getImage_url();
            GlideApp.with(context)
                    .load(url)
                    .into(boxImageView);

            if(item.isChecked()){
                selectImageView.setVisibility(View.VISIBLE);
                GlideApp.with(context)
                        .load(imageUrl)
                        .circleCrop()
                        .into(headPortraitImageView);
            }else{
                selectImageView.setVisibility(View.GONE);
                // Clears the avatar for unchecked frames so a recycled holder does not keep one
                // from an earlier item.
                headPortraitImageView.setImageResource(android.R.color.transparent);
            }
        }

        String name = item.getName();
        if(!TextUtils.isEmpty(name)){
            nameTextView.setText(name);
        }else{
            nameTextView.setText("");
        }

    }
}
