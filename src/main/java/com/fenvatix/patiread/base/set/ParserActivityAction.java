/*
 * Routes link strings to screens. gotoHrefLinkAction is the one entry point. It opens http and
 * https links in an external browser. It splits appTarget links into a page name and a parameter
 * string, passes the parameters to CRequest.URLRequest to get a map, and uses the page name to
 * pick which activity to start with values read from that map. qrcodeAddFriends feeds part of a
 * scanned code into the same entry point, and gotoImageBrowser opens the photo viewer on its own.
 * Most account pages first pass MyappInfo.checkBind and do nothing when it returns false.
 */
package com.fenvatix.patiread.base.set;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;

import com.fenvatix.patiread.ClassAdminDetailActivity;
import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.FeedDetailActivity;
import com.fenvatix.patiread.MainTabActivity;
import com.fenvatix.patiread.MyNewAttentionAndFansActivity;
import com.fenvatix.patiread.MyWalletActivity;
import com.fenvatix.patiread.NewModelReadActivity;
import com.fenvatix.patiread.OutsideReadingActivity;
import com.fenvatix.patiread.OutsideReadingDetailActivity;
import com.fenvatix.patiread.PhotoActivity;
import com.fenvatix.patiread.data.ShareData;
import com.fenvatix.patiread.h5.H5Activity;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

public class ParserActivityAction {

	public final String TAG = "com.fenvatix.tools.ParserAction.ParserActivityAction";

	/**
	 * Opens the viewer with the whole list only when url is one of its entries; url gates the
	 * call, but its position in the list is not passed on.
	 */
	public static void gotoImageBrowser(Context context, String url,
			ArrayList<String> imgList) {
		if (imgList == null) {
			return;
		}
		if (imgList.indexOf(url) < 0) {
			return;// 当前图片不在列表中 不能进行大图查看
		}

		PhotoActivity.start(context, imgList);

	}

	public static void qrcodeAddFriends(Context context, String qrcode) {
		String[] strs = qrcode.split("#");
		gotoHrefLinkAction(context, strs[strs.length - 1]);
	}

	public static void gotoHrefLinkAction(Context context, String href){
		gotoHrefLinkAction(context, href, null);
	}

