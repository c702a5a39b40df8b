/*
 * Holds one owned avatar frame.
 */
package com.fenvatix.patiread.data;

/**
 * 已拥有的头像框（Gson 解析）；checked 表示当前佩戴。
 */
public class HeadFrameBean {

    private String id;
    private String name;
    private String image_url;
    /**
     * Has a setter so the frame being worn can be switched locally; a missing JSON key leaves it
     * false.
     */
    private boolean checked;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
