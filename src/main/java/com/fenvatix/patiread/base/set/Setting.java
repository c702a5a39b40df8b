/*
 * Stores app settings and account state in one private SharedPreferences file, with a getter and a
 * setter per key. getPreferences builds a new wrapper on every call, each with its own Editor.
 * Almost every setter writes its key and commits at once, so the value is on disk when the call
 * returns. Getters supply a default for each key when nothing is stored. A few keys, notably
 * Logintype and textbook, are written by more than one method, so the last writer decides what the
 * getter returns.
 */
package com.fenvatix.patiread.base.set;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.text.TextUtils;

import com.fenvatix.patiread.data.StartScreenData;
import com.fenvatix.patiread.data.StartScreenResourceInfoData;
import com.fenvatix.patiread.login.MyApplication;
import com.fenvatix.patiread.utils.MyLog;

public class Setting {

	public final String TAG = "com.fenvatix.patiread.base.set.Setting";
	private SharedPreferences mPref;
	/**
	 * Created once per instance; edits made through getEditor stay pending until this same editor
	 * is committed or applied.
	 */
	private Editor mEditor;

	private Setting(Context context) {
		mPref = context.getSharedPreferences("FH_patiread_setting",
				Context.MODE_PRIVATE);
		mEditor = mPref.edit();
	}

	/**
	 * Needs MyApplication.context set before first use; each call returns a fresh wrapper with a
	 * fresh editor, all reading the same file.
	 */
	public static Setting getPreferences() {
		return new Setting(MyApplication.context);
	}

	/**
	 * SharedPreferences keeps only a weak reference to the listener, so the caller must hold on to
	 * it for callbacks to keep arriving.
	 */
	public void registerChangeListener(OnSharedPreferenceChangeListener listener) {
		mPref.registerOnSharedPreferenceChangeListener(listener);
	}

	public void unRegisterChangeListener(
			OnSharedPreferenceChangeListener listener) {
		mPref.unregisterOnSharedPreferenceChangeListener(listener);
	}

	public SharedPreferences getSharedPreferences() {
		return mPref;
	}

	public Editor getEditor() {
		return mEditor;
	}

	/**
	 * 设置是否为首次启动
	 * 
	 * @param value
	 */
	public void setIsFirstRun(boolean value) {
		mEditor.putBoolean("isFirstRun", value);
		// commit writes synchronously, and its boolean result is ignored here as in the other
		// setters.
		mEditor.commit();
	}

	/**
	 * 获得是否为首次启动
	 * 
	 * @return
	 */
	public boolean getIsFirstRun() {
		// Defaults to true, so a fresh install reads as first run until setIsFirstRun(false) is
		// stored.
		return mPref.getBoolean("isFirstRun", true);
	}

	public void setIsGuide(boolean value) {
		mEditor.putBoolean("isGuide", value);
		mEditor.commit();
	}

	public boolean getIsGuide() {
		return mPref.getBoolean("isGuide", false);
	}

	/**
	 * 设置是否已添加快捷方式
	 * 
	 * @param value
	 */
	public void setIsAddedShortCut(boolean value) {
		mEditor.putBoolean("isAddedShortCut", value);
		mEditor.commit();
	}

	/**
	 * 获取是否已添加快捷方式
	 * 
	 * @return
	 */
	public boolean getIsAddedShortCut() {
		return mPref.getBoolean("isAddedShortCut", false);
	}

