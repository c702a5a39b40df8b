/*
 * Reads the phone number and subscriber id through TelephonyManager and caches only the number.
 * Callers need the phone-state permission whose lint checks the annotations suppress.
 */
package com.fenvatix.patiread.base.set;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SIMCardInfo {
	private TelephonyManager telephonyManager;
	private String NativePhoneNumber = null;
	private String IMSI = null;
	public final String TAG = "com.moduleLogin.AppInfo.SIMCardInfo";

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@SuppressLint("MissingPermission")
	public String getNativePhoneNumber() {

		// A null or empty result is queried again on the next call.
		if(TextUtils.isEmpty(NativePhoneNumber)){
			NativePhoneNumber = telephonyManager.getLine1Number();
		}
		return NativePhoneNumber;
	}

	@SuppressLint("MissingPermission")
	public String getProvidersName() {
		String ProvidersName = null;
		IMSI = telephonyManager.getSubscriberId();
		if (IMSI == null) {
			return null;
		}

		// Maps the first five digits to a carrier name; any other prefix returns null.
		if(IMSI.startsWith("46000")||IMSI.startsWith("46002")){
			ProvidersName = "中国移动";
		}else if(IMSI.startsWith("46001")){
			ProvidersName ="中国联通";
		}else if(IMSI.startsWith("46003")){
			ProvidersName = "中国电信";
		}
		return ProvidersName;
	}

	@SuppressLint("MissingPermission")
	public String getMcc_Mnc() {
		IMSI = telephonyManager.getSubscriberId();
		// The five digits are the MCC and MNC part of the IMSI; a missing or shorter id gives an
		// empty string.
		if(IMSI != null && IMSI.length()>=5)
		return IMSI.substring(0, 5);
		else 
			return "";
	}

}
