/*
 * Holds one page of feed posts; NewClassDynamicBean extends it with nothing added and reuses it
 * for class feeds.
 */
package com.fenvatix.patiread.data;

import java.util.List;

/**
 * 爬梯圈动态列表的一页（Gson 解析）。
 */
public class NewPaTiLoopBean {

    private List<FeedListBean> feedList;

    public List<FeedListBean> getFeedList() {
        return feedList;
    }

    public static class FeedListBean {
        private String id;
        private String content;
        /**
         * Images are plain strings here, unlike the ImageData objects in FeedDetailBean's
         * image_list.
         */
        private List<String> image_list;
        private String create_time;
        private String comment_num;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public List<String> getImage_list() {
            return image_list;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getComment_num() {
            return comment_num;
        }
    }
}
