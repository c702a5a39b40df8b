/*
 * Prompts the user to become a member in a dialog fragment with a transparent window background.
 * The open button starts VipBuyActivity and then closes the prompt, and the close icon only
 * dismisses it.
 */
package com.fenvatix.patiread.view.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.VipBuyActivity;

public class VipHintDialog extends DialogFragment {
    private TextView contentTextView;
    private TextView openVipView;
    private ImageView closeView;

    /**
     * Factory with no arguments, since the fragment keeps no state beyond its views.
     */
    public static VipHintDialog newInstance() {
        return new VipHintDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_vip_hint_layout, container, false);
        contentTextView = (TextView) rootView.findViewById(R.id.vip_hint_content_text_view);
        openVipView = (TextView) rootView.findViewById(R.id.vip_dialog_open_view);
        closeView = (ImageView) rootView.findViewById(R.id.vip_dialog_close_view);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        VipHintDialog ct = this;
        contentTextView.setText("加入会员，快乐听读背，\n课内课外书籍全免费");
        openVipView.setOnClickListener(v -> {
            // Without an attached activity there is nothing to launch from, so the click does
            // nothing and the prompt stays open.
            if (ct.getActivity() == null) {
                return;
            }
            // The prompt is dismissed only after the purchase screen is started.
            VipBuyActivity.start(ct.getActivity());
            ct.dismiss();
        });
        closeView.setOnClickListener(v -> {
            ct.dismiss();
        });
    }
}
