/*
 * Binds one comment on a feed's detail page into a ListView row, reusing the recycled view when
 * one is supplied. Each call reads the bean at the position and fills in the avatar, nick, level
 * icon, time and content. Tapping the avatar opens ReaderMainActivity for the commenter's id.
 * Replies get a colored prefix naming the replied-to user before the text.
 */
package com.fenvatix.patiread.adapter

import android.content.Context
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.fenvatix.patiread.R
import com.fenvatix.patiread.ReaderMainActivity
import com.fenvatix.patiread.base.MyBaseAdapter
import com.fenvatix.patiread.base.ViewHolder
import com.fenvatix.patiread.data.FeedDetailBean
import com.fenvatix.patiread.data.MainTabReadPageData
import com.fenvatix.patiread.view.AvatarView

class FeedCommentAdapter(context: Context, list: List<FeedDetailBean.FeedCommentListBean>) : MyBaseAdapter<FeedDetailBean.FeedCommentListBean>(context, list) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: inflater.inflate(R.layout.item_feed_detail_comment_layout, parent, false)
        val bean = list[position]
        // A row whose bean or userInfo is null is returned as it is, with none of the fields below
        // set.
        if (bean?.userInfo == null) return view

        //head
        val headImageView = ViewHolder.get<AvatarView>(view, R.id.item_fdc_head_image_view)
        headImageView.setAvatarHead(bean.userInfo, 35, 25)
        headImageView.setOnClickListener { ReaderMainActivity.start(context, bean.userInfo?.id ?: "") }

        //nick
        ViewHolder.get<TextView>(view, R.id.item_fdc_nick_text_view).text = bean.userInfo?.nick ?: ""

        //level
        ViewHolder.get<ImageView>(view, R.id.item_fdc_level_icon_view).setImageResource(MainTabReadPageData.getLevelImageViewId(bean.userInfo?.level ?: ""))

        //create time
        ViewHolder.get<TextView>(view, R.id.item_fdc_time_text_view).text = bean.create_time ?: ""

        //content
        val contentTextView = ViewHolder.get<TextView>(view, R.id.item_fdc_content_text_view)
        // TextUtils.equals is null-safe, so an is_reply of null or anything other than "1" takes
        // the plain branch. Both user strings are HTML-escaped so that any markup in them shows
        // literally: a reply_nick of "a<b" becomes "a&lt;b" inside the light gray prefix, and the
        // content follows in darker gray.
        if (TextUtils.equals("1", bean.is_reply)) {
            val text: Spanned = Html.fromHtml("<font color='#A2A2A2'> 回复 ${TextUtils.htmlEncode(bean.reply_nick ?: "")} : </font><font color='#505050'>${TextUtils.htmlEncode(bean.content ?: "")}</font>")
            contentTextView.text = text
        } else {
            contentTextView.text = bean.content ?: ""
        }

        return view
    }
}
