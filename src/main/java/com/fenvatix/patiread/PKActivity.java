/*
 * Shows the player's online PK profile and a list of possible opponents, using two chained POST
 * requests. onResume calls requestData, which loads the profile into the static data field. On
 * success it fills the header through initPage and then calls requestPKOpponentData, which loads
 * the opponent list into PKOpponentList and rebuilds the opponent rows. The whole page uses the
 * base class loading and empty pages. The opponent area has its own loading, error and content
 * layouts, switched by the showInternal and hideInternal helpers, and the loading spinner is an
 * AnimationDrawable that these helpers start and stop.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.ui.RoundImageView;
import com.fenvatix.patiread.data.MyPKData;
import com.fenvatix.patiread.data.PkData;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.AvatarView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 *
 *在线PK
 *
 */
public class PKActivity extends MybaseActivity {
	public static final String TAG = "com.fenvatix.patiread.PKActivity";
	private PKActivity activity;
	private AnimationDrawable internal_loading_animation_drawable;
	private AvatarView head_imageview;
	private LinearLayout change_opponent_button, internal_load_error_layout,
			internal_loading_layout;
	private LinearLayout pk_opponent_layout, other_internal_layout,
			near_game_layout;
	private ImageView internal_loading_imageView;
	private TextView name_textview, winstreak_textview, win_num_textview,
			fail_num_textview, win_rate_textview, near_game_textview,
			today_pk_num_textview, internal_error_loading_text;
	private View rootView;
	/**
	 * Cleared and refilled on every successful opponent response, so it only ever holds the latest
	 * server list; initPKOpponentData builds one row per entry.
	 */
	private ArrayList<PkData> PKOpponentList=new ArrayList<PkData>();
    /**
     * Static, so the value outlives this activity instance. It is written by each successful
     * profile response, including a null result when parsing fails, and onResume tests it to
     * choose between the full loading page and a silent refresh.
     */
    public static MyPKData data;
    public static PkData opponentData;
	/**
	 * Starts this activity from any Context.
	 */
	public static void showPage(Context context){
		context.startActivity(new Intent(context, PKActivity.class));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		rootView=mInflater.inflate(R.layout.pk_activity_layout, getContentGroup(),false);
		setMyContentView(rootView);
		initViews();
		// initData only shows the loading page; the first request is sent from onResume, which
		// Android always runs after onCreate.
		initData();
	}
	@Override
	protected void initViews() {
		setTitleStr("在线PK");
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		head_imageview=(AvatarView) rootView.findViewById(R.id.head_imageview);
		name_textview=(TextView) rootView.findViewById(R.id.name_textview);
		winstreak_textview=(TextView) rootView.findViewById(R.id.winstreak_max_textview);
		win_num_textview=(TextView) rootView.findViewById(R.id.win_num_textview);
		fail_num_textview=(TextView) rootView.findViewById(R.id.fail_num_textview);
		win_rate_textview=(TextView) rootView.findViewById(R.id.win_rate_textview);
		near_game_textview=(TextView) rootView.findViewById(R.id.near_game_textview);
		near_game_layout=(LinearLayout) rootView.findViewById(R.id.near_game_layout);
		pk_opponent_layout=(LinearLayout) rootView.findViewById(R.id.pk_opponent_layout);
		today_pk_num_textview=(TextView) rootView.findViewById(R.id.today_pk_num_textview);
		
		change_opponent_button=(LinearLayout) rootView.findViewById(R.id.change_opponent_button);
		other_internal_layout=(LinearLayout) rootView.findViewById(R.id.other_internal_layout);
		
		internal_load_error_layout=(LinearLayout) rootView.findViewById(R.id.internal_load_error_layout);
		internal_error_loading_text=(TextView) internal_load_error_layout.findViewById(R.id.internal_error_loading_text);
		internal_loading_layout=(LinearLayout) rootView.findViewById(R.id.internal_loading_layout);
		internal_loading_imageView=(ImageView) internal_loading_layout.findViewById(R.id.internal_loading_imageView);
	}

