/*
 * Shows a dialog with a title and a line made of three joined strings, plus two buttons that open
 * ReadingActivity for the given id, one in recite mode and one with its default start. Each button
 * opens the activity only when MyappInfo.checkBind passes, and it closes the dialog either way.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReadingActivity;
import com.fenvatix.patiread.base.set.MyappInfo;

public class SelectReadTypeDialog extends Dialog {

	private Context mContext;
	private ImageView close_icon_imageview;
	private TextView title_textview;
	private TextView content_textview;
	private Button cancel_button;
	private Button ok_button;
	
	public SelectReadTypeDialog(final Context context, int themeResId, final String id, String title, String totalAuthorship, String totalSay, String evaluate, String quanyi) {
		super(context, themeResId);
		// When id or title is empty the constructor returns right after super, so no layout is set
		// and no listeners are attached.
		if(TextUtils.isEmpty(id) || TextUtils.isEmpty(title)) {
			return;
		}
		this.mContext = context;
        setContentView(R.layout.select_readtype_dialog_layout);
        
        WindowManager m = getWindow().getWindowManager();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Width is the display width minus 100 px, e.g. 980 px on a 1080 px wide screen.
        p.width = m.getDefaultDisplay().getWidth() - 100;
        getWindow().setAttributes(p);
        
        close_icon_imageview = (ImageView)findViewById(R.id.close_icon_imageview);
        close_icon_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
        
        title_textview = (TextView)findViewById(R.id.title_textview);
        title_textview.setText(title);
        
        content_textview = (TextView)findViewById(R.id.content_textview);
        // The three strings are joined with two spaces each, e.g. "a", "b" and "c" show as "a  b
        // c".
        content_textview.setText(totalAuthorship+"  "+totalSay+"  "+evaluate);
        
        cancel_button = (Button) findViewById(R.id.cancel_button);
        // This button opens recitation, passing an empty second argument and
        // ReadingActivity.RECITE_INDEX.
        cancel_button.setText("我要背诵");
        cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(MyappInfo.checkBind(mContext)) {
					ReadingActivity.start(mContext, id, "", ReadingActivity.RECITE_INDEX);
				}
				dismiss();
			}
		});
        
        ok_button = (Button) findViewById(R.id.ok_button);
        ok_button.setText("我要朗读");
        ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(MyappInfo.checkBind(mContext)) {
					ReadingActivity.start(mContext, id);
				}
				dismiss();
			}
		});
		
	}
}
