/*
 * Holds one page of extra-reading books, each with descriptive strings plus price, free and
 * exchange flags.
 */
package com.fenvatix.patiread.data;

import java.util.List;

/**
 * 课外阅读列表的一页（Gson 解析），条目的键与 ExtraReadingOutlineData 相同。
 */
public class OutsideReadingBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;
        private String name;
        private String cover;
        private String announcer;
        private String tag;
        private String introduce;
        /**
         * price is a string too and needs parsing before any calculation.
         */
        private String price;
        /**
         * These flags arrive as strings, so tests compare string values, not booleans.
         */
        private String is_exchange;      // 是否可兑换
        private String is_user_exchange; // 是否已兑换
        private String is_free;
        /**
         * A string as sent; it needs parsing before any date comparison.
         */
        private String due_time;         // 到期时间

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

        public String getTag() {
            return tag;
        }

        public String getIntroduce() {
            return introduce;
        }

        public String getPrice() {
            return price;
        }

        public String getIs_exchange() {
            return is_exchange;
        }

        public String getIs_user_exchange() {
            return is_user_exchange;
        }

        public String getIs_free() {
            return is_free;
        }

        public String getDue_time() {
            return due_time;
        }
    }
}
