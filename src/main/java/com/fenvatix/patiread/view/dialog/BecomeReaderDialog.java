/*
 * A dialog fragment that collects an applicant's name and an optional phone number and posts them
 * as a reader application. Views are looked up in onCreateView, and listeners are attached in
 * onViewCreated, which runs afterwards. Text watchers copy the trimmed input into inputName and
 * inputPhone, and the confirm click validates those copies before requestApplyReader sends them. A
 * response status of "1" closes the dialog with a success message; every other outcome only shows
 * a message and leaves the dialog open.
 */
package com.fenvatix.patiread.view.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

/**
 * 全民朗读者申请的Dialog
 *
 */

public class BecomeReaderDialog extends DialogFragment{
    private static final String TAG = "BecomeReaderDialog";
    private EditText inputNameView;
    private EditText inputNumberView;
    private TextView confirmView;
    private ImageView closeView;

    // 要提交的姓名、电话
    private String inputName;
    /**
     * Both stay null until the matching field is first edited, because only the watchers assign
     * them; the checks use TextUtils.isEmpty, so null counts as empty.
     */
    private String inputPhone;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_become_reader, container, false);
        inputNameView = (EditText) view.findViewById(R.id.dbr_input_name_view);
        inputNumberView = (EditText) view.findViewById(R.id.dbr_input_number_view);
        confirmView = (TextView) view.findViewById(R.id.dbr_confirm_view);
        closeView = (ImageView) view.findViewById(R.id.dbr_close_view);
        // 限制输入长度
        InputFilter[] filters = new InputFilter[1];
        // Caps the phone at 11 characters; together with the length check on confirm, a non-empty
        // phone must be exactly 11 characters.
        filters[0] = new InputFilter.LengthFilter(11);
        inputNumberView.setFilters(filters);


        // 设置透明背景
        Window window = getDialog().getWindow();
        if (window != null) {
            // A fully transparent background lets only the inflated layout's own shape show around
            // the content.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        inputNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming makes a name of only spaces count as empty, so the confirm check
                // rejects it.
                inputName = editable.toString().trim();
            }
        });
        inputNumberView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                inputPhone = editable.toString().trim();
            }
        });

        confirmView.setOnClickListener(v -> {
            if (TextUtils.isEmpty(inputName)) {
                ShowMsg.show(getActivity(), "姓名不能为空！");
                return;
            }

            // The phone is optional and only its length is tested: "1380013" (7 characters) is
            // rejected, while an empty value passes and is then left out of the request.
            if (!TextUtils.isEmpty(inputPhone) && inputPhone.length() < 11) {
                ShowMsg.show(getActivity(), "手机号码格式错误！");
                return;
            }


            requestApplyReader();
        });

        closeView.setOnClickListener(v -> {
            dismiss();
        });
    }

    private void requestApplyReader() {
        MyHttpUtils httpUtils = new MyHttpUtils();

        httpUtils.addBodyParam("name", inputName);
        // The phone parameter is omitted entirely rather than sent empty.
        if (!TextUtils.isEmpty(inputPhone)) {
            httpUtils.addBodyParam("phone", inputPhone);
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getApplyReaderUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    // getJSONObject and getString throw when a key is missing; the catch below
                    // turns that into the same data-error message as an empty status.
                    String status = jObj.getJSONObject("data").getString("status");
                    if (TextUtils.isEmpty(status)) {
                        ShowMsg.show(getActivity(), "数据异常，请稍候再试！");
                    } else if (TextUtils.equals("1", status)) {
                        dismiss();
                        ShowMsg.show(getActivity(), "提交成功，请耐心等待审核！");
                    } else {
                        ShowMsg.show(getActivity(), "提交失败，请稍候再试！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowMsg.show(getActivity(), "数据异常，请稍候再试！");
                }
            }

            @Override
            public void fail(int errorCode, String errorMessage) {

                // Logs the code and message for diagnosis; the user sees only a generic network
                // failure message.
                MyLog.e(TAG, "朗读者请求申请失败 code = " + errorCode + ",message = " + errorMessage);
                ShowMsg.show(getActivity(), "网络请求失败，请稍候再试！");
            }
        });
    }
}
