/*
 * Shows the user's account balance. On creation it posts to the trade-history endpoint, parses the
 * reply's `data` field with Gson into a `MyAccountBean` and displays its amount. The stored bean
 * also feeds the consumption-records button, which passes a copy of its history list, or an empty
 * list before any data has loaded. The recharge entry opens the mall screen.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.data.MyAccountBean;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MyLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的账户
 */
public class MyAccountActivity extends MyBaseFragmentActivity {

    private static final String TAG = "MyAccountActivity";
    private Toolbar toolbar;
    private TextView balanceView;
    private TextView rechargeView;
    private TextView recordsOfConsumptionView;
    private Gson gson = new Gson();
    /**
     * The anonymous `TypeToken` subclass captures the `MyAccountBean` type for Gson.
     */
    private Type type = new TypeToken<MyAccountBean>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(mInflater.inflate(R.layout.activity_my_account, getContentGroup(), false));
        initViews();
        // The request is asynchronous, so `initEvent`'s listeners must cope with `bean` still
        // being null.
        initData();
        initEvent();
    }

    @Override
    protected void initViews() {
        hideTitle();
        toolbar = (Toolbar) findViewById(R.id.my_account_tool_bar);
        balanceView = (TextView) findViewById(R.id.my_account_balance);
        rechargeView = (TextView) findViewById(R.id.my_account_recharge_view);
        recordsOfConsumptionView = (TextView) findViewById(R.id.my_account_records_of_consumption_text_view);
    }

    @Override
    protected void initData() {
        requestMyAccountData();
    }

    private void initEvent() {
        //返回
        toolbar.setNavigationOnClickListener(v -> finish());

        //充值
        rechargeView.setOnClickListener(v -> MallActivity.start(MyAccountActivity.this,0));

        //消费记录
        recordsOfConsumptionView.setOnClickListener(v -> {
            // `bean` is null until a successful reply; the records screen still opens, with an
            // empty list.
            if (bean!=null &&bean.getHstList() != null
                    && bean.getHstList().size() > 0) {
                RecordsOfConsumptionActivity.start(MyAccountActivity.this, new
                        ArrayList<>(bean.getHstList()));
            }else {
                RecordsOfConsumptionActivity.start(MyAccountActivity.this, new
                        ArrayList<>());
            }
        });
    }

    private MyAccountBean bean;

    private void requestMyAccountData() {

        // No body parameters are added; the request carries only what `MyHttpUtils` sends by
        // default.
        new MyHttpUtils().send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getptbTradeHstUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String v) {
                // Any exception from JSON parsing, Gson mapping or showing the amount is printed,
                // and the balance text is left unchanged.
                try {
                    JSONObject jsonObject = new JSONObject(v);
                    String data = jsonObject.getString("data");
                    bean = gson.fromJson(data, type);
                    balanceView.setText(bean.getPtbAmount
                            ());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(int code, String message) {
                // On failure the error code and message are logged and a generic network toast is
                // shown; the balance is not updated.
                MyLog.e(TAG, MessageFormat.format("账户数据获取失败 code = {0},message = {1}", code, message));
                Toast.makeText(MyAccountActivity.this, "网络异常，请稍候再试！", Toast
                        .LENGTH_SHORT).show();
            }
        });

    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MyAccountActivity.class);
        context.startActivity(intent);
    }
}
