/*
 * Hosts a web page inside a fragment. The launcher packs id, url, title, extra query text, share
 * data and a layout flag into arguments. onActivityCreated reads them back, inflates one of two
 * layouts, then runs initViews to configure the WebView and initData to build the final URL and
 * load it. The page calls back through a JavaScript bridge object to open links, fetch a login
 * ticket or offer a share button. The fragment answers by loading javascript: URLs that call
 * pati.loginSuccess and pati.afterShared, and the url field, once initData extends it, is what
 * error reloads and the origin check read.
 */
package com.fenvatix.patiread.h5;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.Proxy;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.base.set.ParserActivityAction;
import com.fenvatix.patiread.data.H5ShareData;
import com.fenvatix.patiread.data.H5ShareItemData;
import com.fenvatix.patiread.data.ShareData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.share.SocialShare;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 加载H5页面用的Fragment
 */
public class H5Fragment2 extends BaseFragment {
    private static final String TAG = H5Fragment2.class.getName();

    /**
     * Cached in onActivityCreated and used by the back button, the bridge, sharing and toasts, so
     * those paths expect onActivityCreated to have run with arguments.
     */
    private FragmentActivity activity;
    private String id;
    private String url;        // 初始化的url
    private String title;
    /**
     * Suffix appended to url in initData; set to an empty string when absent so the concatenation
     * never adds the text null.
     */
    private String argument;
    private View rootView;

    private WebView webView;   // 用于加载H5页面的控件

    private PopupWindow popupWindow;

    private ShareData shareInfo;       // 分享的信息，老数据

    public String titleStr;
    /**
     * Chooses between the two layouts; the argument overwrites this default in onActivityCreated.
     */
    private boolean hasTitleImage = false;

    private static final String contentUrl = "http://api.reading-app.example/client/share.htm";
    /**
     * Bound to the looper of the thread that constructs the fragment; shareInfo posts through it
     * so the button change runs there instead of on the thread WebView uses for
     * JavascriptInterface calls.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Keys written here must match those read in onActivityCreated; a null argument is later
     * replaced by an empty string.
     */
    public static H5Fragment2 newInstence(ShareData shareInfo,
                                          String id, String url, String title, String argument, boolean hasTitleImage) {
        H5Fragment2 fragment = new H5Fragment2();
        Bundle arg = new Bundle();
        arg.putString("id", id);
        arg.putString("url", url);
        arg.putString("title", title);
        arg.putSerializable("shareInfo", shareInfo);	    // 分享的信息
        arg.putString("argument", argument);              // 跟在URL后面的参数
        arg.putBoolean("hasTitleImage", hasTitleImage);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        Bundle arg = getArguments();
        // Without arguments nothing is inflated or loaded and webView stays null, which is why
        // onDestroy checks it.
        if (arg == null) return;


        id = arg.getString("id");
        url = arg.getString("url");
        title = arg.getString("title");
        shareInfo = (ShareData) arg.getSerializable("shareInfo");
        argument = arg.getString("argument");
        hasTitleImage = arg.getBoolean("hasTitleImage");

        if (argument == null) argument = "";

        // 加载布局文件
        if (hasTitleImage)
            rootView = mInflater.inflate(R.layout.h5_titleimage_layout, getContentGroup(), false);
        else
            rootView = mInflater.inflate(R.layout.h5_layout, getContentGroup(), false);

        // initViews must run before initData, because initData registers the bridge on and loads
        // into the webView found there.
        setContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        // 设置标题
        setTitleStr(title);
        // Finishes the whole host activity rather than stepping back in web history; history is
        // handled by the key listener.
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        webView = (WebView) rootView.findViewById(R.id.webview);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);        // 滚动条风格,滚动条覆盖在网页上

        // Settings are applied before the client and key listener are attached and before initData
        // loads the first URL.
        webSettings(webView.getSettings());

