/*
 * Shows a reward dialog in which the user picks one of nine fixed amounts from a grid or types a
 * custom amount, then pays by WeChat or Alipay. Either pay button validates the amount into the
 * shared field money (1 to 888.88), shows a loading dialog, and posts amount and readId to a
 * server init endpoint. WeChat payment is handed to WXPayEntryActivity, and its result comes back
 * as a WeiXinPayResultEvent. Alipay runs PayTask on a worker thread, and its result is routed
 * through handler as an AliPayResultEvent. Both result handlers close the loading dialog and, on
 * success, report money to the listener and dismiss; the EventBus registration made in the
 * constructor is undone in onDismiss.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.base.set.LoadingDialog;
import com.fenvatix.patiread.base.ui.GridViewForScrollView;
import com.fenvatix.patiread.data.AlipayInfoData;
import com.fenvatix.patiread.data.WeixinpayInfoData;
import com.fenvatix.patiread.event.AliPayResultEvent;
import com.fenvatix.patiread.event.WeiXinPayResultEvent;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.pay.alipay.PayResult;
import com.fenvatix.patiread.pay.utils.RSAUtils;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.fenvatix.patiread.wxapi.WXPayEntryActivity;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RewardDialog extends Dialog implements DialogInterface.OnDismissListener{

    private final static String TAG = "RewardDialog";
    private Activity mContext;
    private ArrayList<Float> moneyList;
    /**
     * Amount sent to the server and reported on success. Grid taps, tab switches and pay-button
     * validation all set it, so it holds whichever of these ran last.
     */
    private float money = 0f;
    private String moneyStr = "0";
    /**
     * Fixed amounts copied into moneyList, so a grid position indexes both; each lies inside 1 to
     * 888.88, so the range check on the preset path passes for all of them.
     */
    private float[] moneys = {1.88f, 6.88f, 8.88f, 11.88f, 22.88f, 55.88f, 66.88f, 88.88f, 188.88f};
    /**
     * The pattern "#.##" with US symbols rounds to at most two decimals, drops trailing zeros and
     * always uses "." whatever the device locale, e.g. 3.456 formats as "3.46" and 12.0 as "12".
     */
    private DecimalFormat format = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
    /**
     * Grid position of the highlighted preset, or -1 while none has been tapped; the pay buttons
     * stop with a prompt on the preset path while it is -1.
     */
    private int lastSelectIndex = -1;
    /**
     * Built in the constructor on the thread that creates the dialog, so AliPayRunning can hand
     * the Alipay result back from its worker thread.
     */
    private Handler handler;
    /**
     * Loading dialog for the payment in progress; each pay attempt replaces it, and the failure
     * paths, the result handlers and onDismiss close it.
     */
    private LoadingDialog mDialog;
    private String readId;
    private IWXAPI msgApi;

    private LinearLayout select_money_layout;
    public EditText money_edittext;
    private LinearLayout custom_money_layout;
    private TextView select_money_textview;
    private TextView custom_money_textview;
    private GridViewForScrollView money_gridview;
    private LinearLayout wxpay_layout;
    private LinearLayout alipay_layout;
    private ImageView close_imageview;

    public RewardDialog(final DetailActivity context, int themeResId, String readId) {
        super(context, themeResId);
        // Every message closes the loading dialog. Only what == 200, sent by AliPayRunning,
        // carries the Alipay result string, which is republished as an AliPayResultEvent so
        // onAliPayResultEvent handles it on the main thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if(mDialog != null) {
                    mDialog.dismiss();
                }
                if(message.what == 200) {
                    String result = (String) message.obj;
                    EventBus.getDefault().post(new AliPayResultEvent(result));
                }
                return false;
            }
        });
        // Closing the dialog in any way runs onDismiss, which releases the EventBus registration
        // made below.
        setOnDismissListener(this);
        this.mContext = context;
        this.readId = readId;
        msgApi = WXAPIFactory.createWXAPI(mContext, "WEIXIN_APP_ID_PLACEHOLDER");
        setContentView(R.layout.dialog_reward);
        // Pairs with unregister in onDismiss, so the two subscriber methods receive payment
        // results while the dialog is open.
        EventBus.getDefault().register(this);

        WindowManager m = getWindow().getWindowManager();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Width is seven eighths of the display width, multiplied before the integer division,
        // e.g. 1080 px gives 945 px.
        p.width = m.getDefaultDisplay().getWidth() * 7/8;
        getWindow().setAttributes(p);

        select_money_layout = (LinearLayout) findViewById(R.id.select_money_layout);
        money_gridview = (GridViewForScrollView) findViewById(R.id.money_gridview);
        custom_money_layout = (LinearLayout) findViewById(R.id.custom_money_layout);
        money_edittext = (EditText) findViewById(R.id.money_edittext);
        // The watcher trims typed input to two decimal places as the user types.
        money_edittext.addTextChangedListener(new SearchWather(money_edittext));
        custom_money_textview = (TextView) findViewById(R.id.custom_money_textview);
        select_money_textview = (TextView) findViewById(R.id.select_money_textview);
        wxpay_layout = (LinearLayout) findViewById(R.id.wxpay_layout);
        alipay_layout = (LinearLayout) findViewById(R.id.alipay_layout);
        close_imageview = (ImageView) findViewById(R.id.close_imageview);

        close_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardDialog.this.dismiss();
            }
        });

        wxpay_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom layout's visibility decides the source of the amount: the typed text
                // when it is shown, the highlighted preset otherwise.
                if (custom_money_layout.getVisibility() == View.VISIBLE) {
                    if (money_edittext.getText() == null || TextUtils.isEmpty(money_edittext.getText().toString().trim())) {
                        MToast.toast(context, "请输入您要打赏的金额~");
                        return;
                    } else {
                        // A lone "." becomes "0" so parseFloat does not throw; the value then
                        // fails the range check below.
                        moneyStr = money_edittext.getText() == null ? "0" : money_edittext.getText().toString();
                        if (TextUtils.equals(".", moneyStr)) {
                            moneyStr = "0";
                        }
                        money = Float.parseFloat(moneyStr);
                        // The parsed value is reformatted and written back so the field shows
                        // exactly the amount that is charged, e.g. "5.50" becomes "5.5" and "007"
                        // becomes "7".
                        moneyStr = format.format(money);
                        money_edittext.setText(moneyStr);
                        money_edittext.setSelection(moneyStr.length());
                        // Both bounds are inclusive: 1 and 888.88 pass, and 0.99 is rejected with
                        // a toast.
                        if (money < 1f || money > 888.88f) {
                            MToast.toast(context, "打赏金额应该在1 ~ 888.88之间");
                            return;
                        }
                    }

                } else {
                    if (lastSelectIndex < 0) {
                        MToast.toast(context, "请选择您要打赏的金额~");
                        return;
                    }
                    money = moneyList.get(lastSelectIndex);
                    if (money < 1f || money > 888.88f) {
                        MToast.toast(context, "打赏金额应该在1 ~ 888.88之间");
                        return;
                    }
                }
                // The keyboard is hidden before the loading dialog appears.
                AppTools.hiddenKeyBoard(mContext);
                WXRewardInit();
            }
        });

        alipay_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same validation as the WeChat button, ending in the Alipay init request instead.
                if (custom_money_layout.getVisibility() == View.VISIBLE) {
                    if (money_edittext.getText() == null || TextUtils.isEmpty(money_edittext.getText().toString().trim())) {
                        MToast.toast(context, "请输入您要打赏的金额~");
                        return;
                    } else {
                        moneyStr = money_edittext.getText() == null ? "0" : money_edittext.getText().toString();
                        if (TextUtils.equals(".", moneyStr)) {
                            moneyStr = "0";
                        }
                        money = Float.parseFloat(moneyStr);
                        moneyStr = format.format(money);
                        money_edittext.setText(moneyStr);
                        money_edittext.setSelection(moneyStr.length());
                        if (money < 1f || money > 888.88f) {
                            MToast.toast(context, "打赏金额应该在1 ~ 888.88之间");
                            return;
                        }
                    }

                } else {
                    if (lastSelectIndex < 0) {
                        MToast.toast(context, "请选择您要打赏的金额~");
                        return;
                    }
                    money = moneyList.get(lastSelectIndex);
                    if (money < 1f || money > 888.88f) {
                        MToast.toast(context, "打赏金额应该在1 ~ 888.88之间");
                        return;
                    }
                }
                AppTools.hiddenKeyBoard(mContext);
                aliPayRewardInit();
            }
        });

        select_money_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppTools.hiddenKeyBoard(mContext);
                // Switching back to presets reloads money from the highlighted preset, so a
                // previously typed amount no longer applies.
                custom_money_layout.setVisibility(View.GONE);
                select_money_layout.setVisibility(View.VISIBLE);
                if (lastSelectIndex >= 0) {
                    money = moneyList.get(lastSelectIndex);
                }

            }
        });

        custom_money_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppTools.hiddenKeyBoard(mContext);
                custom_money_layout.setVisibility(View.VISIBLE);
                select_money_layout.setVisibility(View.GONE);
                // The typed amount is loaded into money only when it is neither empty nor a lone
                // "."; otherwise money keeps its previous value.
                if(money_edittext.getText() != null && !TextUtils.isEmpty(money_edittext.getText().toString().trim())
                        && !TextUtils.equals(".", money_edittext.getText().toString().trim())) {
                    money = Float.parseFloat(money_edittext.getText().toString().trim());
                }
            }
        });

        // moneyList is rebuilt from moneys, so grid position i shows moneys[i].
        if (moneyList == null) {
            moneyList = new ArrayList<>();
        }
        moneyList.clear();
        for (int i = 0; i < moneys.length; i++) {
            moneyList.add(moneys[i]);
        }
        final MoneyAdapter adapter = new MoneyAdapter(context, moneyList);
        money_gridview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        money_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Tapping the item that is already highlighted changes nothing.
                if (lastSelectIndex == position) {
                    return;
                }
                // The previous item is restored to the unselected colour and background before the
                // new one is highlighted, so at most one item looks selected.
                if (lastSelectIndex >= 0) {
                    View v = money_gridview.getChildAt(lastSelectIndex);
                    TextView t = (TextView) v.findViewById(R.id.money_textview);
                    t.setTextColor(0xFFFBB034);
                    t.setBackgroundResource(R.drawable.reward_item_money_select_false);
                }
                View v = money_gridview.getChildAt(position);
                TextView t = (TextView) v.findViewById(R.id.money_textview);
                t.setTextColor(0xFFFFFFFF);
                t.setBackgroundResource(R.drawable.reward_item_money_select_true);
                // money and lastSelectIndex change together, so the pay buttons and the preset tab
                // read the same preset.
                money = moneyList.get(position);
                lastSelectIndex = position;
            }
        });
    }

    /**
     * Shows each preset as its float text followed by 元, e.g. 6.88 shows as "6.88元", inflating a
     * row only when convertView is null.
     */
    public class MoneyAdapter extends MyBaseAdapter<Float> {

        public MoneyAdapter(Context context, List<Float> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.dialog_reward_item, null);
            }
            TextView money_textview = (TextView) ViewHolder.get(view, R.id.money_textview);
            money_textview.setText(list.get(position) + "元");
            return view;
        }
    }

    /**
     * Called with money after a successful WeChat or Alipay payment; while null, a success only
     * closes the dialog.
     */
    private OnRewardSuccessListener rewardSuccessListener;

    public void setOnRewardSuccessListener(OnRewardSuccessListener onRewardSuccessListener) {
        rewardSuccessListener = onRewardSuccessListener;
    }

    /**
     * Posts the validated amount and readId to the WeChat init endpoint behind a non-cancelable
     * loading dialog; amount is the float's string form, e.g. "6.88" or "1.0". On success the data
     * object is parsed into WeixinpayInfoData and passed to WXPayEntryActivity, and the loading
     * dialog stays up until onWeiXinPayResultEvent or onDismiss closes it.
     */
    private void WXRewardInit() {
        mDialog = new LoadingDialog(mContext, R.style.MyDialogStyle);
        mDialog.show();
        mDialog.setCancelable(false);

        MyHttpUtils http = new MyHttpUtils();
        http.addBodyParam("amount", "" + money);
        http.addBodyParam("readId", readId);
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_WXRewardInitUrl(),
                new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String responseInfo) {
                        JsonObject json = JsonObject.parse(responseInfo);
                        JsonObject data = json.getJsonObject("data");
                        WeixinpayInfoData responseData = WeixinpayInfoData.parser(data);
                        // The WeChat app check happens after the server call. On this path no
                        // payment activity is started, so the loading dialog is closed here.
                        if (msgApi != null && !msgApi.isWXAppInstalled()) {
                            mDialog.dismiss();
                            ShowMsg.show(mContext, R.string.fh43_weixin_app_no_install);
                            return;
                        }
                        Intent intent = new Intent(mContext, WXPayEntryActivity.class);
                        intent.putExtra("responseData", responseData);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void fail(int code, String responseInfo) {
                        // A failed request closes the loading dialog but keeps the reward dialog
                        // open, so the user can try again.
                        mDialog.dismiss();
                        MyLog.e(TAG, "网络请求失败 code = " + code + ",message = " + responseInfo);
                        ShowMsg.show(mContext, "支付中产生一点小问题，请您重新发起支付~");
                    }
                });
    }

    /**
     * Sends the same request as WXRewardInit to the Alipay endpoint and rejects a response with no
     * payInfo. Otherwise the payment runs on a new thread, because PayTask.pay blocks until the
     * Alipay flow finishes.
     */
    private void aliPayRewardInit(){
        mDialog = new LoadingDialog(mContext, R.style.MyDialogStyle);
        mDialog.show();
        mDialog.setCancelable(false);

        MyHttpUtils http = new MyHttpUtils();
        http.addBodyParam("amount", "" + money);
        http.addBodyParam("readId", readId);
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_AlipayRewardInitUrl(),
                new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String responseInfo) {
                        JsonObject json = JsonObject.parse(responseInfo);
                        JsonObject data = json.getJsonObject("data");
                        AlipayInfoData response = AlipayInfoData.parser(data);
                        if(response == null || TextUtils.isEmpty(response.payInfo)) {
                            mDialog.dismiss();
                            ShowMsg.show(mContext, "支付数据异常，请稍候再试！");
                            return;
                        }
                        new Thread(  new AliPayRunning(response)).start();
                    }

                    @Override
                    public void fail(int code, String responseInfo) {
                        mDialog.dismiss();
                        MyLog.e(TAG, "code = " + code + ",message = " + responseInfo);
                        ShowMsg.show(mContext, "支付中产生一点小问题，请您重新发起支付~");
                    }
                });
    }

    /**
     * Runs on a worker thread: it decodes payInfo with RSAUtils, runs the blocking PayTask.pay
     * with the SDK's own loading indicator, and sends the raw result string to handler as message
     * 200.
     */
    private class AliPayRunning implements Runnable {

        private AlipayInfoData response;

        private AliPayRunning(AlipayInfoData response) {
            this.response = response;
        }

        @Override
        public void run() {
            String orderInfo = response.payInfo;
            String decodePayInfo = RSAUtils.decode(mContext, orderInfo);

            // 构造PayTask 对象
            PayTask payTask = new PayTask(mContext);
            // 调用支付接口，获取支付结果
            String resultStr = payTask.pay(decodePayInfo, true);
            MyLog.i("zhl", "支付宝resultStr = " + resultStr);

            Message msg = new Message();
            msg.what = 200;
            msg.obj = resultStr;
            handler.sendMessage(msg);
        }
    }

    /**
     * Closes any loading dialog left open and unregisters from EventBus, so payment results that
     * arrive after the dialog closes are not delivered to it.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the amount that was paid after a successful payment.
     */
    public interface OnRewardSuccessListener{
        public abstract void success(float money);
    }

    /**
     * Handles the WeChat result on the main thread. Code 0 reports money to the listener and
     * closes the dialog. Codes -1 and -2 only log and leave the dialog open for another attempt,
     * and any other code does nothing beyond closing the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeiXinPayResultEvent(WeiXinPayResultEvent event) {
        if(mDialog != null) {
            mDialog.dismiss();
        }
        MyLog.d(TAG, "onWeiXinPayResultEvent, code = "+event.getCode());
        switch (event.getCode()) {
            case 0:
                MyLog.d(TAG, "微信支付成功！");
                if(rewardSuccessListener != null) {
                    rewardSuccessListener.success(money);
                }
                dismiss();
                break;

            case -1:
                MyLog.e(TAG, "微信支付失败！");
                break;

            case -2:
                MyLog.e(TAG, "支付异常");
                break;
        }
    }

    /**
     * Parses the Alipay result with PayResult and branches on its resultStatus. 9000 shows the
     * success toast, reports money and closes the dialog; 8000 leaves the dialog open with no
     * message; 6001 shows a cancel toast. Any other status shows the failure toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAliPayResultEvent(AliPayResultEvent event) {
        MyLog.e(TAG, "onAliPayResultEvent...");
        if(mDialog != null) {
            mDialog.dismiss();
        }
        PayResult payResult = new PayResult(event.getResult());
        String resultInfo = payResult.getResultStatus();
        switch (resultInfo) {
            case "9000":	//支付成功
                MToast.toast(mContext, R.string.fh43_pay_success);
                if(rewardSuccessListener != null) {
                    rewardSuccessListener.success(money);
                }
                dismiss();
                break;
            case "8000":	//支付结果确认中
                break;
            case "6001":	//用户中途取消
                MToast.toast(mContext, "取消支付");
                break;
            default:	//支付失败
                MToast.toast(mContext, R.string.fh43_pay_fail);
                break;
        }
    }

    /**
     * Limits the fractional part of the typed amount to two digits by rewriting the text as soon
     * as a third decimal appears.
     */
    class SearchWather implements TextWatcher {

        private EditText editText;

        public SearchWather(EditText t) {
            editText = t;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            MyLog.i("zhl", "onTextChanged......ss = " + s);
            String str = editText.getText().toString();
            // A trailing "." is left alone so the user can keep typing. Only text that splits into
            // exactly two parts is cut, e.g. "12.345" becomes "12.34" with the cursor at the end.
            // The setText call runs this method again, which then finds two decimals and stops.
            if(str.contains(".")) {
                if(!str.endsWith(".")) {
                    String[] strs = str.split("[.]");
                    MyLog.i("zhl", "str.lengh = " + strs.length);
                    if(strs.length == 2 && strs[1].length() > 2) {
                        editText.setText(strs[0]+"."+strs[1].substring(0, 2));
                        editText.setSelection((strs[0]+"."+strs[1].substring(0, 2)).length());
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            MyLog.i("zhl", "beforeTextChanged......s = " + s);
        }

        @Override
        public void afterTextChanged(Editable s) {
            MyLog.i("zhl", "afterTextChanged......s = " + s);
        }
    }
}
