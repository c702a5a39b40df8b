/*
 * Shows the images picked for publishing in a four-column grid, followed by one add tile while
 * fewer than CustomConstants.MAX_IMAGE_SIZE images are present. getCount, getView and
 * isShowAddItem all compare positions with mDataList.size(). Each image tile's delete icon removes
 * its ImageItem from that same list and calls notifyDataSetChanged to redraw the grid.
 */
package com.fenvatix.patiread.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.constant.CustomConstants;
import com.fenvatix.patiread.data.ImageItem;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.ImageDisplayer;

import java.util.List;

public class ImagePublishAdapter extends BaseAdapter {

    private Context mContext;

    //图片集
    private List<ImageItem> mDataList;

    public ImagePublishAdapter(Context context, List<ImageItem> list) {
        mContext = context;
        mDataList = list;
    }

    /**
     * With 3 images the grid has 4 cells, and the last one is the add tile. Once the list reaches
     * the cap, the add tile is dropped and the count equals the cap. A null list yields only the
     * add tile.
     */
    @Override
    public int getCount() {
        //根据实际情况  动态返回个数
        if (null == mDataList) {

            return 1;
        }
        if (mDataList.size() == CustomConstants.MAX_IMAGE_SIZE) {
            return CustomConstants.MAX_IMAGE_SIZE;
        }
        return mDataList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (null == mDataList) {
            return null;
        }
        if (mDataList.size() == CustomConstants.MAX_IMAGE_SIZE) {
            return mDataList.get(position);
        }
        // Position 0 and any position past the list size return null here.
        if (0 > position - 1 || position > mDataList.size()) {
            return null;
        }
        return mDataList.get(position - 1);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_publish, parent, false);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_grid_image);

        // Four columns fill the width from AppTools.getScreenSize(mContext, true) after
        // subtracting AppTools.dip2px(mContext, 44); e.g. 1080 and 132 give square tiles 237 wide.
        int itemWidth = (AppTools.getScreenSize(mContext, true) - AppTools.dip2px(mContext, 44)) / 4;

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(itemWidth, itemWidth);
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        imageView.setLayoutParams(params);
        final ImageView mIvDelete = (ImageView) ViewHolder.get(convertView, R.id.iv_delete);
        // When the list is full every cell is an image, so every delete icon shows; otherwise the
        // last cell is the add tile and its delete icon is hidden.
        if (mDataList.size() == CustomConstants.MAX_IMAGE_SIZE) {
            mIvDelete.setVisibility(View.VISIBLE);
        } else {
            if (position == getCount() - 1) {
                mIvDelete.setVisibility(View.GONE);
            } else {
                mIvDelete.setVisibility(View.VISIBLE);
            }
        }
        // isShowAddItem is true only at position == size. That is the last cell while the list is
        // below the cap, and it is never reached once the list is full.
        if (isShowAddItem(position)) {
            //添加图片按钮
            imageView.setImageResource(R.drawable.icon_new_add_image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            ImageItem imageItem = mDataList.get(position);
            //这里可以用框架加载图片
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageDisplayer.getInstance(mContext).displayBmp(imageView, imageItem.thumbnailPath, imageItem.sourcePath);

            // Removes this ImageItem from the backing list and redraws; if the list was full, this
            // brings the add tile back.
            mIvDelete.setOnClickListener(v -> {
                mDataList.remove(imageItem);
                notifyDataSetChanged();
            });
        }
        return convertView;
    }

    //最后一个item显示添加按钮
    private boolean isShowAddItem(int position) {
        // A null list counts as empty, so position 0 becomes the add tile.
        int size = mDataList == null ? 0 : mDataList.size();
        return position == size;
    }
}
