/*
 * Renders the fans list, one UserBaseData per row, with avatar and frame, nickname and level
 * badge. When isMe is true, it also shows a follow-back button that reflects is_follow. The follow
 * button and the avatar are registered as child clicks, so taps on them reach the
 * OnItemChildClickListener set on this adapter together with the row position. The isMe flag is
 * set once in the constructor and read on every bind.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.MainTabReadPageData;
import com.fenvatix.patiread.data.UserBaseData;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.view.AvatarView;

import java.util.List;

/**
 * 我的粉丝
 */
public class NewMyFansAdapter extends BaseQuickAdapter<UserBaseData, BaseViewHolder> {

    private Context context;
    private int dp_46, dp_38;
    private boolean isMe;

    public NewMyFansAdapter(Context context, @Nullable List<UserBaseData> data, boolean isMe) {
        super(R.layout.item_new_my_fans_layout, data);
        this.context = context;
        this.isMe = isMe;
        // The 46dp and 38dp values are converted to pixels once per adapter using the given
        // context.
        dp_46 = AppTools.dip2px(context, 46);
        dp_38 = AppTools.dip2px(context, 38);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserBaseData item) {
        // These ids must match views in item_new_my_fans_layout for the child-click callbacks to
        // fire. They are registered again on each bind.
        helper.addOnClickListener(R.id.item_nmf_click_attention_view);
        helper.addOnClickListener(R.id.item_nmf_head_image_view);

        AvatarView item_nmf_head_image_view = helper.getView(R.id.item_nmf_head_image_view);
        TextView item_nmf_user_name_view = helper.getView(R.id.item_nmf_user_name_view);
        ImageView item_nmf_level_view = helper.getView(R.id.item_nmf_level_view);
        TextView item_nmf_click_attention_view = helper.getView(R.id.item_nmf_click_attention_view);

        //头像框及头像
        item_nmf_head_image_view.setAvatarHead(item, 46, 30);

        //昵称
        item_nmf_user_name_view.setText(item.nick);
        //等级
        String level = item.level;
        // A missing level shows the level-1 icon. Otherwise MainTabReadPageData turns the level
        // string into the matching drawable id.
        if (TextUtils.isEmpty(level)) {
            //数据为空，显示一级
            item_nmf_level_view.setImageResource(R.drawable.icon_level_1);
        } else {
            item_nmf_level_view.setImageResource(MainTabReadPageData.getLevelImageViewId(level));
        }


        if (isMe) {
            //如果是自己，显示出关注按钮
            item_nmf_click_attention_view.setVisibility(View.VISIBLE);
            String is_follow = item.is_follow;
            // The button is unselected with the label "取消关注" only when is_follow is "1". Empty,
            // "2" and any other value all fall back to the selected "关注" label.
            if (TextUtils.isEmpty(is_follow)) {
                //为空默认显示关注状态
                item_nmf_click_attention_view.setSelected(true);
                item_nmf_click_attention_view.setText("    关注    ");
            } else {
                switch (is_follow) {
                    case "1":
                        //1我已关注ta
                        item_nmf_click_attention_view.setSelected(false);
                        item_nmf_click_attention_view.setText("取消关注");
                        break;
                    case "2":
                        //2关注
                        item_nmf_click_attention_view.setSelected(true);
                        item_nmf_click_attention_view.setText("    关注    ");
                        break;
                    default:
                        item_nmf_click_attention_view.setSelected(true);
                        item_nmf_click_attention_view.setText("    关注    ");
                        break;
                }
            }
        } else {
            //如果是别人，隐藏关注按钮
            item_nmf_click_attention_view.setVisibility(View.GONE);
        }
    }
}
