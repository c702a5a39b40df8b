/*
 * Fills a three-column grid of illustrations. Each cell shows the image, its name, its author and
 * a badge chosen from the status code, and a tap on the cell acts in one of two modes. In
 * multi-select mode a tap flips the item's isChoose flag and adds or removes a matching ObjectData
 * in the illustrations list the caller passed in, which is the same list getIllustrations returns.
 * In single mode the check mark is hidden, and a tap instead posts a CoverEvent with the image url
 * on the default EventBus.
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
import android.widget.TextView;

import com.fenvatix.patiread.EditIllustrationActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.IllustrationData;
import com.fenvatix.patiread.data.ObjectData;
import com.fenvatix.patiread.event.CoverEvent;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 插图选择适配器
 */
public class IllustrationChooseAdapter extends MyBaseAdapter<IllustrationData> {
    /**
     * This list is shared with the caller; taps add and remove entries here, matched by the
     * illustration url stored in value.
     */
    private ArrayList<ObjectData> illustrations;
    // item的宽度
    private int itemWidth;
    /**
     * True gives multi-select with check marks; false makes a tap post a cover event instead.
     */
    private boolean multiPhoto;

    public IllustrationChooseAdapter(Context context, List<IllustrationData> list, ArrayList<ObjectData> illustrations, boolean multiPhoto) {
        super(context, list);
        this.illustrations = illustrations;
        // Three tiles split the screen width that remains after subtracting
        // AppTools.dip2px(context, 50); e.g. screenWidth 1080 and 150 from dip2px give square
        // tiles 310 wide.
        itemWidth = (screenWidth - AppTools.dip2px(context, 50)) / 3;
        this.multiPhoto = multiPhoto;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so a GONE set on the
        // badge or check mark never carries over to another row.
        convertView = inflater.inflate(R.layout.item_illustration_choose, null);
        final IllustrationData item = list.get(position);

        ImageView item_grid_image = (ImageView) ViewHolder.get(convertView, R.id.item_grid_image);
        item_grid_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item_grid_image.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemWidth));
        // The placeholder shows until the load finishes, and is shown again if the load fails.
        item_grid_image.setImageResource(R.drawable.default_headimg);
        bitmapUtils.display(item_grid_image, item.url, new BitmapLoadCallBack<ImageView>() {

            @Override
            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                        BitmapDisplayConfig config, BitmapLoadFrom from) {
                item_grid_image.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                item_grid_image.setImageResource(R.drawable.default_headimg);
            }
        });

        TextView dec_textview = (TextView) (convertView.findViewById(R.id.name_textview));
        dec_textview.setText(item.name);

        TextView time_textview = (TextView) ViewHolder.get(convertView, R.id.user_name_textview);
        time_textview.setText(item.author);

        final ImageView choose_imageview = (ImageView) ViewHolder.get(convertView,
                R.id.choose_imageview);
        // In single mode the check mark stays hidden; otherwise it mirrors item.isChoose.
        if (!multiPhoto) {
            choose_imageview.setVisibility(View.GONE);
        } else {
            if (item.isChoose) {
                choose_imageview.setImageResource(R.drawable.icon_select_image);
            } else {
                choose_imageview.setImageResource(R.drawable.icon_unselect_image);
            }
        }
        TextView type_textview = (TextView) ViewHolder.get(convertView, R.id.type_textview);
        // Status "1", "2" and "3" pick the free, VIP and purchased labels with their backgrounds;
        // any other value, null included, hides the badge.
        if (TextUtils.equals(item.status, "1")) {
            type_textview.setText("免费");
            type_textview.setBackgroundResource(R.drawable.icon_free);
        } else if (TextUtils.equals(item.status, "2")) {
            type_textview.setText("VIP");
            type_textview.setBackgroundResource(R.drawable.icon_vip);
        } else if (TextUtils.equals(item.status, "3")) {
            type_textview.setText("已购");
            type_textview.setBackgroundResource(R.drawable.icon_is_me);
        } else {
            type_textview.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiPhoto) {
                    // To deselect, the code removes every entry whose value equals this item's url
                    // from the shared list.
                    if (item.isChoose) {
                        choose_imageview.setImageResource(R.drawable.icon_unselect_image);
                        for (int i = 0; i < illustrations.size(); i++) {
                            if (TextUtils.equals(item.url, illustrations.get(i).value)) {
                                illustrations.remove(i);
                            }
                        }
                    } else {
                        // A new selection is refused with a toast once the list size minus one has
                        // reached EditIllustrationActivity.MAX_IMAGE_SIZE; the early return leaves
                        // both the flag and the icon unchanged.
                        if (illustrations.size() - 1 >= EditIllustrationActivity.MAX_IMAGE_SIZE) {
                            MToast.toast(context, "最多只能添加" + EditIllustrationActivity.MAX_IMAGE_SIZE + "张插图哦~");
                            return;
                        }
                        choose_imageview.setImageResource(R.drawable.icon_select_image);
                        // The new entry stores the illustration id as key and the url as value,
                        // with isIllustration set to "1".
                        ObjectData objectData = new ObjectData();
                        objectData.key = item.id;
                        objectData.value = item.url;
                        objectData.isIllustration = "1";
                        illustrations.add(objectData);
                    }
                    // The flag is flipped only after the list is updated, so the flag and the list
                    // agree on the next tap.
                    item.isChoose = !item.isChoose;
                } else {
                    // In single mode the url goes out as a CoverEvent to whatever subscriber
                    // listens on the default bus.
                    EventBus.getDefault().post(new CoverEvent(item.url));
                }
            }
        });
        return convertView;
    }

    /**
     * Returns the same list instance given to the constructor, with all taps applied.
     */
    public ArrayList<ObjectData> getIllustrations() {
        return illustrations;
    }
}
