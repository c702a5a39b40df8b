/*
 * Inflates the open-member layout into a themed dialog; initViews is empty, so no views get
 * listeners.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.fenvatix.patiread.R;

public class OpenMemberDialog extends Dialog {

    public OpenMemberDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_openmember);
        initViews();
    }

    private void initViews() {

    }

}
