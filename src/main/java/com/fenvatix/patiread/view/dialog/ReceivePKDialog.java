/*
 * Shows a dialog presenting a PK opponent's avatar, nickname, wins, losses and win rate, all read
 * from the PkData passed in. Both buttons only dismiss the dialog.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.PkData;
import com.fenvatix.patiread.view.AvatarView;
import com.lidroid.xutils.BitmapUtils;

public class ReceivePKDialog extends Dialog {

    private Context mContext;
    private PkData pkData;
    private String mPk_id;
    private String readtext_id;

    /**
     * pkData must not be null, since its fields are read directly while the views are filled in.
     */
    public ReceivePKDialog(Context context, int theme, String pk_id, String readtext_id, PkData pkData) {
        super(context, theme);
        this.mContext = context;
        this.mPk_id = pk_id;
        this.readtext_id = readtext_id;
        this.pkData = pkData;
        setContentView(R.layout.dialog_invite_pk_layout);

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        // The dialog is the display width minus 40 px; for example, a 720 px display gives 680 px.
        wlp.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() - 40;
        getWindow().setAttributes(wlp);
        
        new BitmapUtils(context);
        ((AvatarView)findViewById(R.id.head_iamgeview)).setAvatarHead(pkData, 90, 70);
        ((TextView)findViewById(R.id.name_textview)).setText(pkData.nick);
        ((TextView)findViewById(R.id.win_num_textview)).setText(pkData.win_num+"胜");
        ((TextView)findViewById(R.id.fail_num_textview)).setText(pkData.fail_num+"负");
        ((TextView)findViewById(R.id.win_rate_textview)).setText(pkData.win_rate+"%胜率");
        
        ((Button)findViewById(R.id.ok_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
        
        ((Button)findViewById(R.id.cancel_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
    }
}
