/*
 * Shows a full-screen dialog with four share buttons that send the same ShareData to a chosen
 * social platform through the Umeng share library. Each button first checks that the matching
 * client app is installed, then calls share, which builds the web card and fires the share with
 * umShareListener as its callback. On success the listener closes the dialog, shows a toast and
 * posts a share event to the server. On error it tells a missing client apart from other failures.
 */
package com.fenvatix.patiread.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.ShareData;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareDialog extends Dialog {

	private Activity mContext;
	private ShareData mShareData;
	private static final String contentUrl = "http://api.app.example/client/share.htm";

	/**
	 * shareData must not be null, since every share button reads its fields when tapped.
	 */
	public ShareDialog(Activity context, int theme, ShareData shareData) {
		super(context, theme);
		// The layout is set before initViews so that findViewById can find the buttons.
		setContentView(R.layout.layout_share);
		this.mContext = context;

		this.mShareData = shareData;
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = manager.getDefaultDisplay().getWidth();
		int height = manager.getDefaultDisplay().getHeight();
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		// The window is stretched to the full display size, in pixels read from the default
		// display.
		lp.width = width; // 宽度
		lp.height = height; // 高度
		dialogWindow.setAttributes(lp);
		initViews();

	}

	private void initViews() {
		findViewById(R.id.close_icon_imageview).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		findViewById(R.id.weixingshare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean supported = UMShareAPI.get(mContext).isInstall(mContext, SHARE_MEDIA.WEIXIN);
				if(!supported) {
					Toast.makeText(mContext,"请您先安装微信客户端~", Toast.LENGTH_SHORT).show();
					return;
				}

				share(mShareData.title,mShareData.content,mShareData.image_url,mShareData.click_url, SHARE_MEDIA.WEIXIN);
			}
		});

		findViewById(R.id.weixingFshare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// WEIXIN_CIRCLE goes through the same client app as WEIXIN, so the install check
				// uses WEIXIN.
				boolean supported = UMShareAPI.get(mContext).isInstall(mContext, SHARE_MEDIA.WEIXIN);
				if(!supported) {
					Toast.makeText(mContext,"请您先安装微信客户端~", Toast.LENGTH_SHORT).show();
					return;
				}
				share(mShareData.title,mShareData.content,mShareData.image_url,mShareData.click_url, SHARE_MEDIA.WEIXIN_CIRCLE);
			}
		});

		findViewById(R.id.qqshare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean supported = UMShareAPI.get(mContext).isInstall(mContext, SHARE_MEDIA.QQ);
				if(!supported) {
					Toast.makeText(mContext,"请您先安装QQ客户端~", Toast.LENGTH_SHORT).show();
					return;
				}
				share(mShareData.title,mShareData.content,mShareData.image_url,mShareData.click_url, SHARE_MEDIA.QQ);
			}
		});

		findViewById(R.id.qqZshare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// QZONE shares need the QQ client, so the check is for QQ.
				boolean supported = UMShareAPI.get(mContext).isInstall(mContext, SHARE_MEDIA.QQ);
				if(!supported) {
					Toast.makeText(mContext,"请您先安装QQ客户端~", Toast.LENGTH_SHORT).show();
					return;
				}
				share(mShareData.title,mShareData.content,mShareData.image_url,mShareData.click_url, SHARE_MEDIA.QZONE);
			}
		});

	}


	//友盟分享回调
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			MyLog.d("plat","platform"+platform);
			// Only success closes the dialog. After an error or a cancel it stays open, so the
			// user can try another button.
			dismiss();
			Toast.makeText(mContext,"您的分享成功啦", Toast.LENGTH_SHORT).show();
			shareEvent();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			 // An error from a WEIXIN-family platform with no client installed shows the install
			 // hint and returns before the generic failure toast. If the client is installed, the
			 // code falls through to that generic toast.
			 if(platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE || platform == SHARE_MEDIA.WEIXIN_FAVORITE) {
				boolean supported = UMShareAPI.get(mContext).isInstall(mContext, SHARE_MEDIA.WEIXIN);
				if(!supported) {
					Toast.makeText(mContext,"您的分享失败啦，请您先安装微信客户端~", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			if(platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
				boolean supported = UMShareAPI.get(mContext).isInstall(mContext, SHARE_MEDIA.QQ);
				if(!supported) {
					Toast.makeText(mContext,"您的分享失败啦，请您先安装QQ客户端~", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			 Toast.makeText(mContext,"您的分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(mContext,"您的分享取消了", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {
		}
	};

	/**
	 * Without an image the share carries only the text, because the web card with the link, title
	 * and description is attached only when imageUrl is non-empty.
	 */
	public void share(String title,String content,String imageUrl,String clickUrl,SHARE_MEDIA platfrom){
		//分享图片
		UMImage image = TextUtils.isEmpty(imageUrl)?null:new UMImage(mContext, imageUrl);
		// An empty clickUrl falls back to contentUrl, so the card always has a link.
		if(TextUtils.isEmpty(clickUrl)) {
			clickUrl = contentUrl;
		}
		UMWeb web = new UMWeb(clickUrl);
		web.setTitle(title);//标题
		if(!TextUtils.isEmpty(imageUrl)) {
			web.setThumb(image);  //缩略图
		}
		web.setDescription(content);//描述
		ShareAction action = new ShareAction(mContext);
		action.setPlatform(platfrom)
				.withText(content)
				.setCallback(umShareListener);
		// 只有带图片时才附上网页卡片
		if(!TextUtils.isEmpty(imageUrl)) {
			action.withMedia(web);
		}
		action.share();
	}

	private void shareEvent() {
		MyHttpUtils utils = new MyHttpUtils();
		// Both callbacks are empty, so the share event's outcome has no effect on the dialog.
		utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.setShareEvent(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String s) {

			}

			@Override
			public void fail(int net, String msg) {

			}
		});
	}

}
