/*
 * Lets the user pick photos from a grid as illustrations, keeping the picks in an ObjectData list
 * supplied by the caller. Each cell is a square image whose side is a third of the screen width
 * minus 50 dp. bitmapUtils loads it, with default_headimg shown before loading and on failure. A
 * selected or unselected marker reflects PhotoData.isChoose. Tapping a cell toggles isChoose and
 * adds or removes the matching ObjectData. New picks are refused once the list holds more than
 * EditIllustrationActivity.MAX_IMAGE_SIZE entries. getIllustrations returns that same list.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvatix.patiread.EditIllustrationActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.ObjectData;
import com.fenvatix.patiread.data.PhotoData;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

public class PhotoChooseAdapter extends MyBaseAdapter<PhotoData> {
    /**
     * This is the caller's list object; picks are added to and removed from it directly.
     */
    private ArrayList<ObjectData> illustrations;
    private int itemWidth;

    public PhotoChooseAdapter(Context context, List<PhotoData> list, ArrayList<ObjectData> illustrations) {
        super(context, list);
        this.illustrations = illustrations;
        // screenWidth is inherited from MyBaseAdapter. For example, a 1080 px screen at 3x density
        // gives (1080 - 150) / 3 = 310 px per cell.
        itemWidth = (screenWidth - AppTools.dip2px(context, 50)) / 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so each bind starts
        // from a fresh layout.
        convertView = inflater.inflate(R.layout.item_photo_choose, null);
        final PhotoData item = list.get(position);

        final ImageView item_grid_image = ViewHolder.get(convertView, R.id.item_grid_image);
        item_grid_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item_grid_image.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemWidth));
        item_grid_image.setImageResource(R.drawable.default_headimg);

        bitmapUtils.display(item_grid_image, item.imageUrl, new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                item_grid_image.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                item_grid_image.setImageResource(R.drawable.default_headimg);
            }
        });

        final ImageView choose_imageview = ViewHolder.get(convertView, R.id.choose_imageview);
        if (item.isChoose) {
            choose_imageview.setImageResource(R.drawable.icon_select_image);
        } else {
            choose_imageview.setImageResource(R.drawable.icon_unselect_image);
        }
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (item.isChoose) {
                    choose_imageview.setImageResource(R.drawable.icon_unselect_image);
                    // Removes entries whose value matches this image's URL; the cell and its entry
                    // are linked only by that URL.
                    for (int i = 0; i < illustrations.size(); i++) {
                        if (TextUtils.equals(item.imageUrl, illustrations.get(i).value)) {
                            illustrations.remove(i);
                        }
                    }
                } else {
                    // With the size - 1 test, a limit of 9 would allow a tenth entry and refuse
                    // the eleventh with a toast.
                    if ((illustrations.size() - 1) >= EditIllustrationActivity.MAX_IMAGE_SIZE) {
                        MToast.toast(context, "最多只能添加" + EditIllustrationActivity.MAX_IMAGE_SIZE + "张插图哦~");
                        return;
                    }
                    choose_imageview.setImageResource(R.drawable.icon_select_image);
                    ObjectData imageData = new ObjectData();
                    imageData.key = item.albumsId;
                    imageData.value = item.imageUrl;
                    imageData.isIllustration = "2";
                    illustrations.add(imageData);
                }
                // The flag flips only after a pick is added or removed. A refused pick returns
                // early and leaves the flag false.
                item.isChoose = !item.isChoose;
            }
        });

        return convertView;
    }

    public ArrayList<ObjectData> getIllustrations() {
        return illustrations;
    }
}