        webView.setWebViewClient(new SampleWebViewClient());
        webView.setOnKeyListener(onkeyListener);
    }

    @Override
    protected void initData() {
        // 拼接完整的URL
        url += argument;

        // 是否需要在页面url上拼接登录信息后缀
        if (!TextUtils.isEmpty(MyappInfo.get_LoginInfoData().get_userId())) {
            // The postfix is computed from url after argument is appended, so it sees the full
            // query; with an empty user id no postfix is added.
            url += MyappInfo.getH5UrlByLoginPostfix(url, MyappInfo.get_LoginInfoData().get_userId());
        }

        // 添加JavascriptInterface桥梁
        webView.addJavascriptInterface(new FH50JavaScript(activity), "fh20ptld");

        // The bridge is registered before loadUrl so the first page can already call it.
        MyLog.i("dbg", "loadUrl之前的URL = " + url);
        webView.loadUrl(url);
    }

    /**
     * 设置WebView的参数, 必须写否则支持不了javascript
     */
    private void webSettings(WebSettings settings) {
        if (settings == null) return;

        settings.setJavaScriptEnabled(true);           //让 WebView 支持 javascript功能

        // Keeps the WebView's default agent text and appends "/pati " followed by the client
        // version.
        String ua = settings.getUserAgentString() + "/pati " + MyappInfo.get_ClientInfoData().get_clientVersion();
        settings.setUserAgentString(ua);

        settings.setSupportZoom(true);                  //设置可以支持缩放
        settings.setBuiltInZoomControls(true);          //设置出现缩放工具
        settings.setLightTouchEnabled(true);
        settings.setLoadsImagesAutomatically(true);     // 支持自动加载图片
        settings.setSavePassword(true);                 //是否保存密码

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);              //设置webview是否使用wide viewport:自适应设置

        settings.setGeolocationEnabled(true);           //允许webview使用定位服务
        settings.setDomStorageEnabled(true);            // 开启 DOM storage API 功能
    }

    /**
     * Returns the default proxy host only on an active non-Wi-Fi network; no active network or
     * Wi-Fi gives null, and the host itself can be null when none is set. The port is read but not
     * returned.
     */
    private String GetApnProxyAndPort() {
        String lhost = null;
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni == null || ni.getType() == ConnectivityManager.TYPE_WIFI) return null;
        lhost = android.net.Proxy.getDefaultHost();
        android.net.Proxy.getDefaultPort();
        return lhost;
    }

    @Override
    public void onDestroy() {
        // webView is null when arguments were missing, since initViews never ran.
        if (webView != null) {
            webView.stopLoading();//因为WebView依附于Activity，因此当Activity结束时，WebView的数据依然在加载，所以，我们需要在Activity的onDestroy()方法里停止加载
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    // 处理页面加载过程中的事件
    public class SampleWebViewClient extends WebViewClient {

        //当中的url为需要加载的地址
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 电话链接交给系统拨号
            if (url.startsWith("tel:")) {
                // substring(4) drops the four-character "tel:" prefix, so "tel:123" dials "123";
                // returning true keeps the WebView from loading it.
                AppTools.callPhone(url.substring(4));
                return true;
            }
            // Every other scheme is loaded by the WebView itself.
            return false;
        }

        //当WebView中的页面的资源不能正常加载时候，WebViewClient会回调onRecevedError()方法
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The retry reloads the fragment's url field, the extended initial URL, not
            // failingUrl, so an error on a later page returns to the start page.
            showNullContentPage(new BaseFragment.onRefreshContentListener() {
                @Override
                public void onRefresh() {
                    webView.loadUrl(url);
                }
            }, "获取数据失败");
        }

        // 页面开始加载时,有APN代理则设置代理认证,并显示加载页
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Here url is the parameter for the page being started; it shadows the field.
            String apnProxy = GetApnProxyAndPort();
            if (apnProxy != null) {
                webView.setHttpAuthUsernamePassword(apnProxy, "", "", "");
            }
            // showLoading here pairs with hideOtherPage in onPageFinished.
            showLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideOtherPage();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // cancel aborts the load for any certificate error; no prompt is offered.
            handler.cancel();
        }

    }

    /**
     * Runs when the page calls login through the bridge. The network callback reads data.ticket;
     * an empty ticket is only logged. A ticket is handed to the page through webView.post, because
     * WebView methods must run on its own thread.
     */
    private void getTicket() {
        // 请求
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_IdentifyTicket(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String json) {
                JsonObject jsonObject = JsonObject.parse(json).getJsonObject("data");
                final String ticket = jsonObject.getString("ticket");
                if (!TextUtils.isEmpty(ticket)) {
                    //pati.loginSuccess(ticket) 给html页面
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            MyLog.i("H5Fragment2", "ticket received");
                            // The check uses whatever page is loaded when the ticket arrives, so
                            // navigating to another host while the request is pending withholds
                            // the ticket.
                            if (!isInitialOrigin(webView.getUrl())) {
                                MyLog.e("H5Fragment2", "当前页面不是初始页面的来源, 不传递ticket");
                                return;
                            }
                            // The ticket is placed inside single quotes in a javascript: URL that
                            // calls pati.loginSuccess on the page.
                            webView.loadUrl("javascript:pati.loginSuccess('" + ticket + "')");
                        }
                    });
                } else {
                    MyLog.e("H5Fragment2", "获取不到ticket");
                }
            }

            @Override
            public void fail(int errCode, String stringMsg) {
                MyLog.e("H5Fragment2", "获取不到ticket, message = " + stringMsg);
            }
        });

    }

    /**
     * True only when the page host equals the initial url host ignoring case, and the page scheme
     * equals the initial scheme or is https. Example: initial http on host H, page https on host h
     * gives true; a page on another host, or an empty or hostless URL, gives false.
     */
    private boolean isInitialOrigin(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(url)) return false;
        Uri page = Uri.parse(pageUrl);
        Uri initial = Uri.parse(url);
        String pageHost = page.getHost();
        if (pageHost == null || !pageHost.equalsIgnoreCase(initial.getHost())) return false;
        String pageScheme = page.getScheme();
        return pageScheme != null
                && (pageScheme.equalsIgnoreCase(initial.getScheme()) || "https".equalsIgnoreCase(pageScheme));
    }

    /**
     * Its methods run on the WebView's JavaScript bridge thread, not the UI thread, which is why
     * shareInfo defers its UI work through handler.
     */
    class FH50JavaScript {
        private Context context;

        public FH50JavaScript(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void favorablelist(String url) {
            // The link supplied by the page is handed to the app's link parser together with the
            // host activity.
            ParserActivityAction.gotoHrefLinkAction(activity, url);
        }

        @JavascriptInterface
        public void login() {
            getTicket();
        }

        @JavascriptInterface
        public void shareInfo(String result) {
            Log.d("H5Fragment2", "result = " + result);
            // Unparsable JSON, or share data that H5ShareData rejects, returns silently, so no
            // share button appears.
            JsonObject jsonObject = JsonObject.parse(result);
            if (jsonObject == null) return;
            final H5ShareData h5ShareData = H5ShareData.parser(jsonObject);
            if (h5ShareData == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Each call replaces the right button; its click shows the popup over rootView
                    // with the latest share data.
                    setRightButton(R.layout.sharebutton, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupShareWindow(rootView, h5ShareData);
                        }
                    });
                }
            });
        }
    }

    // 返回键时网页能后退则后退
    private View.OnKeyListener onkeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only a back key-down with web history is consumed; anything else returns false so
            // the next handler gets the key.
            if (webView != null) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Shows a popup the size of parent over it. A popup still showing through this field is
     * dismissed first. Tapping the background, cancel, or any platform row dismisses it, and each
     * row shares the matching item of shareData.
     */
    public void popupShareWindow(final View parent, final H5ShareData shareData) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        View popView = mInflater.inflate(R.layout.dialog_h5_share, null);
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        View cancel = popView.findViewById(R.id.cancel_textview);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        SocialShare socialShare = new SocialShare(activity);
        LinearLayout layoutWXHy = (LinearLayout) popView.findViewById(R.id.wx_friend_layout);
        layoutWXHy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showH5Share(shareData.wxMessage, SHARE_MEDIA.WEIXIN);
                popupWindow.dismiss();
            }
        });

        LinearLayout layoutWXPYQ = (LinearLayout) popView.findViewById(R.id.wx_circle_layout);
        layoutWXPYQ.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showH5Share(shareData.wxLine, SHARE_MEDIA.WEIXIN_CIRCLE);
                popupWindow.dismiss();
            }
        });

        LinearLayout layoutQQ = (LinearLayout) popView.findViewById(R.id.qq_layout);
        layoutQQ.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showH5Share(shareData.qqMessage, SHARE_MEDIA.QQ);
                popupWindow.dismiss();
            }
        });

        LinearLayout layoutQQZone = (LinearLayout) popView.findViewById(R.id.qqzone_layout);
        layoutQQZone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showH5Share(shareData.qqZone, SHARE_MEDIA.QZONE);
                popupWindow.dismiss();
            }
        });


        // 创建一个popupwindow
        popView.setFocusable(true);
        popView.setFocusableInTouchMode(true);

        // 需要设置一下此参数，点击外边可消失
        popupWindow = new PopupWindow(popView, parent.getWidth(), parent.getHeight());
        popupWindow.setFocusable(true);
        // Colour with alpha zero, so the background drawable is fully transparent.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        // Back closes the popup and clears the field, so the next popupShareWindow call skips its
        // dismiss step.
        popView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    return true;
                }
                return false;
            }
        });

        // A y offset of minus the parent's height lifts the window from below parent up to its top
        // edge. Example: parent 800 px tall, drop point at its bottom, offset -800 puts the popup
        // top at parent's top.
        popupWindow.showAsDropDown(parent, 0, -parent.getHeight());
        popupWindow.update();
    }

    /**
     * Builds a Umeng share whose text is always item.desc; the web card is attached only when
     * imgUrl is set. Example: an empty imgUrl shares desc alone, while a set imgUrl adds a web
     * link with title, thumbnail and description.
     */
    public void showH5Share(H5ShareItemData item, SHARE_MEDIA media) {
        UMImage thumb = null;

        if (!TextUtils.isEmpty(item.imgUrl)) {
            thumb = new UMImage(activity, item.imgUrl);
        }
        // 如果没有连接地址,加1个默认的
        item.link = TextUtils.isEmpty(item.link) ? contentUrl : item.link;


        // item.link was overwritten on the shared object, so the default stays for later shares of
        // the same item.
        UMWeb web = new UMWeb(item.link);
        web.setTitle(item.title);//标题
        if (!TextUtils.isEmpty(item.imgUrl)) {
            web.setThumb(thumb);  //缩略图
        }
        web.setDescription(item.desc);//描述

        // umH5ShareListener reports the outcome back to the page.
        ShareAction shareAction = new ShareAction(activity)
                .setPlatform(media)
                .withText(item.desc)
                .setCallback(umH5ShareListener);

        UMImage image = null;
        if (!TextUtils.isEmpty(item.imgUrl)) {
            image = new UMImage(activity, item.imgUrl);
        }
        // 有图片时才分享网页
        if (image != null)
            shareAction.withMedia(web);

        shareAction.share();
    }

    /**
     * Success and error both notify the page through requestShareResult; cancel only shows a toast
     * and onStart does nothing, so the page hears of neither.
     */
    private UMShareListener umH5ShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            MyLog.d("plat", "platform = " + platform);
            requestShareResult(platform, "ok");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            MyLog.i("dbg", "t.getMessage() = " + t.getMessage());
            MyLog.i("dbg", "t.getLocalizedMessage() = " + t.getLocalizedMessage());
            t.printStackTrace();
            requestShareResult(platform, "fail");

            // After reporting failure, a toast names the missing client when the WEIXIN or QQ app
            // is not installed.
            if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE || platform == SHARE_MEDIA.WEIXIN_FAVORITE)
                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                    Toast.makeText(activity, "您的分享失败啦，请您先安装微信客户端~", Toast.LENGTH_SHORT).show();
                }
            if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE)
                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
                    Toast.makeText(activity, "您的分享失败啦，请您先安装QQ客户端~", Toast.LENGTH_SHORT).show();
                }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(activity, "您的分享取消了", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
    };

    /**
     * Maps the platform to the key the page uses in its share data; any other platform gives an
     * empty target. Example: QZONE with "ok" loads
     * javascript:pati.afterShared({target:'qqZone',status:'ok'}).
     */
    private void requestShareResult(SHARE_MEDIA media, String status) {
        String target = "";
        if (media == SHARE_MEDIA.WEIXIN) {
            target = "wxMessage";
        } else if (media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            target = "wxLine";
        } else if (media == SHARE_MEDIA.QQ) {
            target = "qqMessage";
        } else if (media == SHARE_MEDIA.QZONE) {
            target = "qqZone";
        }
        // This local url shadows the field, so the URL that reloads use is unchanged.
        String url = "javascript:pati.afterShared({target:'" + target + "',status:'" + status + "'})";
        webView.loadUrl(url);
    }

}
