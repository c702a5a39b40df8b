/*
 * Binds each reading or recitation entry into a row through the quick adapter's convert callback.
 * Each row shows the text name, a read or recite icon, the time, a textbook and lesson line, the
 * listen, comment and flower counts, a score and an optional publish button. The show flag from
 * the constructor decides, for every row, whether the publish button is visible and registered
 * with the quick adapter's child-click handling. The button's clickability follows the item's
 * checked state.
 */
package com.fenvatix.patiread.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.MyReadingAndReciteBean;

import java.text.MessageFormat;
import java.util.List;

public class MyReadingAndReciteAdapter extends BaseQuickAdapter<MyReadingAndReciteBean.ReadListBean, BaseViewHolder> {

    /**
     * Set once in the constructor and applied to every row.
     */
    private boolean isShow;

    public MyReadingAndReciteAdapter(@Nullable List<MyReadingAndReciteBean.ReadListBean> data, boolean show) {
        super(R.layout.item_my_reading_and_recite_layout, data);
        this.isShow = show;
    }

    @Override
    protected void convert(BaseViewHolder helper, MyReadingAndReciteBean.ReadListBean item) {
        TextView nameView = helper.getView(R.id.item_m_rar_name_view);
        ImageView typeView = helper.getView(R.id.item_m_rar_type_view);
        TextView timeView = helper.getView(R.id.item_m_rar_time_view);
        TextView classNameView = helper.getView(R.id.item_m_rar_class_name_view);
        TextView listenNumberView = helper.getView(R.id.item_m_rar_listen_number_view);
        TextView commentNumberView = helper.getView(R.id.item_m_rar_comment_number_view);
        TextView redFlowerNumberView = helper.getView(R.id.item_m_rar_red_flower_number_view);
        TextView scoreView = helper.getView(R.id.item_m_rar_score_view);
        TextView publishView = helper.getView(R.id.item_m_rar_publish_view);

        if (isShow) {
            publishView.setVisibility(View.VISIBLE);
            // Registering the child id routes taps on the button to the adapter's item-child click
            // listener; a hidden button is not registered.
            helper.addOnClickListener(R.id.item_m_rar_publish_view);
        } else {
            publishView.setVisibility(View.GONE);
        }

        // An unchecked item leaves the button unclickable even when it is shown.
        publishView.setClickable(item.isChecked());

        nameView.setText(item.getReadtextInfo().getName());
        String workTypeString = item.getWorks_type();
        // An empty type hides the icon but keeps its space; "1" and "2" select the read and recite
        // marks.
        if (TextUtils.isEmpty(workTypeString)) {
            typeView.setVisibility(View.INVISIBLE);
        } else {
            typeView.setVisibility(View.VISIBLE);
            switch (workTypeString) {
                case "1":
                    typeView.setImageResource(R.drawable.read_mark);
                    break;
                case "2":
                    typeView.setImageResource(R.drawable.recite_mark);
                    break;
            }
        }
        timeView.setText(item.getCreate_time());
        // A missing text info, textbook info or textbook name each gives an empty textbook name.
        // For example, no textbook info with lesson "Lesson 3" shows "  Lesson 3".
        String textbookInfoName = item.getReadtextInfo() == null ? ""
                : item.getReadtextInfo().getTextbookInfo() == null ? ""
                : TextUtils.isEmpty(item.getReadtextInfo().getTextbookInfo().getName()) ? ""
                : item.getReadtextInfo().getTextbookInfo().getName();
        String lessonName = TextUtils.isEmpty(item.getReadtextInfo().getLesson()) ? "" : item.getReadtextInfo().getLesson();
        classNameView.setText(MessageFormat.format("{0}  {1}", textbookInfoName, lessonName));
        String listenNumStr = item.getListen_num();
        // A null or empty count shows "0" instead of blank text; the comment and flower counts
        // below follow the same rule.
        if (TextUtils.isEmpty(listenNumStr)) {
            listenNumberView.setText("0");
        } else {
            listenNumberView.setText(listenNumStr);
        }
        String commentNumStr = item.getComment_num();
        if (TextUtils.isEmpty(commentNumStr)) {
            commentNumberView.setText("0");
        } else {
            commentNumberView.setText(commentNumStr);
        }
        String flowerNumStr = item.getFlower_num();
        if (TextUtils.isEmpty(flowerNumStr)) {
            redFlowerNumberView.setText("0");
        } else {
            redFlowerNumberView.setText(flowerNumStr);
        }
        String scoreStr = item.getScore();
        // An empty score shows "打 0分"; otherwise the score is formatted in, so "88" gives "打分
        // 88分".
        if (TextUtils.isEmpty(scoreStr)) {
            scoreView.setText("打 0分");
        } else {
            scoreView.setText(MessageFormat.format("打分 {0}分", scoreStr));
        }

        // Returning false reports the long press as not consumed.
        helper.convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }
}
