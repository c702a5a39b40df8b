/*
 * Defines the string keys used to pass image-picker values, such as the bucket name, image list
 * and selection limits, between screens as intent extras.
 */
package com.fenvatix.patiread.utils;

public class IntentConstants {
    // select bucket
    public static final String EXTRA_BUCKET_NAME = "buck_name";

    public static final String EXTRA_CAN_ADD_IMAGE_SIZE = "can_add_image_size";//选中图片最多的数量

    public static final String EXTRA_IMAGE_LIST = "image_list";

    public static final String EXTRA_CURRENT_IMG_POSITION = "current_img_position";// 图片选中位置

}
