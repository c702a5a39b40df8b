/*
 * Shows the user's wallet: a balance header above a paged list of wallet records fetched by POST
 * from the wallet URL, with withdrawing and the earning link both gated behind a WeChat
 * authorization. requestData loads one page of 20 according to mIndex, which pull-to-refresh
 * resets and load-more advances. Each successful response rebuilds the header through initHead and
 * then replaces or extends itemList behind the adapter. The header buttons set type and start
 * ThirdLoginProcess.login. Its listener stores the returned map in hash and calls checkWxAccount,
 * which then opens click_url or starts WithdrawActivity depending on type.
 */
package com.fenvatix.patiread.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.WithdrawActivity;
import com.fenvatix.patiread.adapter.MyRMBFragmentAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.base.set.ParserActivityAction;
import com.fenvatix.patiread.data.MyRMBPageData;
import com.fenvatix.patiread.data.WallterData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.login.ThirdLoginProcess;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyRMBFragment extends BaseFragment {
	public static final String TAG = "com.fenvatix.patiread.fragment.MyRMBFragment";

	private FragmentActivity activity;
	private View rootView;
	private XListView mXlv;
	/**
	 * One-based page number sent as "page"; while it is 1 a response replaces the list instead of
	 * extending it.
	 */
	private int mIndex = 1;
	private MyRMBFragmentAdapter mAdapter;
	private ArrayList<WallterData> itemList = new ArrayList<WallterData>();
	/**
	 * Records whether footView is currently attached, so the footer is added at most once and
	 * removed only when present.
	 */
	private boolean isAddFootView = false;
	private View footView;
	/**
	 * User info map from the last successful WeChat login; checkWxAccount reads its "unionid" and
	 * "openid" entries.
	 */
	private HashMap<String,String> hash;
	/**
	 * Balance string from the latest response, handed to WithdrawActivity when withdrawing.
	 */
	private String rmbAmount="0";
	/**
	 * Page-one response; later pages are appended to its wallterList, and checkWxAccount reads its
	 * click_url.
	 */
	private MyRMBPageData data;
	private int type=0;//用于区分在哪个界面授权登录的：0，为阅读转化处；1，提现处。	

	public static MyRMBFragment newInstance() {
		MyRMBFragment fragment = new MyRMBFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rootView = mInflater.inflate(R.layout.fragment_my_rmb,getContentGroup(),false);
		setContentView(rootView);
		initViews();
		// initViews must run first, because initData sets the adapter on the mXlv that initViews
		// looks up.
		initData();
	}

	@Override
	protected void initViews() {
		hideTitle();
		mXlv = (XListView) rootView.findViewById(R.id.xlv);
		// Header layout holding the balance text and the buttons that initHead finds with
		// findViewById.
		View v = mInflater.inflate(R.layout.fragment_my_rmb_head,null);
		mXlv.addHeaderView(v);
		mXlv.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				mIndex = 1;
				requestData();
			}
			
			@Override
			public void onLoadMore() {
				// The page is advanced before the request; fail rolls it back if the request does
				// not succeed.
				mIndex ++;
				requestData();
			}
		});
	}

	@Override
	protected void initData() {
		mAdapter = new MyRMBFragmentAdapter(activity, itemList);
		mXlv.setAdapter(mAdapter);
		showLoading();
		requestData();
	}

	private void requestData() {
		MyHttpUtils mHttp = new MyHttpUtils();
		mHttp.addBodyParam("page", String.valueOf(mIndex));
		// Page size of 20, which matches the size check below that turns off load-more.
		mHttp.addBodyParam("right", "20");
		mHttp.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getWalletUrl(), new MyHttpUtils.OnNetCallBack() {
			
			@Override
			public void success(String json) {
				hideOtherPage();
				stop();
				JsonObject data = JsonObject.parse(json);
				MyRMBPageData responseData = MyRMBPageData.parser(data.getJsonObject("data"));
				// An unparseable response shows a full-page empty state on page one; on later
				// pages it only stops offering load-more.
				if (responseData == null) {
					if (mIndex <= 1) {
						showNullContentPage("暂无数据");
					} else {
						mXlv.setPullLoadEnable(false);
					}
					return;
				} else {
					if (mIndex == 1) {
						MyRMBFragment.this.data = responseData;
					}
					// The header is rebuilt on every usable response, so its click handlers always
					// capture the newest responseData.
					initHead(responseData);
					if (responseData.wallterList == null || responseData.wallterList.size() == 0) {
						if (mIndex <= 1) {
							// On page one an empty list gets a footer message under the header
							// instead of a full-page empty state, so the balance stays visible.
							addFootNullContentPage("暂无消费记录数据");
						} else {
							mXlv.setPullLoadEnable(false);
						}
						return;
					} else {
						removeFootNullContentPage();
					}
					if (responseData.wallterList == null) {
						responseData.wallterList = new ArrayList<WallterData>();
					}
					// A short page is treated as the last one: 13 items turns load-more off.
					// Exactly 20 keeps it on, and if the next page is then empty, the branch above
					// turns it off.
					if (responseData.wallterList.size() < 20) {
						MyLog.i("dev", "responseData.wallterList.size() = " + responseData.wallterList.size());
						mXlv.setPullLoadEnable(false);
					} else {
						mXlv.setPullLoadEnable(true);
					}
					// Page one replaces both data and itemList; later pages are appended to both
					// data.wallterList and the adapter's list.
					if (mIndex == 1) {
						MyRMBFragment.this.data = responseData;
						itemList.clear();
					} else {
						MyRMBFragment.this.data.wallterList.addAll(responseData.wallterList);
					}
					itemList.addAll(responseData.wallterList);
					mAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void fail(int errorCode, String errorMsg) {
				// Undoes the increment made by onLoadMore so the next load-more retries the same
				// page; on page one there is nothing to undo.
				if (mIndex > 1) {
					mIndex --;
				}
				showNullContentPage(errorMsg);
				stop();
			}
		});
	}
	
	/**
	 * Receives the login result and dismisses the mDialog shown before login. It stops on failure
	 * or a null map, and goes on to the account check only when both unionid and openid are
	 * non-empty.
	 */
	private ThirdLoginProcess.loginDataListener listener=new ThirdLoginProcess.loginDataListener() {
		@Override
		public void setHashMap(HashMap<String, String> map,boolean flag) {
			mDialog.dismiss();
			if(!flag||map==null){
				return;
			}
			hash=map;
			for(Map.Entry<String,String> entry : hash.entrySet()){
				MyLog.i("获取用户信息回调后-dev---",entry.getKey());
			}
			if(hash!=null){
				if(!TextUtils.isEmpty(hash.get("unionid"))&&!TextUtils.isEmpty(hash.get("openid"))){
					checkWxAccount();
				}
			}
		}
	};
	
	private void initHead(final MyRMBPageData responseData) {
		findViewById(R.id.question_imageivew).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CustomDialog dialog = new CustomDialog(activity, R.style.MyDialogStyle);
				dialog.setTitle("温馨提示");
				dialog.setMessage("爬梯朗读对用户打赏收益收取8%服务费。");
				dialog.hideNegativeButton();
				dialog.setPositiveButton("知道了", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		TextView numberTextview = (TextView) findViewById(R.id.number_textview);
		// The stored value stays raw, even though the display falls back to "0" when the amount is
		// empty.
		rmbAmount=responseData.rmbAmount;
		numberTextview.setText(TextUtils.isEmpty(responseData.rmbAmount) ? "0" : responseData.rmbAmount);
		TextView withdrawTextview = (TextView) findViewById(R.id.withdraw_textview);
		withdrawTextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wallet actions are enabled only when close equals "1"; any other value shows the
				// upgrade notice.
				if(TextUtils.equals("1",responseData.close)){
					// A non-empty amount that parses to a non-zero float leads to the withdraw
					// authorization with type 1. An empty amount or one like "0.00" leads to the
					// empty-wallet dialog.
					if(!TextUtils.isEmpty(responseData.rmbAmount)&&Float.parseFloat(responseData.rmbAmount)!=0){			
						final CustomDialog authDialog = new CustomDialog(activity, R.style.MyDialogStyle);
						authDialog.setTitle("安全提示");
						authDialog.setMessage("该功能需要调用您的微信进行授权登录，授权成功后才能提现到您的微信钱包，您确定授权登录吗？");
						authDialog.setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								authDialog.dismiss();
							}
						});
						authDialog.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Login is attempted only when WeChat is installed; otherwise the
								// dialog stays open so the user can cancel it.
								if(UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)){
									type=1;
									mDialog.show();
									ThirdLoginProcess.login(activity,SHARE_MEDIA.WEIXIN,listener);
									authDialog.dismiss();
								}else{
									MToast.toast(activity, "您尚未安装微信");
								}
							}
						});
						authDialog.show();
					}else{
						final CustomDialog dialog = new CustomDialog(activity, R.style.MyDialogStyle);
						dialog.setTitle("温馨提示");

						// Without a click_url the empty-wallet dialog can only be dismissed. With
						// one, it offers the same authorization as the earn button, with type 0.
						if(TextUtils.isEmpty(responseData.click_url)){
							dialog.setMessage("当前您的钱包空空如也~");
							dialog.hidePositiveButton();
							dialog.setNegativeButton("知道了", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
						}else{
							dialog.setMessage("当前您的钱包空空如也，赶快去赚赏金，走上人生巅峰吧~！");
							dialog.setNegativeButton("放弃", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.setPositiveButton("赚赏金", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									final CustomDialog authDialog = new CustomDialog(activity, R.style.MyDialogStyle);
									authDialog.setTitle("安全提示");
									authDialog.setMessage("该功能需要调用您的微信进行授权登录，您确定授权登录吗？");
									authDialog.setNegativeButton("取消", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											authDialog.dismiss();
										}
									});
									authDialog.setPositiveButton("确定", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if(UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)){
												type=0;
												mDialog.show();
												ThirdLoginProcess.login(activity,SHARE_MEDIA.WEIXIN,listener);
												authDialog.dismiss();
											}else{
												MToast.toast(activity, "您尚未安装微信");
											}
										}
									});
									authDialog.show();
								}
							});
						}
						dialog.show();
					}
				}else {
					final CustomDialog dialog = new CustomDialog(activity, R.style.MyDialogStyle);
					dialog.setTitle("温馨提示");
					dialog.setMessage("钱包系统正在升级，给您带来不便，敬请谅解！");
					dialog.hideNegativeButton();
					dialog.setPositiveButton("知道了", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
		});		
		TextView earnMoneyTextview = (TextView) findViewById(R.id.get_money_textview);
		// INVISIBLE keeps the button's layout space while hiding it; the click handler checks
		// click_url again in any case.
		if(TextUtils.isEmpty(responseData.click_url)){
			earnMoneyTextview.setVisibility(View.INVISIBLE);
		}else{
			earnMoneyTextview.setVisibility(View.VISIBLE);
		}
		earnMoneyTextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(responseData.click_url)){
					final CustomDialog authDialog = new CustomDialog(activity, R.style.MyDialogStyle);
					authDialog.setTitle("安全提示");
					authDialog.setMessage("该功能需要调用您的微信进行授权登录，您确定授权登录吗？");
					authDialog.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							authDialog.dismiss();
						}
					});
					authDialog.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)){
								type=0;
								mDialog.show();
								ThirdLoginProcess.login(activity,SHARE_MEDIA.WEIXIN,listener);
								authDialog.dismiss();
							}else{
								MToast.toast(activity, "您尚未安装微信");
							}
						}
					});
					authDialog.show();
				}else{
					MToast.toast(activity, "当前网络异常，请稍后重试~");
				}
			}
		});
	}

	private void showNullContentPage(String message) {
		hideOtherPage();
		// Retrying from the empty or error page calls refresh, which reloads from page one.
		showWhiteBgNullContentPage(new onRefreshContentListener() {
			
			@Override
			public void onRefresh() {
				MyRMBFragment.this.refresh();
			}
		}, message);
	}
	
	private void addFootNullContentPage(String message) {
		if(isAddFootView){
			return;
		}
		if (footView == null) {
			// Inflated once and reused on every later add, sized to half the screen height.
			footView = mInflater.inflate(R.layout.load_error, null);
			footView.setBackgroundColor(0xffffff);
			AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, screenHeight / 2);
			footView.setLayoutParams(mParams);
		}
		TextView mTvError = (TextView) footView.findViewById(R.id.error_loading_text);
		mTvError.setText(message);
		mXlv.addFooterView(footView);
		isAddFootView = true;

	}

	private void removeFootNullContentPage() {
		if (isAddFootView) {
			mXlv.removeFooterView(footView);
			isAddFootView = false;
		}
	}

	/**
	 * Posts the unionId from hash to the account URL; a returned status of "1" accepts the
	 * account, and type then picks the next step.
	 */
	private void checkWxAccount(){
		mDialog.show();
		MyHttpUtils mHttp=new MyHttpUtils();
		mHttp.addBodyParam("unionId", hash.get("unionid"));
		mHttp.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_wxAcountUrl(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String json) {
				mDialog.dismiss();
				hideOtherPage();
				stop();
				JsonObject data = JsonObject.parse(json);
				JsonObject dataObject=data.getJsonObject("data");
				String status=dataObject.getString("status");
				String message = dataObject.getString("message");
				if(TextUtils.equals("1",status)){
					if(type==0){
						mDialog.show();
						// Opens the click_url from the page-one response held in data, not the one
						// captured by the header handlers.
						ParserActivityAction.gotoHrefLinkAction(activity,MyRMBFragment.this.data.click_url);
						mDialog.dismiss();
					}else if (type==1){
						// Passes the stored balance and the openid from the login map.
						WithdrawActivity.start(activity,rmbAmount,hash.get("openid"));
					}
				}else {
					final CustomDialog dialog = new CustomDialog(activity, R.style.MyDialogStyle);
					dialog.setTitle("安全提示");
					// Shows the server's message when it has one, otherwise the fixed mismatch
					// text.
					dialog.setMessage(TextUtils.isEmpty(message)?
							"您当前使用的微信账号和您在爬梯朗读登录绑定的账号不一致，为了您的资金安全，请您联系客服人员进行处理。\n客服电话：400-000-0000":message);
					dialog.hideNegativeButton();
					dialog.setPositiveButton("知道了", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
			@Override
			public void fail(int errorCode, String errorMsg) {
				mDialog.dismiss();
				// Falls back to a generic retry message when errorMsg is empty.
				MToast.toast(activity, TextUtils.isEmpty(errorMsg)?"请求失败，请稍后重试~":errorMsg);
				stop();
			}
		});
	}
	
	/**
	 * Does the same as pull-to-refresh, but also shows the full loading page first.
	 */
	public void refresh() {
		showLoading();
		mIndex = 1;
		requestData();
	}	
	
	/**
	 * Stops both indicators, since the callbacks do not track whether a refresh or a load-more
	 * gesture started the request.
	 */
	private void stop() {
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}
}
