/*
 * Shows a five-page first-run guide in a full-screen ViewPager. The screen's width-to-height ratio
 * is matched to the nearest of 0.75, 0.625 and 0.5625, and that choice selects one of three sets
 * of guide images. Tapping the fifth page records that the guide was seen with the current client
 * version, opens MainTabActivity with 2 and closes the guide.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.utils.MyLog;

import java.util.ArrayList;

/**
 * GuideActivity 类功能 ：这个是新手引导页，5个引导图片
 */
public class GuideActivity extends MyBaseFragmentActivity {


    ViewPager pager = null;

    /**
     * Pages in display order; the adapter indexes this list by position.
     */
    ArrayList<View> viewList = new ArrayList<>();

    public String TAG = "tag";

    //定义缩放比例
    private float[] resolution = {0.75f, 0.625f, 0.5625f};

    /**
     * The ratio chosen from resolution. Each drawable set below is applied only when this equals
     * one of the three entries.
     */
    private float scaleType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen window flag is added before the content view is set.
        set_FullScreen();
        setContentView(R.layout.activity_guide);

        pager = (ViewPager) findViewById(R.id.viewpager);

        // Each page is inflated with the pager as parent but left unattached, since the adapter
        // adds it to the pager later.
        View view1 = LayoutInflater.from(this).inflate(R.layout.layout_guide_1, pager, false);
        ImageView image1 = (ImageView) view1.findViewById(R.id.guide_imageview_1);

        View view2 = LayoutInflater.from(this).inflate(R.layout.layout_guide_2, pager, false);
        ImageView image2 = (ImageView) view2.findViewById(R.id.guide_imageview_2);

        View view3 = LayoutInflater.from(this).inflate(R.layout.layout_guide_3, pager, false);
        ImageView image3 = (ImageView) view3.findViewById(R.id.guide_imageview_3);

        View view4 = LayoutInflater.from(this).inflate(R.layout.layout_guide_4, pager, false);
        ImageView image4 = (ImageView) view4.findViewById(R.id.guide_imageview_4);

        View view5 = LayoutInflater.from(this).inflate(R.layout.layout_guide_5, pager, false);
        ImageView image5 = (ImageView) view5.findViewById(R.id.guide_imageview_5);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Width over height of the default display. For example, 1080 by 1920 gives exactly
        // 0.5625.
        float widthHeightSize = (float) (wm.getDefaultDisplay().getWidth()) / (float) (wm.getDefaultDisplay().getHeight());

        // Exact matches are checked first. Ratios below 0.5625 clamp to it and ratios above 0.75
        // clamp to 0.75. Between two entries the nearer one wins, with ties going to the larger.
        // For example, 720 by 1440 gives 0.5, which maps to 0.5625, and 0.59375 is equally distant
        // from 0.5625 and 0.625, so it maps to 0.625.
        if (widthHeightSize == resolution[2]) {
            scaleType = resolution[2];
        } else if (widthHeightSize == resolution[1]) {
            scaleType = resolution[1];
        } else if (widthHeightSize == resolution[0]) {
            scaleType = resolution[0];
        } else if (widthHeightSize < resolution[2]) {
            scaleType = resolution[2];
        } else if (widthHeightSize > resolution[2] && widthHeightSize < resolution[1]) {
            if ((widthHeightSize - resolution[2]) >= (resolution[1] - widthHeightSize)) {
                scaleType = resolution[1];
            } else {
                scaleType = resolution[2];
            }
        } else if (widthHeightSize > resolution[1] && widthHeightSize < resolution[0]) {
            if ((widthHeightSize - resolution[1]) >= (resolution[0] - widthHeightSize)) {
                scaleType = resolution[0];
            } else {
                scaleType = resolution[1];
            }
        } else if (widthHeightSize > resolution[0]) {
            scaleType = resolution[0];
        }

        // Maps the chosen ratio to a drawable set: 0.75 uses the 1280_960 images, 0.625 the
        // 1280_800 images and 0.5625 the 1920_1080 images.
        if (scaleType == resolution[0]) {
            image1.setImageResource(R.drawable.guide_1_1280_960);
            image2.setImageResource(R.drawable.guide_2_1280_960);
            image3.setImageResource(R.drawable.guide_3_1280_960);
            image4.setImageResource(R.drawable.guide_4_1280_960);
            image5.setImageResource(R.drawable.guide_5_1280_960);
        } else if (scaleType == resolution[1]) {
            image1.setImageResource(R.drawable.guide_1_1280_800);
            image2.setImageResource(R.drawable.guide_2_1280_800);
            image3.setImageResource(R.drawable.guide_3_1280_800);
            image4.setImageResource(R.drawable.guide_4_1280_800);
            image5.setImageResource(R.drawable.guide_5_1280_800);
        } else if (scaleType == resolution[2]) {
            image1.setImageResource(R.drawable.guide_1_1920_1080);
            image2.setImageResource(R.drawable.guide_2_1920_1080);
            image3.setImageResource(R.drawable.guide_3_1920_1080);
            image4.setImageResource(R.drawable.guide_4_1920_1080);
            image5.setImageResource(R.drawable.guide_5_1920_1080);
        }

        // Only the last page responds to a tap, which is the one way shown here to leave the
        // guide.
        view5.setOnClickListener(view -> {
            Setting.getPreferences().setIsGuide(true);
            Setting.getPreferences().setVersion(MyappInfo.get_ClientInfoData().get_clientVersion());
            MainTabActivity.show(GuideActivity.this, 2);
            GuideActivity.this.finish();
        });

        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        viewList.add(view4);
        viewList.add(view5);

        // Pages are built once and reused. instantiateItem adds the stored view and returns it as
        // the page key, and isViewFromObject matches that key by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView(viewList.get(position));
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(viewList.get(position));//添加页卡
                return viewList.get(position);//返回该View
            }

            @Override
            public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
                return arg0 == arg1;
            }
        });
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {

    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, GuideActivity.class));
    }


    /**
     * Hides the status bar for this window.
     */
    public void set_FullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Looks up the system navigation_bar_height dimension by name, logs it, and returns it in
     * pixels.
     */
    public int getNavigationBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int result = res.getDimensionPixelSize(res.getIdentifier("navigation_bar_height",
                "dimen", "android"));

        MyLog.i("zhl", "height = " + result);

        return result;
    }
}
