/*
 * Binds one nearby post: author avatar, nick and level, text, up to three image thumbnails, time,
 * distance and comment count. The image block sets the visibility of both the thumbnail strip and
 * the total-count label on every bind, because a recycled view may still carry the previous row's
 * state. The thumbnails go to MultiImageViews together with the post id for its whole-area click.
 */
package com.fenvatix.patiread.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenvatix.patiread.R
import com.fenvatix.patiread.base.ui.MultiImageViews
import com.fenvatix.patiread.data.MainTabReadPageData
import com.fenvatix.patiread.data.NewNearbyBean
import com.fenvatix.patiread.view.AvatarView
import java.text.MessageFormat
import java.util.ArrayList

class NewNearbyAdapter(private val context: Context, list: List<NewNearbyBean.ListBean>) : BaseQuickAdapter<NewNearbyBean.ListBean, BaseViewHolder>(R.layout.item_new_nearby_layout, list) {
    override fun convert(helper: BaseViewHolder, bean: NewNearbyBean.ListBean) {
        val headImg = helper.getView<AvatarView>(R.id.item_nn_head_image_view)
        val userNameTV = helper.getView<TextView>(R.id.item_nn_user_name_view)
        val levelImg = helper.getView<ImageView>(R.id.item_nn_level_icon_view)
        val contentTV = helper.getView<TextView>(R.id.item_nn_content_text_view)
        val imagesNumberTV = helper.getView<TextView>(R.id.item_nn_image_number_view)
        val multiImages = helper.getView<MultiImageViews>(R.id.item_nn_multi_image_view)
        val timeTV = helper.getView<TextView>(R.id.item_nn_publish_time_view)
        val locationTV = helper.getView<TextView>(R.id.item_nn_location_view)
        val commentNumberTV = helper.getView<TextView>(R.id.item_nn_comment_number_view)

        //head
        headImg.setAvatarHead(bean.userinfo, 46, 35)

        //user name
        userNameTV.text = bean.userinfo?.nick ?: ""

        //level
        levelImg.setImageResource(MainTabReadPageData.getLevelImageViewId(bean.userinfo?.level ?: ""))

        //content
        contentTV.text = bean.content ?: ""

        //images
        val images = bean.images
        var size = 0
        // Null and empty lists both hide the strip and the count label.
        if (images.isNullOrEmpty()) {
            imagesNumberTV.visibility = View.GONE
            multiImages.visibility = View.GONE
        } else {
            multiImages.visibility = View.VISIBLE

            val tempList = ArrayList<String>()
            // The list is known to be non-null here because of the isNullOrEmpty check above.
            size = images!!.size
            //最多显示三张图片
            if (size > 3) {
                tempList.add(images[0])
                tempList.add(images[1])
                tempList.add(images[2])
                imagesNumberTV.visibility = View.VISIBLE
                imagesNumberTV.text = MessageFormat.format("共{0}张", size)
            } else {
                tempList.addAll(images)
                imagesNumberTV.visibility = View.GONE
            }
            multiImages.setImages(tempList, false)
            multiImages.setWholeClick(bean.id.toString())
        }

        //time
        timeTV.text = bean.create_time ?: ""

        //location distance
        locationTV.text = bean.distance ?: ""

        //comment number
        commentNumberTV.text = bean.comment_num.toString()
    }
}
