/*
 * Lists a member's homework, one row per MemberHomeworkData. A row shows the date, the text name
 * with its textbook version, grade and semester, and up to three task buttons for listening,
 * reading and reciting. A task's status "0" hides its layout. Status "1" or "2" shows a first-time
 * or repeat label, a grade mark chosen from the task's comment result, and a click that opens that
 * task's activity with the text id and homework id. Tapping elsewhere on the row opens the single
 * homework page.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatix.patiread.HomeworkModelReadActivity;
import com.fenvatix.patiread.PrepareGeneralReadingActivity;
import com.fenvatix.patiread.PrepareReciteReadingActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.StudentSingleHomeworkReadActivity;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.MemberHomeworkData;
import com.fenvatix.patiread.utils.AppTools;

import java.util.List;

/**
 * 成员的作业 活动数据适配器
 */
public class MemberHomeworkActivityAdapter extends MyBaseAdapter<MemberHomeworkData> {
    public static final String TAG = MemberHomeworkActivityAdapter.class.getName();
    /**
     * Width shared by the three task buttons, computed once in the constructor.
     */
    private int buttonWidth = 0;

    /**
     * A single LayoutParams instance is applied to all three buttons of every row.
     */
    private RelativeLayout.LayoutParams params;

    public MemberHomeworkActivityAdapter(Context context, List<MemberHomeworkData> list) {
        super(context, list);
        // E.g. screenWidth 1080 and 324 from AppTools.dip2px(context, 108) give buttons 252 wide.
        buttonWidth = (screenWidth - AppTools.dip2px(context, 108)) / 3;
        params = new RelativeLayout.LayoutParams(buttonWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.activity_student_works_item, null);
        }
        final MemberHomeworkData data = list.get(position);

        TextView time_textview = (TextView) ViewHolder.get(convertView, R.id.time_textview);
        time_textview.setText(data.homework.date);

        TextView name_textview = (TextView) ViewHolder.get(convertView, R.id.name_textview);
        // homework, readtext and textbookInfo must all be non-null; a null in any of them throws
        // NullPointerException while the row is bound.
        name_textview.setText(data.homework.readtext.name + " - " + data.homework.readtext.textbookInfo.version_name
                + " - " + data.homework.readtext.textbookInfo.grade + data.homework.readtext.textbookInfo.semester);

        /**
         * 作业项状态
         * 0不存在不显示
         * 1第一遍
         * 2第二遍
         */

        final TextView listen_textview = (TextView) ViewHolder.get(convertView, R.id.listen_textview);
        final TextView read_textview = (TextView) ViewHolder.get(convertView, R.id.read_textview);
        final TextView recite_textview = (TextView) ViewHolder.get(convertView, R.id.recite_textview);

        listen_textview.setLayoutParams(params);
        read_textview.setLayoutParams(params);
        recite_textview.setLayoutParams(params);

        final ImageView listen_mark_imageview = (ImageView) ViewHolder.get(convertView, R.id.listen_mark_imageview);
        RelativeLayout listen_layout = (RelativeLayout) ViewHolder.get(convertView, R.id.listen_layout);
        // Rows are recycled, so each branch sets the layout visibility explicitly. A status other
        // than "0", "1" or "2" shows the layout but keeps whatever label the reused view held.
        if (TextUtils.equals(data.listen_status, "0")) {
            listen_layout.setVisibility(View.GONE);
        } else {
            listen_layout.setVisibility(View.VISIBLE);
            if (TextUtils.equals(data.listen_status, "1")) {
                listen_textview.setText("赏听");
            } else if (TextUtils.equals(data.listen_status, "2")) {
                listen_textview.setText("再听一次");
            }
            /***
             * listen_comment_result
             0无等级，1极好 2中肯 3加油
             */
            if (TextUtils.equals(data.listen_comment_result, "0")) {
                // Result "0" hides the mark, and "1", "2" and "3" pick the great, fine and refuel
                // icons. Any other value shows the mark with the image the reused view already
                // had.
                listen_mark_imageview.setVisibility(View.GONE);
            } else {
                listen_mark_imageview.setVisibility(View.VISIBLE);
                if (TextUtils.equals(data.listen_comment_result, "1")) {
                    listen_mark_imageview.setImageResource(R.drawable.icon_great_1);
                } else if (TextUtils.equals(data.listen_comment_result, "2")) {
                    listen_mark_imageview.setImageResource(R.drawable.icon_fine_1);
                } else if (TextUtils.equals(data.listen_comment_result, "3")) {
                    listen_mark_imageview.setImageResource(R.drawable.icon_refuel_1);
                }
            }
            // The listener is set only while the task is visible; a hidden layout keeps its
            // earlier listener, but a GONE view receives no taps.
            listen_textview.setOnClickListener(v -> {
                // 听赏作业
                HomeworkModelReadActivity.start(context, data.homework.readtext.id, data.homework.id);
            });
        }

