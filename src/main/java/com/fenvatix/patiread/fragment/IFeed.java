/*
 * Lets a feed be given a height and reloaded by an order string.
 */
package com.fenvatix.patiread.fragment;

public interface IFeed {
    void setHeight(int height);
    void refresh(String order);
}
