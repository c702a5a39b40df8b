/*
 * Runs a third-party sign-in through the Umeng share SDK and turns the platform's user profile
 * into the map the login request needs. login is the only entry point: it registers an anonymous
 * UMAuthListener, and every outcome ends in exactly one setHashMap call. That call gets a map and
 * true on success, or null and false on error, cancel or missing data. The platform account is
 * stored in Setting before the listener runs, so login code can read it right away.
 */
package com.fenvatix.patiread.login;

import android.app.Activity;

import com.fenvatix.patiread.base.set.Setting;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信 / QQ 授权登录：通过友盟取到第三方用户信息，记下第三方账号和登录方式
 * （Setting.saveThirdAccont，微信为 "3"，QQ 为 "4"），再把用户信息交给调用方去请求登录接口。
 */
public class ThirdLoginProcess {

    /** 第三方授权的结果：成功时 isSuccess 为 true，map 含 name、sex、head_image、openid、unionid */
    public interface loginDataListener {
        void setHashMap(HashMap<String, String> map, boolean isSuccess);
    }

    /**
     * Keeps no state; the activity argument is not stored.
     */
    public ThirdLoginProcess(Activity activity) {
    }

    public static void login(Activity activity, SHARE_MEDIA platform, final loginDataListener listener) {
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> data) {
                if (data == null) {
                    listener.setHashMap(null, false);
                    return;
                }
                HashMap<String, String> hash = new HashMap<>();
                hash.put("name", data.get("name"));
                // The profile's gender value is passed on under the key sex.
                hash.put("sex", data.get("gender"));
                hash.put("head_image", data.get("iconurl"));
                hash.put("openid", data.get("openid"));
                hash.put("unionid", data.get("unionid"));
                // uid：微信为 unionid，QQ 为 openid
                String uid = data.get("uid") != null ? data.get("uid") : data.get("openid");
                Setting.getPreferences().saveThirdAccont(uid, share_media == SHARE_MEDIA.QQ ? "4" : "3");
                listener.setHashMap(hash, true);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                listener.setHashMap(null, false);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                listener.setHashMap(null, false);
            }
        });
    }
}
