/*
 * Gathers client details: the app version from the package manager, a fixed channel, fixed socket
 * and API versions and client source, and a device token. The token comes from the first available
 * of the IMEI, a non-loopback host address and ANDROID_ID. Screen size is set by callers. Location
 * is written through to Setting preferences and read back from there. The constructor uses
 * MyApplication.context, so that context must be set before the first instance is created.
 */
package com.fenvatix.patiread.base.set;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fenvatix.patiread.login.MyApplication;
import com.yanzhenjie.permission.AndPermission;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;

public class ClientInfoData {
    static final public  String channel_key = "channelNum";
    /** 日志输出的标记*/
    public final String TAG = "com.moduleLogin.AppInfo.ClientInfoData";
    /** app版本号*/
    private String clientVersion;
    /** socket 版本号 */
    private static final String socketVersion = "1.2.0";
    /** 客户端来源"wp8","winphone","android","ios","wechat"*/
    private static final String clientSource = "android";
    /** api 版本号*/
    private static final String apiVersion = "2.1.2";
    /** token*/
    private String token;
    /**
     * 程序当前渠道标识
     */
    private String channel_name;
    public boolean DeviceInfoOk;

    /**
     * 屏幕的宽高单位为px
     */
    private int screen_width;

    private int screen_height;

    public String get_clientVersion() {
        return clientVersion;
    }

    public String get_apiVersion() {
        return apiVersion;
    }

    public String get_clientSource() {
        return clientSource;
    }

    public String get_Channel() {
        return channel_name;
    }

    public String get_token() {
        return token;
    }

    public String get_socketVersion() {
        return socketVersion;
    }

    public void setScreen(int width, int height) {
        screen_width = width;
        screen_height = height;
    }

    /**
     * Returned as strings, and "0" until setScreen is called.
     */
    public String getScreenWidth() {
        return screen_width + "";
    }

    public String getScreenHeight() {
        return screen_height + "";
    }

    /**
     * Needs at least three codes and returns the one at index 1; a null list or fewer entries give
     * an empty string.
     */
    public  String getCurrCityID() {
        if (codes == null || codes.size() < 3)
            return "";
        return codes.get(1);
    }

    /**
     * Stores the values both in the fields and in preferences, but the getters read only the
     * preferences.
     */
    public void setLocation(String longitude, String latitude) {
        this.longitude = longitude;
        Setting.getPreferences().setLongitude(longitude);
        this.latitude = latitude;
        Setting.getPreferences().setLatitude(latitude);
    }

    public String getLongitude() {
        return Setting.getPreferences().getLongitude();
    }

    public String getLatitude() {
        return Setting.getPreferences().getLatitude();
    }

    private ArrayList<String> codes;
    private String longitude;
    private String latitude;


    public ClientInfoData() {
        clientVersion = getVersion(MyApplication.context);
        channel_name = getChannel();
        token = getUUID(MyApplication.context);
        longitude = "0";
        latitude = "0";
    }

    /**
     * Sources are tried as IMEI, then host address, then ANDROID_ID. Only a null result moves on
     * to the next source; an empty string is returned as it is.
     */
    private static String getUUID(Context context) {
        String uuid = null;

        uuid = getIMEIMark(context);
        if (uuid != null) {
            return uuid;
        }

        uuid = getHostMac();
        if (uuid != null) {
            return uuid;
        }

        uuid = getAndroidId(context);
        return uuid;
    }

    private static String getHostMac() {
        String macaddress = null;
        try {
            // Returns the text form of the first non-loopback address on any interface, IPv4 or
            // IPv6, so the value follows the current network. Any exception, or no such address,
            // gives null.
            Enumeration<NetworkInterface> nilist = NetworkInterface.getNetworkInterfaces();

            if (nilist == null) {
                return null;
            }

            while (nilist.hasMoreElements()) {
                NetworkInterface ni = nilist.nextElement();
                if (ni == null) {
                    continue;
                }

                Enumeration<InetAddress> ialist = ni.getInetAddresses();

                if (ialist == null) {
                    continue;
                }

                while (ialist.hasMoreElements()) {
                    InetAddress ia = ialist.nextElement();
                    if (!ia.isLoopbackAddress()) {
                        macaddress = ia.getHostAddress();
                        return macaddress;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    private static String getIMEIMark(Context context) {
        String imeiMark = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE, or when getDeviceId throws, the result is null, so getUUID
        // moves on to the next source.
        if (AndPermission.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)){
            try {
                imeiMark = telephonyManager != null ? telephonyManager.getDeviceId() : null;
                return imeiMark;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    private static String getVersion(Context context) {
        try {
            // If the app's own package is not found, the version falls back to "1.0.0".
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            String version = packInfo.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0.0";
        }
    }

    /**
     * 获得当前渠道号
     *
     * @return
     */
    private static String getChannel() {
        // Always returns the same fixed channel string; nothing is read from the manifest or the
        // build.
        return "kjs_01_033";
    }

}
