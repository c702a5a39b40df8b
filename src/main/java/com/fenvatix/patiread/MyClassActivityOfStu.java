/*
 * Student version of the class page: it reuses the parent's loading and pager, hides the admin,
 * switch and homework-edit controls and detaches their listeners. Both quit views go through a
 * confirm dialog to a quit request. When there is no homework, the label is hidden instead of
 * prompting. A response class_id of "0" counts as failure; any other value closes the page.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvatix.patiread.base.set.MToast;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.lidroid.xutils.http.client.HttpRequest;

public class MyClassActivityOfStu extends MyClassActivity {
    @Override
    protected void initViews() {
        // super runs first so the views it wires exist. The calls below then override its
        // visibility and listeners.
        super.initViews();
        findViewById(R.id.tv_quit).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_explain).setVisibility(View.GONE);
        findViewById(R.id.iv_edit).setVisibility(View.GONE);
        findViewById(R.id.iv_switch).setVisibility(View.GONE);
        findViewById(R.id.layout_title).findViewById(R.id.iv_right).setVisibility(View.GONE);
        // Removing these listeners keeps selectClass and getTextbookStructure out of reach.
        findViewById(R.id.ll_switch).setOnClickListener(null);
        findViewById(R.id.ll_edit_homework).setOnClickListener(null);
        findViewById(R.id.tv_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitConfirm();
            }
        });
        TextView tvRight = (TextView) findViewById(R.id.layout_title).findViewById(R.id.tv_right);
        tvRight.setText("退出班级");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitConfirm();
            }
        });
    }

    /**
     * 提示退出
     */
    private void quitConfirm() {
        CustomDialog dialog = new CustomDialog(this, R.style.MyDialogStyle);
        dialog.setMessage("大王要退出当前班级吗？退出后您将无法再查看此班级的任何信息！！");
        dialog.setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
            }
        });
        dialog.show();
    }

    /**
     * 确认退出班级
     */
    private void quit() {
        mDialog.show();
        MyHttpUtils http = new MyHttpUtils();
        // Sends the id from the loaded homepage data, so quitting needs homeData from a finished
        // request.
        http.addBodyParam("class_id", homeData.classInfo.id);
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.quitClassUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                mDialog.dismiss();
                JsonObject object = JsonObject.parse(result);
                String class_id = object.getJsonObject("data").getString("class_id");
                // A data.class_id of "0" is reported as failure and the page stays open. Any other
                // value, including null, finishes the activity.
                if (TextUtils.equals(class_id, "0")) {
                    MToast.toast(MyClassActivityOfStu.this, "退出失败");
                } else {
                    MToast.toast(MyClassActivityOfStu.this, "退出成功");
                    finish();
                }
            }

            @Override
            public void fail(int code, String message) {
                mDialog.dismiss();
                MToast.toast(MyClassActivityOfStu.this, message);
            }
        });
    }

    @Override
    public void setTodayHomework() {
        // Hides the label instead of prompting, because this view detaches the homework editor.
        mTvTodayHomework.setVisibility(View.GONE);
    }

    /**
     * Same extra as the parent's start, but it launches this class.
     */
    public static void start(Context context, String class_id) {
        Intent intent = new Intent(context, MyClassActivityOfStu.class);
        intent.putExtra("class_id", class_id);
        context.startActivity(intent);
    }
}
