/*
 * Shows avatar frames for exchange. Each cell loads the frame image and passes it through fixImage
 * at 50dp by 50dp. The image turns black and white when status is "1", then is rounded and shown.
 * Each cell also shows the name, a price in 朗读币 or the exchanged label, and a yellow outline when
 * isSelected is set.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.AvatorFrameData;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class AvatarAdapter extends MyBaseAdapter<AvatorFrameData> {

    private int selection;

    public AvatarAdapter(Context context, List<AvatorFrameData> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_avatarexchange, null);
        }
        final AvatorFrameData data = list.get(position);
        ImageView ivPic = (ImageView) ViewHolder.get(convertView, R.id.iv_pic);
        bitmapUtils.display(ivPic, data.image_url, new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom loadedFrom) {
                // fixImage gets 50dp converted to pixels for both width and height, and its result
                // feeds the colour step and then the rounding.
                bitmap = BitmapUtil.fixImage(bitmap, AppTools.dip2px(context, 50), AppTools.dip2px(context, 50));
                Bitmap bitmap1;
                // status "1" drives both the black-and-white image and the 已兑换 label below, so the
                // two always agree.
                if (TextUtils.equals(data.status, "1")) {
                    bitmap1 = BitmapUtil.convertToBlackWhite(bitmap);
                } else {
                    bitmap1 = bitmap;
                }
                Bitmap new_bitmap = BitmapUtil.createRoundImage(bitmap1);
                ivPic.setImageBitmap(new_bitmap);
            }

            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {


            }
        });
        ViewHolder.setTextView(convertView, R.id.tv_type, data.name);

        if (TextUtils.equals(data.status, "1")) {
            ViewHolder.setTextView(convertView, R.id.tv_price, "已兑换");
        } else {
            ViewHolder.setTextView(convertView, R.id.tv_price, data.price + "朗读币");
        }
        // Every bind sets the background one way or the other, so a recycled cell never keeps the
        // previous item's outline.
        if (data.isSelected) {
            convertView.setBackgroundResource(R.drawable.shape_stroke_yellow);
        } else {
            // Opaque light grey for unselected cells.
            convertView.setBackgroundColor(0xFFF8F8F8);
        }
        return convertView;
    }

}
