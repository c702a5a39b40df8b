/*
 * Holds one page of nearby posts and their total.
 */
package com.fenvatix.patiread.data

class NewNearbyBean {

    var total: Int = 0
    var list: List<ListBean>? = null

    class ListBean {
        /**
         * Unlike the square and topic beans, id, comment count, class and tags are Ints here,
         * defaulting to 0.
         */
        var id: Int = 0
        var content: String? = null
        var create_time: String? = null
        var comment_num: Int = 0
        var class_id: Int = 0
        var tags: Int = 0
        var userinfo: UserInfoBean? = null
        var images: List<String>? = null
        var distance: String? = null
    }
}
