/*
 * Holds the parsed detail of one work: descriptive strings, the announcer with nested user info,
 * share data and the chapter list. Each nested object is a separate static class whose fields
 * match the JSON keys. A missing object makes its getter return null, so code reading the
 * announcer's userinfo and nick must check every step.
 */
package com.fenvatix.patiread.data;

import java.util.List;

/**
 * 作品详情（Gson 解析），键与 BookDetailData 相同。
 */
public class MyWorksDetailBean {

    private String name;
    private String cover;
    private String tag;
    private String author;
    /**
     * This updatetime belongs to the work as a whole; each ChapterBean carries its own.
     */
    private String updatetime;
    /**
     * Kept as a string, so it is compared with "1" or "3", not with ints.
     */
    private String readingStatus; // 1 有更新；3 更新中
    private String introduce;
    private AnnouncerBean announcer;
    private ShareInfoBean shareInfo;
    private List<ChapterBean> chapters;

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getTag() {
        return tag;
    }

    public String getAuthor() {
        return author;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getReadingStatus() {
        return readingStatus;
    }

    public String getIntroduce() {
        return introduce;
    }

    public AnnouncerBean getAnnouncer() {
        return announcer;
    }

    public ShareInfoBean getShareInfo() {
        return shareInfo;
    }

    public List<ChapterBean> getChapters() {
        return chapters;
    }

    public static class AnnouncerBean {
        /**
         * The lowercase userinfo matches its JSON key, so renaming the field stops it being
         * filled.
         */
        private UserinfoBean userinfo;
        private String introduce;

        public UserinfoBean getUserinfo() {
            return userinfo;
        }

        public String getIntroduce() {
            return introduce;
        }

        public static class UserinfoBean {
            private String avator;
            private String nick;

            public String getAvator() {
                return avator;
            }

            public String getNick() {
                return nick;
            }
        }
    }

    /**
     * All four share fields are plain strings and any of them may be null.
     */
    public static class ShareInfoBean {
        private String title;
        private String content;
        private String image_url;
        private String click_url;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getClick_url() {
            return click_url;
        }
    }

    /**
     * Each chapter carries only a name and an update time; no id or link is parsed into it.
     */
    public static class ChapterBean {
        private String name;
        private String updatetime;

        public String getName() {
            return name;
        }

        public String getUpdatetime() {
            return updatetime;
        }
    }
}