	/**
	 * Keeps the names as one string joined by "::" and adds value only if no stored name equals it
	 * ignoring case: stored "amy::bob" stays as is for "BOB" and becomes "amy::bob::cat" for
	 * "cat".
	 */
	public void addUserNameUsed(String value) {
		MyLog.d("tnet", "addUserNameUsed: "+value);
		StringBuilder sb = new StringBuilder(mPref.getString(
				"userNameUsed", ""));


		boolean isUsed = false;
		String[] users = null;
		if (!TextUtils.isEmpty(sb.toString())) {
			// users stays null when nothing is stored, which is how the append step below tells
			// the first name apart.
			users = sb.toString().split("::");
			if (users.length > 0) {
				for (String i : users) {
					if (i.equalsIgnoreCase(value)) {
						isUsed = true;
						break;
					}
				}
			}

		}

		if (!isUsed) {
			// The separator is added only when entries already exist, so the first name is stored
			// without a leading "::".
			if (users != null && users.length > 0) {
				sb.append("::");
				sb.append(value);
			} else {
				sb.append(value);
			}
		}
		MyLog.d("tnet", "UserNameUsed: "+sb.toString());
		mEditor.putString("userNameUsed", sb.toString());
		mEditor.commit();
	}

	/**
	 * Returns null rather than an empty array when nothing is stored, so callers must check for
	 * null.
	 */
	public String[] getUserNameUsed() {
		String str = mPref.getString("userNameUsed", "");
		MyLog.d("tnet", "getUserNameUsed: "+str);
		String[] value = null;
		if (!TextUtils.isEmpty(str)) {
			value = str.split("::");
		}
		if (value!=null) {
			for (int i = 0; i < value.length; i++) {
				MyLog.d("tnet", "getUserNameUsed: "+i+": "+value[i]);
			}
		}
		return value;
	}

	/**
	 * A non-empty name also sets Logintype to "1"; saveThirdAccont writes the same key, so
	 * whichever runs last decides getLoginType.
	 */
	public void setCurrentUserName(String username) {
		mEditor.putString("username", username);
		if (!TextUtils.isEmpty(username)) {
		    mEditor.putString("Logintype", "1");
		}
		mEditor.commit();
	}

	public String getCurrentUserName() {
		return mPref.getString("username", "");
	}

	public void setCurrentPassword(String pwd) {
		mEditor.putString("password", pwd);
		mEditor.commit();
	}

	public String getCurrentPassword() {
		return mPref.getString("password", "");
	}

	public void setSessionId(String sid) {
		mEditor.putString("sid", sid);
		mEditor.commit();
	}

	public String getSessionId() {
		return mPref.getString("sid", "");
	}

	public void setUserId(String value) {
		mEditor.putString("fenvatix_userid", value);
		mEditor.commit();
	}

	public String getUserId() {
		return mPref.getString("fenvatix_userid", "");
	}

	public void setVip(String vip) {
		mEditor.putString("isVip", vip);
		mEditor.commit();
	}

	/**
	 * Any stored value other than "0" counts as VIP; with nothing stored, the default "0" gives
	 * false.
	 */
	public boolean getIsVip() {
		return !TextUtils.equals("0", mPref.getString("isVip", "0"));
	}

	public String getVip() {
		return mPref.getString("isVip", "0");
	}

	public void setSubjectListVersion(String version) {
		mEditor.putString("SubjectListVersion", version);
		mEditor.commit();
	}

	public String getSubjectListVersion() {
		// Defaults to "0" rather than the empty default most string keys use.
		return mPref.getString("SubjectListVersion", "0");
	}

	/**
	 * These help flags can only be set to true through this class; nothing here clears them.
	 */
	public void setWelcome_homeHelp() {
		mEditor.putBoolean("welcomehomeHelp", true);
		mEditor.commit();
	}

	public boolean getWelcome_homeHelp() {
		return mPref.getBoolean("welcomehomeHelp", false);
	}

	public void setWelcome_quanziHelp() {
		mEditor.putBoolean("welcomeQuanziHelp", true);
		mEditor.commit();
	}

	public boolean getWelcome_quanziHelp() {
		// Defaults to true, unlike most help flags, so it reads as set before
		// setWelcome_quanziHelp is ever called.
		return mPref.getBoolean("welcomeQuanziHelp", true);
	}

