/*
 * Stateless bitmap helpers in three groups. Transforms crop, scale or mask a Bitmap. Decoders pick
 * an inSampleSize from a bounds-only pass before loading pixels. Writers all funnel through write.
 * Null bitmaps and non-positive sizes mostly hand back the input instead of throwing. fixImage is
 * reused by centerSquareScaleBitmap, and getDetailBitmap by createRoundImage.
 */
package com.fenvatix.patiread.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmap helpers for avatars, covers and uploads. The (Bitmap, ...) methods return a new bitmap
 * and leave the source as it is.
 */
public class BitmapUtil {

    /** 缩放到 width x height，不保持宽高比 */
    public static Bitmap zoom(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // The filter flag smooths the scaled result with bilinear filtering.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** 按宽度等比缩放 */
    public static Bitmap zoomByWidth(Bitmap bitmap, int width) {
        if (bitmap == null || bitmap.getWidth() == 0) {
            return bitmap;
        }
        // Integer maths: 1080x720 to width 360 gives height 360 * 720 / 1080 = 240. A width of 0
        // or less passes through zoom, which returns the source.
        return zoom(bitmap, width, width * bitmap.getHeight() / bitmap.getWidth());
    }

    /**
     * Cuts the centre of the bitmap to the aspect ratio of width x height, then scales it to
     * exactly that size, so nothing is stretched. E.g. 400x300 to 100x100 keeps the middle 300x300.
     */
    public static Bitmap fixImage(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        // Start from the full width and derive the crop height from the target ratio. If that
        // exceeds the picture, use the full height and derive the width instead. Example: 300x400
        // to 200x100 gives a 300x150 crop at (0, 125).
        int cropH = w * height / width;
        if (cropH > h) {
            cropH = h;
            cropW = h * width / height;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2,
                Math.max(1, cropW), Math.max(1, cropH));
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }

    /** 截取中间 width x height 的部分（不缩放） */
    public static Bitmap getDetailBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // Clamping keeps the crop inside the source, so a request larger than the bitmap returns
        // the whole picture.
        width = Math.min(width, bitmap.getWidth());
        height = Math.min(height, bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);
    }

    /** 缩放使短边为 edgeLength，再截取中间的正方形 */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
        if (bitmap == null || edgeLength <= 0) {
            return bitmap;
        }
        // fixImage crops a centred square and then scales it to edgeLength; for example, 800x600
        // to 100 takes the middle 600x600.
        return fixImage(bitmap, edgeLength, edgeLength);
    }

    /** 圆形图片，直径为短边 */
    public static Bitmap createRoundImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The shorter side sets the diameter, and getDetailBitmap takes the matching centre
        // square.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = getDetailBitmap(bitmap, size, size);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle is drawn first as the destination. With SRC_IN, the bitmap drawn next keeps
        // only the pixels where the circle is opaque, so the two steps must stay in this order.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(square, 0, 0, paint);
        return output;
    }

    /**
     * 圆角图片，rx/ry 为圆角半径。半径不小于半边长时成为圆形（或椭圆）
     */
    public static Bitmap createRoundConerImage(Bitmap bitmap, float rx, float ry) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Radii are capped at half of each side, the most a rounded rectangle can use.
        canvas.drawRoundRect(new RectF(0, 0, w, h), Math.min(rx, w / 2f), Math.min(ry, h / 2f), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(0, 0, w, h), new Rect(0, 0, w, h), paint);
        return output;
    }

    /** 黑白（灰度）图片 */
    public static Bitmap convertToBlackWhite(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps every colour to a grey of its luminance while keeping alpha.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(output).drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    public static Bitmap getBitmapFromRes(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap getOriginBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes a file sampled down by a power of two while it stays at least width pixels wide,
     * so a preview does not load the full photo.
     */
    public static Bitmap getThumbilBitmap(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills outWidth and outHeight without allocating pixels, and returns
        // null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Example: a 4000-pixel-wide photo for width 1000 doubles to 2, then to 4 (1000 wide), and
        // stops before 8. A width of 0 or less keeps sample size 1.
        while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Re-encodes the picture at src as a JPEG of the given quality (0-100) at dst. Pictures larger
     * than 1280 pixels a side are sampled down first. Nothing is written if src cannot be decoded.
     */
    public static void compressImage(String src, String dst, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        options.inSampleSize = 1;
        // Doubling continues while either side is over 1280: 4000x3000 goes to 2 (2000x1500), then
        // to 4 (1000x750).
        while (options.outWidth / options.inSampleSize > 1280 || options.outHeight / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return;
        }
        write(bitmap, dst, Bitmap.CompressFormat.JPEG, quality);
        // The bitmap was decoded here and is not returned, so it is recycled once written.
        bitmap.recycle();
    }

    /** 保存为 PNG */
    public static void saveBitmapToSdcard(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        write(bitmap, path, Bitmap.CompressFormat.PNG, 100);
    }

    private static void write(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        File file = new File(path);
        // Missing parent directories are created so that a fresh path can be written.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(format, quality, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
