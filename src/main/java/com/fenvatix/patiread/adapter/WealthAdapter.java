/*
 * Draws a wealth ranking in which list order is the rank. Positions 0 to 2 show gold, silver and
 * bronze medals with yellow amounts. Later positions hide the medal and print their 1-based place
 * in gray. Each row shows the user's nick and ptb_num followed by 币, and tapping a row opens that
 * user's reader page.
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
import com.fenvatix.patiread.data.UserPtbData;

import java.util.List;

public class WealthAdapter extends MyBaseAdapter<UserPtbData> {


    public WealthAdapter(Context context, List<UserPtbData> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView==null){
            // Inflated with no parent, so layout parameters on the item_ranking root are not
            // applied.
            convertView=inflater.inflate(R.layout.item_ranking,null);
        }

        final TextView tv_num=ViewHolder.get(convertView,R.id.tv_num);
        ImageView iv_medal=ViewHolder.get(convertView,R.id.iv_medal);
        TextView tv_place=ViewHolder.get(convertView,R.id.tv_place);

        // Each case sets the visibility of both the medal and the place, because rows are recycled
        // across positions. For example, position 4 hides the medal and shows the place "5".
        switch (position){
            case 0:
                tv_num.setTextColor(context.getResources().getColor(R.color.yellow));

                iv_medal.setVisibility(View.VISIBLE);
                tv_place.setVisibility(View.INVISIBLE);
                iv_medal.setImageResource(R.drawable.icon_gold);
                break;
            case 1:
                tv_num.setTextColor(context.getResources().getColor(R.color.yellow));

                iv_medal.setVisibility(View.VISIBLE);
                tv_place.setVisibility(View.INVISIBLE);
                iv_medal.setImageResource(R.drawable.icon_silver);
                break;
            case 2:
                tv_num.setTextColor(context.getResources().getColor(R.color.yellow));

                iv_medal.setVisibility(View.VISIBLE);
                tv_place.setVisibility(View.INVISIBLE);
                iv_medal.setImageResource(R.drawable.icon_bronze);
                break;
            default:
                tv_num.setTextColor(context.getResources().getColor(R.color.text_dark_gray));

                iv_medal.setVisibility(View.GONE);
                tv_place.setVisibility(View.VISIBLE);
                tv_place.setText(""+(position+1));
                break;
        }

        // Declared final so the click listener opens this row's user.
        final UserPtbData mData=list.get(position);

        ViewHolder.setTextView(convertView,R.id.tv_name,mData.nick);
        tv_num.setText(mData.ptb_num+"币");

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 个人空间
                ReaderMainActivity.Companion.start(context, mData.id);
            }
        });

        return convertView;
    }
}