	public void setRecordHelp() {
		mEditor.putBoolean("recordHelp", true);
		mEditor.commit();
	}

	public boolean getRecordHelp() {
		return mPref.getBoolean("recordHelp", false);
	}

	/**
	 * 首页提示
	 * */
	public void setWelcome_Help() {
		mEditor.putBoolean("setWelcome_Help", true);
		mEditor.commit();
	}

	public boolean getWelcome_Help() {
		return mPref.getBoolean("setWelcome_Help", false);
	}

	/**
	 * 好友圈提示
	 */
	public void setFriend_Help() {
		mEditor.putBoolean("setFriend_Help", true);
		mEditor.commit();
	}

	public boolean getFriend_Help() {
		return mPref.getBoolean("setFriend_Help", false);
	}

	public void setLastRole(int position) {
		mEditor.putInt("LastRole", position);
		mEditor.commit();
	}

	public int getLastRole() {
		// Defaults to 0, whereas getUserRole defaults to 1.
		return mPref.getInt("LastRole", 0);
	}
	/**
	 * 设置消息开关按钮状态
	 * */
	public void setMessageState(boolean ischeck) {
		mEditor.putBoolean("messageState", ischeck);
		mEditor.commit();
	}
	/**
	 * 获取消息开关按钮状态
	 * */
	public boolean getMessageState() {
		// The message switch reads as on until a value is saved.
		return mPref.getBoolean("messageState", true);
	}

	public void setLastLocationTime(long time) {
		mEditor.putLong("time", time);
		mEditor.commit();
	}

	public long getLastLocationTime() {
		return mPref.getLong("time", 0);
	}

	public void setShortCutSet() {
		mEditor.putBoolean("shortcut", true);
		mEditor.commit();
	}

	public boolean getShortCutSet() {
		return mPref.getBoolean("shortcut", false);
	}

	/**
	 * 用户是否已经登陆
	 *
	 * @return 若已经登陆 则返回 true 反之 false
	 */
	public boolean istLogined() {
		// Logged in means only that a user id is stored; the password and session id are not
		// checked.
		return !TextUtils.isEmpty(getUserId());
	}

	/** 存储第三方登录的id及 类型 */
	public void saveThirdAccont(String id, String type) {
		// Overwrites the Logintype set by setCurrentUserName.
		mEditor.putString("fhthirdUid", id);
		mEditor.putString("Logintype", type);
		mEditor.commit();
	}

	/**
	 * 获取 第三方应用的身份验证标识
	 *
	 * @return 当前用户的第三方身份标识 用于第三方登录
	 */
	public String getThirdUid() {
		return mPref.getString("fhthirdUid", "");
	}

	/** 当前登录方式 默认为1 */
	public String getLoginType() {
		// Returns "1" until some login method writes Logintype.
		return mPref.getString("Logintype", "1");
	}

    public void setUserLoginAction(String action){
        mEditor.putString("user_login_action", action);
        mEditor.commit();
    }

    public String getUserLoginAction(){
        return mPref.getString("user_login_action", "");
    }

	public void saveZixunShowHelp() {
		mEditor.putBoolean("zixunHelp", true);
		mEditor.commit();
	}
	public boolean getZixunShowHelp() {
		// Also defaults to true before saveZixunShowHelp runs.
		return mPref.getBoolean("zixunHelp", true);
	}

	public void saveCompletPageLogin(boolean value) {
		mEditor.putBoolean("CompletPageLogin", value);
		mEditor.commit();
	}

    public void saveIsHeadquarters(String value) {
        mEditor.putString("isHeadquarters", value);
        mEditor.commit();
    }

    public String getIsHeadquarters() {
        return mPref.getString("isHeadquarters", "0");
    }

    public void saveAwoke(boolean value) {
        mEditor.putBoolean("awoke", value);
        mEditor.commit();
    }

    public boolean isAwoke() {
        return mPref.getBoolean("awoke", false);
    }

