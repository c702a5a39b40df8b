/*
 * Shows a user's photos as square Glide-loaded tiles, each a third of the screen wide, with a
 * delete badge on every tile while editing is on. The edit flag is adapter state that is read on
 * each bind, so setCanEdit only changes rows bound after it is called. Delete taps go to the
 * adapter's child-click listener.
 */
package com.fenvatix.patiread.adapter

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenvatix.patiread.R
import com.fenvatix.patiread.data.MyAlbumBean
import com.fenvatix.patiread.image.GlideApp
import com.fenvatix.patiread.utils.AppTools

class MyAlbumAdapter(private val context: Context, data: List<MyAlbumBean.PhotoListBean>) : BaseQuickAdapter<MyAlbumBean.PhotoListBean, BaseViewHolder>(R.layout.item_my_album_layout, data) {

    private var isCanEdit: Boolean = false
    fun setCanEdit(isCanEdit: Boolean) {
        this.isCanEdit = isCanEdit
    }

    override fun convert(helper: BaseViewHolder, item: MyAlbumBean.PhotoListBean) {
        val albumImage = helper.getView<ImageView>(R.id.item_ma_image_view)
        val deleteImage = helper.getView<ImageView>(R.id.item_ma_delete_view)

        val screenWidth = AppTools.getScreenSize(context, true)
        if (screenWidth > 0) {
            // Integer division: a 1080 px screen gives 360 x 360 tiles. When the size is not
            // positive, the layout's own params stay.
            val width = screenWidth / 3
            val layoutParams = ConstraintLayout.LayoutParams(width, width)
            albumImage.layoutParams = layoutParams
        }

        GlideApp.with(context).load(item.imageUrl).centerCrop().into(albumImage)

        if (isCanEdit) {
            helper.addOnClickListener(R.id.item_ma_delete_view)
            deleteImage.visibility = View.VISIBLE
        } else {
            deleteImage.visibility = View.GONE
        }
    }
}
