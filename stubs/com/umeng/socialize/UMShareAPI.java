// Stand-in for Umeng socialize's UMShareAPI. isInstall looks the platform's client app up in the package
// manager. getPlatformInfo (WeChat/QQ sign-in) asks no server: it answers on the main thread with the
// account the system property patiread.social.account names, "uid,name,gender,avatarUrl", as the map
// uid/openid/unionid (all the uid), name, gender, iconurl; with no property set the sign-in is cancelled.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final String ACCOUNT_PROPERTY = "patiread.social.account";
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    /**
     * The context is ignored here; Umeng's get uses it to set the SDK up.
     */
    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        String pkg = platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE ? "com.tencent.mobileqq" : "com.tencent.mm";
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        String account = System.getProperty(ACCOUNT_PROPERTY);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onStart(platform));
        if (account == null || account.trim().isEmpty()) {
            main.post(() -> listener.onCancel(platform, UMAuthListener.ACTION_GET_PROFILE));
            return;
        }
        String[] f = account.split(",", 4);
        final Map<String, String> data = new HashMap<>();
        data.put("uid", f[0].trim());
        data.put("openid", f[0].trim());
        data.put("unionid", f[0].trim());
        data.put("name", f.length > 1 ? f[1].trim() : "");
        data.put("gender", f.length > 2 ? f[2].trim() : "");
        data.put("iconurl", f.length > 3 ? f[3].trim() : "");
        main.post(() -> listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, data));
    }

    /** The platforms' result screens never run here, so there is nothing to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
