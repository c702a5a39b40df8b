// Stand-in for PictureSelector 2.x's PictureConfig: the selection modes and the default request code.
package com.luck.picture.lib.config;

public final class PictureConfig {

    /** One picture at most. */
    public static final int SINGLE = 1;
    /** Up to maxSelectNum pictures. */
    public static final int MULTIPLE = 2;
    /** The request code callers pass to forResult and look for in onActivityResult. */
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
