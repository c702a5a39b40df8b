/*
 * A mutable option holding a title and a selected flag.
 */
package com.fenvatix.patiread.data;

/**
 * 批量下载弹窗中的一个选项
 */
public class DownloadSelectBean {

    private String title;
    /**
     * There is no getter; the flag can only be written through setSelect.
     */
    private boolean select;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