        final ImageView read_mark_imageview = (ImageView) ViewHolder.get(convertView, R.id.read_mark_imageview);
        RelativeLayout read_layout = (RelativeLayout) ViewHolder.get(convertView, R.id.read_layout);
        // The reading button follows the same status and comment rules as listening, and opens
        // PrepareGeneralReadingActivity.
        if (TextUtils.equals(data.read_status, "0")) {
            read_layout.setVisibility(View.GONE);
        } else {
            read_layout.setVisibility(View.VISIBLE);
            if (TextUtils.equals(data.read_status, "1")) {
                read_textview.setText("朗读");
            } else if (TextUtils.equals(data.read_status, "2")) {
                read_textview.setText("再读一次");
            }
            /***
             * read_comment_result
             * 0无等级，1极好 2中肯 3加油
             */
            if (TextUtils.equals(data.read_comment_result, "0")) {
                read_mark_imageview.setVisibility(View.GONE);
            } else {
                read_mark_imageview.setVisibility(View.VISIBLE);
                if (TextUtils.equals(data.read_comment_result, "1")) {
                    read_mark_imageview.setImageResource(R.drawable.icon_great_1);
                } else if (TextUtils.equals(data.read_comment_result, "2")) {
                    read_mark_imageview.setImageResource(R.drawable.icon_fine_1);
                } else if (TextUtils.equals(data.read_comment_result, "3")) {
                    read_mark_imageview.setImageResource(R.drawable.icon_refuel_1);
                }
            }
            read_textview.setOnClickListener(v -> {
                // 朗读作业
                PrepareGeneralReadingActivity.start(context, data.homework.readtext.id, data.homework.id);
            });
        }

        final ImageView recite_mark_imageview = (ImageView) ViewHolder.get(convertView, R.id.recite_mark_imageview);
        RelativeLayout recite_layout = (RelativeLayout) ViewHolder.get(convertView, R.id.recite_layout);
        // The reciting button follows the same rules again, and opens
        // PrepareReciteReadingActivity.
        if (TextUtils.equals(data.recite_status, "0")) {
            recite_layout.setVisibility(View.GONE);
        } else {
            recite_layout.setVisibility(View.VISIBLE);
            if (TextUtils.equals(data.recite_status, "1")) {
                recite_textview.setText("背诵");
            } else if (TextUtils.equals(data.recite_status, "2")) {
                recite_textview.setText("再背一次");
            }
            /***
             * recite_comment_result
             * 0无等级，1极好 2中肯 3加油
             */
            if (TextUtils.equals(data.recite_comment_result, "0")) {
                recite_mark_imageview.setVisibility(View.GONE);
            } else {
                recite_mark_imageview.setVisibility(View.VISIBLE);
                if (TextUtils.equals(data.recite_comment_result, "1")) {
                    recite_mark_imageview.setImageResource(R.drawable.icon_great_1);
                } else if (TextUtils.equals(data.recite_comment_result, "2")) {
                    recite_mark_imageview.setImageResource(R.drawable.icon_fine_1);
                } else if (TextUtils.equals(data.recite_comment_result, "3")) {
                    recite_mark_imageview.setImageResource(R.drawable.icon_refuel_1);
                }
            }

            recite_textview.setOnClickListener(v -> {
                // 背诵作业
                PrepareReciteReadingActivity.start(context, data.homework.readtext.id, data.homework.id);
            });
        }

        // A tap on the whole row passes only the homework id, with null for the second and fourth
        // arguments and false for the last.
        convertView.setOnClickListener(v -> {
            // 打开单个作业页
            StudentSingleHomeworkReadActivity.start(context, null, data.homework.id, null, false);
        });

        return convertView;
    }
}
