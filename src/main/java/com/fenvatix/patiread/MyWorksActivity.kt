/*
 * Shows a user's works in two swipeable tabs, each a MyReadingAndReciteFragment for the same
 * userId, built with "false" for the first tab and "true" for the second. start puts the userId
 * and a starting tab index into the Intent. onCreate reads userId before initViews builds the
 * fragments, and initEvent then binds the indicator and opens the requested tab. While the
 * activity is started, a ReadingRefreshEvent from EventBus moves both the pager and the indicator
 * to the event's tab.
 */
package com.fenvatix.patiread

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.View

import com.fenvatix.patiread.base.MyBaseFragmentActivity
import com.fenvatix.patiread.base.ui.TabPageIndicator
import com.fenvatix.patiread.event.ReadingRefreshEvent
import com.fenvatix.patiread.fragment.MyReadingAndReciteFragment
import com.gyf.barlibrary.ImmersionBar

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的作品界面
 */
class MyWorksActivity : MyBaseFragmentActivity() {

    companion object {
        /**
         * @param index fragment的tab条
         */
        @JvmOverloads
        fun start(context: Context, userId: String, index: Int = 0): Unit {
            context.startActivity(Intent(context, MyWorksActivity::class.java)
                    .putExtra("userId", userId)
                    .putExtra("index", index)
            )
        }
    }

    /**
     * All three stay null until initViews finds them, so later code reaches them through ?. calls.
     */
    private var toolbar: Toolbar? = null
    private var tabLayout: TabPageIndicator? = null
    private var viewPager: ViewPager? = null
    /**tab标题栏*/
    private val titles: Array<String> = arrayOf("朗读/背诵", "本地保存")
    /**fragment*/
    private val fragments = ArrayList<Fragment>()
    /**
     * Empty until onCreate replaces it with the Intent extra.
     */
    private var userId = ""

    /**
     * Lazy, so ImmersionBar.with(this) runs on first use in initViews rather than during
     * construction.
     */
    private val immersionBar: ImmersionBar by lazy {
        ImmersionBar.with(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMyContentView(mInflater.inflate(R.layout.activity_my_reading_and_recite, contentGroup, false
        ))
        // This must run before initViews, because each fragment gets userId when it is created.
        userId = intent.getStringExtra("userId")

        // initEvent relies on the fields set in initViews. If it ran first, its ?. calls would
        // quietly do nothing.
        initViews()
        initData()
        initEvent()
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so refresh events reach this screen only
        // while it is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        immersionBar?.destroy()
    }

    override fun initViews() {
        hideTitle()

        // The order matches titles: "false" goes with 朗读/背诵 and "true" with 本地保存.
        fragments.add(MyReadingAndReciteFragment.newInstance("false", userId))
        fragments.add(MyReadingAndReciteFragment.newInstance("true", userId))

        toolbar = findViewById(R.id.m_rar_tool_bar)
        tabLayout = findViewById(R.id.m_rar_tab_layout)
        viewPager = findViewById(R.id.m_rar_view_pager)
        viewPager?.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // The fixed count of 2 must match both fragments and titles. Adding a tab means
            // changing all three.
            override fun getCount(): Int {
                return 2
            }

            override fun getItem(position: Int): Fragment {
                // The pager asks for each position only when it holds no fragment there yet, and
                // gets the instance already built.
                return fragments[position]
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }
        immersionBar.fitsSystemWindows(true)
                .navigationBarEnable(false)
                .navigationBarWithKitkatEnable(false)
                .statusBarColor(R.color.maintab_text_select_color)
                .statusBarDarkFont(false)
                .init()
    }

    override fun initData() {
    }

    private fun initEvent(): Unit {
        toolbar?.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })
        tabLayout?.setViewPager(viewPager)
        // Defaults to 0. For example, start(context, id, 1) opens the 本地保存 tab.
        val index = intent.getIntExtra("index", 0)
        viewPager?.currentItem = index
        tabLayout?.currentItem = index
    }

    /**
     * Runs on the main thread because it changes views. Setting both pager and indicator keeps the
     * highlighted tab matched to the shown page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReadingRefreshEvent(event: ReadingRefreshEvent): Unit {
        viewPager?.currentItem = event.index
        tabLayout?.currentItem = event.index
    }
}
