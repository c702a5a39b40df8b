/*
 * Shows the result of a two-player PK match from a SocketPKResultData. It picks which side is the
 * current user by comparing the logged-in user id with the sponsor's id, then loads both avatars
 * and any avatar frames, shows role tags, and rolls each score as four digits. The constructor
 * inflates the layout and measures the screen before initView and setData run, because setData
 * reads the views and emit needs screenWidth and mView. One main-looper handler drives the
 * 3-second score reveal and, on a win, the confetti and its stop 5 seconds later. Dismissing
 * cancels the pending confetti posts, stops every particle system and finishes PKRecordActivity.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.PKRecordActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.base.set.LoginInfoData;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.PkData;
import com.fenvatix.patiread.data.SocketPKResultData;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.ScrollTextView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.plattysoft.leonids.ParticleSystem;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PkScoreDialog extends Dialog {

	private Context mcontext;
	private ScrollTextView stvScore1;
	private ScrollTextView stvScore2;
	private ScrollTextView stvScore3;
	private ScrollTextView stvScore4;
	private ScrollTextView stvScore5;
	private ScrollTextView stvScore6;
	private ScrollTextView stvScore7;
	private ScrollTextView stvScore8;
	private TextView tvScore1;
	private TextView tvScore2;
	private TextView tvScore3;
	private TextView tvScore4;
	private TextView tvScore5;
	private TextView tvScore6;
	private TextView tvScore7;
	private TextView tvScore8;
	private LinearLayout llScore;
	private LinearLayout llScroll;
	private ImageView ivMypic;
	private ImageView ivYourpic;
	private TextView tvMyName;
	private TextView tvYourname;
	private SocketPKResultData data;
	private ImageView ivPkResult;
	private ImageView ivCrown;
	/**
	 * Bound to the main looper so every posted runnable touches the views on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	
	public PkScoreDialog(Context context, int theme,SocketPKResultData data) {
		super(context, theme);
		this.data = data;
		// Kept in mView because emit later uses this root as the parent view group for the
		// particles.
		mView = getLayoutInflater().inflate(R.layout.dialog_pkscore, null);
		setContentView(mView);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog is the screen width minus 40 pixels and takes the full screen height.
		lp.width = screenWidth - 40;
		lp.height = height;
		dialogWindow.setAttributes(lp);
		mcontext = context;
		initView();
		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Both confetti posts are removed first so neither fires after dismissal; running
				// the stop step directly then halts any systems already emitting.
				handler.removeCallbacks(emitRunable);
				handler.removeCallbacks(stopemitRunable);
				stopemitRunable.run();
			}
		});
		// This must come after initView, because setData writes into the views that initView looks
		// up.
		setData();
	}

	private void initView() {
		stvScore1 = (ScrollTextView) findViewById(R.id.stv_score_1);
		stvScore2 = (ScrollTextView) findViewById(R.id.stv_score_2);
		stvScore3 = (ScrollTextView) findViewById(R.id.stv_score_3);
		stvScore4 = (ScrollTextView) findViewById(R.id.stv_score_4);
		stvScore5 = (ScrollTextView) findViewById(R.id.stv_score_5);
		stvScore6 = (ScrollTextView) findViewById(R.id.stv_score_6);
		stvScore7 = (ScrollTextView) findViewById(R.id.stv_score_7);
		stvScore8 = (ScrollTextView) findViewById(R.id.stv_score_8);
		stvScore1.setParms(22, 40);
		stvScore2.setParms(22, 40);
		stvScore3.setParms(22, 40);
		stvScore4.setParms(22, 40);
		stvScore5.setParms(22, 40);
		stvScore6.setParms(22, 40);
		stvScore7.setParms(22, 40);
		stvScore8.setParms(22, 40);

		tvScore1 = (TextView) findViewById(R.id.tv_score_1);
		tvScore2 = (TextView) findViewById(R.id.tv_score_2);
		tvScore3 = (TextView) findViewById(R.id.tv_score_3);
		tvScore4 = (TextView) findViewById(R.id.tv_score_4);
		tvScore5 = (TextView) findViewById(R.id.tv_score_5);
		tvScore6 = (TextView) findViewById(R.id.tv_score_6);
		tvScore7 = (TextView) findViewById(R.id.tv_score_7);
		tvScore8 = (TextView) findViewById(R.id.tv_score_8);
		// llScroll holds the rolling digits and llScore holds the final digits; setScore swaps
		// their visibility after 3 seconds.
		llScore = (LinearLayout) findViewById(R.id.ll_score);
		llScroll = (LinearLayout) findViewById(R.id.ll_scroll);
		ivMypic = (ImageView)findViewById(R.id.iv_mypic);
		ivYourpic = (ImageView)findViewById(R.id.iv_yourpic);
		tvMyName = (TextView)findViewById(R.id.tv_myname);
		tvYourname = (TextView)findViewById(R.id.tv_yourname);
		ivPkResult = (ImageView)findViewById(R.id.iv_pkresult);
		ivCrown = (ImageView)findViewById(R.id.iv_crown);
		
		findViewById(R.id.iv_close).setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void setData(){
		PkData myData;
		PkData yourData;
		String myHeadUrl;
		String myNick;
		String youHeadUrl;
		String yourNick;
		String myScore;
		String yourScore;
		LoginInfoData loginInfoData = MyappInfo.get_LoginInfoData();
		String uid = loginInfoData.get_userId();
		// TextUtils.equals is null-safe, so two null ids also count as a match; any user who is
		// not the sponsor is treated as the receiver, and the scores are swapped to follow.
		if (TextUtils.equals(uid, data.sponData.user_id)) {
			myData = data.sponData;
			yourData = data.receData;
			myHeadUrl = data.sponData.avator;
			myNick = data.sponData.nick;
			youHeadUrl = data.receData.avator;
			yourNick = data.receData.nick;
			myScore = data.pkData.spon_score;
			yourScore = data.pkData.rece_score;
		}else{
			myData = data.receData;
			yourData = data.sponData;
			myHeadUrl = data.receData.avator;
			myNick =  data.receData.nick;
			youHeadUrl = data.sponData.avator;
			yourNick = data.sponData.nick;
			myScore = data.pkData.rece_score;
			yourScore = data.pkData.spon_score;
		}
		
		// The same loader instance serves both avatars and both frames.
		BitmapUtils bitmapUtils = new BitmapUtils(mcontext);
		bitmapUtils.display(ivMypic, myHeadUrl, new BitmapLoadCallBack<ImageView>() {
			
			@Override
			public void onLoadFailed(ImageView imageView, String uri, Drawable drawable) {
				
			}
			
			@Override
			public void onLoadCompleted(ImageView imageView, String uri, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				// A loaded avatar is scaled to 40 dp square and then made round; the failure
				// callbacks are empty, so a failed load leaves the view as the layout set it.
				Bitmap fiximage = BitmapUtil.fixImage(bitmap, AppTools.dip2px(mcontext, 40), AppTools.dip2px(mcontext, 40));
				ivMypic.setImageBitmap(BitmapUtil.createRoundImage(fiximage));
			}
		});
		
		bitmapUtils.display(ivYourpic, youHeadUrl, new BitmapLoadCallBack<ImageView>() {
			
			@Override
			public void onLoadFailed(ImageView imageView, String uri, Drawable drawable) {
				
			}
			
			@Override
			public void onLoadCompleted(ImageView imageView, String uri, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				Bitmap fiximage = BitmapUtil.fixImage(bitmap, AppTools.dip2px(mcontext, 40), AppTools.dip2px(mcontext, 40));

				ivYourpic.setImageBitmap(BitmapUtil.createRoundImage(fiximage));
			}
		});
		final ImageView ivAvatarFrame = (ImageView)findViewById(R.id.iv_avatarframe);
		// A frame is shown only when the avatar URL carries "frame=". The frame path is all text
		// after the first "frame=", so "...?frame=a%2Fb.png" gives "a%2Fb.png", which decodes to
		// "a/b.png".
		if(myHeadUrl != null && myHeadUrl.contains("frame=")){
			String mAvatarframePath = myHeadUrl.substring(myHeadUrl.indexOf("frame=") + "frame=".length());
			try {
				mAvatarframePath = URLDecoder.decode(mAvatarframePath, "utf-8");
			} catch(Exception e) {}
			bitmapUtils.display(ivAvatarFrame, mAvatarframePath, new BitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadFailed(ImageView imageView, String uri,
										 Drawable drawable) {
				}

				@Override
				public void onLoadCompleted(ImageView imageView, String uri,
											Bitmap bitmap, BitmapDisplayConfig config,
											BitmapLoadFrom from) {
					// Frames are scaled to 55 dp square, larger than the 40 dp avatar, and are not
					// rounded.
					Bitmap fiximage = BitmapUtil.fixImage(bitmap, AppTools.dip2px(mcontext, 55), AppTools.dip2px(mcontext, 55));
					ivAvatarFrame.setImageBitmap(fiximage);
				}
			});
		}
		final ImageView ivyourAvatarFrame = (ImageView)findViewById(R.id.iv_youravatarframe);
		if(youHeadUrl != null && youHeadUrl.contains("frame=")){
			String mAvatarframePath = youHeadUrl.substring(youHeadUrl.indexOf("frame=") + "frame=".length());
			try {
				mAvatarframePath = URLDecoder.decode(mAvatarframePath, "utf-8");
			} catch(Exception e) {}
			bitmapUtils.display(ivyourAvatarFrame, mAvatarframePath, new BitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadFailed(ImageView imageView, String uri,
										 Drawable drawable) {
				}

				@Override
				public void onLoadCompleted(ImageView imageView, String uri,
											Bitmap bitmap, BitmapDisplayConfig config,
											BitmapLoadFrom from) {
					Bitmap fiximage = BitmapUtil.fixImage(bitmap, AppTools.dip2px(mcontext, 55), AppTools.dip2px(mcontext, 55));
					ivyourAvatarFrame.setImageBitmap(fiximage);
				}
			});
		}

		tvMyName.setText(myNick);
		tvYourname.setText(yourNick);
		
		ImageView ivRoleTag = (ImageView)findViewById(R.id.iv_teacher);
		// The tag shows for a teacher or an official account; only an official account replaces
		// the image, so a teacher keeps the layout's default image.
		ivRoleTag.setVisibility(myData.isTeacher() || myData.isOfficial() ? View.VISIBLE : View.GONE);
		if(myData.isOfficial()) {
			ivRoleTag.setImageResource(R.drawable.icon_official);
		}
		
		ImageView ivyourRoleTag = (ImageView)findViewById(R.id.iv_yourrole);
		ivyourRoleTag.setVisibility(yourData.isTeacher() || yourData.isOfficial() ? View.VISIBLE : View.GONE);
		if(yourData.isOfficial()) {
			ivyourRoleTag.setImageResource(R.drawable.icon_official);
		}
		
		try {
			// The scores arrive as strings; a null or non-numeric value throws here, so the catch
			// below logs it and skips both the scores and the win or lose images.
			setScore(new Float(myScore),
					new Float(yourScore));
			
			
			// The winner comes from win_uid, not from comparing the scores, and the confetti plays
			// only when the current user is the winner.
			if (TextUtils.equals(uid, data.pkData.win_uid)) {
				ivPkResult.setImageResource(R.drawable.icon_pksuccess);
				ivCrown.setImageResource(R.drawable.icon_success);
				handler.post(emitRunable);
			}else{
				ivCrown.setImageResource(R.drawable.icon_fail);
				ivPkResult.setImageResource(R.drawable.icon_pkfail);
			}
		} catch (Exception e) {
			MyLog.e("xx", e.getMessage());
		}	
	}
	/**
	 * Highlights the four digit boxes of the higher score; on a tie, or when myScore is lower, the
	 * opponent's boxes are highlighted.
	 */
	public void setScore(float myScore, float yourScore) {
		if (myScore > yourScore) {
			tvScore1.setBackgroundResource(R.drawable.shape_score_back_yellow);
			tvScore2.setBackgroundResource(R.drawable.shape_score_back_yellow);
			tvScore3.setBackgroundResource(R.drawable.shape_score_back_yellow);
			tvScore4.setBackgroundResource(R.drawable.shape_score_back_yellow);
			stvScore1.setBackgroundResource(R.drawable.shape_score_back_yellow);
			stvScore2.setBackgroundResource(R.drawable.shape_score_back_yellow);
			stvScore3.setBackgroundResource(R.drawable.shape_score_back_yellow);
			stvScore4.setBackgroundResource(R.drawable.shape_score_back_yellow);
		} else {
			tvScore5.setBackgroundResource(R.drawable.shape_score_back_yellow);
			tvScore6.setBackgroundResource(R.drawable.shape_score_back_yellow);
			tvScore7.setBackgroundResource(R.drawable.shape_score_back_yellow);
			tvScore8.setBackgroundResource(R.drawable.shape_score_back_yellow);
			stvScore5.setBackgroundResource(R.drawable.shape_score_back_yellow);
			stvScore6.setBackgroundResource(R.drawable.shape_score_back_yellow);
			stvScore7.setBackgroundResource(R.drawable.shape_score_back_yellow);
			stvScore8.setBackgroundResource(R.drawable.shape_score_back_yellow);
		}
		// split the score (two decimals kept) into four single digits
		int score = (int) (myScore * 100);
		// The cast truncates rather than rounds. For example, 95.5 gives 9550, which splits into
		// 9, 5, 5 and 0; a score of 100 gives 10000, so the first box shows "10".
		int a1 = score / 1000;
		int a2 = (score - a1 * 1000) / 100;
		int a3 = (score - a1 * 1000 - a2 * 100) / 10;
		// This equals score % 10, the hundredths digit.
		int a4 = ((score % 1000) % 100) % 10;
		tvScore1.setText(a1 +"");
		tvScore2.setText(a2 +"");
		tvScore3.setText(a3 +"");
		tvScore4.setText(a4 +"");

		// The final digits are already written into the hidden llScore boxes while all eight
		// rolling views start together.
		stvScore1.startScroll();
		stvScore2.startScroll();
		stvScore3.startScroll();
		stvScore4.startScroll();
		stvScore5.startScroll();
		stvScore6.startScroll();
		stvScore7.startScroll();
		stvScore8.startScroll();

		int score2 = (int) (yourScore * 100);
		int b1 = score2 / 1000;
		int b2 = (score2 - b1 * 1000) / 100;
		int b3 = (score2 - b1 * 1000 - b2 * 100) / 10;
		int b4 = ((score2 % 1000) % 100) % 10;
		tvScore5.setText(b1 + "");
		tvScore6.setText(b2 + "");
		tvScore7.setText(b3 + "");
		tvScore8.setText(b4 + "");
		// After 3000 ms the rolling stops and the static digits replace it. This post is not
		// removed on dismissal.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stvScore1.stopScroll();
				stvScore2.stopScroll();
				stvScore3.stopScroll();
				stvScore4.stopScroll();
				stvScore5.stopScroll();
				stvScore6.stopScroll();
				stvScore7.stopScroll();
				stvScore8.stopScroll();
				llScroll.setVisibility(View.GONE);
				llScore.setVisibility(View.VISIBLE);
			}
		}, 3000);
	}

	/**
	 * Collects every started particle system so that stopemitRunable can halt them all.
	 */
	private List<ParticleSystem> systems = new ArrayList<ParticleSystem>();
	/**
	 * A one-based column counter that also selects the confetti image; each emit call advances it.
	 */
	private int index = 1;
	/**
	 * Five confetti images, one per column, indexed by index - 1.
	 */
	private int[] ResId = new int[]{R.drawable.confeti2, R.drawable.confeti3, R.drawable.confeti4, R.drawable.confeti5, R.drawable.confeti6};
	private int screenWidth;
	private View mView;
	
	/**
	 * Fires five emits in a row, which covers columns 1 to 5, then schedules the stop 5 seconds
	 * later.
	 */
	Runnable emitRunable = new Runnable() {
		@Override
		public void run() {
			emit();
			emit();
			emit();
			emit();
			emit();
			handler.postDelayed(stopemitRunable, 5000);
		}
	};
	/**
	 * Stops emission only; particles already launched stay visible until their time to live ends.
	 */
	Runnable stopemitRunable = new Runnable() {
		@Override
		public void run() {
			for (ParticleSystem particleSystem : systems) {
				particleSystem.stopEmitting();
			}
		}
	};
	// launches confetti from the next of five columns across the screen top
	private void emit() {
		Random random = new Random();
		// Centre of column index out of five: with screenWidth 1000, index 1 gives 200 - 100 = 100
		// and index 5 gives 1000 - 100 = 900.
		final int x = (screenWidth * index / 5) - screenWidth/10;
		// Two random values from 60 to 119 are sorted into min and max below, so the angle range
		// is always in order and centred near straight down.
		int maxrange = random.nextInt(60) + 60;
		int minrange = random.nextInt(60) + 60;
		int resid = ResId[index-1];
		// Up to 80 particles of the column's image, each living 6000 ms, attached to the current
		// activity from AppManager.
		ParticleSystem system = new ParticleSystem(AppManager.getAppManager().currentActivity(), 80, resid , 6000);
		system.setParentViewGroup((ViewGroup) mView)
		.setSpeedModuleAndAngleRange(0f, 0.3f, Math.min(minrange, maxrange), Math.max(minrange, maxrange))
		.setRotationSpeed(144)
		.setAcceleration(0.00005f, 90)
		.emit(x, 0, 4);
		systems.add(system);
		index ++;
	}

	/**
	 * super.dismiss runs the dismiss listener's confetti cleanup; the following line also finishes
	 * PKRecordActivity, so closing the result, including through the close icon, leaves that
	 * screen too.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		AppManager.getAppManager().finishActivity(PKRecordActivity.class);
	}
}
