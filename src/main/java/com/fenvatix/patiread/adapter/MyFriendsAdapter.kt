/*
 * Fills one friend row in a RecyclerView: avatar, nick, level icon, score and four activity
 * counts. Each count goes through MessageFormat with a fixed label. Every bind rewrites all of the
 * text and the level icon, so nothing from a recycled row carries over.
 */
package com.fenvatix.patiread.adapter

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenvatix.patiread.R
import com.fenvatix.patiread.data.MainTabReadPageData
import com.fenvatix.patiread.data.MyFriendsBean
import com.fenvatix.patiread.utils.AppTools
import com.fenvatix.patiread.view.AvatarView
import java.text.MessageFormat

class MyFriendsAdapter(private val context: Context, data: List<MyFriendsBean.FriendListBean>) : BaseQuickAdapter<MyFriendsBean.FriendListBean, BaseViewHolder>(R.layout.item_my_friends_layout, data) {

    private val dp66: Int = AppTools.dip2px(context, 66f)
    private val dp50: Int = AppTools.dip2px(context, 50f)

    override fun convert(helper: BaseViewHolder, item: MyFriendsBean.FriendListBean) {
        val headImg = helper.getView<AvatarView>(R.id.item_mf_head_image_view)
        val userNameTV = helper.getView<TextView>(R.id.item_mf_user_name_view)
        val levelImg = helper.getView<ImageView>(R.id.item_mf_level_view)
        val scoreNumberTV = helper.getView<TextView>(R.id.item_mf_score_number_view)
        val listenNumberTV = helper.getView<TextView>(R.id.item_mf_listen_number_view)
        val readingNumberTV = helper.getView<TextView>(R.id.item_mf_reading_number_view)
        val reciteNumberTV = helper.getView<TextView>(R.id.item_mf_recite_number_view)
        val followReadingNumberView = helper.getView<TextView>(R.id.item_mf_follow_reading_number_view)

        //head
        headImg.setAvatarHead(item, 66, 50)

        //nick
        userNameTV.text = item.friendNick

        //level
        val levelString = item.friendLevel
        // A null or empty level falls back to the level-one icon instead of a lookup.
        if (TextUtils.isEmpty(levelString)) {
            levelImg.setImageResource(R.drawable.icon_level_1)
        } else {
            levelImg.setImageResource(MainTabReadPageData.getLevelImageViewId(levelString))
        }

        //score
        val scoreString = MessageFormat.format("{0}分", item.fraction)
        scoreNumberTV.text = scoreString

        //common detail
        val listenString = MessageFormat.format("听书 {0}", item.friendListenNum)
        listenNumberTV.text = listenString

        val readingString = MessageFormat.format("朗读 {0}", item.friendReadNum)
        readingNumberTV.text = readingString

        val reciteString = MessageFormat.format("背诵 {0}", item.friendRecitedNum)
        reciteNumberTV.text = reciteString

        val timeString = MessageFormat.format("跟读 {0}", item.followread)
        followReadingNumberView.text = timeString
    }
}
