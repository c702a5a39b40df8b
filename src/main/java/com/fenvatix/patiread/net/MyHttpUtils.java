/*
 * Builds signed requests for the app's API and routes each reply through a response processor.
 * Each constructor adds the shared client and login fields as body parameters and fixes the
 * timestamp t, and extra fields are queued in mPairs. At send time getBaseDigest rebuilds the
 * shared fields in the same order, the extra pairs are appended, and the MD5 of that string framed
 * by the app key goes out as digest with the extra pairs. Replies end as success or fail on
 * OnNetCallBack.
 */
package com.fenvatix.patiread.net;

import com.fenvatix.patiread.base.set.ClientInfoData;
import com.fenvatix.patiread.base.set.LoginInfoData;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.utils.Md5;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP 连接相关，GET/POST方式请求
 */
public class MyHttpUtils {
    private static final String TAG = "MyHttpUtils";
    private HttpUtils_2 mHttp;
    private RequestParams mRequestParams;
    /**
     * Caller-added fields, held apart from mRequestParams until send so they can be hashed in
     * insertion order before being added.
     */
    private LinkedList<NameValuePair> mPairs;
    private IResponseProcess mResponseProcess;
    /**
     * When false, longitude and latitude are both sent and hashed as "0" rather than the client's
     * position.
     */
    private boolean isUsePosition;

    /**
     * Placed before and after the parameter string when hashing, and never added to the request
     * itself.
     */
    private static final String APP_SECRET_KEY = "YOUR_APP_SECRET_KEY";//APP密钥
    /**
     * Fixed at construction; the same value is sent as t and hashed by getBaseDigest, so the two
     * agree however long before send the instance was built.
     */
    private long t;

    /**
     * Default timeout, position not sent.
     */
    public MyHttpUtils() {
        mRequestParams = new RequestParams();
        mHttp = new HttpUtils_2();
        mPairs = new LinkedList<>();
        isUsePosition = false;

        if (mPairs.size() != 0) {
            throw new IllegalStateException("不能复用重复的实例");
        }
        ClientInfoData clientData = MyappInfo.get_ClientInfoData();
        LoginInfoData loginData = MyappInfo.get_LoginInfoData();
        t = System.currentTimeMillis();
        mRequestParams.addBodyParameter("clientVersion", clientData.get_clientVersion());
        mRequestParams.addBodyParameter("clientSource", clientData.get_clientSource());
        mRequestParams.addBodyParameter("apiVersion", clientData.get_apiVersion());
        mRequestParams.addBodyParameter("token", clientData.get_token());
        mRequestParams.addBodyParameter("userId", loginData.get_userId());
        mRequestParams.addBodyParameter("sid", loginData.get_sid());
        mRequestParams.addBodyParameter("t", "" + t);
        // Sends the flag as read now; getBaseDigest resets it to 0 after hashing, so instances
        // built after a send report 0 until something sets it again.
        mRequestParams.addBodyParameter("isUpgrade", "" + MyappInfo.isUpgrade);
        mRequestParams.addBodyParameter("screen_width", clientData.getScreenWidth());
        mRequestParams.addBodyParameter("screen_height", clientData.getScreenHeight());
        if (isUsePosition) {
            mRequestParams.addBodyParameter("longitude", clientData.getLongitude());
            mRequestParams.addBodyParameter("latitude", clientData.getLatitude());
        } else {
            mRequestParams.addBodyParameter("longitude", "0");
            mRequestParams.addBodyParameter("latitude", "0");
        }
        mRequestParams.addBodyParameter("channelNum", clientData.get_Channel());
    }

