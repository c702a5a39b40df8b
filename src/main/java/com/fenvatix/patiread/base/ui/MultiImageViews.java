/*
 * ViewGroup that shows up to nine images in a three-column grid of equal square cells, loading
 * each path through one shared BitmapUtils. init creates nine image children once; setImages shows
 * one child per path, hides the rest and requests layout. onMeasure sizes the cells from the
 * measured width and sets the group height to fit the rows. onLayout places the cells left to
 * right, wrapping after every third. With a null path list, measuring falls back to the default
 * and layout places nothing.
 */
package com.fenvatix.patiread.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvatix.patiread.FeedDetailActivity;
import com.fenvatix.patiread.base.set.DisplayUtil;
import com.fenvatix.patiread.base.set.ParserActivityAction;
import com.fenvatix.patiread.data.FeedData;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 多张图片  排列  一共最多排9张。按照3列排
 */
public class MultiImageViews extends ViewGroup {

    /**
     * Paths given to setImages; while this is null, measuring, layout and the click handlers skip
     * their work.
     */
    private ArrayList<String> imagePathList;

    private int imageWidth;
    /**
     * Null unless the context is an Activity; init passes it to each MyImageView.
     */
    private Activity activity;
    private ArrayList<ImageView> imageViewList = new ArrayList<>();
    /**
     * Gap between cells in pixels, converted from 10 dp during init.
     */
    private int viewSpaceSize;

    private int ViewSmalW;
    private int ViewSmalH;
    private int parentW;
    private int viewItemW;
    private int viewItemH;

    //所有 Image View 使用同一个 bitmapUtils
    public BitmapUtils bitmapUtils;


    public MultiImageViews(Context context) {
        super(context);
        init(context);
    }
    public MultiImageViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public MultiImageViews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        viewSpaceSize = DisplayUtil.dip2px(10, context);

        // All nine children are added here once, so getChildAt(0) to getChildAt(8) in the other
        // methods find these image views.
        for (int i = 0; i < 9; i++) {
            MyImageView iv = new MyImageView(activity);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageViewObserverSetImage(setImageListener);
            addView(iv);
            imageViewList.add(iv);
        }
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(context);
        }

    }

    private MyImageView.ObserverSetImage setImageListener = bitmap ->
            setImageListener(bitmap);


    private void setImageListener(Bitmap bitmap) {
        if (imagePathList == null) {
            return;
        }
    }

    public ArrayList<ImageView> getImages() {
        return imageViewList;
    }

    /**
     * Children past the end of the list are set GONE; for example, four paths show children 0 to 3
     * and hide 4 to 8. Paths beyond the ninth are not shown. Click listeners are set only when
     * areClickable is true; otherwise listeners from earlier calls stay in place.
     */
    public void setImages(ArrayList<String> iImageList, boolean areClickable) {
        this.imagePathList = iImageList;

        if (imagePathList == null) {
            return;
        }
        imageWidth = 0;
        for (int i = 0; i < 9; i++) {
            ImageView iv = (ImageView) getChildAt(i);
            if (i > imagePathList.size() - 1) {
                iv.setVisibility(View.GONE);
            } else {
                bitmapUtils.display(iv, imagePathList.get(i));

                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                iv.setVisibility(View.VISIBLE);
                if (areClickable) {
                    setImageViewOcClick(iv, i);
                }
            }
        }
        requestLayout();
    }

    /**
     * Makes every cell, shown or hidden, open the feed detail for the given item; this replaces
     * any image-browser listener set by setImages.
     */
    public void setWholeClick(FeedData info) {
        for (int i = 0; i < 9; i++) {
            ImageView iv = (ImageView) getChildAt(i);
            iv.setOnClickListener(v-> FeedDetailActivity.Companion.start(getContext(), info.id) );
        }
    }
    public void setWholeClick(String feedId) {
        for (int i = 0; i < 9; i++) {
            ImageView iv = (ImageView) getChildAt(i);
            iv.setOnClickListener(v-> FeedDetailActivity.Companion.start(getContext(), feedId) );
        }
    }


    /**
     * The listener reads imagePathList when clicked, so it uses the list current at that time,
     * while the position is fixed when the listener is set.
     */
    private void setImageViewOcClick(ImageView iv, int position) {
        iv.setOnClickListener(v-> {
            if (imagePathList != null) {
                ParserActivityAction.gotoImageBrowser(activity, imagePathList.get(position), imagePathList);
            }
        });
    }

    /**
     * The cell size is recomputed only when the width changes. A cell is one third of the width
     * minus padding and two gaps; for example, 1080 px with no padding and 30 px gaps gives (1080
     * - 60) / 3 = 340.
     */
    private void calculationValue(int w) {
        if (imagePathList == null) {
            return;
        }
        if (parentW == w) {
            return;
        }
        parentW = w;
        int ww = parentW - getPaddingTop() - getPaddingBottom() - viewSpaceSize * 2;
        ViewSmalW = ww / 3;

        // Cells are square.
        ViewSmalH = ViewSmalW;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        if (imagePathList == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Capped at the child count, so paths beyond the ninth are neither measured nor laid out.
        int length = imagePathList.size();
        if (length > getChildCount()) {
            length = getChildCount();
        }

        calculationValue(widthSpecSize);

        viewItemW = ViewSmalW;
        viewItemH = ViewSmalH;

        int childWidthSpec = MeasureSpec.makeMeasureSpec(viewItemW, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(viewItemH, MeasureSpec.EXACTLY);
        for (int i = 0; i < length; i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
        }

        // Rows are rounded up: 4 images give 1 + 1 = 2 rows, 6 give 2, and 0 give 0.
        int line = (length % 3) != 0 ? 1 : 0;
        line += (length / 3);

        int h = 0;

        // Height is the rows of cells plus a gap between each pair of rows; 2 rows of 340 px with
        // a 30 px gap give 710, and zero rows give 0.
        h += (h + viewItemH * line) + (line > 0 ? viewSpaceSize * (line - 1) : 0);

        // Forced to EXACTLY, so the parent's height constraint is replaced by the height the rows
        // need.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Positions are relative to this group and start at 0, without adding padding.
     */
    @Override
    protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
        if (imagePathList == null) {
            return;
        }
        int length = imagePathList.size();
        if (length > getChildCount()) {
            length = getChildCount();
        }
        int left = 0;
        int top = 0;
        int vWidth = 0;
        int vHeight = 0;
        int i = 0;
        View child;

        for (; i < length; i++) {
            child = getChildAt(i);
            // Each laid-out index is made VISIBLE again here, so the shown cells depend on the
            // list length at layout time.
            child.setVisibility(View.VISIBLE);
            vWidth = viewItemW;
            vHeight = viewItemH;

            child.layout(left, top, left + vWidth, top + vHeight);

            // After every third cell, layout wraps to the next row: index 2 ends row one, so index
            // 3 starts at left 0, one cell height plus one gap lower.
            if ((i + 1) % 3 == 0) {
                left = 0;
                top += vHeight + viewSpaceSize;
            } else {
                left += vWidth + viewSpaceSize;
            }
        }
    }
}
