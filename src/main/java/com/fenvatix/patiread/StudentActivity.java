/*
 * Shows a student's class home screen. onCreate reads class_id and homework_id from the launching
 * intent and posts homework_id to the member-home endpoint. On success it fills the header (class
 * title, assistant switch, current homework with read/recite/listen buttons) and builds a two-page
 * pager of works and class-feed fragments. Each successful response overwrites homeData and
 * class_id, and listeners read these fields when clicked. A receiver registered in onCreate and
 * unregistered in onDestroy reloads the data when homework is published, or refreshes the feed
 * fragment after a class post. The isDestoryed flag stops late network callbacks from touching the
 * UI.
 */
package com.fenvatix.patiread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.ui.TabPageIndicator;
import com.fenvatix.patiread.data.ReadInfoBaseData;
import com.fenvatix.patiread.data.StudentClassHomeData;
import com.fenvatix.patiread.fragment.StudentAnecdoteFragment;
import com.fenvatix.patiread.fragment.StudentWorksFragment;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.view.AvatarView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class StudentActivity extends MyBaseFragmentActivity {
	/**
	 * Used as the first page index in initFragments and also passed to setOffscreenPageLimit in
	 * initViews.
	 */
	public static final int STUDENT = 0;

	private View rootView;

	private ViewPager mViewPager;
	private TabPageIndicator mIndicator;

	/**
	 * Its length (2) sets the fragment array size and the adapter's page count, so a new tab needs
	 * a matching fragment in initFragments.
	 */
	private String[] titles = { "已交练习", "班级动态" };

	/**
	 * Null until the first successful load, which refreshClassFeed checks; the adapter's
	 * instantiateItem overwrites entries with the instances the FragmentManager actually attaches.
	 */
	private BaseFragment[] mFragments;

	private FragmentPagerAdapter mAdapter;

	private ImageView back_imageview;
	private TextView title_textview;
	private TextView name_textview;

	private ImageView read_mark_imageview;
	private ImageView recite_mark_imageview;
	private ImageView listen_mark_imageview;

	private TextView read_textview;
	private TextView recite_textview;
	private TextView listen_textview;

	private TextView more_textview;
	private ImageView change_assistant_imageview;

	private ImageView publish_pati_anectode_imageview;

	/**
	 * Lets the anonymous listeners reach the outer activity.
	 */
	private StudentActivity activity;

	private LinearLayout recommend_layout;
	private LinearLayout recommend_content_layout;

	/**
	 * Replaced on each successful request; it stays null before that and becomes null again if the
	 * parser returns null.
	 */
	public StudentClassHomeData homeData;

	/**
	 * Starts as the intent extra but is overwritten with the server's classInfo.id on success;
	 * feed refreshes and anecdote publishing use the latest value.
	 */
	private String class_id;

	/**
	 * Empty when launched through the two-argument start; null if the extra is absent.
	 */
	private String homework_id;

	/**
	 * Delegates with an empty homework id.
	 */
	public static void start(Context context, String class_id) {
		start(context, class_id, "");
	}

	/**
	 * The extra keys must match the ones read in onCreate.
	 */
	public static void start(Context context, String class_id, String homework_id) {
		Intent intent = new Intent(context, StudentActivity.class);
		intent.putExtra("class_id", class_id);
		intent.putExtra("homework_id", homework_id);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		class_id = getIntent().getStringExtra("class_id");
		homework_id = getIntent().getStringExtra("homework_id");
		rootView = mInflater.inflate(R.layout.activity_student_class, getContentGroup(), false);
		setMyContentView(rootView);
		initViews();
		initData();
		// The receiver is unregistered in onDestroy.
		registerStudentReceiver();
	}

	private void registerStudentReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fenvatix.patiread.teacher.publish.homework");
		// These action strings must match the senders and the comparisons in
		// studentReceiver.onReceive.
		intentFilter.addAction("publish_class_feen_success");
		registerReceiver(studentReceiver, intentFilter);
	}

	@Override
	protected void initViews() {
		hideTitle();
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// ViewPager raises any limit below 1 to 1, so this 0 has the same effect as the later
		// setOffscreenPageLimit(1).
		mViewPager.setOffscreenPageLimit(STUDENT);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		back_imageview = (ImageView) rootView.findViewById(R.id.back_imageview);
		title_textview = (TextView) rootView.findViewById(R.id.title_textview);
		name_textview = (TextView) rootView.findViewById(R.id.name_textview);

		read_mark_imageview = (ImageView) rootView.findViewById(R.id.read_mark_imageview);
		recite_mark_imageview = (ImageView) rootView.findViewById(R.id.recite_mark_imageview);
		listen_mark_imageview = (ImageView) rootView.findViewById(R.id.listen_mark_imageview);
		more_textview = (TextView) rootView.findViewById(R.id.more_textview);
		change_assistant_imageview = (ImageView) rootView.findViewById(R.id.change_assistant_imageview);

		read_textview = (TextView) rootView.findViewById(R.id.read_textview);
		recite_textview = (TextView) rootView.findViewById(R.id.recite_textview);
		listen_textview = (TextView) rootView.findViewById(R.id.listen_textview);

		publish_pati_anectode_imageview = (ImageView) rootView.findViewById(R.id.publish_pati_anectode_imageview);
		// Hidden until the feed tab is selected in the page-change listener.
		publish_pati_anectode_imageview.setVisibility(View.GONE);

		recommend_layout = (LinearLayout) rootView.findViewById(R.id.recommend_layout);
		// Stays hidden until setRecommend receives a non-empty list.
		recommend_layout.setVisibility(View.GONE);

		recommend_content_layout = (LinearLayout) rootView.findViewById(R.id.recommend_content_layout);

		// The flag is set before finish so any pending request callback returns early instead of
		// updating a finishing screen.
		back_imageview.setOnClickListener(v -> {
            isDestoryed = true;
            activity.finish();
        });
	}

	@Override
	protected void initData() {
		// Both the success and fail callbacks call hideOtherPage, which clears this loading state.
		showLoading();
		requestData();
	}

	private void requestData() {
		MyHttpUtils httpUtils = new MyHttpUtils();
		// homework_id is the only body parameter; class_id is not sent, and the class shown comes
		// from the response.
		httpUtils.addBodyParam("homework_id", homework_id);

		httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_MemberHomeUrl(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String obj) {
				// Skips all UI work once the screen has been left or destroyed.
				if (isDestoryed) {
					return;
				}
				hideOtherPage();
				JsonObject jsonObject = JsonObject.parse(obj);
				StudentClassHomeData data = StudentClassHomeData.parser(jsonObject.getJsonObject("data"));
				homeData = data;
				if (homeData == null) {
					showNullContentPage("暂无数据");
					return;
				}
				// Only the exact value "0" is treated as not joined; null or any other value
				// continues to the normal layout.
				if (TextUtils.equals(data.isJoinClass, "0")) {
					showNullContentPage("班级被解散或者存在异常");
					return;
				}
				// Stored before the fragments are built or refreshed so they receive the server's
				// class id.
				class_id = homeData.classInfo.id;
				// The header is filled before initFragments, and both read homeData.classInfo.
				initCommonHead();
				initFragments();
			}

			@Override
			public void fail(int errorNo, String strMsg) {
				if (isDestoryed) {
					return;
				}
				hideOtherPage();
				showNullContentPage(strMsg);
			}
		});
	}

	private void initCommonHead() {
		// Falls back to a fixed title when the class name is null or empty.
		title_textview.setText(TextUtils.isEmpty(homeData.classInfo.name) ? "我的班级" : homeData.classInfo.name);
		// Only is_assistant "1" shows the switch, which opens the assistant view of the same class
		// and closes this screen.
		if (TextUtils.equals("1", homeData.memberInfo.is_assistant)) {
			change_assistant_imageview.setVisibility(View.VISIBLE);
			change_assistant_imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AssistantClassActivity.start(activity, homeData.classInfo.id);
					activity.finish();
				}
			});
		} else {
			change_assistant_imageview.setVisibility(View.GONE);
		}

		if (homeData.homework != null) {
			rootView.findViewById(R.id.homework_content_layout).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.no_homework_textview).setVisibility(View.GONE);
			name_textview.setText(homeData.homework.readtext.name);
			// Each status maps "0" to hidden, "1" to a first-time label and "2" to a repeat label;
			// any other value leaves the view as the layout or an earlier load left it.
			if (TextUtils.equals(homeData.listenStatus, "0")) {
				listen_textview.setVisibility(View.GONE);
			} else {
				if (TextUtils.equals(homeData.listenStatus, "1")) {
					listen_textview.setVisibility(View.VISIBLE);
					listen_textview.setText("赏听");
				} else if (TextUtils.equals(homeData.listenStatus, "2")) {
					listen_textview.setVisibility(View.VISIBLE);
					listen_textview.setText("再听一次");
				}
			}
			if (TextUtils.equals(homeData.readStatus, "0")) {
				read_textview.setVisibility(View.GONE);
			} else {
				if (TextUtils.equals(homeData.readStatus, "1")) {
					read_textview.setVisibility(View.VISIBLE);
					read_textview.setText("朗读");
				} else if (TextUtils.equals(homeData.readStatus, "2")) {
					read_textview.setVisibility(View.VISIBLE);
					read_textview.setText("再读一次");
				}
			}
			if (TextUtils.equals(homeData.reciteStatus, "0")) {
				recite_textview.setVisibility(View.GONE);
			} else {
				if (TextUtils.equals(homeData.reciteStatus, "1")) {
					recite_textview.setVisibility(View.VISIBLE);
					recite_textview.setText("背诵");
				} else if (TextUtils.equals(homeData.reciteStatus, "2")) {
					recite_textview.setVisibility(View.VISIBLE);
					recite_textview.setText("再背一次");
				}
			}

			// These listeners read homeData when clicked, so after a reload they use the newest
			// homework.
			more_textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StudentTotalHomeworksActivity.start(activity, homeData.memberInfo.user.nick);
				}
			});
			read_textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PrepareGeneralReadingActivity.start(activity, homeData.homework.readtext.id, homeData.homework.id);
				}
			});
			recite_textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PrepareReciteReadingActivity.start(activity, homeData.homework.readtext.id, homeData.homework.id);
				}
			});
			listen_textview.setOnClickListener((v) -> HomeworkModelReadActivity.start(this.activity, this.homeData.homework.readtext.id, this.homeData.homework.id));
		} else {
			rootView.findViewById(R.id.homework_content_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.no_homework_textview).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each call clears the container and rebuilds it. Cells are half the screen wide; the cover
	 * area is screenWidth*9/32 high, a 16:9 area for that width. With screenWidth 1080 this gives
	 * 540 by 303 (integer 9720/32), plus 10dp for the image or 45dp for the whole cell.
	 */
	public void setRecommend(ArrayList<ReadInfoBaseData> infoBaseDatas) {
		if (infoBaseDatas != null && infoBaseDatas.size() > 0) {
			recommend_layout.setVisibility(View.VISIBLE);
			recommend_content_layout.removeAllViews();
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth * 9 / 32 + AppTools.dip2px(activity, 45));
			layoutParams.leftMargin = AppTools.dip2px(activity, 15);
			final RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(screenWidth / 2, screenWidth * 9 / 32 + AppTools.dip2px(activity, 10));
			for (int i = 0; i < infoBaseDatas.size(); i++) {
				final ReadInfoBaseData item = infoBaseDatas.get(i);
				// Items without a cover are skipped, so fewer cells than items may appear; if
				// every item is skipped, the section is still shown with no cells.
				if (TextUtils.isEmpty(item.readtextInfo.cover_url)) {
					continue;
				}

				LinearLayout itemView = (LinearLayout) mInflater.inflate(R.layout.item_works_recommend, null);
				final ImageView work_imageview = (ImageView) itemView.findViewById(R.id.work_imageview);
				work_imageview.setLayoutParams(imageLayoutParams);
				// White placeholders appear while the cover loads and if loading fails.
				bitmapUtils.configDefaultLoadingImage(R.color.white);
				bitmapUtils.configDefaultLoadFailedImage(R.color.white);
				bitmapUtils.display(work_imageview, item.readtextInfo.cover_url, new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
						// The loaded bitmap is scaled to the same size set on the image's layout
						// params.
						Bitmap zoombitmap = BitmapUtil.zoom(bitmap, screenWidth / 2, screenWidth * 9 / 32 + AppTools.dip2px(activity, 10));
						work_imageview.setImageBitmap(zoombitmap);
					}

					@Override
					public void onLoadFailed(View container, String uri,Drawable drawable) {
						bitmapUtils.configDefaultLoadFailedImage(R.color.white);
					}
				});

				AvatarView avatarView = (AvatarView) itemView.findViewById(R.id.avatorview);
				avatarView.setAvatarHead(item.userInfo, 35, 25);
				avatarView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ReaderMainActivity.Companion.start(activity, item.userInfo.id);
					}
				});
				TextView workNameTextView = (TextView) itemView.findViewById(R.id.work_name_textview);
				// Draws a black shadow offset by 3px with radius 2 so the name stays readable over
				// the cover.
				workNameTextView.setShadowLayer(2, 3, 3, Color.BLACK);
				workNameTextView.setText(item.readtextInfo.name);
				TextView recommTextView = (TextView) itemView.findViewById(R.id.recommend_textview);
				recommTextView.setText("官方推荐");
				TextView nickTextView = (TextView) itemView.findViewById(R.id.name_textview);
				nickTextView.setText(item.userInfo.nick);

				TextView scoreTextView = (TextView) itemView.findViewById(R.id.score_textview);
				// Works of type "3" show a fixed label instead of a score and open the model-read
				// page with this screen's homework_id; all other types show the score and open the
				// detail page.
				if (TextUtils.equals(item.works_type, "3")) {
					scoreTextView.setText("已听");
				} else {
					scoreTextView.setText(item.score + "分");
				}

				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (TextUtils.equals(item.works_type, "3")) {
							HomeworkModelReadActivity.start(activity, item.id, homework_id);
						} else {
							HomeworkDetailActivity.showPage(activity, item.id, false);
						}

					}
				});

				// All cells share one params object, including the 15dp left margin.
				recommend_content_layout.addView(itemView, layoutParams);
			}
		} else {
			// Only hides the section; views added by an earlier call are left in place.
			recommend_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * The first call builds the pager. Later calls, after a broadcast-triggered reload, only
	 * refresh the existing fragments with the current homework id and class id.
	 */
	private void initFragments() {
		if (mFragments == null) {
			mFragments = new BaseFragment[titles.length];

			mFragments[0] = StudentWorksFragment.newInstance();
			// Built from the response's class id, which equals class_id at this point.
			mFragments[1] = StudentAnecdoteFragment.newInstance(homeData.classInfo.id);

			mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

				@Override
				public int getCount() {
					return titles.length;
				}

				@Override
				public Fragment getItem(int position) {

					// The pager calls this only when the FragmentManager has no fragment saved for
					// this position, and it returns the prebuilt instance.
					return mFragments[position];
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					// This may return a fragment restored by the FragmentManager rather than the
					// prebuilt one; storing it keeps the later refresh calls pointed at the
					// fragments actually on screen.
					Object item = super.instantiateItem(container, position);
					mFragments[position] = (BaseFragment) item;
					return item;
				}

				@Override
				public CharSequence getPageTitle(int position) {
					return titles[position];
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					super.destroyItem(container, position, object);
				}

			};
			mViewPager.setAdapter(mAdapter);
			mIndicator.setViewPager(mViewPager);
			mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Tab 0 (works) hides the publish button, and tab 1 (feed) shows it.
					switch (position) {
					case 0:
						publish_pati_anectode_imageview.setVisibility(View.GONE);
						break;
					case 1:
						publish_pati_anectode_imageview.setVisibility(View.VISIBLE);
						publish_pati_anectode_imageview.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Reads class_id when clicked, so the latest server id is used.
								PublishClassAnecdoteActivity.start(activity, class_id);
							}
						});
						break;
					default:
						break;
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int position) {

				}
			});
			// With two tabs, a limit of 1 keeps both pages alive.
			mViewPager.setOffscreenPageLimit(1);// 缓存哪几个页面
		} else {

			((StudentWorksFragment) mFragments[0]).refresh(getHomeworkId());

			((StudentAnecdoteFragment) mFragments[1]).refresh(class_id);

			// Tells the indicator and the adapter to redraw after the fragments have refreshed.
			mIndicator.notifyDataSetChanged();
			mAdapter.notifyDataSetChanged();
		}

		// Every load, including reloads, selects the first tab again.
		mViewPager.setCurrentItem(STUDENT);
		mIndicator.setCurrentItem(STUDENT);
	}

	/**
	 * Shows the base empty page with a retry that shows loading and sends the request again.
	 */
	private void showNullContentPage(final String desc) {
		hideOtherPage();
		showNullContentPage(new onRefreshContentListener() {
			@Override
			public void onRefresh() {
				showLoading();
				requestData();
			}
		}, desc);
	}

	private BroadcastReceiver studentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action string is routed to its own refresh; other actions are ignored.
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (action.equals("com.fenvatix.patiread.teacher.publish.homework")) {
				refreshHomework();
			} else if ("publish_class_feen_success".equals(intent.getAction())) {
				refreshClassFeed();
			}
		}
	};

	/**
	 * A new homework reloads the whole home data; the success path then refreshes the header and
	 * both fragments through initFragments.
	 */
	public void refreshHomework() {
		refreshHead();
	}

	/**
	 * Uses the class_id stored by the last successful load.
	 */
	public void refreshClassFeed() {
		// fragments exist only after the first successful load
		if (mFragments == null) {
			return;
		}
		((StudentAnecdoteFragment) mFragments[1]).refresh(class_id);
	}

	/**
	 * Shows the loading page only if nothing has loaded yet; otherwise it reloads while the
	 * current content stays visible.
	 */
	public void refreshHead() {
		if (homeData == null) {
			showLoading();
		}
		requestData();
	}

	/**
	 * Set by the back button and by onDestroy; checked at the start of both network callbacks.
	 */
	private boolean isDestoryed = false;

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(studentReceiver);
		super.onDestroy();
		isDestoryed = true;
	}

	private Handler handler = new Handler();

	/**
	 * Returns "" when nothing has loaded or the response had no homework; the works fragment
	 * receives this value when it refreshes.
	 */
	public String getHomeworkId() {
		if (homeData != null && homeData.homework != null) {
			return homeData.homework.id;
		}
		return "";
	}
}
