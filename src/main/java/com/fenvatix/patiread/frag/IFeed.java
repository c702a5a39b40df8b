/*
 * Contract for list fragments: reload for a given class id, and set the list height.
 */
package com.fenvatix.patiread.frag;

public interface IFeed {
    public void refresh(String class_id);
    public void setHeight(int height);
}
