/*
 * Shows the waiting dialog before a PK match. It lists every lesson name in a vertically scrolling
 * text view and shows both players' names, avatars and avatar frames, which it reads from
 * PKActivity's static data. It then waits for the scroll to end. When the scroll-over listener
 * fires, it sends a PK request for the already chosen lesson to the receiver through the shared
 * socket client. It then posts to the handler, which swaps the alert text to the waiting-for-reply
 * message. All setup runs in the constructor.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.PKActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.ui.RoundImageView;
import com.fenvatix.patiread.data.LessonData;
import com.fenvatix.patiread.net.socket.Client;
import com.fenvatix.patiread.net.socket.SocketRequest;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.view.VerticalScrollTextView2;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class WaitPKDialog extends Dialog {

	private Context mContext;
	private BitmapUtils bitmapUtils;

	private VerticalScrollTextView2 lesson_name_textview;
	private RoundImageView head_imageview;
	private TextView name_textview;

	private RoundImageView head_imageview_2;
	private TextView name_textview_2;
	
	/**
	 * The lesson list only feeds the scrolling names; the PK request carries the id of the
	 * selected lesson, not a value read back from the scroll.
	 */
	private List<LessonData> mLessonList;
	private LessonData mSelData;
	private String mReceiver_uid;
	private int mPosition;

	private TextView alert_textview;

	public WaitPKDialog(Context context, int theme,List<LessonData> lessonList, LessonData selData, String receiver_uid, int position) {
		super(context, theme);
		mContext = context;
		mLessonList = lessonList;
		mSelData = selData;
		mReceiver_uid = receiver_uid;
		mPosition  = position;

		bitmapUtils = new BitmapUtils(context);

		setContentView(R.layout.dialog_wait_pk_layout);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		WindowManager wm = getWindow().getWindowManager();
		// The width is the display width minus 40 pixels; the height is left to the layout.
		lp.width = wm.getDefaultDisplay().getWidth() - 40;
		// lp.height 根据内容自己定义
		getWindow().setAttributes(lp);

		lesson_name_textview = (VerticalScrollTextView2) findViewById(R.id.lesson_name_textview);
		head_imageview = (RoundImageView) findViewById(R.id.head_iamgeview);
		name_textview = (TextView) findViewById(R.id.name_textview);

		head_imageview_2 = (RoundImageView) findViewById(R.id.head_imageview_2);
		name_textview_2 = (TextView) findViewById(R.id.name_textview_2);
		
		alert_textview = (TextView)findViewById(R.id.alert_textview);
		alert_textview.setText("大王，正在选择课文，请稍候...");

		lesson_name_textview = (VerticalScrollTextView2) findViewById(R.id.lesson_name_textview);

		ArrayList<VerticalScrollTextView2.Sentence> list = new ArrayList<VerticalScrollTextView2.Sentence>();

		// Each Sentence gets its list index as its number, so sentence i always matches lesson i.
		for (int i = 0; i < lessonList.size(); i++) {
			list.add(i, new VerticalScrollTextView2.Sentence(i, lessonList.get(i).name));
		}
		lesson_name_textview.setList(list);
		
		lesson_name_textview.setPosition(mPosition);
		
		// For 4 lessons, 100 % 4 is 0, so the count is 100 / 4 = 25. For 3 lessons, 100 % 3 is 1,
		// so the else branch gives 150 / 3 + 1 = 51. The lesson list must be non-empty, or the
		// modulo throws ArithmeticException.
		int circlecount = 0;
		
		int count = 100;
		if (count % list.size() == 0 ) {
			circlecount = count / list.size();
		}else{
			circlecount = 150 / list.size() + 1;
		}
		
		lesson_name_textview.setCircleCount(circlecount);
		lesson_name_textview.updateUI();
		
		lesson_name_textview.setScrollOverListener(new VerticalScrollTextView2.ScrollOverListener() {
			
			@Override
			public void process() {
				// The request is built from the receiver uid and the selected lesson id, then sent
				// as a string over the singleton Client.
				String request = SocketRequest.requestPkRequest(mReceiver_uid, mSelData.id).toString();
				
				Client.getInstance().sendMessage(request);
				
				// Going through the handler makes the text change run on the looper of the thread
				// that built the dialog, whichever thread calls process().
				handler.sendEmptyMessage(1);
			}
		});

		// A null PKActivity.data skips this block, so this side's name, avatar and frame stay as
		// the layout sets them.
		if (PKActivity.data != null) {
			if (PKActivity.data.avator != null) {
				// The shared BitmapUtils gets the default head as its placeholder for both loading
				// and failed loads before the avatar is displayed.
				bitmapUtils.configDefaultLoadingImage(context.getResources().getDrawable(R.drawable.default_headimg));
				bitmapUtils.configDefaultLoadFailedImage(context.getResources().getDrawable(R.drawable.default_headimg));
				bitmapUtils.display(head_imageview, PKActivity.data.avator, new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View arg0, String arg1,
							Bitmap arg2, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						// The loaded avatar is refit to 40 dp square; a failed load leaves the
						// placeholder in place.
						Bitmap bitmap = BitmapUtil.fixImage(arg2, AppTools.dip2px(mContext, 40), AppTools.dip2px(mContext, 40));
						head_imageview.setImageBitmap(bitmap);
					}

					@Override
					public void onLoadFailed(View arg0, String arg1,
							Drawable arg2) {
					}
				});
			}
			
			final ImageView ivAvatarFrame = (ImageView) findViewById(R.id.iv_avatarframe);
			//设置形象框
			if(PKActivity.data.avator!=null&&PKActivity.data.avator.contains("frame=")){
				// The frame URL is everything after the first "frame=" in the avatar URL, skipping
				// its 6 characters, then URL-decoded as UTF-8. If decoding throws, the raw
				// substring is used instead.
				String url=PKActivity.data.avator.substring(PKActivity.data.avator.indexOf("frame=")+6);
				try {
					url=URLDecoder.decode(url, "utf-8");
				} catch (Exception e) {
				}
				
				bitmapUtils.display(ivAvatarFrame, url, new BitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadCompleted(ImageView container,
							String uri, Bitmap bitmap,
							BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						// The frame is refit to 55 dp square and then rounded before display.
						Bitmap b= BitmapUtil.fixImage(bitmap,AppTools.dip2px(mContext, 55), AppTools.dip2px(mContext, 55));
						b= BitmapUtil.createRoundImage(b);
						ivAvatarFrame.setImageBitmap(b);
					}
					
					@Override
					public void onLoadFailed(ImageView container, String uri,
							Drawable drawable) {
					}
				});
			}
			name_textview.setText(PKActivity.data.nick);
		}

		// The opponent side mirrors the user's own side, but its head image comes from avator_head
		// and is scaled with zoom. Its frame is still parsed from avator.
		if (PKActivity.opponentData != null) {
			if (PKActivity.opponentData.avator_head != null) {
				bitmapUtils.configDefaultLoadingImage(context.getResources().getDrawable(R.drawable.default_headimg));
				bitmapUtils.configDefaultLoadFailedImage(context.getResources().getDrawable(R.drawable.default_headimg));
				bitmapUtils.display(head_imageview_2, PKActivity.opponentData.avator_head, new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View arg0, String arg1,
							Bitmap arg2, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						Bitmap bitmap = BitmapUtil.zoom(arg2, AppTools.dip2px(mContext, 40), AppTools.dip2px(mContext, 40));
						head_imageview_2.setImageBitmap(bitmap);
					}
					@Override
					public void onLoadFailed(View arg0, String arg1,
							Drawable arg2) {
					}
				});
			}
			
			final ImageView ivAvatarFrame = (ImageView) findViewById(R.id.iv_avatarframe2);
			//设置形象框
			if(PKActivity.opponentData.avator!=null&&PKActivity.opponentData.avator.contains("frame=")){
				String url=PKActivity.opponentData.avator.substring(PKActivity.opponentData.avator.indexOf("frame=")+6);
				try {
					url=URLDecoder.decode(url, "utf-8");
				} catch (Exception e) {
				}
				
				bitmapUtils.display(ivAvatarFrame, url, new BitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadCompleted(ImageView container,
							String uri, Bitmap bitmap,
							BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						Bitmap b= BitmapUtil.fixImage(bitmap,AppTools.dip2px(mContext, 55), AppTools.dip2px(mContext, 55));
						b= BitmapUtil.createRoundImage(b);
						ivAvatarFrame.setImageBitmap(b);
					}
					
					@Override
					public void onLoadFailed(ImageView container, String uri,
							Drawable drawable) {
					}
				});
			}
			
			name_textview_2.setText(PKActivity.opponentData.nick);
		}
	}
	
	
	/**
	 * The handler binds to the looper of the thread constructing the dialog. It ignores the
	 * message code and always sets the same waiting text.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			alert_textview.setText("30秒战书已经送达，对方有些胆怯正在犹豫是否应战...");
		};
	};
}
