package com.fenvatix.patiread.data;

import android.widget.Checkable;

/**
 * 批量下载列表中的一个章节，选中状态只保存在本对象中。
 */
public class OutsideDownloadBean implements Checkable {

    private String id;
    private String is_free;
    private String link;
    private String name;
    private String updatetime;
    private boolean isSelect = false;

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

    @Override
    public void setChecked(boolean checked) {
        isSelect = checked;
    }

    @Override
    public boolean isChecked() {
        return isSelect;
    }

    @Override
    public void toggle() {
        setChecked(!isSelect);
    }
}
