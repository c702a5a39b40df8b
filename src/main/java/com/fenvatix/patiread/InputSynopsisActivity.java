/*
 * Edits the user's introduction text and saves it to the server. start passes the current text as
 * the "introduce" extra; initViews puts it in the input field, and initEvent wires the toolbar, a
 * text watcher and the confirm button. The watcher keeps inputSynopsisStr equal to the trimmed
 * field text, and confirm sends that value through sendSynopsisStr. When the server's status is
 * "1", the new text is posted as a SynopsisEvent on the default EventBus and the screen closes;
 * the keyboard is hidden when the screen finishes or back is pressed.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.event.SynopsisEvent;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.lidroid.xutils.http.client.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 修改简介
 */
public class InputSynopsisActivity extends MyBaseFragmentActivity {
    private static final String TAG = "InputSynopsisActivity";

    private Toolbar toolbar;
    //内容
    private EditText inputSynopsisView;
    //确定
    private TextView confirmView;
    //输入内容
    private String inputSynopsisStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mView = mInflater.inflate(R.layout.activity_input_synopsis, getContentGroup(), false);
        setMyContentView(mView);

        initViews();
        initData();
        initEvent();
    }

    @Override
    protected void initViews() {
        hideTitle();
        toolbar = (Toolbar) findViewById(R.id.is_tool_bar);
        inputSynopsisView = (EditText) findViewById(R.id.is_input_synopsis_view);
        confirmView = (TextView) findViewById(R.id.is_confirm_view);

        String introduce = getIntent().getStringExtra("introduce");
        inputSynopsisView.setText(introduce);
        // Seeding the copy here means confirming without edits resends the original text, trimmed.
        inputSynopsisStr = inputSynopsisView.getText().toString().trim();
    }

    @Override
    protected void initData() {

    }

    private void initEvent() {
        toolbar.setNavigationOnClickListener(view -> {
            finish();
        });

        inputSynopsisView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                inputSynopsisStr = editable.toString().trim();
            }
        });

        confirmView.setOnClickListener(view -> {
            // Because the copy is trimmed, input made only of spaces counts as empty and is
            // rejected before any request.
            if (TextUtils.isEmpty(inputSynopsisStr)) {
                ShowMsg.show(InputSynopsisActivity.this, "学习宣言内容不能为空！");
            } else {
                sendSynopsisStr();
            }
        });
    }

    private void sendSynopsisStr() {
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("introduce", inputSynopsisStr);
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.changeIntroduce(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String jsonStr) {
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    JSONObject data = object.getJSONObject("data");
                    String status = data.getString("status");
                    // Only a status of exactly "1" counts as success; a reply missing data or
                    // status makes getJSONObject or getString throw, which the catch below
                    // reports.
                    if (TextUtils.isEmpty(status) || !TextUtils.equals("1", status)) {
                        ShowMsg.show(InputSynopsisActivity.this, "修改失败！");
                        return;
                    }

                    // Subscribers on the default bus receive the saved text, so they can show it
                    // without reloading.
                    EventBus.getDefault().post(new SynopsisEvent(inputSynopsisStr));
                    ShowMsg.show(InputSynopsisActivity.this, "修改成功！");
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                    ShowMsg.show(InputSynopsisActivity.this, "数据异常，请稍候再试！");
                }
            }

            @Override
            public void fail(int code, String msg) {
                // A network failure keeps the screen open, so the user can retry with the same
                // text.
                MyLog.e(TAG, "网络请求失败 code = " + code + ",message = " + msg);
                ShowMsg.show(InputSynopsisActivity.this, "网络请求失败，请稍候再试！");
            }
        });
    }

    @Override
    public void finish() {
        AppTools.hiddenKeyBoard(this);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        AppTools.hiddenKeyBoard(this);
        super.onBackPressed();
    }

    public static void start(Context context, String introduce) {
        context.startActivity(new Intent(context, InputSynopsisActivity.class).putExtra("introduce", introduce));
    }
}
