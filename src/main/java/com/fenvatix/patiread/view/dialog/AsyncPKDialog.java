/*
 * Shows a confirmation dialog for starting a reading PK challenge, or for sending the user to
 * recharge, with layout and button chosen by the type code. For the FREE and BUY types, confirming
 * calls requestPK directly when a subtitle URL was supplied. When it was not, requestSuburl first
 * fetches the read details to find that URL and then chains into requestPK. requestPK posts the
 * confirmation and, on status "1", opens ReadingRecordPKActivity. Each request shows its own
 * non-cancelable loading dialog on mContext and dismisses it in both the success and the fail
 * callback.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.MallActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReadingRecordPKActivity;
import com.fenvatix.patiread.base.set.LoadingDialog;
import com.fenvatix.patiread.data.ReadDetailData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.lidroid.xutils.http.client.HttpRequest;

public class AsyncPKDialog extends Dialog {

    /**
     * Type codes for the constructor's switch; any other value leaves the layout's default texts
     * and puts no listener on the OK view.
     */
    public static final int FREE = 1;
    public static final int BUY = 2;
    public static final int RECHARGE = 3;
    private Context mContext;

    /**
     * args is positional: FREE expects title, alert text, read id, readtext id, subtitle URL at 0
     * to 4; BUY expects title, read id, readtext id, subtitle URL at 0 to 3; RECHARGE reads only
     * the title. Elements are cast to String, so a non-String value fails at the cast.
     */
    public AsyncPKDialog(Context context, int theme, final int type, final Object[] args) {
        super(context, theme);

        this.mContext = context;

        setContentView(R.layout.dialog_async_pk);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Multiplying before dividing keeps integer precision: a 1080 px wide display gives 1080 *
        // 4 / 5 = 864 px.
        params.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 4 / 5;
        getWindow().setAttributes(params);

        TextView titleView = (TextView) findViewById(R.id.title_textview);
        TextView alertView = (TextView) findViewById(R.id.alert_textview);
        TextView okView = (TextView) findViewById(R.id.ok_textview);

        switch (type) {
            case FREE:
                titleView.setText((String) args[0]);
                alertView.setText((String) args[1]);
                okView.setText("确认");
                okView.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
                okView.setOnClickListener(v -> {
                    // TextUtils.isEmpty is true for both null and "", so a missing subtitle URL
                    // sends the flow through requestSuburl, which looks it up and then calls
                    // requestPK itself.
                    if (TextUtils.isEmpty((String) args[4])) {
                        requestSuburl((String) args[2], (String) args[3]);
                    } else {
                        requestPK((String) args[2], (String) args[3], (String) args[4]);
                    }

                    // The requests show their loading dialogs on mContext rather than on this
                    // dialog, so this one closes as soon as the request is sent.
                    dismiss();
                });
                break;
            case BUY:
                titleView.setText((String) args[0]);
                alertView.setVisibility(View.GONE);
                okView.setText("确认");
                okView.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
                okView.setOnClickListener(v -> {

                    // Same decision as the FREE branch, with every index shifted down by one
                    // because BUY carries no alert text.
                    if (TextUtils.isEmpty((String) args[3])) {
                        requestSuburl((String) args[1], (String) args[2]);
                    } else {
                        requestPK((String) args[1], (String) args[2], (String) args[3]);
                    }

                    dismiss();
                });
                break;
            case RECHARGE:
                titleView.setText((String) args[0]);
                alertView.setVisibility(View.GONE);
                okView.setText("充值");
                okView.setBackgroundResource(R.drawable.yellow_gradient_corners_20_bg);
                okView.setOnClickListener(v -> {
                    MallActivity.start(mContext, 0);
                    dismiss();
                });
                break;
        }

        ImageView closeView = (ImageView) findViewById(R.id.close_imageview);
        closeView.setOnClickListener(v -> dismiss());
    }

    /**
     * Fetches the read details (page 1, page size 20) only to extract
     * readInfo.readtextInfo.subtitle_url, then hands it to requestPK together with the unchanged
     * ids.
     */
    private void requestSuburl(String read_id, String readtext_id) {
        //加载中的dialog
        final LoadingDialog mDialog = new LoadingDialog(mContext, R.style.MyDialogStyle);
        // Non-cancelable so the user cannot close it mid-request; each callback path dismisses it
        // first.
        mDialog.setCancelable(false);
        mDialog.show();

        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("readId", read_id);
        httpUtils.addBodyParam("pageNum", "1");
        httpUtils.addBodyParam("pageSize", "20");
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ReadInfo(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {

                mDialog.dismiss();
                ReadDetailData data = ReadDetailData.parser(JsonObject.parse(result).getJsonObject("data"));
                if (data == null) {
                    MToast.toast(mContext, "获取文本文件信息失败~");

                    return;
                }

                // Every link of the chain is checked so that a partial response toasts the same
                // failure message instead of throwing.
                if (data.readInfo == null || data.readInfo.readtextInfo == null || TextUtils.isEmpty(data.readInfo.readtextInfo.subtitle_url)) {
                    MToast.toast(mContext, "获取文本文件信息失败~");

                    return;
                }

                requestPK(read_id, readtext_id, data.readInfo.readtextInfo.subtitle_url);
            }

            @Override
            public void fail(int code, String msg) {

                mDialog.dismiss();
                MToast.toast(mContext, TextUtils.isEmpty(msg) ? "加载失败啦，请重试~ " : msg);
            }
        });
    }

    /**
     * Only readId is sent to the server; readtext_id and lrc_url are carried through the callback
     * to the activity start.
     */
    private void requestPK(String readId, final String readtext_id, final String lrc_url) {
        //加载中的dialog
        final LoadingDialog mDialog = new LoadingDialog(mContext, R.style.MyDialogStyle);
        mDialog.setCancelable(false);
        mDialog.show();

        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("readId", readId);
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ConfirmPK(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {

                mDialog.dismiss();

                // An empty body is rejected before parsing; otherwise status, message and pkId are
                // all read from the "data" object.
                if (TextUtils.isEmpty(result)) {
                    MToast.toast(mContext, "返回数据为空~");

                    return;
                }

                JsonObject jsonObject = JsonObject.parse(result);
                String flag = jsonObject.getJsonObject("data").getString("status");
                String message = jsonObject.getJsonObject("data").getString("message");
                String pkId = jsonObject.getJsonObject("data").getString("pkId");

                // Status "1" opens the recording activity with the subtitle URL, readtext id and
                // returned pkId. Any other status shows the server's message, or a default one
                // when the message is empty.
                if (TextUtils.equals("1", flag)) {
                    ReadingRecordPKActivity.start(mContext, lrc_url, readtext_id, pkId, "2");
                } else {
                    MToast.toast(mContext, TextUtils.isEmpty(message) ? "发起挑战失败，请重试~" : message);
                }
            }

            @Override
            public void fail(int code, String msg) {

                mDialog.dismiss();
                MToast.toast(mContext, TextUtils.isEmpty(msg) ? "发起挑战失败，请重试~" : msg);
            }
        });
    }
}
