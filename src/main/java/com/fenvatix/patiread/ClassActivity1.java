/*
 * Class entry screen that takes a ShareData from its starting intent and offers to share it or to
 * continue as a student or a teacher. start stores the ShareData under the key shareData, and
 * initData reads it back from there. The share button and both role entries pass that same object
 * on to SocialShare, JoinActivity or ApplyTeacherActivity.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.ShareData;
import com.fenvatix.patiread.share.SocialShare;

public class ClassActivity1 extends MybaseActivity {
    private ShareData shareData;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated against the content group without attaching, so the layout's parameters
        // resolve, and then handed to setMyContentView.
        rootView = mInflater.inflate(R.layout.activity_class1, getContentGroup(), false);
        setMyContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("班级");

        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setRightButton(R.layout.sharebutton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 分享所需要的各种信息
                SocialShare socialShare = new SocialShare(ClassActivity1.this);
                // shareData is read when the button is tapped, after initData has set it, so
                // running initViews before initData does no harm.
                socialShare.show(shareData.title, shareData.content,
                        shareData.image_url, shareData.click_url);
            }
        });

        findViewById(R.id.ll_iamstu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinActivity.start(ClassActivity1.this, shareData);
            }
        });

        findViewById(R.id.ll_iamteac).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplyTeacherActivity.start(ClassActivity1.this,0,shareData);
            }
        });
    }

    @Override
    protected void initData() {
        shareData=(ShareData)getIntent().getSerializableExtra("shareData");
    }

    public static void start(Context context,ShareData shareData) {
        Intent intent = new Intent(context, ClassActivity1.class);
        intent.putExtra("shareData", shareData);
        context.startActivity(intent);
    }

}
