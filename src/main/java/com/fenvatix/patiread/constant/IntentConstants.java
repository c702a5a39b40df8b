/*
 * Defines string keys for screen-to-screen extras: a login redirect flag, album bucket and image
 * list extras, an image count limit and an image wall position.
 */
package com.fenvatix.patiread.constant;

public class IntentConstants {

    public static final String IS_GO_TO_LOGIN_PAGE = "isGoToLoginPage"; //是否要跳转到登录页面的标志
    //图片列表页面(相册)
    public static final String EXTRA_BUCKET_NAME = "buck_name";
    public static final String EXTRA_IMAGE_LIST = "image_list";
    public static final String EXTRA_CAN_ADD_IMAGE_SIZE = "can_add_image_size";
    //图片墙
    public static final String EXTRA_CURRENT_IMG_POSITION = "current_img_position";


}
