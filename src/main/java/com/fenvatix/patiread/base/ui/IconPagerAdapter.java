package com.fenvatix.patiread.base.ui;

/**
 * Adapter that supplies an icon resource for each page.
 */
public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();

}