    /**
     * 自定义超时时间参数
     *
     * @param mTimeout 超时时间
     */
    public MyHttpUtils(int mTimeout) {
        // Same shared fields as the default constructor; only the HttpUtils_2 timeout differs.
        mHttp = new HttpUtils_2(mTimeout);
        mRequestParams = new RequestParams();
        mPairs = new LinkedList<>();
        isUsePosition = false;

        if (mPairs.size() != 0) {
            throw new IllegalStateException("不能复用重复的实例");
        }
        ClientInfoData clientData = MyappInfo.get_ClientInfoData();
        LoginInfoData loginData = MyappInfo.get_LoginInfoData();
        t = System.currentTimeMillis();
        mRequestParams.addBodyParameter("clientVersion", clientData.get_clientVersion());
        mRequestParams.addBodyParameter("clientSource", clientData.get_clientSource());
        mRequestParams.addBodyParameter("apiVersion", clientData.get_apiVersion());
        mRequestParams.addBodyParameter("token", clientData.get_token());
        mRequestParams.addBodyParameter("userId", loginData.get_userId());
        mRequestParams.addBodyParameter("sid", loginData.get_sid());
        mRequestParams.addBodyParameter("t", "" + t);
        mRequestParams.addBodyParameter("isUpgrade", "" + MyappInfo.isUpgrade);
        mRequestParams.addBodyParameter("screen_width", clientData.getScreenWidth());
        mRequestParams.addBodyParameter("screen_height", clientData.getScreenHeight());
        if (isUsePosition) {
            mRequestParams.addBodyParameter("longitude", clientData.getLongitude());
            mRequestParams.addBodyParameter("latitude", clientData.getLatitude());
        } else {
            mRequestParams.addBodyParameter("longitude", "0");
            mRequestParams.addBodyParameter("latitude", "0");
        }
        mRequestParams.addBodyParameter("channelNum", clientData.get_Channel());
    }

    /**
     * Lets the caller choose whether the client's stored longitude and latitude are sent.
     */
    public MyHttpUtils(boolean isUsePosition) {
        mRequestParams = new RequestParams();
        mHttp = new HttpUtils_2();
        mPairs = new LinkedList<NameValuePair>();

        this.isUsePosition = isUsePosition;

        if (mPairs.size() != 0) {
            throw new IllegalStateException("不能复用重复的实例");
        }
        ClientInfoData clientData = MyappInfo.get_ClientInfoData();
        LoginInfoData loginData = MyappInfo.get_LoginInfoData();
        t = System.currentTimeMillis();
        mRequestParams.addBodyParameter("clientVersion", clientData.get_clientVersion());
        mRequestParams.addBodyParameter("clientSource", clientData.get_clientSource());
        mRequestParams.addBodyParameter("apiVersion", clientData.get_apiVersion());
        mRequestParams.addBodyParameter("token", clientData.get_token());
        mRequestParams.addBodyParameter("userId", loginData.get_userId());
        mRequestParams.addBodyParameter("sid", loginData.get_sid());
        mRequestParams.addBodyParameter("t", "" + t);
        mRequestParams.addBodyParameter("isUpgrade", "" + MyappInfo.isUpgrade);
        mRequestParams.addBodyParameter("screen_width", clientData.getScreenWidth());
        mRequestParams.addBodyParameter("screen_height", clientData.getScreenHeight());
        if (isUsePosition) {
            mRequestParams.addBodyParameter("longitude", clientData.getLongitude());
            mRequestParams.addBodyParameter("latitude", clientData.getLatitude());
        } else {
            mRequestParams.addBodyParameter("longitude", "0");
            mRequestParams.addBodyParameter("latitude", "0");
        }
        mRequestParams.addBodyParameter("channelNum", clientData.get_Channel());
    }

    public void addBodyParam(String key, String value) {
        // Only queued here; the pair is hashed and added to the request inside send.
        NameValuePair pair = new BasicNameValuePair(key, value);
        mPairs.add(pair);
    }

    /**
     * Both arrays must be non-null and of equal length or a RuntimeException is thrown; pairs are
     * queued in index order, which is the order they enter the digest.
     */
    public void addBodyParams(String[] keys, String[] values) {
        if (keys == null || values == null)
            throw new RuntimeException("params or values is null!");

        if (keys.length != values.length)
            throw new RuntimeException("params length not equals to values length");
        for (int i = 0; i < keys.length; i++) {
            addBodyParam(keys[i], values[i]);
        }
    }

