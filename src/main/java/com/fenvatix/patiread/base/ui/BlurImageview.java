/*
 * Turns a bitmap into a blurred drawable for backgrounds. The image is shrunk by SCALE, then
 * blurred with three rounds of a horizontal and a vertical box blur of radius RADIUS. Working on
 * the small copy keeps the cost low and widens the blur once the drawable is scaled back up.
 */
package com.fenvatix.patiread.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 把图片做成模糊背景：先缩小再做几遍均值模糊。
 */
public class BlurImageview {

    private static final int SCALE = 8;
    private static final int RADIUS = 2;

    /** bitmap 为 null 时返回 null */
    public static Drawable BlurImages(Bitmap bitmap, Context context) {
        if (bitmap == null)
            return null;
        // Each side is divided by 8; for example, 800x600 becomes 100x75. Math.max keeps very
        // small images at least 1 px wide and high.
        int w = Math.max(1, bitmap.getWidth() / SCALE), h = Math.max(1, bitmap.getHeight() / SCALE);
        // Copies into a mutable ARGB_8888 bitmap so that setPixels can write the result back.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // Repeating the box blur three times makes the result close to a Gaussian blur.
        for (int pass = 0; pass < 3; pass++) {
            pixels = boxBlur(pixels, w, h, true);
            pixels = boxBlur(pixels, w, h, false);
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return new BitmapDrawable(context.getResources(), small);
    }

    /** 沿一个方向取 2*RADIUS+1 个像素的均值（边上的取到为止） */
    private static int[] boxBlur(int[] src, int w, int h, boolean horizontal) {
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is 5 pixels wide. At an edge it is cut short, so x = 0 averages only
                // 3 pixels, which keeps edge colors from darkening.
                for (int k = -RADIUS; k <= RADIUS; k++) {
                    int sx = horizontal ? x + k : x, sy = horizontal ? y : y + k;
                    if (sx < 0 || sx >= w || sy < 0 || sy >= h)
                        continue;
                    int c = src[sy * w + sx];
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                // n is at least 1 because the center pixel is always in range. Each channel is
                // averaged separately and truncated by integer division.
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
