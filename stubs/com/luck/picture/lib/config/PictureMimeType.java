// Stand-in for PictureSelector 2.x's PictureMimeType: which kind of media openGallery lists.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private static final int TYPE_IMAGE = 1;

    private PictureMimeType() {
    }

    /** Pictures only. */
    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
