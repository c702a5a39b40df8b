/*
 * Binds one post of the square feed: avatar, pinned badge, nick and level, text, time, comment
 * count and up to three image thumbnails. Taps on the avatar go to the adapter's child-click
 * listener, so whoever owns the adapter handles them. Every branch sets visibility explicitly, so
 * recycled rows don't keep the previous post's badge, label or strip.
 */
package com.fenvatix.patiread.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenvatix.patiread.R
import com.fenvatix.patiread.base.ui.MultiImageViews
import com.fenvatix.patiread.data.MainTabReadPageData
import com.fenvatix.patiread.data.NewSquareBean
import com.fenvatix.patiread.view.AvatarView
import java.text.MessageFormat
import java.util.ArrayList

class NewSquareAdapter(private val context: Context, data: List<NewSquareBean.FeedListBean>) : BaseQuickAdapter<NewSquareBean.FeedListBean, BaseViewHolder>(R.layout.item_new_square_layout, data) {
    override fun convert(helper: BaseViewHolder, data: NewSquareBean.FeedListBean) {
        val headImageView = helper.getView<AvatarView>(R.id.item_ns_head_image_view)
        val userNameTV = helper.getView<TextView>(R.id.item_ns_user_name_view)
        val levelImg = helper.getView<ImageView>(R.id.item_ns_level_name_view)
        val isTopImg = helper.getView<ImageView>(R.id.item_ns_is_top_view)
        val contentTV = helper.getView<TextView>(R.id.item_ns_content_text_view)
        val multiImg = helper.getView<MultiImageViews>(R.id.item_ns_multi_image_view)
        val imageNumberTV = helper.getView<TextView>(R.id.item_ns_image_number_view)
        val timeTV = helper.getView<TextView>(R.id.item_ns_publish_time_view)
        val commentNumberTV = helper.getView<TextView>(R.id.item_ns_comment_number_view)

        helper.addOnClickListener(R.id.item_ns_head_image_view)

        //head image
        headImageView.setAvatarHead(data.userinfo, 46, 35)

        // The pinned badge shows only when tags equals "1"; a null tags hides it.
        isTopImg.visibility = if (TextUtils.equals("1", data.tags)) View.VISIBLE else View.GONE

        //nick
        if (data.userinfo == null) {
            userNameTV.text = "未知"
            levelImg.setImageResource(R.drawable.icon_level_1)
        } else {
            userNameTV.text = data.userinfo?.nick ?: ""
            levelImg.setImageResource(MainTabReadPageData.getLevelImageViewId(data.userinfo?.level ?: ""))
        }

        //content
        contentTV.text = data.content ?: ""

        //create time
        timeTV.text = data.create_time ?: ""

        //comment number
        commentNumberTV.text = data.comment_num ?: ""

        //images
        if (data.images?.isEmpty() == true) {
            imageNumberTV.visibility = View.GONE
            multiImg.visibility = View.GONE
        } else {
            multiImg.visibility = View.VISIBLE
            val tempList = ArrayList<String>()
            // size is 0 when images is null.
            val size = data.images?.size ?: 0
            //最多显示三张图片
            if (size > 3) {
                tempList.add(data.images?.get(0) ?: "")
                tempList.add(data.images?.get(1) ?: "")
                tempList.add(data.images?.get(2) ?: "")
                imageNumberTV.visibility = View.VISIBLE
                imageNumberTV.text = MessageFormat.format("共{0}张", size)
            } else {
                imageNumberTV.visibility = View.GONE
                data.images?.let {
                    tempList.addAll(it)
                }
            }
            multiImg.setImages(tempList, false)
            // The post id, or an empty string when it is missing, is passed to the strip for its
            // whole-area click.
            multiImg.setWholeClick(data.id ?: "")
        }
    }

}
