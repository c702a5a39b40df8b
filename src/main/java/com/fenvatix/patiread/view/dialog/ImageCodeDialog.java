/*
 * Shows an image captcha in a dialog and checks the typed answer with the server. When the answer
 * passes, it posts a CheckSuccessEvent on the default EventBus and closes. newInstance stores the
 * phone number and two type strings as arguments, onCreate reads them back, and onViewCreated
 * starts the first image download before wiring the listeners. The image is requested with
 * VerifyType and the answer is checked with type, each sent with the phone number as username.
 * Tapping the image fetches a new one, and the commit area is disabled while a check is pending.
 */
package com.fenvatix.patiread.view.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.event.CheckSuccessEvent;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.Base64;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ImageCodeDialog extends DialogFragment {
    private static final String TAG = "ImageCodeDialog";

    private RelativeLayout commit_layout;
    private ImageView imageCodeView;
    private EditText inputCodeView;
    private TextView commitCodeView;
    /**
     * progress_bar covers the image while it loads; commit_progress_bar replaces the commit label
     * while an answer is being checked.
     */
    private ProgressBar progress_bar, commit_progress_bar;

    private String phoneNumber = "";//电话号码
    private String type = "";//接口所需要的type
    private String VerifyType = "";//发送验证码时需要的type
    private String inputCodeStr = "";//输入的图片验证码

    /**
     * Arguments go through a Bundle so they survive the fragment being recreated; onCreate copies
     * them into the fields.
     */
    public static ImageCodeDialog newInstance(String userName, String type, String VerifyType) {
        ImageCodeDialog dialog = new ImageCodeDialog();
        Bundle args = new Bundle();
        args.putString("phoneNumber", userName);
        args.putString("type", type);
        args.putString("VerifyType", VerifyType);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the fields keep their empty-string defaults.
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("phoneNumber");
            type = getArguments().getString("type");
            VerifyType = getArguments().getString("VerifyType");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_image_code_layout, container, false);
        imageCodeView = (ImageView) view.findViewById(R.id.ic_image_code_view);
        // The image stays hidden behind the progress bar until the first download returns.
        imageCodeView.setVisibility(View.INVISIBLE);
        inputCodeView = (EditText) view.findViewById(R.id.ic_input_code_view);
        commitCodeView = (TextView) view.findViewById(R.id.ic_commit_code_view);
        progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progress_bar.setVisibility(View.VISIBLE);
        commit_progress_bar = (ProgressBar) view.findViewById(R.id.commit_progress_bar);
        commit_progress_bar.setVisibility(View.INVISIBLE);
        commit_layout = (RelativeLayout) view.findViewById(R.id.commit_layout);
        Window window = getDialog().getWindow();
        if (null != window) {
            // A fully transparent window background, so only the inflated layout's own background
            // shows.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The download starts only once the views exist, because its callback touches them.
        getImageCode();
        initEvent();
    }

    private void initEvent() {
        // Tapping the image restores the same loading state as at start and then sends a new
        // request.
        imageCodeView.setOnClickListener(v -> {
            progress_bar.setVisibility(View.VISIBLE);
            imageCodeView.setVisibility(View.INVISIBLE);
            getImageCode();
        });
        inputCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The input is stored trimmed, so text made only of spaces counts as empty when
                // the user commits.
                inputCodeStr = s.toString().trim();
            }
        });
        commit_layout.setOnClickListener(v -> {
            if (TextUtils.isEmpty(inputCodeStr)) {
                ShowMsg.show(getActivity(), "请输入图片验证码！");
            } else {
                sendImageCodeStr();
            }

        });
    }

    /**
     * 获取图片验证码
     */
    private void getImageCode() {
        // Sends the phone number and VerifyType. The reply's data object carries status and
        // message and, when status is "1", the image as a Base64 string.
        MyHttpUtils utils = new MyHttpUtils();
        utils.addBodyParam("username", phoneNumber);
        utils.addBodyParam("type", VerifyType);
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper
                        .getImageCodeUrl(),
                new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String json) {
                        // The image view is shown again on every reply, including failures, so it
                        // can be tapped to retry.
                        progress_bar.setVisibility(View.INVISIBLE);
                        imageCodeView.setVisibility(View.VISIBLE);
                        try {
                            JSONObject jsonObject = new JSONObject(json).getJSONObject(
                                    "data");
                            String status = jsonObject.getString("status");
                            // org.json getString throws when a key is missing, so a reply without
                            // message goes to the catch block and closes the dialog before status
                            // is tested.
                            String message = jsonObject.getString("message");
                            if (TextUtils.equals("1", status)) {
                                String codeImage = jsonObject.getString("codeImage");
                                byte[] imageByte = Base64.base64Decode(codeImage);
                                // decodeByteArray returns null for bytes it cannot decode, and the
                                // view is then left without an image.
                                Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte
                                        , 0, imageByte.length);
                                imageCodeView.setImageBitmap(bitmap);
                                imageCodeView.setScaleType(ImageView.ScaleType.FIT_XY);
                            } else {
                                // Any status other than "1" ends the dialog and shows the server
                                // message, or a generic prompt to correct the input when the
                                // message is empty.
                                dismiss();
                                if (TextUtils.isEmpty(message)) {
                                    MToast.toast(getActivity(), "输入信息有误，请修改后重试！");
                                } else
                                    MToast.toast(getActivity(), message);
                            }
                        } catch (Exception e) {
                            dismiss();
                            e.printStackTrace();
                            MToast.toast(getActivity(), "数据异常，请稍候再试!");
                        }
                    }

                    @Override
                    public void fail(int errorNo, String errorMsg) {
                        progress_bar.setVisibility(View.INVISIBLE);
                        imageCodeView.setVisibility(View.VISIBLE);
                        // A failed request is only logged; the dialog stays open and the user can
                        // tap the image to try again.
                        MyLog.e(TAG, MessageFormat.format("图片验证码获取失败 " +
                                "code = {0},message = {1}", errorNo, errorMsg));
                    }
                });
    }

    /**
     * 发送图片验证码的输入内容
     */
    private void sendImageCodeStr() {
        // The commit area is disabled before sending so a second tap cannot start another check
        // while one is pending.
        setCommit();
        if (getActivity() != null) {
            // getActivity is null once the fragment is detached, so the keyboard is hidden only
            // when an activity exists.
            AppTools.hiddenKeyBoard(getActivity());
        }
        MyHttpUtils utils = new MyHttpUtils();
        utils.addBodyParam("username", phoneNumber);
        utils.addBodyParam("type", type);
        utils.addBodyParam("codeNumber", inputCodeStr);
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper
                        .checkImageCodeStrUrl(),
                new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String json) {
                        resetCommit();
                        try {
                            JSONObject jsonData = new JSONObject(json).getJSONObject(
                                    "data");
                            String status = jsonData.getString("status");
                            String message = jsonData.getString("message");
                            // Here success is status "0", unlike the image request, where "1"
                            // means the image was sent.
                            if (TextUtils.equals("0", status)) {
                                dismiss();
                                // Other screens learn of the pass through this event, which is
                                // posted after the dialog is dismissed.
                                EventBus.getDefault().post(new CheckSuccessEvent());
                                if (TextUtils.isEmpty(message)) {
                                    ShowMsg.show(getActivity(), "验证成功！");
                                } else {
                                    ShowMsg.show(getActivity(), message);
                                }
                            } else {
                                // A wrong answer keeps the dialog open with the same image and the
                                // typed text.
                                if (TextUtils.isEmpty(message)) {
                                    ShowMsg.show(getActivity(), "请输入正确的图片验证码");
                                } else {
                                    ShowMsg.show(getActivity(), message);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ShowMsg.show(getActivity(), "数据异常，请稍候再试！");
                        }
                    }

                    @Override
                    public void fail(int errorNo, String errorMsg) {
                        resetCommit();
                        MyLog.e(TAG, MessageFormat.format("图片验证码内容验证失败 " +
                                "code = {0},message = {1}", errorNo, errorMsg));
                        // The network failure message is shown when present; otherwise the
                        // wrong-code prompt is shown.
                        if (TextUtils.isEmpty(errorMsg)) {
                            ShowMsg.show(getActivity(), "请输入正确的图片验证码");
                        } else {
                            ShowMsg.show(getActivity(), errorMsg);
                        }
                    }
                });
    }

    /***
     * 重置控件状态
     */
    private void resetCommit() {
        // Called first in both network callbacks of sendImageCodeStr, so the commit area is usable
        // again after any reply.
        commit_layout.setEnabled(true);
        commit_layout.setBackgroundResource(R.drawable.blue_circular_bg);
        commit_progress_bar.setVisibility(View.INVISIBLE);
        commitCodeView.setVisibility(View.VISIBLE);
    }

    /***
     * 设置控件点击状态
     */
    private void setCommit() {
        // The commit area switches to the selected background, and its progress bar takes the
        // label's place while the request runs.
        commit_layout.setEnabled(false);
        commit_layout.setBackgroundResource(R.drawable.blue_circular_bg_select);
        commit_progress_bar.setVisibility(View.VISIBLE);
        commitCodeView.setVisibility(View.INVISIBLE);
    }
}