    /**
     * 用户身份标识
     *
     * @param value
     */
    public void saveUserRole(int value) {
        mEditor.putInt("userRole", value);
        mEditor.commit();
    }

    public int getUserRole() {
        // Role defaults to 1 when never saved.
        return mPref.getInt("userRole", 1);
    }

	public boolean getCompletePageLogin() {
		return mPref.getBoolean("CompletPageLogin", false);
	}

	/**共公城市编码*/
	public void saveCommCityID(String id, String name) {
		mEditor.putString("sdk_commoncityID",id);
		mEditor.putString("sdk_cityName", name);
		mEditor.commit();
	}
    public boolean needGetCity(){
        // True until saveCommCityID stores a non-empty id.
        return TextUtils.isEmpty(mPref.getString("sdk_commoncityID", ""));
    }
	/**共公城市编码*/
	public String[] getCommCityID(){
		String sdk_commoncityID = mPref.getString("sdk_commoncityID", "");
		String cityName = mPref.getString("sdk_cityName", "");
		// Starts from a fixed default id and name pair. A stored non-empty id replaces both
		// entries and takes the stored name even if that name is empty. The result always has two
		// elements.
		String[] cityIdAndName = new String[]{"110100","北京"};
		if (!TextUtils.isEmpty(sdk_commoncityID)) {
			cityIdAndName[0]=sdk_commoncityID;
			cityIdAndName[1]=cityName;
		}
		return cityIdAndName;
	}

	//首页招生模块的显示
	public void setShowRecruitment(boolean value) {
		mEditor.putBoolean("isShowRecruitment", value);
		mEditor.commit();
	}

	public boolean isShowRecruitment() {
		return mPref.getBoolean("isShowRecruitment", false);
	}

	//保存首次绑定手机的标记
    public void setBind(boolean value) {
        mEditor.putBoolean("isBind", value);
        mEditor.commit();
    }

    public boolean getBind() {
        return mPref.getBoolean("isBind", false);
    }

	//保存聊天token
    public void setChatToken(String value) {
        mEditor.putString("chatToken", value);
        mEditor.commit();
    }

    public String getChatToken() {
        return mPref.getString("chatToken","");
    }
	public String getApiUrl() {
		// Falls back to a fixed base address when no apiurl has been saved.
		return mPref.getString("apiurl","http://www.api.example/");
	}

	public void setApiUrl(String value) {
		mEditor.putString("apiurl", value);
		mEditor.commit();
	}

	//美文阅读最后一次同步的版本id
	public String getTextbookVersion() {
		return mPref.getString("textbookVersion","");
	}

	public void setTextbookVersion(String value) {
		mEditor.putString("textbookVersion", value);
		// Clearing textbook in the same commit drops the book synced for the previous version.
		mEditor.putString("textbook", "");
		mEditor.commit();
	}

	//同步的课本
	public String getTextbook() {
		return mPref.getString("textbook","");
	}

	public void setTextbook(String value) {
		mEditor.putString("textbook", value);
		mEditor.commit();
	}

	//SDK渠道
	public void saveSDKChannel(String sdkchannel) {
		mEditor.putString("sdkchannel",sdkchannel);
		mEditor.commit();
	}
	public String getSDKChannel() {
		return mPref.getString("sdkchannel","");
	}

	public void setIsSelectAlert(boolean select) {
		mEditor.putBoolean("selectAlert",select);
		mEditor.commit();
	}

	public boolean getIsSelectAlert() {
		return mPref.getBoolean("selectAlert",false);
	}

	public String getUMDeviceToken() {
		return mPref.getString("deviceToken","");
	}

	public void setUMDeviceToken(String token) {
		mEditor.putString("deviceToken",token);
		mEditor.commit();
	}

	public void setVersion(String value) {
		mEditor.putString("version",value);
		mEditor.commit();
	}

	public String getVersion() {
		return mPref.getString("version","");
	}

