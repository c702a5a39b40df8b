/*
 * Fills ListView rows of a PK ranking from UserPKRankingInfoData. It reuses convertView and looks
 * up child views through the ViewHolder helper. The row's list position decides its look:
 * positions 0 to 2 show a medal image and one stat color, and later rows show their 1-based rank
 * number and another color. Each row shows the user's avatar, nick, level icon and win, loss and
 * win-rate figures. Tapping a row opens ReaderMainActivity for that user's id.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReaderMainActivity;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.MainTabReadPageData;
import com.fenvatix.patiread.data.UserPKRankingInfoData;
import com.fenvatix.patiread.view.AvatarView;

import java.util.List;

public class PKRankingActivityAdapter extends MyBaseAdapter<UserPKRankingInfoData>{

    public PKRankingActivityAdapter(Context context, List<UserPKRankingInfoData> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given. Every branch below sets the
        // visibility of both rank views, so a recycled row cannot keep a medal from an earlier
        // position.
        if (convertView==null){
            convertView=inflater.inflate(R.layout.item_pkranking, null);
        }
        final UserPKRankingInfoData item=list.get(position);

        TextView rankingTextView = ViewHolder.get(convertView, R.id.ranking_textview);
        ImageView rankIconImageView = ViewHolder.get(convertView, R.id.ranking_imageview);
        // The rank shown comes from list position, not from the data, so the order of the list is
        // the ranking.
        if (position == 0) {
            rankingTextView.setVisibility(View.INVISIBLE);
            rankIconImageView.setVisibility(View.VISIBLE);
            rankIconImageView.setImageResource(R.drawable.gold_medal);
        } else if (position == 1) {
            rankingTextView.setVisibility(View.INVISIBLE);
            rankIconImageView.setVisibility(View.VISIBLE);
            rankIconImageView.setImageResource(R.drawable.silver_medal);
        } else if (position == 2) {
            rankingTextView.setVisibility(View.INVISIBLE);
            rankIconImageView.setVisibility(View.VISIBLE);
            rankIconImageView.setImageResource(R.drawable.bronze_medal);
        } else {
            rankingTextView.setVisibility(View.VISIBLE);
            rankIconImageView.setVisibility(View.GONE);
            // Ranks are 1-based, so position 3 shows as 4.
            rankingTextView.setText((position+1)+"");
            rankingTextView.setBackgroundResource(R.color.white);
        }
        AvatarView avatarView =ViewHolder.get(convertView, R.id.avatorview);
        // Each entry needs a non-null userinfo. It is used here, for the name and level below, and
        // for the click target.
        avatarView.setAvatarHead(item.userinfo, 40, 30);
        TextView name_textview = ViewHolder.get(convertView, R.id.name_textview);
        name_textview.setText(item.userinfo.nick);
        ImageView level_imageview =ViewHolder.get(convertView, R.id.level_imageview);
        // Maps the numeric level to a drawable resource through MainTabReadPageData.
        level_imageview.setImageResource(MainTabReadPageData.getLevelImageViewId(item.userinfo.level));

        TextView tv_winnum = ViewHolder.get(convertView, R.id.tv_winnum);  //胜利场次
        tv_winnum.setText(item.win+" 胜");
        TextView tv_failnum = ViewHolder.get(convertView, R.id.tv_failnum); //失败场次
        tv_failnum.setText(item.lost+" 负");
        TextView tv_winrate = ViewHolder.get(convertView, R.id.tv_winrate);//胜利率
        // winRate is shown as given with a percent sign appended; it is not computed from win and
        // lost here.
        tv_winrate.setText(item.winRate+"% 胜率");

        // The color is set in both branches, so a recycled row does not keep the top-three color.
        if (position <= 2){
            tv_winnum.setTextColor(0xFFFEB11C);
            tv_failnum.setTextColor(0xFFFEB11C);
            tv_winrate.setTextColor(0xFFFEB11C);
        }else {
            tv_winnum.setTextColor(0xFFA8A8A8);
            tv_failnum.setTextColor(0xFFA8A8A8);
            tv_winrate.setTextColor(0xFFA8A8A8);
        }
        // A new listener replaces the row's previous one on each bind, so a tap always opens the
        // user of the item currently shown.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReaderMainActivity.Companion.start(
                        context,
                        item.userinfo.id);
            }
        });
        return convertView;
    }

}
