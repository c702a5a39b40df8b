// Stand-in for PhotoView's OnPhotoTapListener: told about a single tap on the shown image.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    /** x and y are the tap's place within the image, each from 0 to 1. */
    void onPhotoTap(ImageView view, float x, float y);
}
