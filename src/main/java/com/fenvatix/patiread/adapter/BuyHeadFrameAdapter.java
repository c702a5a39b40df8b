/*
 * Binds each avatar-frame shop item to a grid row: Glide loads the frame image, and the name and a
 * price or redeemed label are filled in. The row whose adapter position equals the stored click
 * position is drawn as selected. Callers change that position through setClickPosition, and every
 * later bind compares against it.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.BuyHeadFrameBean;

import java.text.MessageFormat;
import java.util.List;

public class BuyHeadFrameAdapter extends BaseQuickAdapter<BuyHeadFrameBean.AvatorFrameListBean, BaseViewHolder> {

    /**
     * Adapter position drawn as selected. It starts at 0, so the first item is highlighted until a
     * caller picks another one.
     */
    private int clickPosition = 0;

    private Context context;

    public BuyHeadFrameAdapter(Context context, @Nullable List<BuyHeadFrameBean.AvatorFrameListBean> list) {
        super(R.layout.item_buy_head_frame_layout, list);
        this.context = context;
    }

    /**
     * Only stores the value. Rows already on screen keep their old selected state until they are
     * bound again, so the caller must refresh the adapter after calling this.
     */
    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, BuyHeadFrameBean.AvatorFrameListBean item) {

        ConstraintLayout itemLayout = helper.getView(R.id.item_bhf_layout);
        ImageView headFrameView = helper.getView(R.id.item_bhf_head_frame_view);
        TextView nameView = helper.getView(R.id.item_bhf_name_view);
        TextView priceView = helper.getView(R.id.item_bhf_price_view);

        String imageUrl = item.getImage_url();
        Glide.with(context).load(imageUrl).into(headFrameView);

        String name = item.getName();
        if (TextUtils.isEmpty(name)) {
            nameView.setText("");
        } else {
            nameView.setText(name);
        }

        // A status of "1" shows the redeemed label. An empty or null status, "0" and any other
        // value all show the price followed by the coin unit; for example, price "30" shows as
        // "30朗读币".
        String status = item.getStatus();
        String price = item.getPrice();
        if (TextUtils.isEmpty(status)) {
            priceView.setText(MessageFormat.format("{0}朗读币", price));
        } else {
            switch (status) {
                case "1":
                    //已兑换
                    priceView.setText("已兑换");
                    break;
                case "0":
                    priceView.setText(MessageFormat.format("{0}朗读币", price));
                    break;
                default:
                    priceView.setText(MessageFormat.format("{0}朗读币", price));
                    break;
            }
        }

        // Selection is recomputed on every bind, so a recycled row never keeps the highlight of
        // the item it showed before.
        itemLayout.setSelected(helper.getAdapterPosition() == clickPosition);
    }
}
