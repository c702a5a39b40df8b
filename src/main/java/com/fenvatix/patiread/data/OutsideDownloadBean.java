/*
 * Adds chapter fields to MyDownloadDetailBean. Every field has a setter, so entries can be filled
 * in code and not only by parsing.
 */
package com.fenvatix.patiread.data;

/**
 * 批量下载列表中的一个章节，选中状态与 MyDownloadDetailBean 一样只保存在本对象中。
 */
public class OutsideDownloadBean extends MyDownloadDetailBean {

    /**
     * id and link have setters but no getters in this class.
     */
    private String id;
    private String is_free;
    private String link;
    private String name;
    private String updatetime;

    public void setId(String id) {
        this.id = id;
    }

    public String getIs_free() {
        return is_free;
    }

    public void setIs_free(String is_free) {
        this.is_free = is_free;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }
}
