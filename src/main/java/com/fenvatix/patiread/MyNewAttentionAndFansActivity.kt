/*
 * Shows two swipeable tabs, the follow list and the fan list, for the user whose id is passed in
 * the launch intent. initViews compares that id with the logged-in user's id, builds one
 * NewMyAttentionFragment and one NewMyFansFragment with the result, and picks first-person or
 * third-person titles to match. initEvent then wraps those prebuilt fragments in a
 * FragmentPagerAdapter, binds the TabPageIndicator to the pager, and selects the tab named by the
 * "index" extra. initViews must therefore run first.
 */
package com.fenvatix.patiread

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.widget.ImageView

import com.fenvatix.patiread.base.MyBaseFragmentActivity
import com.fenvatix.patiread.base.set.MyappInfo
import com.fenvatix.patiread.base.ui.TabPageIndicator
import com.fenvatix.patiread.fragment.NewMyAttentionFragment
import com.fenvatix.patiread.fragment.NewMyFansFragment
import com.gyf.barlibrary.ImmersionBar

/**
 * 关注和粉丝列表页
 */
class MyNewAttentionAndFansActivity : MyBaseFragmentActivity() {

    companion object {

        /**
         * JvmOverloads also gives Java callers an overload without index; index 0 opens the follow
         * tab and 1 opens the fan tab.
         */
        @JvmOverloads
        fun start(context: Context, userId: String, index: Int = 0) {
            context.startActivity(
                Intent(context, MyNewAttentionAndFansActivity::class.java)
                    .putExtra("userId", userId)
                    .putExtra("index", index)
            )
        }
    }

    private val immersionBar: ImmersionBar by lazy { ImmersionBar.with(this) }
    //返回按钮
    private var back_imageview: ImageView? = null
    //tab
    private var tabPageIndicator: TabPageIndicator? = null
    //ViewPager
    private var viewPager: ViewPager? = null
    //title
    private val titles = arrayOfNulls<String>(2)
    //fragment 集合
    private val fragments = arrayListOf<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMyContentView(
                mInflater.inflate(R.layout.activity_my_new_attention_and_fans, contentGroup, false)
        )
        initViews()
        initData()
        initEvent()
    }

    override fun onDestroy() {
        super.onDestroy()
        immersionBar.destroy()
    }

    override fun initViews() {
        hideTitle()
        back_imageview = findViewById(R.id.back_imageview)
        tabPageIndicator = findViewById(R.id.mn_aaf_tab_page_indicator)
        viewPager = findViewById(R.id.mn_aaf_view_pager)

        val selfId = MyappInfo.get_LoginInfoData().get_userId()
        // getStringExtra returns null when the extra is absent, and TextUtils.equals counts two
        // nulls as equal.
        val userId = intent.getStringExtra("userId")
        val isSelf = TextUtils.equals(selfId, userId)
        fragments.add(NewMyAttentionFragment.newInstance(isSelf, userId))
        fragments.add(NewMyFansFragment.newInstance(isSelf, userId))
        if (isSelf) {
            titles[0] = "我的关注"
            titles[1] = "我的粉丝"
        } else {
            titles[0] = "他的关注"
            titles[1] = "他的粉丝"
        }
        immersionBar
                .fitsSystemWindows(true)
                .navigationBarEnable(false)
                .navigationBarWithKitkatEnable(false)
                .statusBarColor(R.color.maintab_text_select_color)
                .statusBarDarkFont(false)
                .init()
    }

    override fun initData() {

    }

    private fun initEvent() {
        back_imageview?.setOnClickListener {
            finish()
        }
        viewPager?.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getPageTitle(position: Int): CharSequence? {
                // Falls back to an empty title for any slot that was never filled.
                return titles[position] ?: ""
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                // Fixed at 2, matching the sizes of fragments and titles; adding a tab means
                // changing all three together.
                return 2
            }
        }
        tabPageIndicator?.setViewPager(viewPager)
        // Applied after setViewPager so that the indicator already has pages to select from.
        tabPageIndicator?.setCurrentItem(intent.getIntExtra("index", 0))
    }
}
