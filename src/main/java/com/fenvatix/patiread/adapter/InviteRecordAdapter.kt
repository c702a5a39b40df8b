/*
 * Binds each invite record to a list row, showing its nick and starting ReaderMainActivity with
 * the record's uid when the row's homepage text view is tapped.
 */
package com.fenvatix.patiread.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenvatix.patiread.R
import com.fenvatix.patiread.ReaderMainActivity
import com.fenvatix.patiread.base.MyBaseAdapter
import com.fenvatix.patiread.base.ViewHolder
import com.fenvatix.patiread.data.InviteRecordData

class InviteRecordAdapter(context: Context, list: List<InviteRecordData>) : MyBaseAdapter<InviteRecordData>(context, list) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var inner_convert_view = convertView

        // A layout is inflated only when no recycled view is passed in; otherwise the old row is
        // reused.
        if (convertView == null) {
            inner_convert_view = inflater.inflate(R.layout.item_inviter, parent, false)
        }
        val item = list[position]
        ViewHolder.setTextView(inner_convert_view, R.id.tv_name, item.nick)

        val mimageViewIcon = ViewHolder.get(inner_convert_view, R.id.other_homepage_textview) as TextView
        // The listener is replaced on every bind, so a recycled row opens the current item rather
        // than an earlier one.
        mimageViewIcon.setOnClickListener {
            // A null uid is sent as an empty string.
            ReaderMainActivity.start(context, if (item.uid == null) "" else item.uid)
        }

        return inner_convert_view!!
    }
}
