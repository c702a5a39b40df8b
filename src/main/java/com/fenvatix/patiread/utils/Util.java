/*
 * Holds two helpers called by FileTools: one copies a stream in fixed chunks, the other passes the
 * sample-size question on to AppTools unchanged.
 */
package com.fenvatix.patiread.utils;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream and decode helpers used by FileTools.
 */
public class Util {

    /** 把输入流全部写入输出流（不关闭两者） */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        // read returns -1 only at the end of the stream. Each chunk writes just the len bytes
        // actually read, not the whole buffer.
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
    }

    public static int computeSampleSize_XY(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Arguments and result pass through as they are; the computation itself lives in AppTools.
        return AppTools.computeSampleSize_XY(options, reqWidth, reqHeight);
    }
}
