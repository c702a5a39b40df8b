/*
 * Binds one lesson text per row, showing its lesson number, name, and listen, read and recite
 * counts. Each count and its icon are tinted by whether that activity is done. is_read, is_recite
 * and is_listen count as done only when they equal "1"; any other value, null included, gets the
 * not-done color and icon.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.ReadTextBaseData;

import java.util.List;

/**
 * 孩子的我的课程 课程文章列表item适配器
 */
public class LessonTextListAdapter extends MyBaseAdapter<ReadTextBaseData> {

    public LessonTextListAdapter(Context context, List<ReadTextBaseData> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each branch below sets both the text color and the icon, leaving
        // nothing over from the previous row.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_lesson_text_list, null);
        }
        ReadTextBaseData data = list.get(position);
        boolean is_read = TextUtils.equals("1",data.is_read);
        boolean is_recite = TextUtils.equals("1",data.is_recite);
        boolean is_listen = TextUtils.equals("1",data.is_listen);
        ((TextView) ViewHolder.get(convertView, R.id.lesson_num_textview)).setText(data.lesson);
        ((TextView) ViewHolder.get(convertView, R.id.lesson_name_textview)).setText(data.name);

        TextView listen_num_textview = ((TextView) ViewHolder.get(convertView, R.id.listen_num_textview));
        // An empty or null listen_num shows "0次"; the read and recite counts are joined to "次" as
        // they are.
        listen_num_textview.setText(TextUtils.isEmpty(data.listen_num)?"0次":data.listen_num+"次");

        TextView read_num_textview = ((TextView) ViewHolder.get(convertView, R.id.read_num_textview));
        read_num_textview.setText(data.read_num + "次");
        TextView recite_num_textview = ((TextView) ViewHolder.get(convertView, R.id.recite_num_textview));
        recite_num_textview.setText(data.recite_num + "次");

        ImageView read_imageview = ((ImageView) ViewHolder.get(convertView, R.id.read_imageview));
        ImageView listen_imageview = ((ImageView) ViewHolder.get(convertView, R.id.listen_imageview));
        ImageView recite_imageview = ((ImageView) ViewHolder.get(convertView, R.id.recite_imageview));
        // Done uses text_color_19 with the _ok icon, and not done uses line_color_10 with the _no
        // icon; the same pairs apply to read, recite and listen.
        if(is_read){
            read_num_textview.setTextColor(context.getResources().getColor(R.color.text_color_19));
            read_imageview.setImageResource(R.drawable.icon_textlist_read_ok);
        }else{
            read_num_textview.setTextColor(context.getResources().getColor(R.color.line_color_10));
            read_imageview.setImageResource(R.drawable.icon_textlist_read_no);
        }

        if(is_recite){
            recite_num_textview.setTextColor(context.getResources().getColor(R.color.text_color_19));
            recite_imageview.setImageResource(R.drawable.icon_textlist_recite_ok);
        }else{
            recite_num_textview.setTextColor(context.getResources().getColor(R.color.line_color_10));
            recite_imageview.setImageResource(R.drawable.icon_textlist_recite_no);
        }

        if(is_listen){
            listen_num_textview.setTextColor(context.getResources().getColor(R.color.text_color_19));
            listen_imageview.setImageResource(R.drawable.icon_textlist_listen_ok);
        }else{
            listen_num_textview.setTextColor(context.getResources().getColor(R.color.line_color_10));
            listen_imageview.setImageResource(R.drawable.icon_textlist_listen_no);
        }
        return convertView;
    }
}
