/*
 * Binds one student's homework work to each row of a BaseQuickAdapter list: the reader's avatar,
 * name and level, the text's cover and book details, the counts, a work-type mark, a score or
 * listened label, and the teacher's remark. The constructor stores the context, the teacher flag
 * and the homework id, which later taps and the comment dialog reuse. convert runs for every bound
 * row and sets both the shown and the hidden state of each view, because a row view is reused for
 * other items. Taps open the reader's page or a work page, and for teachers a comment dialog whose
 * success callback rewrites the remark views of that row in place.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenvatix.patiread.HomeworkDetailActivity;
import com.fenvatix.patiread.HomeworkModelReadActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReaderMainActivity;
import com.fenvatix.patiread.data.MainTabReadPageData;
import com.fenvatix.patiread.data.ReadInfoBaseData;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.view.AvatarView;
import com.fenvatix.patiread.view.dialog.PublishTeacherCommentDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class StudentSingleHomeworkReadAdapter extends BaseQuickAdapter<ReadInfoBaseData, BaseViewHolder> {
    Context mContext;
    /**
     * xUtils image loader, created once in the constructor and reused for every cover in the list.
     */
    private BitmapUtils bitmapUtils;
    /**
     * When true, a work with no remark shows the comment entry that opens the teacher comment
     * dialog; when false that entry stays hidden.
     */
    private boolean isTeacher = false;
    /**
     * Identifies the homework these works belong to; it is passed to the model reading page and to
     * the comment dialog.
     */
    private String homework_id;
    private int screenWidth;


    public StudentSingleHomeworkReadAdapter(Context paramContext, List<ReadInfoBaseData> paramList, boolean isTeacher,String homework_id) {
        super(R.layout.item_student_single_homeread_read,paramList);
        this.mContext = paramContext;
        this.bitmapUtils = new BitmapUtils(this.mContext);
        this.isTeacher = isTeacher;
        this.homework_id = homework_id;
        // Width in pixels of the default display, read once when the adapter is built.
        screenWidth = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    @Override
    protected void convert(BaseViewHolder helper, final ReadInfoBaseData item) {
        // 头像
        final AvatarView avatorView = (AvatarView) helper.getView(R.id.avatorview);


        // 姓名
        TextView userNameTextView = (TextView) helper.getView(R.id.user_name_textview);
        // 级别
        ImageView userLevelImageView = (ImageView) helper.getView(R.id.user_level_imageview);
        // 时间
        TextView timeTextView = (TextView) helper.getView(R.id.time_textview);
        // 封面
        ImageView cover_imageview = (ImageView) helper.getView(R.id.cover_imageview);
        // 朗读文名称
        TextView lessonNameTextView = (TextView) helper.getView(R.id.lesson_name_textview);
        // 课本
        TextView textbookNameTextView = (TextView) helper.getView(R.id.textbook_name_textview);
        // 篇名
        TextView lessonNumTextView = (TextView) helper.getView(R.id.lesson_num_textview);
        // 收听数量
        TextView listenNumTextView = (TextView) helper.getView(R.id.listen_num_textview);
        // 鲜花数量
        TextView flowerNumTextView = (TextView) helper.getView(R.id.flower_num_textview);
        // 评论数量
        TextView commentNumTextView = (TextView) helper.getView(R.id.comment_num_textview);
        // 作品类型标记
        ImageView readMarkImageView = (ImageView) helper.getView(R.id.read_mark_imageview);
        // 分数layout
        LinearLayout scoreLayout = (LinearLayout) helper.getView(R.id.score_layout);
        // 分数
        TextView scoreIntTextView = (TextView) helper.getView(R.id.score_int_textview);
        // 分数
        TextView scoreFloatTextView = (TextView) helper.getView(R.id.score_float_textview);
        // 老师说
        TextView teacherSayTextView = (TextView) helper.getView(R.id.teacher_say_textview);
        // 老师评语图标
        ImageView markImageView = (ImageView) helper.getView(R.id.mark_imageview);
        // 老师评语
        TextView commentTextView = (TextView) helper.getView(R.id.comment_textview);
        // 整个item
        LinearLayout allLayout = (LinearLayout) helper.getView(R.id.all_layout);
        // 收听、鲜花、评论layout
        LinearLayout listenFlowerCommentLayout = (LinearLayout) helper.getView(R.id.listen_flower_comment_layout);

        avatorView.setAvatarHead(item.userInfo, 35, 25);
        // The avatar and the name both open the same reader page for the item's user id.
        avatorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReaderMainActivity.Companion.start(mContext, item.userInfo.id);
            }
        });

        userNameTextView.setText(item.userInfo.nick);
        userNameTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReaderMainActivity.Companion.start(mContext, item.userInfo.id);
            }
        });
        userLevelImageView.setImageResource(MainTabReadPageData.getLevelImageViewId(item.userInfo.level));

        // 时间
        timeTextView.setText(item.create_time);

        // 封面
        if (!TextUtils.isEmpty(item.readtextInfo.cover_url)) {
            // The callback sets the image itself: the loaded bitmap is scaled to 108 by 81 dp,
            // converted to pixels for this screen, before it goes into the view. A failed load
            // sets nothing.
            bitmapUtils.display(cover_imageview, item.readtextInfo.cover_url, new BitmapLoadCallBack<View>() {

                @Override
                public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                            BitmapLoadFrom from) {
                    Bitmap zoom = BitmapUtil.zoom(bitmap, AppTools.dip2px(mContext, 108), AppTools
                            .dip2px(mContext, 81));
                    cover_imageview.setImageBitmap(zoom);
                }

                @Override
                public void onLoadFailed(View paramT, String paramString, Drawable paramDrawable) {
                }
            });
        } else {
            // Clears the cover so a reused row does not keep the image of the item it showed
            // before.
            cover_imageview.setImageDrawable(null);
        }

        // 文章名称
        lessonNameTextView.setText(item.readtextInfo.name);

        // Hidden with GONE when the text has no textbook, so no blank line is left; otherwise the
        // grade and the semester are shown, joined by two spaces.
        if (item.readtextInfo.textbookInfo == null) {
            textbookNameTextView.setVisibility(View.GONE);
        } else {
            textbookNameTextView.setVisibility(View.VISIBLE);
            // 课本
            textbookNameTextView.setText(item.readtextInfo.textbookInfo.grade + "  " + item.readtextInfo.textbookInfo
                    .semester);
        }

        // 篇名
        lessonNumTextView.setText(item.readtextInfo.lesson);

        // 收听数量
        listenNumTextView.setText(item.listen_num);

        // 鲜花数量
        flowerNumTextView.setText(item.flower_num);

        // 评论数量
        commentNumTextView.setText(item.comment_num);
        // 作品类型标记
        if (TextUtils.equals(item.works_type, "1")) {
            // Work types 1, 2 and 3 pick the read, recite and listen marks; any other value hides
            // the mark.
            readMarkImageView.setVisibility(View.VISIBLE);
            readMarkImageView.setImageResource(R.drawable.read_mark);
        } else if (TextUtils.equals(item.works_type, "2")) {
            readMarkImageView.setVisibility(View.VISIBLE);
            readMarkImageView.setImageResource(R.drawable.recite_mark);
        } else if (TextUtils.equals(item.works_type, "3")) {
            readMarkImageView.setVisibility(View.VISIBLE);
            readMarkImageView.setImageResource(R.drawable.listen_mark);
        } else {
            readMarkImageView.setVisibility(View.GONE);
        }

        // Type 3 works have no score. The integer slot shows the listened label, and both the
        // fraction and the listen, flower and comment row are hidden.
        if (TextUtils.equals(item.works_type, "3")) {
            scoreLayout.setVisibility(View.VISIBLE);
            scoreIntTextView.setText("已听");

            scoreFloatTextView.setVisibility(View.GONE);

            listenFlowerCommentLayout.setVisibility(View.GONE);
        } else {
            // Shown again here because a reused row may have hidden it while it showed a type 3
            // work; the fraction view is reset the same way below.
            listenFlowerCommentLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.score)) {
                scoreLayout.setVisibility(View.VISIBLE);
                scoreFloatTextView.setVisibility(View.VISIBLE);

                // split takes a regex, so the dot is escaped; an unescaped dot would match every
                // character. For example, "95.5" shows "95" and ".5分", while "90" has no dot and
                // shows "90" with ".00分".
                String[] split = item.score.split("\\.");
                if (split.length > 1) {
                    scoreIntTextView.setText(split[0]);
                    scoreFloatTextView.setText("." + split[1] + "分");
                } else {
                    scoreIntTextView.setText(item.score);
                    scoreFloatTextView.setText(".00分");
                }

            } else {
                // INVISIBLE rather than GONE, so a row without a score still reserves the score
                // area's space.
                scoreLayout.setVisibility(View.INVISIBLE);
            }
        }

        // 老师说
        if (!TextUtils.isEmpty(item.content)) {
            teacherSayTextView.setVisibility(View.VISIBLE);
            teacherSayTextView.setText(item.content);
        } else {
            teacherSayTextView.setVisibility(View.GONE);
        }

        // Listening works open the model reading page for the text within this homework; every
        // other type opens the detail page of the work itself.
        allLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.equals(item.works_type, "3")) {
                    HomeworkModelReadActivity.start(mContext, item.readtextInfo.id, homework_id);
                } else {
                    HomeworkDetailActivity.showPage(mContext, item.id, false);
                }
            }
        });

        // When is_comment is "1", the comment entry is hidden and comment_type 1, 2 or 3 picks the
        // great, fine or refuel icon; any other type hides the icon. Otherwise the icon is hidden
        // and only teachers get the comment entry.
        if (TextUtils.equals(item.is_comment, "1")) {
            commentTextView.setVisibility(View.GONE);
            markImageView.setVisibility(View.VISIBLE);
            if (TextUtils.equals(item.comment_type, "1")) {
                markImageView.setImageResource(R.drawable.icon_great);
            } else if (TextUtils.equals(item.comment_type, "2")) {
                markImageView.setImageResource(R.drawable.icon_fine);
            } else if (TextUtils.equals(item.comment_type, "3")) {
                markImageView.setImageResource(R.drawable.icon_refuel);
            } else {
                markImageView.setVisibility(View.GONE);
            }
        } else {
            markImageView.setVisibility(View.GONE);
            if (isTeacher) {
                commentTextView.setVisibility(View.VISIBLE);
            } else {
                commentTextView.setVisibility(View.GONE);
            }
        }

        // A new dialog is built on each tap, with the work id, its type and the homework id.
        commentTextView.setOnClickListener((v)-> {
                PublishTeacherCommentDialog dialog = new PublishTeacherCommentDialog(mContext, R.style.MyDialogStyle, item.id, item
                        .works_type,homework_id);
                // On success only the views of this row are changed, from the returned type and
                // content. The fields of item stay as they were, so binding the row again from
                // item shows the state item holds.
                dialog.setOnEditSuccessListener(new PublishTeacherCommentDialog.OnEditSuccessListener() {
                    @Override
                    public void success(String type, String content) {
                        CommonUtil.sendPublishTeacherCommentBoardcast(mContext);
                        // 隐藏“评论”，按评语类型显示对应图标
                        commentTextView.setVisibility(View.GONE);

                        // Uses the same type-to-icon mapping as the bind step, so a new remark
                        // looks the same as a stored one.
                        markImageView.setVisibility(View.VISIBLE);
                        if (TextUtils.equals(type, "1")) {
                            markImageView.setImageResource(R.drawable.icon_great);
                        } else if (TextUtils.equals(type, "2")) {
                            markImageView.setImageResource(R.drawable.icon_fine);
                        } else if (TextUtils.equals(type, "3")) {
                            markImageView.setImageResource(R.drawable.icon_refuel);
                        } else {
                            markImageView.setVisibility(View.GONE);
                        }

                        // An empty content leaves the teacher line as it was.
                        if (!TextUtils.isEmpty(content)) {
                            teacherSayTextView.setVisibility(View.VISIBLE);
                            teacherSayTextView.setText(content);
                        }
                    }

                });
                dialog.show();

        });
    }
}
