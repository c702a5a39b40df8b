/*
 * Shows a user's posts in two tabs, a NewPaTiLoopFragment and a NewClassDynamicFragment, both
 * given the userId from the Intent. initViews finds the views, builds the fragments and picks the
 * title, using a fixed 我的帖子 when the user is the logged-in one. initEvent then attaches the pager
 * adapter and binds the tab indicator. Because the adapter is set in initEvent, the fragments list
 * must already be filled when it runs. No starting tab is chosen, so the pager opens on its first
 * page.
 */
package com.fenvatix.patiread

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.fenvatix.patiread.base.MyBaseFragmentActivity
import com.fenvatix.patiread.base.set.MyappInfo
import com.fenvatix.patiread.base.ui.TabPageIndicator
import com.fenvatix.patiread.fragment.NewClassDynamicFragment
import com.fenvatix.patiread.fragment.NewPaTiLoopFragment
import com.gyf.barlibrary.ImmersionBar

import java.util.ArrayList

class NewMyTopicActivity : MyBaseFragmentActivity() {

    companion object {
        fun start(context: Context, userId: String): Unit {
            context.startActivity(
                    Intent(context, NewMyTopicActivity::class.java).putExtra("userId", userId)
            )
        }
    }

    private var toolbar: Toolbar? = null
    private var tabPageIndicator: TabPageIndicator? = null
    private var viewPager: ViewPager? = null
    private val titles: Array<String> = arrayOf("爬梯圈", "班级动态")
    private val fragments = ArrayList<Fragment>()
    /**
     * Lazy, so the bar is created on first use in initViews.
     */
    private val immersionBar: ImmersionBar by lazy {
        ImmersionBar.with(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMyContentView(mInflater.inflate(R.layout.activity_new_my_topic, contentGroup, false))
        // initEvent reads toolbar, viewPager and fragments, which are all set in initViews, so the
        // order must stay.
        initViews()
        initData()
        initEvent()
    }

    override fun onDestroy() {
        super.onDestroy()
        immersionBar?.destroy()
    }

    override fun initViews() {
        hideTitle()
        toolbar = findViewById(R.id.nmt_tool_bar)
        val titleView = findViewById<TextView>(R.id.nmt_title_view)
        tabPageIndicator = findViewById(R.id.nmt_tab_page_indicator)
        viewPager = findViewById(R.id.nmt_view_pager)
        // The same id goes to both fragments and is also compared with the logged-in user.
        val userId = intent.getStringExtra("userId")
        // The logged-in id is read once here, when the screen is created.
        val loginUserId = MyappInfo.get_LoginInfoData()._userId
        fragments.add(NewPaTiLoopFragment.newInstance(userId))
        fragments.add(NewClassDynamicFragment.newInstance(userId))
        // TextUtils.equals compares contents and is null-safe, so a null userId matches a null
        // loginUserId.
        if (TextUtils.equals(userId, loginUserId)) {
            titleView.text = "我的帖子"
        } else {
            titleView.setText(R.string.str_user_topic)
        }
        immersionBar.fitsSystemWindows(true)
                .navigationBarEnable(false)
                .navigationBarWithKitkatEnable(false)
                .statusBarColor(R.color.maintab_text_select_color)
                .statusBarDarkFont(false)
                .init()
    }

    private fun initEvent(): Unit {
        toolbar?.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        // The fragments list was filled in initViews, which runs earlier. getCount of 2 must match
        // both fragments and titles.
        viewPager?.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            override fun getCount(): Int {
                return 2
            }

        }
        // The indicator is bound only after the adapter is set, so it can take its tab labels from
        // getPageTitle.
        tabPageIndicator?.setViewPager(viewPager)
    }

    override fun initData() {
    }
}
