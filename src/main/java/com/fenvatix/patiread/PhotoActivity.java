/*
 * Full-screen pager for a list of image URLs passed in under the extra "datas", with a counter
 * showing the current image number out of the total.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.PhotoPagerAdapter;

import java.text.MessageFormat;
import java.util.ArrayList;

public class PhotoActivity extends FragmentActivity {

    private TextView tvNum;

    private ArrayList<String> urlList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo);

        // initParam runs first because initView builds the adapter from urlList, which must be
        // non-null.
        initParam();
        initView();
    }


    private void initView() {
        ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
        tvNum = (TextView) findViewById(R.id.tv_num);

        PhotoPagerAdapter adapter = new PhotoPagerAdapter(getSupportFragmentManager(), urlList);
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled reports the first page currently shown while a swipe is in
                // progress, so the counter reads position + 1 over urlList.size(), for example 2/5
                // for the second of five images.
                tvNum.setText(MessageFormat.format("{0}/{1}", String.valueOf(position + 1), urlList.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
            }
        });

    }


    private void initParam() {
        urlList = getIntent().getStringArrayListExtra("datas");
    }

    /**
     * Puts list into the Intent under "datas", the key initParam reads.
     */
    public static void start(Context activity, ArrayList<String> list) {
        Intent intent = new Intent(activity, PhotoActivity.class);
        intent.putStringArrayListExtra("datas", list);
        activity.startActivity(intent);
    }
}
