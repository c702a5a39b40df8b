/*
 * Holds one process-wide displayer, created on first use, and for each call picks which file path
 * Glide loads into the given ImageView.
 */
package com.fenvatix.patiread.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows a picked photo in the image picker: its thumbnail file when the gallery has one,
 * otherwise the photo itself. Loading and downsampling are done by Glide.
 */
public class ImageDisplayer {

    private static ImageDisplayer instance;
    private Context context;

    private ImageDisplayer(Context context) {
        // The singleton lives as long as the process, so it keeps the application context rather
        // than whatever Activity asked first.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized ImageDisplayer getInstance(Context context) {
        if (instance == null) {
            instance = new ImageDisplayer(context);
        }
        return instance;
    }

    public void displayBmp(ImageView imageView, String thumbPath, String sourcePath) {
        String path = sourcePath;
        // The thumbnail wins only when its path is non-empty and the file is really on disk;
        // otherwise the full source photo is loaded.
        if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
            path = thumbPath;
        }
        if (TextUtils.isEmpty(path)) {
            // With no usable path the view is cleared, so it does not keep showing a picture from
            // an earlier call.
            imageView.setImageDrawable(null);
            return;
        }
        Glide.with(context).load(new File(path)).into(imageView);
    }
}