	@Override
	protected void initData() {
		showLoading();
	}
	/**
	 * Fetches the first page of profile data, ten items per page, and parses the "data" object
	 * into the static field. On success it calls initPage before hideOtherPage, so the header is
	 * filled before it becomes visible, and only then requests opponents. A failure shows the base
	 * empty page with a retry action.
	 */
	private void requestData(){
		MyHttpUtils httpUtils=new MyHttpUtils();
		httpUtils.addBodyParam("pageNum", "1");
		httpUtils.addBodyParam("pageSize", "10");
		httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_MyPKInfoUrl(), new MyHttpUtils.OnNetCallBack() {
			
			@Override
			public void success(String result) {
				MyLog.i("zhl", result);
				JsonObject responseObj = JsonObject.parse(result);
				JsonObject content = responseObj.getJsonObject("data");
				data=MyPKData.parser(content);
				// A null parse result means the response was unusable, so the page offers a retry
				// instead of rendering empty fields.
				if(data==null){
					showNullContentPage("大王，当前功能有点问题，请您点击重试~");
				}else {
					initPage();
					hideOtherPage();
					requestPKOpponentData();
				}
			}
			@Override
			public void fail(int responseCode, String message) {
				hideOtherPage();
				// Supplies a default retry prompt when the network layer gives no message.
				if (TextUtils.isEmpty(message)) {
					message = "加载失败啦，点击重新加载~";
				}
				showNullContentPage(message);
				
			}
		});
	}
	/**
	 * Binds the profile fields, the row of recent-result icons and the today's-challenges text,
	 * then sizes the opponent area to fit under the header.
	 */
	private void initPage(){
		head_imageview.setAvatarHead(data,55,40);
		head_imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
		name_textview.setText(data.nick);
		winstreak_textview.setText(data.winstreak_max);
		win_num_textview.setText(data.win_num);
		fail_num_textview.setText(data.fail_num);
		win_rate_textview.setText(data.win_rate);
		// Clears the icons first, because initPage runs again on every resume and would otherwise
		// append a second set.
		near_game_layout.removeAllViews();
		if(data.list==null||data.list.size()==0){
			near_game_layout.setVisibility(View.GONE);
		}else {
			near_game_layout.setVisibility(View.VISIBLE);
			// Measures the label with UNSPECIFIED specs so its natural width is known before
			// layout, since the icon size is derived from it.
			int widthMeasureSpec=View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			int heightMeasureSpec=View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			near_game_textview.measure(widthMeasureSpec, heightMeasureSpec);
			for (int i = 0; i < data.list.size(); i++) {
					RoundImageView imageView=new RoundImageView(activity);
					imageView.setType(0);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Leaves room for ten icons plus 8 dp margins. For example, with screenWidth
					// 1080 px, a 200 px label and 30 dp and 8 dp converting to 90 and 24 px, the
					// result is (1080-200-90)/10-24 = 55 px. The cap at 20 dp (60 px in that
					// example) only applies on wider screens.
					int width=(screenWidth-near_game_textview.getMeasuredWidth()-AppTools.dip2px(activity, 30))/10-AppTools.dip2px(activity, 8);
					if (width>AppTools.dip2px(activity, 20)) {
						width=AppTools.dip2px(activity, 20);
					}
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width, width);
					params.leftMargin=AppTools.dip2px(activity, 8);
					near_game_layout.addView(imageView,params);
					// Only the string "1" counts as a win; any other value, including null, shows
					// the loss icon.
					if (TextUtils.equals(data.list.get(i).is_win, "1")) {
						imageView.setImageResource(R.drawable.icon_sheng);
					}else {
						imageView.setImageResource(R.drawable.icon_fu);
					}
			}
		}
     
		today_pk_num_textview.setText("今日可挑战"+data.have_num+"次");
		// The opponent request disables this button while it runs and enables it again in both
		// callbacks, so a second refresh cannot start until the first one ends.
		change_opponent_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestPKOpponentData();
				
			}
		});

		LinearLayout head_layout=(LinearLayout) rootView.findViewById(R.id.head_layout);
		int widthMeasureSpec=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		head_layout.measure(widthMeasureSpec, heightMeasureSpec);
		MyLog.i("zhl", "高2 = "+head_layout.getMeasuredHeight());
		// The opponent area gets whatever height is left under the header. For example, with
		// screenHeight 1920 px, 170 dp converting to 510 px and a measured head_layout of 600 px,
		// it gets 810 px.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight-AppTools.dip2px(activity, 170)-head_layout.getMeasuredHeight());
		other_internal_layout.setLayoutParams(params);
	}
	private void requestPKOpponentData(){
		// The button is disabled before sending, and both callbacks enable it again.
		change_opponent_button.setEnabled(false);
		showInternalLoading();
		MyHttpUtils httpUtils=new MyHttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_PKUserListUrl(), new MyHttpUtils.OnNetCallBack() {
			
			@Override
			public void success(String result) {
				MyLog.i("zhl", result);
				change_opponent_button.setEnabled(true);
				// The old entries are dropped before parsing, so if the response has no array the
				// list stays empty and the empty message is shown.
				PKOpponentList.clear();
				JsonObject jsonObject=JsonObject.parse(result);
				JsonArray jsonArray=jsonObject.getJsonArray("data");
				if(jsonArray!=null&&jsonArray.size()>0){
					for(int i=0;i<jsonArray.size();i++){
						// Each array element is cast to JsonObject, so the server must send
						// objects in this array.
						PKOpponentList.add(PkData.parse((JsonObject) jsonArray.get(i)));
					}
				}
				// An empty list is handled like an error: the internal error layout shows the
				// message, and tapping it sends the request again.
				if (PKOpponentList.size()==0) {
					showInternalNullContentPage("前不见古人，后不见来者。大王，当前没有人在线陪你玩，点击刷新试试运气~");
				}else {
					initPKOpponentData();
					hideInternalOtherPage();
				}
			}
			
			@Override
			public void fail(int responseCode, String message) {
				change_opponent_button.setEnabled(true);
				hideInternalOtherPage();
				if (TextUtils.isEmpty(message)) {
					message = "加载失败啦，点击重新加载~";
				}
				showInternalNullContentPage(message);
			}
		});
	}
	/**
	 * Rebuilds the opponent rows from PKOpponentList in list order. The local data variable hides
	 * the static profile field inside this loop.
	 */
	private void initPKOpponentData(){
		pk_opponent_layout.removeAllViews();
		for (int i = 0; i < PKOpponentList.size(); i++) {
			LinearLayout contentView=(LinearLayout) mInflater.inflate(R.layout.pk_activity_item_layout, null);
			final PkData data=PKOpponentList.get(i);
			AvatarView head_imageview=(AvatarView) contentView.findViewById(R.id.head_imageview);
			head_imageview.setAvatarHead(data,55,40);
			TextView name_textview=(TextView) contentView.findViewById(R.id.name_textview);
			name_textview.setText(data.nick);
			TextView param_num_textview=(TextView) contentView.findViewById(R.id.param_num_textview);
			param_num_textview.setText(data.win_num+"胜  "+data.fail_num+"负  "+data.win_rate+"%胜率");
			LinearLayout pk_layout=(LinearLayout) contentView.findViewById(R.id.pk_layout);
			pk_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
				}
			});
			
			pk_opponent_layout.addView(contentView, i);
		}
		
	}
	/**
	 * Wraps the base empty page so that a tap shows the loading page again and resends the profile
	 * request.
	 */
	private void showNullContentPage(String message) {
        showNullContentPage(new onRefreshContentListener() {
			
			@Override
			public void onRefresh() {
				showLoading();
				requestData();
			}
		}, message);
    }

	/**
	 * Runs on every return to the screen. Only the first load (data still null) covers the page
	 * with the loading view; later resumes refresh the profile and opponents while the old content
	 * stays visible.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (data==null) {
			showLoading();
		}
		requestData();

	}
	/**
	 * Calls hideInternalOtherPage first, which stops the spinner, and then sets the visibility it
	 * needs: the opponent list hidden and the error layout inside the opponent area shown. Tapping
	 * the error text sends the opponent request again.
	 */
	private void showInternalNullContentPage(String message) {
		hideInternalOtherPage();
		pk_opponent_layout.setVisibility(View.GONE);
		internal_loading_layout.setVisibility(View.GONE);
		other_internal_layout.setVisibility(View.VISIBLE);
		internal_load_error_layout.setVisibility(View.VISIBLE);
		
		if (TextUtils.isEmpty(message)) {
            message = "加载失败啦，点击重新加载~";
        }
		internal_error_loading_text.setText(message);
		internal_load_error_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestPKOpponentData();
			}
		});
    }
	/**
	 * Hides the opponent rows and the error layout and shows the spinner for the opponent area
	 * only; the profile header is not affected.
	 */
	private void showInternalLoading() {
		pk_opponent_layout.setVisibility(View.GONE);
		internal_loading_layout.setVisibility(View.VISIBLE);
		internal_load_error_layout.setVisibility(View.GONE);
		startInternalLoadingAnim();
    }
	/**
	 * Returns the opponent area to its content state: it stops the spinner and hides the loading,
	 * error and wrapper layouts.
	 */
	private void hideInternalOtherPage() {
		stopInternalLoadingAnim();
		pk_opponent_layout.setVisibility(View.VISIBLE);
		other_internal_layout.setVisibility(View.GONE);
		internal_loading_layout.setVisibility(View.GONE);
		internal_load_error_layout.setVisibility(View.GONE);
    }
	/**
	 * Stops any running animation first, then finds the image view and its drawable if they are
	 * not cached yet, and starts the animation only if it is not already running.
	 */
	private void startInternalLoadingAnim() {
        stopInternalLoadingAnim();
        if (internal_loading_imageView == null) {
        	internal_loading_imageView =  (ImageView) internal_loading_layout.findViewById(R.id.internal_loading_imageView);
        }
        // The drawable is read once from the image background and kept; the cast requires that
        // background to be an AnimationDrawable.
        if (internal_loading_animation_drawable == null) {
        	internal_loading_animation_drawable = (AnimationDrawable) internal_loading_imageView.getBackground();
        }
        
        if (!internal_loading_animation_drawable.isRunning()) {
        	internal_loading_animation_drawable.start();
        }
    }

    /**
     * Safe to call before the drawable is cached; it does nothing when there is no running
     * animation.
     */
    private void stopInternalLoadingAnim() {
        if (internal_loading_animation_drawable != null && internal_loading_animation_drawable.isRunning()) {
        	internal_loading_animation_drawable.stop();
        }
    }
    

}
