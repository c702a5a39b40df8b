/*
 * Turns JSON events from the socket client into dialog, toast and screen changes for an online
 * reading challenge between two users. responseProcess reads each event's header and clears the
 * matching pending entry in Client.methodMap. It then sends Message codes to dialogHandler, which
 * does all the dialog work on the handler's thread. Timeouts work the same way: when a request is
 * pending, a delayed COUNTDOWN message names it, and it fires only if no reply has cleared that
 * name first. All the dialogs share one slot, changeDialog, and spinners use a second slot,
 * progressDialog, so showing a new dialog first dismisses the one before it.
 */
package com.fenvatix.patiread.net.socket;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvatix.patiread.MainTabActivity;
import com.fenvatix.patiread.PKIndexActivity;
import com.fenvatix.patiread.PKResultActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReadingRecordPKActivity;
import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.LessonData;
import com.fenvatix.patiread.data.MyTextbookData2;
import com.fenvatix.patiread.data.SocketPKMatchData;
import com.fenvatix.patiread.data.SocketPKResultData;
import com.fenvatix.patiread.data.UserOutlineInfoData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.login.MyApplication;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.dialog.ChoosePKReadtextDialog;
import com.fenvatix.patiread.view.dialog.PKMatchedDialog;
import com.fenvatix.patiread.view.dialog.WaitPKMatchDialog;
import com.lidroid.xutils.http.client.HttpRequest;

public class SocketResponse {

    /**
     * The shared instance is created lazily. Its handler and its two dialog fields are common to
     * every caller of getInstance.
     */
    private static SocketResponse socketResponse = null;

    private SocketResponse() {
    }

    /**
     * The first call creates the instance, and every later call returns that same object. Because
     * of this, the dialogHandler field is also created during that first call.
     */
    public static SocketResponse getInstance() {
        if (socketResponse == null) {
            socketResponse = new SocketResponse();
        }
        return socketResponse;
    }


    /**
     * Read once, when the class loads, from the application. It is used for toasts from network
     * callbacks and for the restart after a forced offline, where no activity context is needed.
     */
    static public Context context = MyApplication.context;

    /**
     * Message.what codes handled by dialogHandler. Callers post these codes rather than touching
     * dialogs directly, so every dialog change goes through the handler's queue.
     */
    static public final int GET_USER_TICKET = 1;
    static public final int CHOOSE_TEADTEXT = 2;
    static public final int WAIT_MATCH = 3;
    static public final int PK_MATCHED = 4;
    static public final int ERROR = 9;

    /**
     * Shows a non-cancellable waiting dialog with a message, such as the one shown after a score
     * report succeeds.
     */
    static public final int WAIT_NET = 10;

    static public final int CANCEL_CHANGE_DIALOG = 11;
    static public final int PROGRESS = 12;
    static public final int CANCEL_DIALOG = 13;
    static public final int DOWNLOAD_ERROR = 14;
    /**
     * Sent with sendMessageDelayed. Its obj is the name of the pending method, such as "pk_match",
     * and handleMessage uses that name to choose which timeout dialog to show.
     */
    static public final int COUNTDOWN = 15; //倒计时
    static public final int TOAST = 16; //toast


