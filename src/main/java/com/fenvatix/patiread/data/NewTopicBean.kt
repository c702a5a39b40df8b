/*
 * Holds one page of topic posts with their total, together with a list of topics given as key and
 * value pairs.
 */
package com.fenvatix.patiread.data

/**
 * 话题列表Bean (列表页)
 */
class NewTopicBean {

    var total: Int = 0
    /**
     * NewTopicAdapter binds these entries to rows and turns their null fields into empty strings.
     */
    var list: List<ListBean>? = null
    var topics: List<TopicsBean>? = null
    

    /**
     * The comment count is kept as a String and shown as it is, without any parsing.
     */
    class ListBean {
        var id: String? = null

        /**
         * 内容
         */
        var content: String? = null

        /**
         * 发布时间
         */
        var create_time: String? = null

        /**
         * 评论数目
         */
        var comment_num: String? = null

        /**
         * 动态类型
         */
        var class_id: String? = null

        /**
         * 标签
         */
        var tags: String? = null

        /**
         * 用户信息：Bean 用户信息
         */
        var userinfo: UserInfoBean? = null

        /**
         * 图片
         */
        var images: List<String>? = null

        /**
         * 距离
         */
        var distance: String? = null
    }
    
    
    class TopicsBean {
        var key: String? = null
        var value: String? = null
    }
}
