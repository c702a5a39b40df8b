/*
 * Shows an introduction and a purchase notice, which getInstance stores as arguments, onCreate
 * reads back, and initViews puts into two TextViews after onActivityCreated inflates the layout.
 */
package com.fenvatix.patiread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.BaseFragment;

public class ExtraReadWorkBriefFrag extends BaseFragment {

    /**
     * Stays "" when no arguments were set, so the views then show empty text.
     */
    private String purchaseNotice = "";
    private String introduce = "";

    public static ExtraReadWorkBriefFrag getInstance(String introduce, String purchaseNotice) {
        ExtraReadWorkBriefFrag frag = new ExtraReadWorkBriefFrag();
        Bundle args = new Bundle();
        args.putString("introduce", introduce);
        args.putString("purchaseNotice", purchaseNotice);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance always sets both keys. A fragment created another way keeps the "" defaults.
        if (getArguments() != null) {
            purchaseNotice = getArguments().getString("purchaseNotice");
            introduce = getArguments().getString("introduce");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inflated into BaseFragment's content group before initViews looks up the two TextViews.
        setContentView(mInflater.inflate(R.layout.frag_extraread_workbrief, getContentGroup(), false));
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        hideTitle();
        TextView introduceView = (TextView) findViewById(R.id.tv_introduce);
        TextView noticeView = (TextView) findViewById(R.id.tv_notice);
        introduceView.setText(introduce);
        noticeView.setText(purchaseNotice);
    }

    /**
     * Left empty, because all content arrives through the arguments and no request is made.
     */
    @Override
    protected void initData() {

    }

}
