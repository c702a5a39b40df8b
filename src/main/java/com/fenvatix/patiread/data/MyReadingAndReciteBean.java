/*
 * Holds one page of the user's reading or recitation works, plus the text to show when the page is
 * empty. Each work links through readtextInfo to the text it reads, then through textbookInfo to
 * that text's textbook. Showing a title walks ReadListBean, ReadtextInfoBean and TextbookInfoBean
 * in turn, so each level must be checked for null.
 */
package com.fenvatix.patiread.data;

import java.util.List;

/**
 * 我的朗读/背诵作品列表的一页（Gson 解析），条目的键与 ReadInfoBaseData 相同。
 */
public class MyReadingAndReciteBean {

    /**
     * May be null, so callers need a fallback text for the empty page.
     */
    private String noResultsDesc; // 没有结果说明
    private List<ReadListBean> readList;

    public String getNoResultsDesc() {
        return noResultsDesc;
    }

    public List<ReadListBean> getReadList() {
        return readList;
    }

    public static class ReadListBean {
        private String id;
        private String works_type;
        private String create_time;
        /**
         * Counts and score are strings straight from the JSON, so they need parsing before any
         * arithmetic or sorting.
         */
        private String listen_num;
        private String comment_num;
        private String flower_num;
        private String score;
        /**
         * There is no setter here, so the flag reflects only the parsed value.
         */
        private boolean checked; // 为 true 时发布按钮可点
        private ReadtextInfoBean readtextInfo;

        public String getId() {
            return id;
        }

        public String getWorks_type() {
            return works_type;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getListen_num() {
            return listen_num;
        }

        public String getComment_num() {
            return comment_num;
        }

        public String getFlower_num() {
            return flower_num;
        }

        public String getScore() {
            return score;
        }

        public boolean isChecked() {
            return checked;
        }

        public ReadtextInfoBean getReadtextInfo() {
            return readtextInfo;
        }

        public static class ReadtextInfoBean {
            private String name;
            private String lesson;
            /**
             * Null when the JSON has no textbookInfo object, so check it before calling getName.
             */
            private TextbookInfoBean textbookInfo;

            public String getName() {
                return name;
            }

            public String getLesson() {
                return lesson;
            }

            public TextbookInfoBean getTextbookInfo() {
                return textbookInfo;
            }

            public static class TextbookInfoBean {
                private String name;

                public String getName() {
                    return name;
                }
            }
        }
    }
}
