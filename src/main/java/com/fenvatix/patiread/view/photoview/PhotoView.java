/*
 * Adds no behaviour to the library view; it only provides the constructor used when a layout
 * inflates it.
 */
package com.fenvatix.patiread.view.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可双指缩放、拖动的图片（用于查看大图），即 com.github.chrisbanes.photoview.PhotoView
 */
public class PhotoView extends com.github.chrisbanes.photoview.PhotoView {

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