    /**
     * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that first calls getInstance. Every branch that shows or dismisses a dialog runs on that
     * thread.
     */
    public Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Gives the branches below a Bundle to read even when the Message is missing. In that
            // case, any getInt call with a default returns the default, -1.
            Bundle bundle;
            if (message != null) {
                bundle = message.getData();
            } else {
                bundle = new Bundle();
            }
            switch (message.what) {

                // Asks the server over HTTP for a ticket. The user_online request is then sent
                // from the callback (see getTicket).
                case GET_USER_TICKET:
                    getTicket();
                    break;

                case ERROR:
                    // The default -1 means "keep the layout's own image", because the show methods
                    // only call setImageResource for ids above zero.
                    int imageResourceID = bundle.getInt("imageResourceId", -1);
                    String errorMessage = bundle.getString("message");
                    showErrorDialog(imageResourceID, errorMessage, null);
                    break;



                case WAIT_NET:
                    final int wait_resourceId = bundle.getInt("imageResourceId", -1);
                    final String wait_message = bundle.getString("message");
                    showWaitNetDialog(wait_resourceId, wait_message);
                    break;



                case PROGRESS:
                    showProgressDialog();
                    break;

                case CHOOSE_TEADTEXT:
                    // Loads the textbook structure first. The dialog for choosing a text is shown
                    // only after that request succeeds.
                    final UserOutlineInfoData userInfo = (UserOutlineInfoData) bundle.getSerializable("userInfo");
                    getTextbookStructure(userInfo);
                    break;

                case WAIT_MATCH:
                    // readtext_id is passed straight through to the waiting dialog, along with the
                    // serialized user info.
                    final UserOutlineInfoData data = (UserOutlineInfoData) bundle.getSerializable("userInfo");
                    final String readtextId = bundle.getString("readtext_id");
                    showWaitMatchDialog(data, readtextId);
                    break;

                case PK_MATCHED:
                    final SocketPKMatchData pkMatchData = (SocketPKMatchData) bundle.getSerializable("pkMatchData");
                    showMatchedDialog(pkMatchData);
                    break;

                // Same error dialog as ERROR, except that its button also finishes the current
                // activity, but only when that activity is the PK recording screen.
                case DOWNLOAD_ERROR:
                    int downloadResourceID = bundle.getInt("imageResourceId", -1);
                    String downloadMessage = bundle.getString("message");
                    showErrorDialog(downloadResourceID, downloadMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeDialog.dismiss();
                            if (AppManager.getAppManager().currentActivity() instanceof ReadingRecordPKActivity) {
                                AppManager.getAppManager().finishActivity();
                            }
                        }
                    });
                    break;

                case COUNTDOWN:
                    // obj is the method name set when the timeout was scheduled, for example
                    // "pk_result" from the score-report branch.
                    String method = (String) message.obj;
                    MyLog.i("zhl", "网络连接超时，method = " + method);
                    // An ack that arrived in time has already removed this key, so a late
                    // COUNTDOWN does nothing. A method that is still pending is removed here, so
                    // an ack arriving afterwards is ignored by responseProcess.
                    if (Client.methodMap.containsKey(method)) {
                        hideProgressDialog();
                        Client.methodMap.remove(method);
                        // Only pk_confirm, pk_result and user_online get their own handling. Every
                        // other method name, pk_match included, ends with the same generic timeout
                        // dialog.
                        if (TextUtils.equals("pk_match", method)) {
                            showErrorDialog(-1, "网络请求超时，请重试...", null);
                        } else if (TextUtils.equals("pk_confirm", method)) {
                            showErrorDialog(-1, "没有收到对手的确认信息，您可以重新发起挑战...", null);
                        } else if (TextUtils.equals("pk_result", method)) {  //收到pk成绩通知超时
                            if (changeDialog != null && changeDialog.isShowing()) {
                                changeDialog.dismiss();
                            }
                            // Its button finishes the recording screen, because no result will
                            // arrive for this challenge.
                            showErrorDialog(-1, "大王，您的网络好像有点小问题，您可以稍后在我的战绩中查看结果。", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    changeDialog.dismiss();
                                    AppManager.getAppManager().finishActivity(ReadingRecordPKActivity.class);
                                }
                            });
                        } else if (TextUtils.equals("user_online", method)) {
                            // A user_online timeout shows no dialog and only closes the socket
                            // client.
                            Client.getInstance().close();
                        } else {
                            showErrorDialog(-1, "网络请求超时，请重试...", null);
                        }
                    }
                    break;


                case CANCEL_DIALOG:   //隐藏加载框
                    hideProgressDialog();
                    break;


                // Only changeDialog is affected. A spinner in progressDialog stays until
                // CANCEL_DIALOG or TOAST dismisses it.
                case CANCEL_CHANGE_DIALOG:   //隐藏当前对话框
                    hideChangeDialog();
                    break;

                case TOAST:
                    String toastMessage = bundle.getString("toastMessage");
                    // The outcome depends on the foreground activity. On the recording screen the
                    // text becomes a dialog that closes that screen. On the PK index screen it is
                    // a toast and both dialogs are dismissed. On any other screen both dialogs are
                    // dismissed and no text is shown.
                    if (AppManager.getAppManager().currentActivity() instanceof ReadingRecordPKActivity) {
                        showErrorDialog(-1,
                                TextUtils.isEmpty(toastMessage) ? "大王，您的网络好像有点小问题，您可以稍后在我的战绩中查看结果。" : toastMessage,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        changeDialog.dismiss();
                                        AppManager.getAppManager().finishActivity(ReadingRecordPKActivity.class);
                                    }
                                });
                    } else if (AppManager.getAppManager().currentActivity() instanceof PKIndexActivity) {
                        MToast.toast(getCurrentContext(), toastMessage);
                        if (changeDialog != null && changeDialog.isShowing()) {
                            changeDialog.dismiss();
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } else {
                        if (changeDialog != null && changeDialog.isShowing()) {
                            changeDialog.dismiss();
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Entry point for each parsed socket message. The first block of event checks settles timeout
     * bookkeeping; the switch on the header code then acts on the body. An ack whose method is no
     * longer pending returns early, so nothing after that point runs for it.
     */
    public void responseProcess(JsonObject jsObject) {
        if (jsObject == null) {
            MyLog.i("zhl", "json数据为空");
            return;
        }
        // The header object is required. Its event string picks both the bookkeeping block and,
        // for code 200, the branch below.
        JsonObject headerObj = jsObject.getJsonObject("header");
        String eventStr = headerObj.getString("event");

        if (TextUtils.equals("user_online_ack", eventStr)) {
            // The key is already gone when COUNTDOWN has fired, so a reply that arrives after its
            // timeout is dropped here.
            if (!Client.methodMap.containsKey("user_online")) {
                return;
            }
            Client.methodMap.remove("user_online");
            // removeMessages is called with only the what code, so it drops every queued
            // COUNTDOWN, not just the one for user_online.
            dialogHandler.removeMessages(COUNTDOWN);
            Message message = new Message();
            message.what = CANCEL_DIALOG;
            dialogHandler.sendMessage(message);
        }

        if (TextUtils.equals("pk_launch_ack", eventStr)) {
            if (!Client.methodMap.containsKey("pk_launch")) {
                return;
            }
            Client.methodMap.remove("pk_launch");
            dialogHandler.removeMessages(COUNTDOWN);
            Message message = new Message();
            message.what = CANCEL_DIALOG;
            dialogHandler.sendMessage(message);
        }

        // For this event, the name of the pending method and the name of the event are the same
        // string.
        if (TextUtils.equals("pk_match", eventStr)) {
            if (!Client.methodMap.containsKey("pk_match")) {
                return;
            }

            if (Client.methodMap.containsKey("pk_match")) {
                Client.methodMap.remove("pk_match");
                dialogHandler.removeMessages(COUNTDOWN);
                Message message = new Message();
                message.what = CANCEL_DIALOG;
                dialogHandler.sendMessage(message);
            }
        }

        if (TextUtils.equals("pk_confirm_ack", eventStr)) {
            if (!Client.methodMap.containsKey("pk_confirm")) {
                return;
            }
            Client.methodMap.remove("pk_confirm");
            dialogHandler.removeMessages(COUNTDOWN);
            Message message = new Message();
            message.what = CANCEL_DIALOG;
            dialogHandler.sendMessage(message);
        }

        if (TextUtils.equals("pk_beginornot", eventStr)) {
            if (!Client.methodMap.containsKey("pk_beginornot")) {
                return;
            }
            Client.methodMap.remove("pk_beginornot");
            dialogHandler.removeMessages(COUNTDOWN);
            Message message = new Message();
            message.what = CANCEL_DIALOG;
            dialogHandler.sendMessage(message);
        }

        if (TextUtils.equals("pk_report_score_ack", eventStr)) {
            if (!Client.methodMap.containsKey("pk_report_score")) {
                return;
            }
            Client.methodMap.remove("pk_report_score");
            dialogHandler.removeMessages(COUNTDOWN);
            Message message = new Message();
            message.what = CANCEL_DIALOG;
            dialogHandler.sendMessage(message);
        }

        if (TextUtils.equals("pk_result", eventStr)) {
            if (!Client.methodMap.containsKey("pk_result")) {
                return;
            }
            Client.methodMap.remove("pk_result");
            dialogHandler.removeMessages(COUNTDOWN);
            Message message = new Message();
            message.what = CANCEL_DIALOG;
            dialogHandler.sendMessage(message);
        }

        // pk_begin returns before the code is read, so it never reaches the switch below.
        if (TextUtils.equals("pk_begin", eventStr)) {
            return;
        }

        // The header code arrives as a string and is parsed to an int. Only 200 and 500 are acted
        // on; any other code parses but leads to no action.
        int code = Integer.parseInt(headerObj.getString("code"));
        String msg = headerObj.getString("message");

        MyLog.d("zhl", "event = " + eventStr + ", code = " + code + ", msg = " + msg);
        Message message = new Message();
        switch (code) {
            case 200:
                // status "1" means the user is now online. Any other value clears Client.IS_SEND
                // and closes the connection.
                if (eventStr.equals("user_online_ack")) {
                    String status = jsObject.getJsonObject("body").getString("status");
                    String errmsg = jsObject.getJsonObject("body").getString("message");
                    if (TextUtils.equals("1", status)) {
                        MyLog.i("zhl", "用户上线成功啦..." + errmsg);
                        Client.IS_SEND = true;
                    } else {
                        MyLog.i("zhl", "用户上线失败..." + errmsg);
                        Client.IS_SEND = false;
                        Client.getInstance().close();
                    }
                } else if (eventStr.equals("pk_launch_ack")) {
                    String status = jsObject.getJsonObject("body").getString("status");
                    String errmsg = jsObject.getJsonObject("body").getString("message");
                    if (TextUtils.equals("1", status)) {
                        MyLog.i("zhl", "发起pk请求成功，正在等待回应结果...");
                        // Once the launch is accepted, the app waits for the match push. If no
                        // pk_match event clears this key within 30000 ms, COUNTDOWN shows the
                        // timeout dialog.
                        Client.methodMap.put("pk_match", "");
                        Message message1 = new Message();
                        message1.what = SocketResponse.COUNTDOWN;
                        message1.obj = "pk_match";
                        dialogHandler.sendMessageDelayed(message1, 30000L);
                    } else {
                        MyLog.i("zhl", "发起pk请求失败...");
                        message.what = SocketResponse.ERROR;
                        Bundle bundle = new Bundle();
                        bundle.putInt("imageResourceId", -1);
                        bundle.putString("message", TextUtils.isEmpty(errmsg) ? "您的挑战请求失败啦，请稍后重试..." : errmsg);
                        message.setData(bundle);
                        dialogHandler.sendMessage(message);
                    }
                } else if (eventStr.equals("pk_match")) {
                    String status = jsObject.getJsonObject("body").getString("status");
                    // status may be sent as a string or as a number. When the string form is
                    // empty, the numeric form is turned into a string by concatenation and then
                    // compared with "1".
                    status = TextUtils.isEmpty(status) ? ("" + jsObject.getJsonObject("body").getNum("status")) : status;
                    String errmsg = jsObject.getJsonObject("body").getString("message");
                    if (TextUtils.equals("1", status)) {
                        MyLog.i("zhl", "PK在线匹配成功...");
                        // The body becomes match data and is passed by Bundle to PK_MATCHED, which
                        // replaces the current dialog with the matched dialog.
                        SocketPKMatchData data = SocketPKMatchData.parser(jsObject.getJsonObject("body"));
                        message = new Message();
                        message.what = SocketResponse.PK_MATCHED;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("pkMatchData", data);
                        message.setData(bundle);
                        dialogHandler.sendMessage(message);
                    } else {
                        MyLog.i("zhl", "在线挑战匹配失败...");
                        message.what = SocketResponse.ERROR;
                        Bundle bundle = new Bundle();
                        bundle.putInt("imageResourceId", -1);
                        bundle.putString("message", TextUtils.isEmpty(errmsg) ? "您的在线挑战匹配失败..." : errmsg);
                        message.setData(bundle);
                        dialogHandler.sendMessage(message);
                    }
                } else if (eventStr.equals("pk_confirm_ack")) {
                    String status = jsObject.getJsonObject("body").getString("status");
                    String errmsg = jsObject.getJsonObject("body").getString("message");
                    // status says whether the server took the reply. confirm_status says whether
                    // this user accepted ("1") or declined.
                    String confirm_status = jsObject.getJsonObject("body").getString("confirm_status");
                    if (TextUtils.equals("1", status)) {
                        MyLog.i("zhl", "收到在线挑战的答复推送数据成功...");
                        if (TextUtils.equals("1", confirm_status)) {
                            MyLog.i("zhl", "接受PK...");
                            // An accepted challenge now waits up to 30000 ms for pk_beginornot,
                            // which is cleared in the bookkeeping block above when that event
                            // arrives.
                            Client.methodMap.put("pk_beginornot", "");
                            Message message1 = new Message();
                            message1.what = COUNTDOWN;
                            message1.obj = "pk_beginornot";
                            dialogHandler.sendMessageDelayed(message1, 30000L);
                        } else {
                            MyLog.i("zhl", "拒绝挑战...");
                            // Declining closes the current dialog, then posts TOAST. Because both
                            // go through the same queue, they are handled in this order.
                            Message message1 = new Message();
                            message1.what = CANCEL_CHANGE_DIALOG;
                            dialogHandler.sendMessage(message1);
                            Message message2 = new Message();
                            message2.what = TOAST;
                            Bundle bundle = new Bundle();
                            bundle.putString("toastMessage", "成功拒绝该挑战！");
                            message2.setData(bundle);
                            dialogHandler.sendMessage(message2);
                        }
                    } else {
                        MyLog.i("zhl", "收到pk答复推送数据失败...");
                        message.what = SocketResponse.ERROR;
                        Bundle bundle = new Bundle();
                        bundle.putInt("imageResourceId", -1);
                        bundle.putString("message", TextUtils.isEmpty(errmsg) ? "收到在线挑战答复推送数据失败..." : errmsg);
                        message.setData(bundle);
                        dialogHandler.sendMessage(message);
                    }
                } else if (eventStr.equals("pk_beginornot")) {
                    MyLog.i("zhl", "PK在线匹配最终结果...");
                    // The dialog is closed before the status is looked at, so even an unknown
                    // status leaves no dialog on screen.
                    Message message1 = new Message();
                    message1.what = CANCEL_CHANGE_DIALOG;
                    dialogHandler.sendMessage(message1);
                    String status = jsObject.getJsonObject("body").getString("status");
                    String errmsg = jsObject.getJsonObject("body").getString("message");
                    String pk_id = jsObject.getJsonObject("body").getString("pk_id");
                    // "2" means both sides confirmed. The recording screen opens with the subtitle
                    // URL, the text id and pk_id from the body.
                    if (TextUtils.equals("2", status)) {
                        MyLog.i("zhl", "PK在线匹配最终结果成功...开始PK...");
                        String readTextId = jsObject.getJsonObject("body").getString("readtext_id");
                        String url = jsObject.getJsonObject("body").getString("subtitle_url");
                        ReadingRecordPKActivity.start(getCurrentContext(),url, readTextId, pk_id);
                    } else if (TextUtils.equals("1", status)) { //对手拒绝
                        MyLog.i("zhl", "PK在线匹配最终结果失败...对手拒绝");
                        Message message2 = new Message();
                        message2.what = SocketResponse.ERROR;
                        Bundle bundle = new Bundle();
                        bundle.putInt("imageResourceId", -1);
                        bundle.putString("message", TextUtils.isEmpty(errmsg) ? "收到在线挑战最终推送数据失败..." : errmsg);
                        message2.setData(bundle);
                        dialogHandler.sendMessage(message2);
                    } else if (TextUtils.equals("0", status)) {
                        MyLog.i("zhl", "PK在线匹配最终结果失败...对手超时未确认");
                        Message message2 = new Message();
                        message2.what = SocketResponse.ERROR;
                        Bundle bundle = new Bundle();
                        bundle.putInt("imageResourceId", -1);
                        bundle.putString("message", TextUtils.isEmpty(errmsg) ? "收到在线挑战最终推送数据失败..." : errmsg);
                        message2.setData(bundle);
                        dialogHandler.sendMessage(message2);
                    }
                } else if (eventStr.equals("pk_report_score_ack")) {
                    // The dialog is closed before the result is looked at. On success a waiting
                    // dialog takes its place, and on failure an error dialog does.
                    Message message1 = new Message();
                    message1.what = CANCEL_CHANGE_DIALOG;
                    dialogHandler.sendMessage(message1);
                    String status = jsObject.getJsonObject("body").getString("status");
                    String errmsg = jsObject.getJsonObject("body").getString("message");
                    if (TextUtils.equals("1", status)) {
                        MyLog.i("zhl", "上报朗读分数成功...");
                        message.what = WAIT_NET;
                        Bundle bundle = new Bundle();
                        bundle.putInt("imageResourceId", -1);
                        bundle.putString("message", "朗读结果上报成功，对方还未朗读完成，请稍等，如果对方60秒内未完成挑战，判您胜利！");
                        message.setData(bundle);
                        dialogHandler.sendMessage(message);

                        // After a score report that succeeds, the result push has to arrive within
                        // the 60 s the message above gives the opponent. Otherwise COUNTDOWN shows
                        // the "check later in my records" dialog.
                        Client.methodMap.put("pk_result", "");
                        Message message2 = new Message();
                        message2.what = COUNTDOWN;
                        message2.obj = "pk_result";
                        dialogHandler.sendMessageDelayed(message2, 60000L);

                    } else {
                        MyLog.i("zhl", "上报朗读分数失败...");
                        message.what = ERROR;
                        Bundle bundle = new Bundle();
                        bundle.putInt("imageResourceId", -1);
                        bundle.putString("message", TextUtils.isEmpty(errmsg) ? "上报朗读分数失败..." : errmsg);
                        message.setData(bundle);
                        dialogHandler.sendMessage(message);
                    }
                } else if (eventStr.equals("pk.report_read")) {
                    MyLog.i("zhl", "上报朗读作品成功...");
                } else if (eventStr.equals("pk_result")) {
                    MyLog.i("zhl", "收到pk结果通知...");
                    Message message1 = new Message();
                    message1.what = CANCEL_CHANGE_DIALOG;
                    dialogHandler.sendMessage(message1);
                    SocketPKResultData data = SocketPKResultData.parser(jsObject.getJsonObject("body"));
                    // On status "1" the result page opens and then the recording screen is
                    // finished. Any other status shows an error dialog, whose default button also
                    // finishes the recording screen.
                    if (TextUtils.equals("1", data.status)) {
                        PKResultActivity.startPage(getCurrentContext(), data);
                        AppManager.getAppManager().finishActivity(ReadingRecordPKActivity.class);
                    } else {
                        MyLog.i("zhl", "收到挑战结果通知失败...");
                        message = new Message();
                        message.what = SocketResponse.ERROR;
                        Bundle bundle = new Bundle();
                        bundle.putInt("imageResourceId", -1);
                        bundle.putString("message", TextUtils.isEmpty(data.message) ? "大王，网络好像有点小问题，您可以在我的战绩中查看这次挑战成绩..." : data.message);
                        message.setData(bundle);
                        dialogHandler.sendMessage(message);
                    }
                } else if (eventStr.equals("user_offline")) {
                    MyLog.i("zhl", "收到强制下线通知...");
                    Message message1 = new Message();
                    message1.what = CANCEL_CHANGE_DIALOG;
                    dialogHandler.sendMessage(message1);
                    Client.getInstance().close();
                    MyappInfo.get_LoginInfoData().logout();
                    AppManager.getAppManager().finishAllActivity();
                    MainTabActivity.show(context, 2);
                }
                break;
            // A 500 code shows an error dialog whose text includes the code, for example
            // "CODE=500…". The event name is not checked.
            case 500:
                message.what = ERROR;
                Bundle bundle = new Bundle();
                bundle.putString("message", "CODE=" + code + "，请求失败");
                message.setData(bundle);
                dialogHandler.sendMessage(message);
                break;
        }
    }

    /**
     * A spinner is posted before the POST request and hidden in both callbacks. The dialog for
     * choosing a text opens only on success, with the parsed "data" object.
     */
    private void getTextbookStructure(final UserOutlineInfoData userInfo) {
        Message message = new Message();
        message.what = PROGRESS;
        dialogHandler.sendMessage(message);
        new MyHttpUtils().send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getTextbookStructureUrl(),
                new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String string) {
                        Message message = new Message();
                        message.what = CANCEL_DIALOG;
                        dialogHandler.sendMessage(message);
                        JsonObject dataObj = JsonObject.parse(string);
                        JsonObject serverObj = dataObj.getJsonObject("data");
                        MyTextbookData2 textbookData = MyTextbookData2.parse(serverObj);

                        showChoosePKReadtextDialog(userInfo, textbookData);
                    }

                    @Override
                    public void fail(int errorNo, String strMsg) {
                        Message message = new Message();
                        message.what = CANCEL_DIALOG;
                        dialogHandler.sendMessage(message);
                        // The application context is used here so the toast does not depend on a
                        // foreground activity.
                        MToast.toast(context, strMsg);
                    }
                });
    }

    /**
     * The single slot for the current modal dialog. Every show method dismisses whatever it holds
     * and replaces it, so only one dialog is tracked at a time.
     */
    private Dialog changeDialog;

    /**
     * When the user picks a lesson, the flow moves on to the waiting-for-match dialog with that
     * lesson's id. Nothing is shown when there is no current activity.
     */
    public void showChoosePKReadtextDialog(final UserOutlineInfoData userInfo, MyTextbookData2 textbookData) {
        if (AppManager.getAppManager().currentActivity() == null) {
            return;
        }
        if (changeDialog != null && changeDialog.isShowing()) {
            changeDialog.dismiss();
        }
        changeDialog = new ChoosePKReadtextDialog(getCurrentContext(), R.style.MyDialogStyle, textbookData);
        ((ChoosePKReadtextDialog) changeDialog).setOnEditSuccessListener(
                new ChoosePKReadtextDialog.OnEditSuccessListener() {
                    @Override
                    public void success(LessonData lessonData) {
                        showWaitMatchDialog(userInfo, lessonData.id);
                    }
                }
        );
        setDialogStatus(changeDialog);
        changeDialog.show();
    }

    /**
     * Opens the matchmaking wait dialog for the given text id and user. Nothing is shown when
     * there is no current activity.
     */
    public void showWaitMatchDialog(UserOutlineInfoData data, String readtextId) {
        if (AppManager.getAppManager().currentActivity() == null) {
            return;
        }
        if (changeDialog != null && changeDialog.isShowing()) {
            changeDialog.dismiss();
        }
        changeDialog = new WaitPKMatchDialog(getCurrentContext(), R.style.MyDialogStyle, readtextId, data);
        setDialogStatus(changeDialog);
        changeDialog.show();
    }

    /**
     * Shows the dialog an opponent sees once a match is found, built from the pushed match data.
     */
    public void showMatchedDialog(SocketPKMatchData data) {
        if (AppManager.getAppManager().currentActivity() == null) {
            return;
        }
        if (changeDialog != null && changeDialog.isShowing()) {
            changeDialog.dismiss();
        }
        changeDialog = new PKMatchedDialog(getCurrentContext(), R.style.MyDialogStyle, data);
        setDialogStatus(changeDialog);
        changeDialog.show();
    }

    /**
     * A plain AlertDialog that is later given a custom layout. The text falls back to a default
     * when the message is null or empty.
     */
    public void showWaitNetDialog(int resourceId, String message) {
        if (AppManager.getAppManager().currentActivity() == null) {
            return;
        }
        if (changeDialog != null && changeDialog.isShowing()) {
            changeDialog.dismiss();
        }
        changeDialog = new AlertDialog.Builder(getCurrentContext()).create();
        setDialogStatus(changeDialog);
        changeDialog.show();
        // The content is set after show(), so the custom layout replaces the one AlertDialog
        // installs when it is first shown.
        changeDialog.getWindow().setContentView(R.layout.pk_wait_net_publish_dialog);
        ImageView imageView = (ImageView) changeDialog.getWindow().findViewById(R.id.defult_imageview);
        // Callers pass -1 for "no image", so the layout's own image stays in place.
        if (resourceId > 0) {
            imageView.setImageResource(resourceId);
        }
        TextView textView = (TextView) changeDialog.getWindow().findViewById(R.id.content_textview);
        textView.setText(TextUtils.isEmpty(message) ? "请稍后..." : message);
    }

    /**
     * Shows a one-button message dialog. The button either runs the listener passed in or, when
     * that listener is null, dismisses the dialog and finishes the recording screen.
     */
    public void showErrorDialog(int resourceId, String message, View.OnClickListener onClickListener) {
        if (AppManager.getAppManager().currentActivity() == null) {
            return;
        }
        if (changeDialog != null && changeDialog.isShowing()) {
            changeDialog.dismiss();
        }
        changeDialog = new AlertDialog.Builder(getCurrentContext()).create();
        setDialogStatus(changeDialog);
        changeDialog.show();
        changeDialog.getWindow().setContentView(R.layout.confirm_dialog_layout);

        WindowManager.LayoutParams params = changeDialog.getWindow().getAttributes();
        // The width is 7/8 of the display width, in integer pixels. On a 1080-pixel-wide display,
        // 1080 * 7 / 8 = 945.
        params.width = changeDialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7 / 8;
        changeDialog.getWindow().setAttributes(params);
        //title
        LinearLayout titleView = (LinearLayout) changeDialog.getWindow().findViewById(R.id.title_layout);
        // The title, the second text line and the OK button are hidden, so the cancel button is
        // the only way to close this non-cancellable dialog.
        titleView.setVisibility(View.GONE);
        // image
        ImageView imageView = (ImageView) changeDialog.getWindow().findViewById(R.id.defult_imageview);
        imageView.setVisibility(View.VISIBLE);
        if (resourceId > 0) {
            imageView.setImageResource(resourceId);
        }
        //content
        TextView contentTextView = (TextView) changeDialog.getWindow().findViewById(R.id.content_textview);
        contentTextView.setText(TextUtils.isEmpty(message) ? "大王，网络有点小错误..." : message);

        TextView contentTextView2 = (TextView) changeDialog.getWindow().findViewById(R.id.content_textview2);
        contentTextView2.setVisibility(View.GONE);
        //button
        Button okButton = (Button) changeDialog.getWindow().findViewById(R.id.ok_button);
        okButton.setVisibility(View.GONE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDialog.dismiss();
            }
        });
        Button cancelButton = (Button) changeDialog.getWindow().findViewById(R.id.cancel_button);
        cancelButton.setText("我知道了");

        // Even for an ordinary error, the default action closes ReadingRecordPKActivity if it is
        // open, and not only the dialog.
        if (onClickListener == null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeDialog.dismiss();
                    AppManager.getAppManager().finishActivity(ReadingRecordPKActivity.class);
                }
            });
        } else {
            cancelButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * A separate slot for the loading spinner, so a spinner and a changeDialog can be on screen
     * together.
     */
    private Dialog progressDialog;

    public void showProgressDialog() {
        MyLog.i("zhl", "显示正在加载...");
        if (AppManager.getAppManager().currentActivity() == null) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new AlertDialog.Builder(getCurrentContext()).create();
        // Not cancellable, so it stays until hideProgressDialog or the TOAST branch dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.getWindow().setContentView(R.layout.pk_wait_net_publish_dialog);
        WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        params.width = progressDialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7 / 8;
        progressDialog.getWindow().setAttributes(params);
        // The color value 0 is fully transparent, so only the spinner is drawn over the activity.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000000));

        // Reuses the waiting-dialog layout, with the progress bar shown and the custom loading
        // layout hidden.
        ProgressBar progressBar = (ProgressBar) progressDialog.getWindow().findViewById(R.id.progressbar);
        progressBar.setVisibility(View.VISIBLE);
        LinearLayout loadingLayout = (LinearLayout) progressDialog.getWindow().findViewById(R.id.custom_loading_layout);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Every dialog placed in changeDialog goes through here, so the back key and taps outside the
     * dialog cannot close it.
     */
    private void setDialogStatus(Dialog dialog) {
        if (dialog != null) {
            dialog.setCancelable(false);
        }
    }

    public void hideChangeDialog() {
        if (changeDialog != null && changeDialog.isShowing()) {
            changeDialog.dismiss();
        }
    }

    public void hideProgressDialog() {
        MyLog.i("zhl", "隐藏正在加载...");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns the foreground activity, which can be null. The show methods check for this and
     * return before using it.
     */
    public Context getCurrentContext() {
        return AppManager.getAppManager().currentActivity();
    }

    /**
     * The ticket request runs over HTTP. A non-empty ticket is wrapped in a user_online request
     * and sent on the socket client. An empty ticket or a failed request closes the client and
     * shows a toast instead.
     */
    private static void getTicket() {
        new MyHttpUtils().send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_IdentifyTicket(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                JsonObject dataObj = JsonObject.parse(result);
                JsonObject serverObj = dataObj.getJsonObject("data");
                String ticket = serverObj.getString("ticket");
                if (!TextUtils.isEmpty(ticket)) {
                    JsonObject jsObj = SocketRequest.requestUserOnline(ticket);
                    String send = jsObj.toString();
                    Client.getInstance().sendMessage(send);
                } else {
                    Client.getInstance().close();
                    MToast.toast(context, "大王不好啦，发起挑战的时候碰到一点小问题，请您重试~");
                }
            }

            @Override
            public void fail(int errorNo, String strMsg) {
                Client.getInstance().close();
                // The server's error text is preferred, and the fixed challenge-failed message is
                // used when it is empty.
                MToast.toast(context, TextUtils.isEmpty(strMsg) ? "大王不好啦，发起挑战的时候碰到一点小问题，请您重试~" : strMsg);
            }
        });
    }
}
