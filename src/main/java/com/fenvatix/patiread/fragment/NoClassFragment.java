/*
 * Shows the class screen for a user who has no class yet and offers two paths: tapping the teacher
 * avatar opens the teacher application screen, and tapping the student avatar opens the join
 * screen. Each screen is handed the ShareData this fragment was created with. That data travels in
 * the argument bundle from getInstance and is read back in onCreate, and the views are built and
 * wired only in onActivityCreated.
 */
package com.fenvatix.patiread.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.ApplyTeacherActivity;
import com.fenvatix.patiread.JoinActivity;
import com.fenvatix.patiread.MainTabActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.ShareData;

public class NoClassFragment extends BaseFragment {
    private MainTabActivity activity;
    private View rootView;

    private TextView student_textview;
    private ImageView student_head_imageview;
    private ImageView student_select_imageview;
    private TextView teacher_textview;
    private ImageView teacher_head_imageview;
    private ImageView teacher_select_imageview;

    private ShareData shareData;
    private TextView next_textview;

    private int role = 0;

    /**
     * Stores the data as a Serializable under the "shareData" key, which onCreate reads back; a
     * fragment created without this factory has no arguments and would fail in onCreate.
     */
    public static NoClassFragment getInstance(Context context, ShareData data) {
        NoClassFragment fragment = new NoClassFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("shareData", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a MainTabActivity, and any other host throws
        // ClassCastException here; the stored activity is the one both click handlers launch from.
        activity = (MainTabActivity) getActivity();
        shareData = (ShareData) getArguments().getSerializable("shareData");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout is inflated without attaching and then passed to setContentView; rootView
        // must be set before initViews, which looks up every view through it.
        rootView = mInflater.inflate(R.layout.fragment_no_class, getContentGroup(), false);
        setContentView(rootView);
        initViews();
        initData();

    }

    @Override
    protected void initViews() {
        setTitleStr("班级");
        next_textview = (TextView) rootView.findViewById(R.id.next_textview);
        teacher_head_imageview = (ImageView) rootView.findViewById(R.id.teacher_head_imageview);
        teacher_select_imageview = (ImageView) rootView.findViewById(R.id.teacher_select_imageview);
        student_head_imageview = (ImageView) rootView.findViewById(R.id.student_head_imageview);
        student_select_imageview = (ImageView) rootView.findViewById(R.id.student_select_imageview);
        teacher_textview = (TextView) rootView.findViewById(R.id.teacher_textview);
        student_textview = (TextView) rootView.findViewById(R.id.student_textview);


        teacher_head_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplyTeacherActivity.start(activity, shareData);
            }
        });


        student_head_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinActivity.start(activity, shareData);
            }
        });

    }

    @Override
    protected void initData() {
    }

}