	/**
	 * shareData only reaches the H5Activity page opened for an http link nested inside an
	 * appTarget link; an href matching neither scheme below is ignored.
	 */
	public static void gotoHrefLinkAction(Context context, String href, ShareData shareData) {
		if (TextUtils.isEmpty(href)) {
			return;
		}

		if (href.toLowerCase().startsWith("http://")
				|| href.toLowerCase().startsWith("https://")) {
			// https 链接保持原样，http 链接统一为小写协议头
			Uri uri = Uri.parse(href.toLowerCase().startsWith("https://") ? href : "http://" + href.substring(7));
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			// Tagging the intent with this app's package name lets the browser reuse the window it
			// opened for this app.
			it.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
			try {
				context.startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (href.startsWith("appTarget://")
				|| href.startsWith("apptarget://")) {
			// Only the two spellings above are matched; dropping the 12-character scheme leaves
			// text such as "readInfo/id=5".
			String formater = href.substring(12).trim();
			// 除http协议外元素检测规则 请求地址不以/开头
			String flag = formater;

			String className = formater;

			// When a '/' follows at least one character, "readInfo/id=5" gives className
			// "readInfo" and flag "id=5"; without one, the whole text serves as both page name and
			// parameters.
			if (formater.indexOf("/") > 0) {
				// An http link wrapped in appTarget is URL-decoded and shown in H5Activity with
				// the title 活动详情 instead of being parsed.
				if (formater.toLowerCase().startsWith("http://") || formater.toLowerCase().startsWith("https://")) {
					H5Activity.showH5(context, shareData, "", URLDecoder.decode(formater), "活动详情", "", false);
					return ;
				}
				int index = formater.indexOf("/");
				// "/" 之前为页面名，之后为参数
				className = formater.substring(0, index);
				// A trailing '/' leaves formater whole, so "readInfo/" keeps flag as "readInfo/".
				if (index > 0 && index < formater.length()-1) {
					formater = formater.substring(index + 1);
				}

				flag = formater;
			}
			Map<String, String> map = CRequest.URLRequest(flag);

			// 阅读详情
			if (TextUtils.equals(className, "readInfo")) {

				String id = map.get("id");
				DetailActivity.showPage(context, id, false);

			// 美文阅读详情
			} else if (TextUtils.equals(className, "readtextInfo")) {

				String id = map.get("id");
				NewModelReadActivity.start(context, id);

			// 我的等级
			} else if (TextUtils.equals(className, "myLevel")) {
				if(MyappInfo.checkBind(context)){
					H5Activity.showH5(context, null,"",RequstManagerWrapper.get_RanksdescUrl() , "成长等级说明", "", false);
				}

			// 我的 粉丝
			} else if (TextUtils.equals(className, "myFans")) {
				if (MyappInfo.checkBind(context)) {
					MyNewAttentionAndFansActivity.Companion.start(context, MyappInfo.get_LoginInfoData().get_userId(), 1);
				}

			// 朋友圈详情
			} else if (TextUtils.equals(className, "feedInfo")) {
				if (MyappInfo.checkBind(context)) {
					String id = map.get("id");
					FeedDetailActivity.Companion.start(context, id);
				}

			// 班级空间
			} else if (TextUtils.equals(className, "classInfo")) {
				if(MyappInfo.checkBind(context)){
				    String classId = map.get("id");
				   MainTabActivity.show(context, 1, classId);
			    }

			// 班级管理员
			} else if (TextUtils.equals(className, "classManage")) {

				if(MyappInfo.checkBind(context)){
					String classId = map.get("id");
					ClassAdminDetailActivity.start(context, classId);
				}


			// 课本同步 // 切换教版之后 清空之前的书本就好
			} else if (TextUtils.equals(className, "textBook")) {
				// Changing the version also empties the stored textbook, so the book chosen for
				// the old version is dropped before tab 2 opens.
				String versionId = map.get("versionId");
				Setting.getPreferences().setTextbookVersion(versionId);
				Setting.getPreferences().setTextbook("");
				MainTabActivity.show(context, 2);
			} else if (TextUtils.equals(className, "categoryBook")) {
				String cateid = map.get("categoryId");
				OutsideReadingActivity.start(context, cateid);
			}else if (TextUtils.equals(className, "externalDetails")) {
				String idd = map.get("id");
				OutsideReadingDetailActivity.start(context, idd);
			} else if (TextUtils.equals(className, "skipWeixinMiniProgram")) {
				String id = map.get("id");
				String path = map.get("path");
				// A missing id shows a toast and starts nothing.
				if(TextUtils.isEmpty(id)) {
					MToast.toast(context, "将要打开的微信小程序id为空");
				} else {
					String APP_ID = "YOUR_WX_APP_ID";//微信appID
					IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
					// Without WeChat installed, the user gets a toast and is sent to main tab 0
					// instead.
					if (!api.isWXAppInstalled()) {
                        MToast.toast(context.getApplicationContext(), "请您安装微信后才可以跳转到小程序哦~");
                        MainTabActivity.show(context, 0);
					} else {
						WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
						/** 原始ID */
						req.userName = id;
						if (!TextUtils.isEmpty(path)) {
							req.path = path;
						}
						/** 可选打开 开发版，体验版和正式版 */
						req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
						// Always asks for the release build of the mini program; path is set only
						// when present.
						api.sendReq(req);
					}
				}
			} else if (TextUtils.equals(className, "setWallet")) {
				if(MyappInfo.checkBind(context)) {
					MyWalletActivity.showPage(context, 0);
				}
			} else {
				// Any page name not matched above falls back to main tab 2.
				MainTabActivity.show(context, 2);
			}

		}

	}




}
