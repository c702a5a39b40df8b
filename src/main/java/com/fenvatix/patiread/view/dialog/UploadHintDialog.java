/*
 * Shows a hint that chapter uploads go through customer service, with the service phone number
 * appended in a second colour. Tapping the text asks for the CALL_PHONE runtime permission through
 * AndPermission and, once it is granted, places the call directly with ACTION_CALL; a refusal
 * shows a short message instead. The close icon dismisses the fragment.
 */
package com.fenvatix.patiread.view.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.utils.ShowMsg;
import com.yanzhenjie.permission.AndPermission;

public class UploadHintDialog extends DialogFragment {
    private TextView contentView;
    private ImageView closeView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_upload_hint_layout, container, false);
        contentView = (TextView) rootView.findViewById(R.id.upload_hint_content_text_view);
        closeView = (ImageView) rootView.findViewById(R.id.upload_hint_close_view);
        // Setting a transparent window background leaves only the inflated layout visible, without
        // the default dialog frame behind it.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return rootView;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        UploadHintDialog ct = this;
        String content = "上传章节请联系示例应用客服人员\n电话：";
        String phone = "400-000-0000";
        // Each span covers its whole string, so after appending, the dark text colour ends exactly
        // where the phone number's blue begins.
        final SpannableString contentSpan = new SpannableString(content);
        contentSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#2C2C2C")),
                0, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        final SpannableString phoneSpan = new SpannableString(phone);
        phoneSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#27AAFD")),
                0, phone.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(contentSpan).append(phoneSpan);
        contentView.setText(builder);
        contentView.setOnClickListener(v -> {
            // After the fragment has detached there is no activity to request the permission from
            // or to start the call with, so the tap is ignored.
            if (ct.getActivity() == null) {
                return;
            }

            AndPermission.with(ct.getActivity())
                    .runtime()
                    .permission("android.permission.CALL_PHONE")
                    .onGranted(permissions -> {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        // ACTION_CALL dials at once rather than opening the dialer, so it needs
                        // the CALL_PHONE grant first; the MissingPermission lint warning is
                        // suppressed on the method because that check happens inside AndPermission
                        // rather than directly.
                        Uri data = Uri.parse("tel:" + "4000000000");
                        intent.setData(data);
                        ct.getActivity().startActivity(intent);
                    })
                    .onDenied(permissions -> {
                        ShowMsg.show(ct.getActivity(), "没有权限，不能拨打电话！");
                    })
                    .start();
        });
        // Closing only dismisses the fragment; no call or permission request is made.
        closeView.setOnClickListener(v -> {
            ct.dismiss();
        });
    }
}
