/*
 * Lists PK match history in a ListView, one PkHistoryData per row showing nick, text name, a
 * result badge and an avatar. An is_win of exactly "1" shows the win style; any other value,
 * including null, shows the loss style. Tapping a row opens ReaderMainActivity for that entry's
 * user_id.
 */
package com.fenvatix.patiread.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReaderMainActivity;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.data.PkHistoryData;
import com.fenvatix.patiread.view.AvatarView;

import java.util.List;

public class PkHistoryAdapter extends MyBaseAdapter<PkHistoryData>{

    public PkHistoryAdapter(Context context, List<PkHistoryData> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView==null){
            convertView=inflater.inflate(R.layout.item_pkhistory, null);
        }
        final PkHistoryData data=list.get(position);
        ViewHolder.setTextView(convertView, R.id.tv_name, data.nick);
        ViewHolder.setTextView(convertView, R.id.textname_textview, data.text_name);
        TextView resultTextView = ViewHolder.get(convertView, R.id.result_textview);
        // Background, text and text color are set in both branches, so a recycled row never keeps
        // the previous result.
        if (TextUtils.equals(data.is_win, "1")) {
            resultTextView.setBackgroundResource(R.drawable.circle_solid_white_stork_ffebc3);
            resultTextView.setText("胜");
            resultTextView.setTextColor(0xFFFEB934);
        } else {
            resultTextView.setBackgroundResource(R.drawable.circle_solid_white_stork_d3ebfa);
            resultTextView.setText("败");
            resultTextView.setTextColor(0xFF27AAFD);
        }

        AvatarView myAvatarView =ViewHolder.get(convertView, R.id.head_imageview);
        // The whole PkHistoryData is passed as the avatar source rather than a separate user
        // object.
        myAvatarView.setAvatarHead(data, 55, 40);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ReaderMainActivity.Companion.start(context, data.user_id);
            }
        });
        return convertView;
    }

}
