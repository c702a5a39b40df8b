/*
 * Binds one reading record per row, taking a ReadInfoBaseData item from the list held by
 * MyBaseAdapter and showing its cover, lesson name, creation time, textbook line, read-or-recite
 * mark, listen, flower and comment counts, and score. getView inflates the row layout only when no
 * recycled view is passed in. It then looks up each child through ViewHolder.get and fills it from
 * the item. The content area's background color is derived from the textbook grade number, and the
 * score's text color depends on a threshold of 95.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.ReadInfoBaseData;

import java.util.List;

public class MyselfRecordFragmentAdapter extends MyBaseAdapter<ReadInfoBaseData>{

    public final static String TAG = MyselfRecordFragmentAdapter.class.getName () ;

    public MyselfRecordFragmentAdapter(Context context, List<ReadInfoBaseData> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is. Inflating with a null parent means the root's layout_*
        // attributes from the XML are not resolved against the list.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.myself_record_fragment_item_layout,null);
        }

        ReadInfoBaseData data = list.get(position);

        ImageView book_cover_image = ViewHolder.get(convertView,R.id.book_cover_image);

        // Clearing the drawable when there is no cover URL keeps a recycled row from still showing
        // the previous item's cover.
        if(data.readtextInfo != null && !TextUtils.isEmpty(data.readtextInfo.cover_url)){
            bitmapUtils.display(book_cover_image,data.readtextInfo.cover_url);
        } else {
            book_cover_image.setImageDrawable(null);
        }

        TextView lesson_name_textview = ViewHolder.get(convertView,R.id.lesson_name_textview);
        lesson_name_textview.setText(data.readtextInfo.name);

        TextView create_time_textview = ViewHolder.get(convertView,R.id.create_time_textview);
        create_time_textview.setText(data.create_time);

        TextView textbook_name_and_lesson_num_textview = ViewHolder.get(convertView,R.id.textbook_name_and_lesson_num_textview);

        // The line is hidden when there is no textbook info. Otherwise it joins grade, semester
        // and lesson with two spaces each, so grade G, semester S and lesson L read "G  S  L".
        if(data.readtextInfo.textbookInfo == null){
            textbook_name_and_lesson_num_textview.setVisibility(View.GONE);
        }else{
            textbook_name_and_lesson_num_textview.setVisibility(View.VISIBLE);
            textbook_name_and_lesson_num_textview.setText(data.readtextInfo.textbookInfo.grade
                    + "  " + data.readtextInfo.textbookInfo.semester + "  "
                    +        data.readtextInfo.lesson);
        }

        ImageView read_mark_imageview = ViewHolder.get(convertView,R.id.read_mark_imageview);

        // Only works_type "2" gets the recite mark. Any other value, null included since
        // TextUtils.equals accepts null, gets the read mark.
        if(TextUtils.equals(data.works_type,"2")){
            read_mark_imageview.setBackgroundResource(R.drawable.recite_mark);
        }else{
            read_mark_imageview.setBackgroundResource(R.drawable.read_mark);
        }

        TextView listen_num_textview = ViewHolder.get(convertView,R.id.listen_num_textview);

        listen_num_textview.setText(data.listen_num);

        TextView flower_num_textview = ViewHolder.get(convertView,R.id.flower_num_textview);
        flower_num_textview.setText(data.flower_num);

        TextView comment_num_textview = ViewHolder.get(convertView,R.id.comment_num_textview);
        comment_num_textview.setText(data.comment_num);

        LinearLayout content_layout = ViewHolder.get(convertView,R.id.content_layout);

        // The three wathet colors cycle by grade_num modulo 3: 1, 4, 7 give blue; 2, 5, 8 give
        // violet; 3, 6, 9 give yellow. For example, "5" gives 5 % 3 = 2, which is violet. With no
        // textbook info or an empty grade_num, base_bg_color is used.
        if(data.readtextInfo.textbookInfo != null
                && !TextUtils.isEmpty(data.readtextInfo.textbookInfo.grade_num)){
            int grade_nums = Integer.parseInt(data.readtextInfo.textbookInfo.grade_num) % 3;

            if(grade_nums == 1){
                content_layout.setBackgroundResource(R.color.base_wathet_blue_color);
            }else if(grade_nums == 2){
                content_layout.setBackgroundResource(R.color.base_wathet_violet_color);
            }else if(grade_nums ==0){
                content_layout.setBackgroundResource(R.color.base_wathet_yellow_color);
            }
        }else{
            content_layout.setBackgroundResource(R.color.base_bg_color);
        }

        TextView tv_publish = ViewHolder.get(convertView,R.id.tv_publish);
        // The publish label is hidden on every row of this list.
        tv_publish.setVisibility(View.GONE);

        TextView score_textview = ViewHolder.get(convertView,R.id.score_textview);

        // A score of 95 or more gets one text color and a lower score the other. The text is the
        // score followed by 分, so "96.5" shows as "96.5分". An empty or null score clears the text
        // so a recycled row shows none.
        if(!TextUtils.isEmpty(data.score)){

            if(Double.parseDouble(data.score) >= 95){
                score_textview.setTextColor(Color.parseColor("#ff8a00"));
            }else{
                score_textview.setTextColor(Color.parseColor("#5cc5ff"));
            }

            score_textview.setText(data.score + "分");
        }else{
            score_textview.setText("");
        }

        return convertView;
    }
}
