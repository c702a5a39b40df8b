/*
 * Carries the chosen image URL, which is set once at construction.
 */
package com.fenvatix.patiread.event;

// 选择作品封面事件
public class CoverEvent {
    private String imageUrl;

    public CoverEvent(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