	public void setLastReadId(String bookId) {
		mEditor.putString("lastReadId",bookId);
		mEditor.commit();
	}

	public String getLastReadId() {
		return mPref.getString("lastReadId","");
	}

	public String getLocalStartScreen() {
		return mPref.getString("startScreen","");
	}

	public void setLocalStartScreen(String value) {
		mEditor.putString("startScreen",value);
		mEditor.commit();
	}

	public void saveStartScreenInfoData(StartScreenData startScreenInfoData) {
		// startScreenInfoData.resource_info must not be null; every value is stored as a string
		// under a flat key that getStartScreenInfoData reads back.
		mEditor.putString("image_url",startScreenInfoData.resource_info.fg_url);
		mEditor.putString("background_image_url",startScreenInfoData.resource_info.bg_url);
		mEditor.putString("start_time",startScreenInfoData.start_time);
		mEditor.putString("end_time",startScreenInfoData.end_time);
		mEditor.putString("image_width",startScreenInfoData.resource_info.fg_width);
		mEditor.putString("image_height", startScreenInfoData.resource_info.fg_heigth);
		mEditor.putString("action",startScreenInfoData.click_action);
		mEditor.putString("duration", startScreenInfoData.duration);
		mEditor.commit();
	}


	public StartScreenData getStartScreenInfoData() {
		// Always returns a filled object with its own resource_info; fields never saved come back
		// as empty strings rather than null.
		StartScreenData startScreenInfoData = new StartScreenData();
		startScreenInfoData.resource_info = new StartScreenResourceInfoData();
		startScreenInfoData.resource_info.fg_url = mPref.getString("image_url","");
		startScreenInfoData.resource_info.bg_url = mPref.getString("background_image_url", "");
		startScreenInfoData.start_time = mPref.getString("start_time", "");
		startScreenInfoData.end_time = mPref.getString("end_time", "");
		startScreenInfoData.resource_info.fg_width = mPref.getString("image_width", "");
		startScreenInfoData.resource_info.fg_heigth = mPref.getString("image_height", "");
		startScreenInfoData.click_action = mPref.getString("action", "");
		startScreenInfoData.duration = mPref.getString("duration", "");
		return startScreenInfoData;
	}

	public void setPhoneNumber(String phoneNumber) {
		mEditor.putString("phoneNumber",phoneNumber);
		mEditor.commit();
	}

	public String getPhoneNumber() {
		return mPref.getString("phoneNumber","");
	}

	public void setUserName(String userName){
		mEditor.putString("userName", userName);
		// Uses apply, so the write finishes in the background. "userName" is a separate key from
		// the "username" used by setCurrentUserName, because keys are case-sensitive.
		mEditor.apply();
	}

	public String getUserName(){
		return mPref.getString("userName","");
	}

	public void setLongitude(String longitude) {
		mEditor.putString("longitude",longitude);
		mEditor.commit();
	}

	public void setLatitude(String latitude) {
		mEditor.putString("latitude",latitude);
		mEditor.commit();
	}

	public String getLongitude() {
		// Coordinates are kept as strings and default to "0" when unset.
		return mPref.getString("longitude","0");
	}

	public String getLatitude() {
		return mPref.getString("latitude","0");
	}

	public void setTiming(String s) {
		mEditor.putString("listen_time",s);
		mEditor.commit();
	}

	public String getTiming() {
		return mPref.getString("listen_time","0");
	}

	public String getHomeAdDate() {
		return mPref.getString("ad_date","");
	}

	public void setHomeAdDate(String date) {
		mEditor.putString("ad_date",date);
		mEditor.commit();
	}

	public String getIsZhong() {
		// Defaults to "1" when never set.
		return mPref.getString("isZhong","1");
	}

	public void setIsZhong(String isZhong) {
		mEditor.putString("isZhong",isZhong);
		mEditor.commit();
	}
}
