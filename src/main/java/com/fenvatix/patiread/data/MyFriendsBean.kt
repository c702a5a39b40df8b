/*
 * Holds a friend list in which each entry carries the friend's id, role, names, a URL, level and
 * activity counts. Every field is a nullable String, counts included.
 */
package com.fenvatix.patiread.data

/**
 * 我的好友
 */
class MyFriendsBean {

    /**
     * The list stays null until it is set, so readers must handle its absence.
     */
    var friendsList: List<FriendListBean>? = null

    class FriendListBean {
        var friendId: String? = null
        var role: String? = null
        var friendName: String? = null
        var friendNick: String? = null
        var friendUrl: String? = null
        var friendFansNum: String? = null
        var friendLevel: String? = null
        var friendFollowNum: String? = null
        var friendFlowerNum: String? = null
        var friendListenNum: String? = null
        var friendCommentNum: String? = null
        var friendFeedNum: String? = null
        var friendReadNum: String? = null
        var friendRecitedNum: String? = null
        var followread: String? = null
        var fraction: String? = null
    }
}
