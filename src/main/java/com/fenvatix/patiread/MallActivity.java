/*
 * Shows a two-page store screen: a pager holding a recharge fragment and a head-frame purchase
 * fragment, with tabs and a shared confirm bar at the bottom. The starting page comes from the
 * "index" intent extra and can be changed later by a ChangeIndexEvent posted on EventBus while the
 * activity is started. The `index` field follows the selected page, so the confirm button calls
 * confirm() on whichever fragment is showing. The bar's label comes from the fragments, and an
 * empty label hides the bar.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.ui.TabPageIndicator;
import com.fenvatix.patiread.event.ChangeIndexEvent;
import com.fenvatix.patiread.fragment.BuyHeadFrameFragment;
import com.fenvatix.patiread.fragment.RechargeFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MallActivity extends MyBaseFragmentActivity {
    /**
     * Passes the page to open as the "index" extra: 0 is the recharge page and 1 is the head-frame
     * page.
     */
    public static void start(Context context, int index) {
        context.startActivity(new Intent(context, MallActivity.class).putExtra("index", index));
    }

    private MallActivity activity;
    private ImageView topAdView;
    private TabPageIndicator tabLayout;
    private ViewPager viewPager;
    private LinearLayout bottom_layout;
    private TextView confirm_textview;

    /**
     * Indexed by pager position, in the same order as the titles. The adapter, the confirm click
     * and the page listener all read this array.
     */
    private Fragment[] fragments = new Fragment[2];
    private int index = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Defaults to the recharge page when the extra is absent.
        index = getIntent().getIntExtra("index", 0);
        setMyContentView(mInflater.inflate(R.layout.activity_mall, getContentGroup(), false));
        // initViews must run first, because initData uses the pager and tabs that it looks up.
        initViews();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means page-change events are only
        // delivered while the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void initViews() {
        setTitleStr("商城");
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        topAdView = (ImageView) findViewById(R.id.mall_top_ad_view);
        // Height is the screen width divided by 2.68 and truncated; for example, 1080 px wide
        // gives 402 px tall.
        topAdView.setLayoutParams(new CollapsingToolbarLayout.LayoutParams(screenWidth, (int) (screenWidth / 2.68)));
        topAdView.setOnClickListener(v -> {
            VipBuyActivity.start(this);
        });
        tabLayout = findViewById(R.id.mall_tab_layout);
        viewPager = findViewById(R.id.mall_view_pager);
        bottom_layout = findViewById(R.id.bottom_layout);
        confirm_textview = findViewById(R.id.recharge_confirm_view);
        confirm_textview.setOnClickListener(v -> {
            // The casts below rely on fragments[0] being a RechargeFragment and fragments[1] a
            // BuyHeadFrameFragment. Any other index does nothing.
            if (activity == null) return;
            if (index == 0) {
                ((RechargeFragment) fragments[0]).confirm();
            } else if (index == 1) {
                ((BuyHeadFrameFragment) fragments[1]).confirm();
            }
        });
    }

    @Override
    protected void initData() {
        String[] titles = new String[]{"充值", "头像框"};

        // After the activity is recreated, the pager's fragment manager still holds the earlier
        // fragments under their tags. Reusing them keeps this array pointing at the instances that
        // are actually attached.
        fragments[0] = findPagerFragment(0);
        if (fragments[0] == null) {
            fragments[0] = RechargeFragment.newInstance("", "");
        }
        fragments[1] = findPagerFragment(1);
        if (fragments[1] == null) {
            fragments[1] = BuyHeadFrameFragment.newInstance("", "");
        }

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public int getCount() {
                return titles.length;
            }
        });

        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(index);
        // Only the fragment on the starting page is given a listener. After a page switch, the
        // label is read from the fragment's initConfirmText field instead.
        if (index == 0) {
            ((RechargeFragment) fragments[0]).setListener(new OnButtonAlreadyListener() {
                @Override
                public void result(String confirmText) {
                    setConfirmText(confirmText);
                }
            });
        } else {
            ((BuyHeadFrameFragment) fragments[1]).setListener(new OnButtonAlreadyListener() {
                @Override
                public void result(String confirmText) {
                    setConfirmText(confirmText);
                }
            });
        }

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeping index in step with the visible page makes the confirm click target the
                // right fragment.
                index = position;
                switch (position) {
                    case 0:
                        setConfirmText(((RechargeFragment) fragments[0]).initConfirmText);
                        break;
                    case 1:
                        setConfirmText(((BuyHeadFrameFragment) fragments[1]).initConfirmText);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The button is disabled while the pager is being dragged or settling, so a tap
                // mid-swipe cannot confirm on a page that is about to change.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    confirm_textview.setEnabled(true);
                } else {
                    confirm_textview.setEnabled(false);
                }
            }
        });

    }

    private Fragment findPagerFragment(int position) {
        // Rebuilds the tag FragmentPagerAdapter gives each page fragment: the pager's view id plus
        // the position.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeIndexEvent(ChangeIndexEvent event) {
        // Guards against an event arriving before the pager has been looked up.
        if (viewPager != null) {
            viewPager.setCurrentItem(event.getIndex());
        }
    }

    public void setConfirmText(String text) {
        // A null or empty label hides the whole bottom bar instead of showing an empty button.
        if (!TextUtils.isEmpty(text)) {
            bottom_layout.setVisibility(View.VISIBLE);
            confirm_textview.setText(text);
        } else {
            bottom_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Callback through which a page fragment reports the text for the shared confirm button.
     */
    public interface OnButtonAlreadyListener {
        void result(String initConfirmText);
    }
}
