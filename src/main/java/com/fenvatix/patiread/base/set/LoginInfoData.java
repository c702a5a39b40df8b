/*
 * Facade over Setting preferences for the logged-in user's id, session id, bind, completion and
 * VIP flags, phone and name. It holds no state of its own, so every instance reads and writes the
 * same stored values.
 */
package com.fenvatix.patiread.base.set;

import android.text.TextUtils;

public class LoginInfoData {
    public final String TAG = "com.moduleLogin.AppInfo.LoginInfoData";

    public LoginInfoData() {

    }

    // user_id
    public void set_userId(String user_id) {
        // A null value is ignored and the stored id is kept; logout passes "" to clear it instead.
        if (user_id == null)
            return;
        Setting.getPreferences().setUserId(user_id);
    }

    public String get_userId() {
        return Setting.getPreferences().getUserId();
    }

    // 是否绑定
    public void set_bind(boolean bind) {
        Setting.getPreferences().setBind(bind);
    }

    public boolean get_bind() {
        return Setting.getPreferences().getBind();
    }

    // 信息是否完善
    public void set_isComplete(boolean iscomplete) {
        Setting.getPreferences().saveCompletPageLogin(iscomplete);
    }

    public boolean get_isComplete() {

        return Setting.getPreferences().getCompletePageLogin();
    }

    // sid
    public void set_sid(String sid) {
        if (sid == null)
            return;
        Setting.getPreferences().setSessionId(sid);
    }

    public String get_sid() {
        return Setting.getPreferences().getSessionId();
    }

    public String get_t() {
        // Current epoch milliseconds as a decimal string, for example 1500000000000 becomes
        // "1500000000000".
        long t = System.currentTimeMillis();
        return t + "";
    }

    // 是否是vip
    public void set_Vip(String vip) {
        Setting.getPreferences().setVip(vip);
    }

    public boolean get_isVip() {
        return Setting.getPreferences().getIsVip();
    }

    public boolean get_isZhong() {
         // Only the exact stored string "1" counts as true; null or any other value gives false.
         return TextUtils.equals(Setting.getPreferences().getIsZhong(), "1");
    }

    public void set_isZhong(String is_zhong) {
        Setting.getPreferences().setIsZhong(is_zhong);
    }

    public String get_Vip() {
        return Setting.getPreferences().getVip();
    }

    public void setPhoneNumber(String phone) {
        Setting.getPreferences().setPhoneNumber(phone);
    }

    public String getPhoneNumber() {
        return Setting.getPreferences().getPhoneNumber();
    }

    public void setUserName(String name) {
        Setting.getPreferences().setUserName(name);
    }

    public String getUserName() {
     return Setting.getPreferences().getUserName();
    }

    // 退出登录，清除用户信息
    public void logout(){
        // Clears the id, textbook, session, bind, VIP, third-party account, login action,
        // completion flag and phone. The user name, the is_zhong flag and location stay stored.
        set_userId("");
        Setting.getPreferences().setTextbook("");
        set_sid("");
        set_bind(false);
        set_Vip("");
        Setting.getPreferences().saveThirdAccont("","");
        Setting.getPreferences().setUserLoginAction("");
        Setting.getPreferences().saveCompletPageLogin(false);
        Setting.getPreferences().setPhoneNumber("");
    }
}
