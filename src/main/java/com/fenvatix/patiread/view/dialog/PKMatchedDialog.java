/*
 * Shows the two matched PK players' avatars and nicknames from a SocketPKMatchData, and lets the
 * user accept or decline. Avatars load asynchronously through xUtils BitmapUtils; when a load
 * completes, the bitmap is resized to 90dp square and made round. Accepting or declining hides
 * both buttons, shows a status line, and sends a PK confirm message for data.pk_id over the shared
 * socket client, with "1" to accept and "0" to decline. The code shown never dismisses the dialog
 * after a choice, so closing it after the reply is left to the caller.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.SocketPKMatchData;
import com.fenvatix.patiread.net.socket.Client;
import com.fenvatix.patiread.net.socket.SocketRequest;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class PKMatchedDialog extends Dialog {

    /**
     * Must carry non-null own and opponent entries; the constructor dereferences both without
     * checks.
     */
    private SocketPKMatchData data;
    private Context mContext;
    private BitmapUtils bitmapUtils;
    private ImageView head_imageview, opponent_head_imageview;
    private TextView name_textview, opponent_name_textview;
    private TextView alert_textview, ok_textview, cancel_textview;

    public PKMatchedDialog(Context context, int theme, SocketPKMatchData data) {
        super(context, theme);
        this.mContext = context;
        this.data = data;
        // Each dialog gets its own BitmapUtils, which loads both avatars.
        bitmapUtils = new BitmapUtils(context);
        setContentView(R.layout.dialog_pk_matched_layout);
        //获取dialog布局属性
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //设置dialog的width为屏幕的7/8
        params.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7 / 8;
        getWindow().setAttributes(params);

        head_imageview = (ImageView) findViewById(R.id.head_imageview);
        // An empty avatar URL skips loading, and the view keeps whatever image the layout gives
        // it.
        if (!TextUtils.isEmpty(data.own.avator_head)) {
            bitmapUtils.display(head_imageview, data.own.avator_head, new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                                            BitmapDisplayConfig config, BitmapLoadFrom from) {
                    // The own avatar goes through zoom while the opponent's goes through fixImage;
                    // both target 90dp converted to pixels before rounding.
                    Bitmap bm = BitmapUtil.zoom(bitmap, AppTools.dip2px(context, 90.0F), AppTools.dip2px(context, 90.0F));
                    Bitmap out = BitmapUtil.createRoundImage(bm);
                    head_imageview.setImageBitmap(out);
                }

                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {
                }
            });
        }

        opponent_head_imageview = (ImageView) findViewById(R.id.opponent_head_imageview);
        if (!TextUtils.isEmpty(data.opponent.avator_head)) {
            bitmapUtils.display(opponent_head_imageview, data.opponent.avator_head, new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                                            BitmapDisplayConfig config, BitmapLoadFrom from) {
                    Bitmap bm = BitmapUtil.fixImage(bitmap, AppTools.dip2px(context, 90.0F), AppTools.dip2px(context, 90.0F));
                    Bitmap out = BitmapUtil.createRoundImage(bm);
                    opponent_head_imageview.setImageBitmap(out);
                }

                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {
                }
            });
        }

        name_textview = (TextView) findViewById(R.id.name_textview);
        name_textview.setText(data.own.nick);
        opponent_name_textview = (TextView) findViewById(R.id.opponent_name_textview);
        opponent_name_textview.setText(data.opponent.nick);

        alert_textview = (TextView) findViewById(R.id.alert_textview);
        // The status line stays hidden until the user picks accept or decline.
        alert_textview.setVisibility(View.GONE);
        ok_textview = (TextView) findViewById(R.id.ok_textview);
        ok_textview.setVisibility(View.VISIBLE);
        ok_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding both buttons stops a second confirm from being sent for the same match.
                ok_textview.setVisibility(View.GONE);
                // cancel_textview is assigned later in this constructor, but clicks can only
                // happen after the constructor ends, so it is set by then.
                cancel_textview.setVisibility(View.GONE);
                alert_textview.setVisibility(View.VISIBLE);
                alert_textview.setText("等待对手确认...");

                // Builds the confirm request with "1" as the accept flag and sends it as a string
                // through the shared Client.
                String str = SocketRequest.requestPKConfirm(data.pk_id, "1").toString();
                Client.getInstance().sendMessage(str);
            }
        });

        cancel_textview = (TextView) findViewById(R.id.cancel_textview);
        cancel_textview.setVisibility(View.VISIBLE);
        cancel_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok_textview.setVisibility(View.GONE);
                cancel_textview.setVisibility(View.GONE);
                alert_textview.setVisibility(View.VISIBLE);
                alert_textview.setText("正在取消挑战...");

                // Same request as accept, but with "0" to decline the match.
                String str = SocketRequest.requestPKConfirm(data.pk_id, "0").toString();
                Client.getInstance().sendMessage(str);
            }
        });
    }

}