    /**
     * Wraps the caller's callback so transport errors become fail(0, ...) and replies go through
     * mResponseProcess.
     */
    public HttpHandler<String> send(HttpRequest.HttpMethod method, String url,
                                   final OnNetCallBack callback) {

        MyLog.i("applog", "requestUrl = " + url);
        return send(method, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                // Status 0 marks a network-level failure, apart from any code a processor reports.
                callback.fail(0, "网络异常，请检查网络或稍后重试~");
                MyLog.e(TAG, "error message = " + exception.getMessage());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Falls back to JSONResponseProcess when setResponseProcess was not called first;
                // that choice then stays for this instance.
                if (mResponseProcess == null) {
                    mResponseProcess = new JSONResponseProcess();
                }
                mResponseProcess.process(responseInfo.result, callback);
            }
        });
    }

    @Deprecated
    private <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        StringBuilder sb = getBaseDigest();
        for (int i = 0; i < mPairs.size(); i++) {
            sb.append(mPairs.get(i).getName());
            if (mPairs.get(i).getValue() == null) {
                sb.append("");
            } else {
                sb.append(mPairs.get(i).getValue());
            }
        }
        sb.append(APP_SECRET_KEY);
        String digest = Md5.toMD5(sb.toString());
        // digest is added before the extra pairs and is not part of the string it hashes.
        mRequestParams.addBodyParameter("digest", digest);
        MyLog.i("applog", "digest = " + digest);
        for (int i = 0; i < mPairs.size(); i++) {
            if (mPairs.get(i).getValue() == null) {
                mRequestParams.addBodyParameter(mPairs.get(i).getName(), "");
            } else {
                mRequestParams.addBodyParameter(mPairs.get(i).getName(), mPairs.get(i).getValue());
            }
        }
        return mHttp.send(method, url, mRequestParams, callBack);
    }

    /**
     * Names and values are joined with no separators, starting with the app key and following the
     * order the constructors add the shared fields.
     */
    private StringBuilder getBaseDigest() {
        ClientInfoData clientData = MyappInfo.get_ClientInfoData();
        LoginInfoData loginData = MyappInfo.get_LoginInfoData();
        StringBuilder sb = new StringBuilder();
        sb.append(APP_SECRET_KEY);
        sb.append("clientVersion");
        sb.append(clientData.get_clientVersion());
        sb.append("clientSource");
        sb.append(clientData.get_clientSource());
        sb.append("apiVersion");
        sb.append(clientData.get_apiVersion());
        sb.append("token");
        sb.append(clientData.get_token());
        sb.append("userId");
        sb.append(loginData.get_userId());
        sb.append("sid");
        sb.append(loginData.get_sid());
        sb.append("t");
        sb.append(String.valueOf(t));
        sb.append("isUpgrade");
        sb.append(String.valueOf(MyappInfo.isUpgrade));
        // Reading isUpgrade here also clears it, so a set flag is hashed for one send only.
        MyappInfo.isUpgrade = 0;
        sb.append("screen_width");
        sb.append(clientData.getScreenWidth());
        sb.append("screen_height");
        sb.append(clientData.getScreenHeight());
        // Branches the same way as the constructors so the hashed coordinates match the ones sent.
        if (isUsePosition) {
            sb.append("longitude");
            sb.append(clientData.getLongitude());
            sb.append("latitude");
            sb.append(clientData.getLatitude());
        } else {
            sb.append("longitude");
            sb.append("0");
            sb.append("latitude");
            sb.append("0");
        }
        sb.append("channelNum");
        sb.append(clientData.get_Channel());
        return sb;
    }

    /**
     * Only takes effect when called before a reply arrives; otherwise the lazily created JSON
     * processor is used.
     */
    public void setResponseProcess(IResponseProcess mResponseProcess) {
        this.mResponseProcess = mResponseProcess;
    }

    /**
     * With the default processor, status is the server header code, 0 for a network failure, or
     * 500 for an unparseable reply.
     */
    public interface OnNetCallBack {
        void success(String response);

        void fail(int status, String errorMsg);
    }

    /**
     * Files go straight into the request parameters, bypassing mPairs, so they are not part of the
     * digest.
     */
    public void addImageRequestParams(String key, File value, String dataDir) {
        mRequestParams.addBodyParameter(key, value, dataDir);
    }
}
