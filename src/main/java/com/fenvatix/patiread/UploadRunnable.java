/*
 * Uploads the composed reading recording with its score and text id as a multipart POST, and
 * retries when the request fails or the server reports a bad result. Each run builds and sends one
 * request. The callback either stops, or starts a fresh instance of this runnable on a new thread.
 * The static counter uploadNum is the only state these attempts share: run raises it, and the
 * callbacks compare it with 3 and reset it when they stop.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.text.TextUtils;

import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.socket.SocketResponse;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

class UploadRunnable implements Runnable{
    static {
        try {
            System.loadLibrary("Hello");
        } catch (Throwable e) {
            e.printStackTrace();
            WelcomeActivity.LOAD_LIBRARY_FAIL = true;
        }

    }

    private Activity context;
    private String score;
    private String readtextId;
    private int duration;
    private String pk_id;
    private String pkType;

    public UploadRunnable(Activity context, String score, String readtextId, int duration, String pk_id, String pkType){
        this.context = context;
        this.score = score;
        this.readtextId = readtextId;
        this.duration = duration;
        this.pk_id = pk_id;
        this.pkType = pkType;
    }

    /**
     * Static, so the count is shared by every instance and retry thread. It goes back to 0 after
     * a successful upload or after the retries run out.
     */
    private static int uploadNum;   //上传尝试的次数
    @Override
    public void run() {
        MyLog.i("zhl", "开始上传run...");
        // Counted before sending, so the first attempt sees 1. With the checks against 3 below, a
        // failing upload runs at most four times (counts 1 to 4) if no other upload touches the
        // counter meanwhile.
        uploadNum++;
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        myHttpUtils.addBodyParam("readtextId", readtextId);
        myHttpUtils.addBodyParam("beginTime", "0");
        // Integer division drops the remainder, so a duration of 4500 is sent as "4".
        myHttpUtils.addBodyParam("endTime", "" + duration/1000);
        myHttpUtils.addBodyParam("isOpen", "1");
        myHttpUtils.addBodyParam("worksType", "1");
        myHttpUtils.addBodyParam("score", "" + score);
        // Always sends the fixed readCompose.mp3 from the record directory, so that file has to be
        // written before this runs.
        myHttpUtils.addImageRequestParams("fileData", new File(FileUtil.getReadRecordDir() + "readCompose.mp3"), "audio/mpeg");
        myHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.submitRecordingFile(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String resultJson) {
                JsonObject resultObj = JsonObject.parse(resultJson);
                String result = resultObj.getJsonObject("data").getString("result");
                String pkuid = resultObj.getJsonObject("data").getString("id");
                // Only a result of "1" counts as success; any other value takes the same retry
                // path as a network failure.
                if (result.equals("1")) {
                    uploadNum = 0;
                    // Only challenge type "2" closes the waiting dialog and opens the result page,
                    // passing the id the server returned; other types stop here.
                    if (TextUtils.equals("2", pkType)) {    //关闭等待对方的dialog
                        SocketResponse.getInstance().hideChangeDialog();
                        AsyncPKResultActivity.startPage(context, pk_id, pkuid);
                        context.finish();
                    }
                } else {    //数据错误，需要再次上传
                    MyLog.i("zhl", "上传失败，次数 = " + uploadNum);
                    if (uploadNum <= 3) {   //最多重试3次网络请求
                        new Thread(new UploadRunnable(context, score, readtextId, duration, pk_id, pkType)).start();
                        return;
                    } else {
                        uploadNum = 0;
                        if (TextUtils.equals("2", pkType)) {
                            SocketResponse.getInstance().hideChangeDialog();
                            MToast.toast(context, "您的网络异常，上传挑战信息失败~");
                        }
                    }
                }
            }

            @Override
            public void fail(int errorCode, String msg) {
                MyLog.i("zhl", "上传失败，次数 = " + uploadNum);
                if (uploadNum <= 3) {   //最多重试3次网络请求
                    new Thread(new UploadRunnable(context, score, readtextId, duration, pk_id, pkType)).start();
                } else {
                    uploadNum = 0;
                    if (TextUtils.equals("2", pkType)) {
                        SocketResponse.getInstance().hideChangeDialog();
                        MToast.toast(context, "您的网络异常，上传挑战信息失败~");
                    }
                }
            }
        });
    }

}
