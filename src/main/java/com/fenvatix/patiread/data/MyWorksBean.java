/*
 * Holds one page of a user's collections; each entry gives an id, name, cover and announcer as
 * strings.
 */
package com.fenvatix.patiread.data;

import java.util.List;

/**
 * 用户的作品集列表的一页（Gson 解析）。
 */
public class MyWorksBean {

    private List<MySampleInfoBean> mySampleInfo;

    public List<MySampleInfoBean> getMySampleInfo() {
        return mySampleInfo;
    }

    public static class MySampleInfoBean {
        private String id;
        private String name;
        private String cover;
        /**
         * Here announcer is a plain string, unlike the AnnouncerBean object in MyWorksDetailBean.
         */
        private String announcer;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCover() {
            return cover;
        }

        public String getAnnouncer() {
            return announcer;
        }
    }
}
