/*
 * Stacks a head image on top of a frame image inside a FrameLayout and loads both with Glide. Each
 * constructor runs init, which creates the two child views. show then sizes them as centered
 * squares and picks the image addresses from the URL. When the URL contains frame=, the part
 * before the '?' is the head address and the part after it, with frame= removed, is the frame
 * address.
 */
package com.fenvatix.patiread.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvatix.patiread.image.GlideApp;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MyLog;

/**
 * 用来绘制有框和无框的头像
 *
 */

public class FrameHeadView extends FrameLayout {
    private static final String TAG = "FrameHeadView";
    private ImageView frameView;
    private ImageView headView;
    public FrameHeadView(@NonNull Context context) {
        super(context);
        init();
    }

    public FrameHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public FrameHeadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FrameHeadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The null checks stop init from adding a second pair of children if it runs again. The frame
     * is added first, so the head draws over it; FIT_XY stretches the frame to its box, while
     * CENTER_CROP fills the head box.
     */
    private void init(){
        if (frameView == null){
            frameView = new ImageView(getContext());
            frameView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(frameView);
        }
        if (headView == null){
            headView = new ImageView(getContext());
            headView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(headView);
        }
        MyLog.d(TAG,"init");
    }
    public void show(String url,int frame_dp,int head_dp){
        // Sizes are applied before the URL check, so an empty URL still resizes both views but
        // leaves their current images in place.
        int frameBoxPx = AppTools.dip2px(getContext(),frame_dp);
        int headBoxPx = AppTools.dip2px(getContext(),head_dp);
        LayoutParams frameParams = new LayoutParams(frameBoxPx, frameBoxPx);
        frameParams.gravity = Gravity.CENTER;
        frameView.setLayoutParams(frameParams);
        LayoutParams headParams = new LayoutParams(headBoxPx, headBoxPx);
        headParams.gravity = Gravity.CENTER;
        headView.setLayoutParams(headParams);
        if (TextUtils.isEmpty(url)){
            MyLog.e(TAG,"图像地址为空！");
            return;
        }else {
            if (url.contains("frame=")){
                //设置框
                String frameUrl = url.split("[?]")[1].replace("frame=","");
                GlideApp.with(getContext()).load(frameUrl).into(frameView);
                //设置头像
                String headUrl = url.split("[?]")[0];
                GlideApp.with(getContext()).load(headUrl).into(headView);
            }else {
                //不显示框
                frameView.setImageResource(android.R.color.transparent);
                GlideApp.with(getContext()).load(url).into(headView);
            }
        }

    }
}
