/*
 * One filter option with a key, display text and a checked flag that is toggled locally.
 */
package com.fenvatix.patiread.data;

/**
 * 课外阅读筛选组中的一个选项（Gson 解析）；checked 为本地的选中状态。
 */
public class OutsideFilterFlagBean {

    private String key;
    private String content;
    /**
     * Starts false after parsing unless the JSON carries a checked key.
     */
    private boolean checked;

    public String getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
