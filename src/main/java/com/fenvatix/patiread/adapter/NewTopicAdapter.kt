/*
 * Binds one topic post to a list row, filling in the author's avatar, nickname, level icon,
 * publish time, comment count and text, plus up to three images. Taps on the row or the text open
 * the post's detail page, and taps on the avatar open the author's page. Both pages are started
 * with the context passed to the constructor. Missing ids and texts are passed on as empty
 * strings.
 */
package com.fenvatix.patiread.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenvatix.patiread.FeedDetailActivity
import com.fenvatix.patiread.R
import com.fenvatix.patiread.ReaderMainActivity
import com.fenvatix.patiread.base.ui.MultiImageViews
import com.fenvatix.patiread.data.MainTabReadPageData
import com.fenvatix.patiread.data.NewTopicBean
import com.fenvatix.patiread.view.AvatarView

import java.text.MessageFormat

class NewTopicAdapter(private val context: Context, data: List<NewTopicBean.ListBean>) :
        BaseQuickAdapter<NewTopicBean.ListBean, BaseViewHolder>(R.layout.item_new_topic_layout, data) {

    override fun convert(helper: BaseViewHolder, data: NewTopicBean.ListBean) {
        val headAvatar = helper.getView<AvatarView>(R.id.item_nt_head_image_view)
        val nickNameView = helper.getView<TextView>(R.id.item_nt_user_name_view)
        val levelView = helper.getView<ImageView>(R.id.item_nt_level_icon_view)
        val contentView = helper.getView<TextView>(R.id.item_nt_content_text_view)
        val multiImageView = helper.getView<MultiImageViews>(R.id.item_nt_multi_image_view)
        val imageNumberView = helper.getView<TextView>(R.id.item_nt_image_number_view)
        val publishView = helper.getView<TextView>(R.id.item_nt_publish_time_view)
        val commentNumberView = helper.getView<TextView>(R.id.item_nt_comment_number_view)
        headAvatar.setAvatarHead(data.userinfo, 46, 35)
        nickNameView.text = data.userinfo?.nick ?: ""
        // A missing level is looked up as an empty string, so the lookup always gets a non-null
        // key.
        levelView.setImageResource(MainTabReadPageData.getLevelImageViewId(data.userinfo?.level ?: ""))
        publishView.text = data.create_time ?: ""
        commentNumberView.text = data.comment_num ?: ""

        // The text view gets the same detail-page handler as the row, so a tap on the text opens
        // the post too.
        contentView.setOnClickListener {
            FeedDetailActivity.start(context, data.id ?: "")
        }
        contentView.text = data.content

        // A null image list counts as zero, so a post with no images hides both the grid and the
        // count label.
        val length = data.images?.size ?: 0
        // Both branches set the visibility of both views because BaseQuickAdapter reuses rows for
        // other posts, and a value left from an earlier post would show through.
        if (length <= 0) {
            imageNumberView.visibility = View.GONE
            multiImageView.visibility = View.GONE
        } else {
            multiImageView.visibility = View.VISIBLE

            val list = ArrayList<String>()
            // Only the first three images are shown. For example, 5 images show indexes 0 to 2 and
            // the label "共5张", while exactly 3 images show all three and hide the label.
            if (length > 3) {
                for (i in 0..2) {
                    list.add(data.images?.get(i) ?: "")
                }
                imageNumberView.visibility = View.VISIBLE
                imageNumberView.text = MessageFormat.format("共{0}张", length)
            } else {
                imageNumberView.visibility = View.GONE
                data.images?.let { list.addAll(it) }
            }
            multiImageView.setImages(list, false)
            // Tapping the image grid is tied to this post's id, which may be empty.
            multiImageView.setWholeClick(data.id ?: "")
        }

        // Each bind replaces the row's listener, so a reused row opens the post now bound to it.
        helper.itemView.setOnClickListener {
            FeedDetailActivity.start(context, data.id ?: "")
        }

        headAvatar.setOnClickListener {
            // Without user info, the author page is started with an empty id.
            ReaderMainActivity.start(context, data.userinfo?.id ?: "")
        }

    }
}
