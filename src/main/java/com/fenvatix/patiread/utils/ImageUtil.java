/*
 * Opens a content Uri as a stream, reads it into memory and hands the bytes to FileTools for
 * decoding.
 */
package com.fenvatix.patiread.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.InputStream;

/**
 * Reads a picture through the content resolver, for Uris FileTools cannot open as a plain file.
 */
public class ImageUtil {

    /**
     * Same size rules as FileTools.readByteToBitmap, which does the decoding.
     */
    public static Bitmap readUriToBitmap(Context context, Uri uri, boolean smallBitmap, int reqWidth,
                                         int reqHeight, boolean useDecodeFile) throws Exception {
        // toByteArray closes the stream; a null stream gives null bytes and so a null bitmap.
        InputStream is = context.getContentResolver().openInputStream(uri);
        // Errors from opening the Uri, such as a FileNotFoundException for a missing entry, are
        // not caught here and reach the caller through the throws clause.
        return FileTools.readByteToBitmap(FileTools.toByteArray(is), smallBitmap, reqWidth, reqHeight, useDecodeFile);
    }
}
