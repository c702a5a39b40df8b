/*
 * Implements Android's Checkable over one boolean that starts false; toggle flips it through
 * setChecked.
 */
package com.fenvatix.patiread.data;

import android.widget.Checkable;

public class MyDownloadDetailBean implements Checkable{

    private boolean isSelect = false;

    @Override
    public void setChecked(boolean isChecked) {
        isSelect = isChecked;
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
