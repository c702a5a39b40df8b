/*
 * Holds a parsed feed post with public fields that are read directly, with no accessors.
 */
package com.fenvatix.patiread.data;

import java.util.List;

/**
 * 动态详情（Gson 解析）：动态本身、发布者、距离和一页评论。
 */
public class FeedDetailBean {

    public FeedInfoBean feedInfo;
    public UserInfoBean userInfo;
    public String distance;
    public List<FeedCommentListBean> feedCommentList;

    public static class FeedInfoBean {
        /**
         * This nested userInfo sits beside the top-level userInfo, and either may be null.
         */
        public UserInfoBean userInfo;
        public String content;
        public List<ImageData> image_list;
        public String create_time;
        /**
         * Counts and times arrive as strings and need parsing before any arithmetic.
         */
        public String comment_num;
    }

    public static class FeedCommentListBean {
        public UserInfoBean userInfo;
        public String content;
        public String create_time;
        public String is_reply;   // "1" 为回复
        public String reply_nick; // 被回复人昵称
    }
}
