/*
 * Displays a user's avatar as a round, centred head picture with an optional frame image layered
 * over it. The head picture and the frame are fetched by two separate xUtils BitmapUtils loaders,
 * and the frame's address is read from a frame= parameter inside the head address. The load
 * callbacks scale the bitmaps to the dp sizes passed to setAvatarHead, and the unprocessed head
 * bitmap is kept for getHeadBitmap.
 */
package com.fenvatix.patiread.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.net.URLDecoder;

public class AvatorView extends RelativeLayout {
    private BitmapUtils bitmapUtils;
	private ImageView head_imageview,ivAvatarFrame;
    /**
     * A second loader without the default head placeholders, so a missing or failed frame does not
     * show the default head image.
     */
    private BitmapUtils aBitmapUtils;
	public AvatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
        bitmapUtils=new BitmapUtils(context);
        aBitmapUtils=new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_headimg2);// 默认背景图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_headimg2);// 加载失败图片
		head_imageview=new ImageView(getContext());
		LayoutParams lpview = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpview.addRule(CENTER_IN_PARENT);
		addView(head_imageview, lpview);
		// Added after the head view, so it is drawn on top of it.
		ivAvatarFrame = new ImageView(getContext());
		addView(ivAvatarFrame);
	}
	/**
	 * Stores the bitmap as it was downloaded, before cropping and rounding; it stays null until
	 * the first head load completes.
	 */
	private Bitmap headBitmap;
	public void setAvatarHead(String head_portrait,final int framedp,final int headdp){
		bitmapUtils.display(head_imageview, head_portrait, new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView container, String uri,
                                        Bitmap bitmap, BitmapDisplayConfig config,
                                        BitmapLoadFrom from) {
				headBitmap = bitmap;
				// Crops the downloaded bitmap to a centred square of headdp converted to pixels,
				// then rounds it before display.
				Bitmap bitmap2 = BitmapUtil.createRoundImage(
						BitmapUtil.centerSquareScaleBitmap(bitmap, AppTools.dip2px(getContext(), headdp)));
				head_imageview.setImageBitmap(bitmap2);
            }
            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

            }
        });
		if (head_portrait != null && head_portrait.contains("frame=")) {
			// Takes everything after the six characters of "frame=", including any later
			// parameters, as the frame address; for example "...frame=abc%2Fdef" gives
			// "abc%2Fdef", which decodes to "abc/def".
			String substring = head_portrait.substring(head_portrait.indexOf("frame=") + 6);
			try {
				// If decoding fails, the raw, still-encoded substring is used as the frame
				// address.
				substring = URLDecoder.decode(substring,"utf-8");
			} catch (Exception e) {
			}
			aBitmapUtils.display(ivAvatarFrame, substring, new BitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
						BitmapDisplayConfig config, BitmapLoadFrom from) {
					// Scales the frame to a framedp by framedp square in pixels, matching the
					// square size set by setLayoutParams(int).
					Bitmap bitmap2 = BitmapUtil.fixImage(bitmap, AppTools.dip2px(getContext(), framedp),
							AppTools.dip2px(getContext(), framedp));
					ivAvatarFrame.setImageBitmap(bitmap2);
				}

				@Override
				public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

				}
			});
		} else {
			// With no frame parameter, the frame loader is called with a null address instead of a
			// frame.
			aBitmapUtils.display(ivAvatarFrame, null);
		}
	}
	/**
	 * Sizes this view as a framedp-by-framedp square, converted to pixels, so the frame covers the
	 * whole view.
	 */
	public void setLayoutParams(int framedp) {
		setLayoutParams(new LayoutParams(AppTools.dip2px(getContext(), framedp), AppTools.dip2px(getContext(), framedp)));
	}

	public Bitmap getHeadBitmap() {
		return headBitmap;
	}
}
