/*
 * Process-wide access point that creates single ClientInfoData, SIMCardInfo and LoginInfoData
 * instances on first use and derives login, bind, VIP and update state from them. checkLogin and
 * checkBind show a login or bind dialog on AppManager's current activity when a requirement is
 * missing. getH5UrlByLoginPostfix builds the userId and digest suffix that is appended to web
 * URLs.
 */
package com.fenvatix.patiread.base.set;

import android.content.Context;
import android.text.TextUtils;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.login.MyApplication;
import com.fenvatix.patiread.utils.Md5;
import com.fenvatix.patiread.view.dialog.LoginDialog;
import com.fenvatix.patiread.view.dialog.LoginNeedBindDialog;

import java.net.URLEncoder;

public class MyappInfo {

    public final String TAG = "com.moduleLogin.AppInfo.MyappInfo";

    private static ClientInfoData clientinfo;
    private static LoginInfoData loginInfoData;
    private static SIMCardInfo simcard;
    /** app版本更新 */
    public static int isUpgrade = 0;
    /** 秘匙 */
    public static String app_secrct_key = "YOUR_APP_SECRET_KEY";

    public static void start() {
    }

    public MyappInfo() {

    }

    /**
     * Created on the first call and the same instance is returned afterwards.
     */
    public static ClientInfoData get_ClientInfoData() {
        if (clientinfo == null)
            clientinfo = new ClientInfoData();
        return clientinfo;
    }

    public static SIMCardInfo get_SIMCardInfo() {
        if (simcard == null)
            simcard = new SIMCardInfo(MyApplication.context);
        return simcard;
    }

    public static LoginInfoData get_LoginInfoData() {
        if (loginInfoData == null)
            loginInfoData = new LoginInfoData();
        return loginInfoData;
    }

    /**
     * Reads the loginInfoData field directly instead of calling get_LoginInfoData, so the result
     * is false until that instance exists, even when a user id is stored.
     */
    public static boolean isLogin() {
        if (loginInfoData != null && !TextUtils.isEmpty(loginInfoData.get_userId())) {
            return true;
        }
        return false;
    }

    public static boolean isBind() {
        if (loginInfoData != null && !TextUtils.isEmpty(loginInfoData.get_userId()) && loginInfoData.get_bind()) {
            return true;
        }
        return false;
    }

    // 是否完善，与绑定暂时一样的规则
    public static boolean isComplete() {
        if (loginInfoData != null && !TextUtils.isEmpty(loginInfoData.get_userId()) && loginInfoData.get_bind()) {

            return true;
        }
        return false;
    }

    /**
     * VIP also requires a logged-in, bound user, so an unbound VIP flag gives false.
     */
    public static boolean isVip() {
        if (loginInfoData != null && !TextUtils.isEmpty(loginInfoData.get_userId()) && loginInfoData.get_bind()
                && loginInfoData.get_isVip()) {
            return true;
        }
        return false;
    }

    /**
     * 用户设备登录情况，未登录时弹出登录框并返回false。
     * @return
     */
    public static boolean checkLogin(Context context) {
        // When the user is not logged in but there is no current activity, this returns true
        // without showing anything.
        if (!isLogin()) {
            if (AppManager.getAppManager().currentActivity() != null) {
                LoginDialog dialog = new LoginDialog(AppManager.getAppManager().currentActivity(), R.style.MyDialogStyle);
                dialog.show();
                return false;
            }
        }
        return true;
    }

    /**
     * 用户绑定信息，未登录或未绑定时弹出对应对话框并返回false。
     * @return
     */
    public static boolean checkBind(Context context) {
        // Login is checked first, so a logged-out user sees only the login dialog. With no current
        // activity, both checks fall through to true.
        if (!isLogin()) {
            if (AppManager.getAppManager().currentActivity() != null) {
                LoginDialog dialog = new LoginDialog(AppManager.getAppManager().currentActivity(), R.style.MyDialogStyle);
                dialog.show();
                return false;
            }
        }
        if (!isBind()) {
            if (AppManager.getAppManager().currentActivity() != null) {
                LoginNeedBindDialog dialog = new LoginNeedBindDialog(AppManager.getAppManager().currentActivity(), R.style.MyDialogStyle, false);
                dialog.show();
                return false;
            }
        }
        return true;
    }
    /**
     * 检查软件更新
     * @return
     */
    public static boolean isUpdate() {
        // 如果保存的版本为空直接返回true
        String version = Setting.getPreferences().getVersion();
        // An empty saved version counts as an update. Otherwise the strings are compared as text,
        // not as numbers: "1.10.0" is less than "1.9.0" because '1' < '9'.
        if (TextUtils.isEmpty(version))
            return true;
        clientinfo = get_ClientInfoData();
        return clientinfo.get_clientVersion().compareTo(version) > 0;

    }

    /**
     * 获取拼接在url后的userId和digest参数，digest为md5(key + userid + key)
     * @return
     */
    public static String getH5UrlByLoginPostfix(String url, String userid) {
        // Returns only the suffix, not the full URL; a URL ending in ".html" gets an empty suffix.
        if (url.endsWith(".html"))
            return "";
        int spot = url.indexOf("?");
        // The digest is the MD5 of the key, the user id and the key again, joined end to end.
        String digest = Md5.toMD5(app_secrct_key + userid + app_secrct_key);
        StringBuilder str = new StringBuilder();
        if (spot < 0) {
            // contains searches the whole URL text, so "userId" or "digest" appearing anywhere,
            // even inside another value, causes that parameter to be skipped.
            if (!url.contains("userId")) {
                if (url.endsWith("/")) {
                    str.append("userId/");
                    str.append(URLEncoder.encode(userid) + "/");
                } else {
                    str.append("/userId/");
                    str.append(URLEncoder.encode(userid) + "/");
                }
            }
            // path is url plus the part built so far; it is used only to decide whether the digest
            // needs a leading separator.
            String path = url + str.toString();

            if (!path.contains("digest")) {
                if (path.endsWith("/")) {
                    str.append("digest/");
                    str.append(URLEncoder.encode(digest));
                } else {
                    str.append("/digest/");
                    str.append(URLEncoder.encode(digest));
                }
            }

        } else {
            if (!url.contains("userId")) {
                if (!url.endsWith("&")) {
                    str.append("&userId=");
                    str.append(URLEncoder.encode(userid) + "&");
                } else {
                    str.append("userId=");
                    str.append(URLEncoder.encode(userid) + "&");
                }
            }
            String path = url + str.toString();
            if (!path.contains("digest")) {
                if (!path.endsWith("&")) {
                    str.append("&digest=");
                    str.append(URLEncoder.encode(digest));
                } else {
                    str.append("digest=");
                    str.append(URLEncoder.encode(digest));
                }
            }

        }
        return str.toString();

    }

}
