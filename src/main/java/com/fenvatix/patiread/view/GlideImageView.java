package com.fenvatix.patiread.view;

import com.fenvatix.patiread.view.banner.holder.NetworkImageHolderView;

/**
 * 轮播图的一页：用 Glide 按网址加载图片（同 NetworkImageHolderView）
 */
public class GlideImageView extends NetworkImageHolderView {
}
