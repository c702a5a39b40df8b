/*
 * Holds an image URL and a frame URL passed together in one event object; both are set in the
 * constructor and can be replaced through setters.
 */
package com.fenvatix.patiread.event;

//修改头像成功事件

public class HeadImageUrlEvent {
    private String url;
    private String frameUrl;

    public HeadImageUrlEvent(String url, String frameUrl) {
        this.url = url;
        this.frameUrl = frameUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFrameUrl() {
        return frameUrl;
    }

    public void setFrameUrl(String frameUrl) {
        this.frameUrl = frameUrl;
    }
}
