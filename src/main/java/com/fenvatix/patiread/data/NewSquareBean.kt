/*
 * Holds one page of square posts and their total.
 */
package com.fenvatix.patiread.data

/**
 * 广场数据类
 */
class NewSquareBean {

    var total: Int = 0

    var feedList: List<FeedListBean>? = null

    /**
     * Every scalar field here is a nullable String, including the id and the comment count, in the
     * same layout as NewTopicBean.ListBean.
     */
    class FeedListBean {
        var id: String? = null
        var content: String? = null
        var create_time: String? = null
        var comment_num: String? = null
        var class_id: String? = null
        var tags: String? = null
        var userinfo: UserInfoBean? = null
        var images: List<String>? = null
        var distance: String? = null
    }

}
