/*
 * Shows a two-item chooser and launches the matching picker for a result on the given activity.
 * The activity later gets the result in onActivityResult, under request code IMAGE for the camera
 * or PICTURE for the gallery.
 */
package com.fenvatix.patiread.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.MediaStore;

public class SelectPhotoUtil {

    public static final int IMAGE = 1;
    public static final int PICTURE = 2;

    /**
     * 从相机和从图库获取图片
     *
     * @param activity
     */
    public static void show(final Activity activity) {
        new AlertDialog.Builder(activity).setTitle("图片").setItems(new String[]{"拍照", "相册"}, (dialog, whichButton) -> {

            switch (whichButton) {
                case 0:
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    activity.startActivityForResult(intent, IMAGE);
                    break;
                // Any index other than 0, which here can only be the second item, opens the
                // gallery picker.
                default:
                    activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICTURE);
            }
        }).show();
    }
}
