/*
 * Shows a "circle" home screen: a header with an ad banner, avatar, user name and a message hint,
 * above a three-tab pager of feed fragments. onCreate registers with EventBus, inflates the layout
 * and runs initViews, which binds views, listeners and the pager. It then runs initData, which
 * fetches the header payload from MainCircleApi. A successful response replaces the shared data
 * field and updateData redraws the header; both click handlers also read data. A VipBuyEvent only
 * sets isNeedRefresh, and onResume turns that flag into one refetch.
 */
package com.fenvatix.patiread

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.fenvatix.patiread.api.MainCircleApi
import com.fenvatix.patiread.base.MyBaseFragmentActivity
import com.fenvatix.patiread.base.set.MyappInfo
import com.fenvatix.patiread.base.set.ParserActivityAction
import com.fenvatix.patiread.base.ui.TabPageIndicator
import com.fenvatix.patiread.data.CircleHeadData
import com.fenvatix.patiread.event.UserNameEvent
import com.fenvatix.patiread.event.VipBuyEvent
import com.fenvatix.patiread.fragment.NewNearbyFragment
import com.fenvatix.patiread.fragment.NewSquareFragment
import com.fenvatix.patiread.fragment.NewTopicFragment
import com.fenvatix.patiread.json.JsonObject
import com.fenvatix.patiread.net.MyHttpUtils
import com.fenvatix.patiread.utils.MyLog
import com.fenvatix.patiread.utils.ShowMsg
import com.fenvatix.patiread.view.AvatarView
import com.fenvatix.patiread.view.GlideImageView
import com.fenvatix.patiread.view.banner.ConvenientBanner
import com.fenvatix.patiread.view.banner.holder.CBViewHolderCreator
import com.fenvatix.patiread.view.banner.listener.OnItemClickListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PatiCircleActivity : MyBaseFragmentActivity() {
    private var rootView: View? = null
    private var mViewPager: ViewPager? = null
    private var mIndicator: TabPageIndicator? = null
    private var banner: ConvenientBanner<String>? = null
    private var headImageView: AvatarView? = null
    private var tvName: TextView? = null
    private var hintView: ImageView? = null
    private var publishView: ImageView? = null
    private var mch_message_layout: RelativeLayout? = null
    /**
     * Last parsed header payload; it stays null until the first successful request, so every
     * reader goes through safe calls.
     */
    private var data: CircleHeadData? = null

    /**
     * This array also drives getCount, so mFragments must receive exactly as many fragments, in
     * the same order as these titles.
     */
    private val mTitles = arrayOf("广场", "兴趣", "附近")
    private val mFragments = ArrayList<Fragment>()
    /**
     * Set by onMainCircleRefreshEvent and consumed in onResume, so a refetch happens at most once
     * per resume.
     */
    private var isNeedRefresh = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        rootView = mInflater.inflate(R.layout.fragment_main_circle, contentGroup, false)
        setMyContentView(rootView)
        initViews()
        initData()
    }

    override fun onResume() {
        super.onResume()
        val loginInfoData = MyappInfo.get_LoginInfoData()
        val userName = loginInfoData.userName
        // A blank stored name is ignored, keeping whatever updateData or onUserNameEvent last
        // wrote.
        if (!TextUtils.isEmpty(userName)) {
            tvName?.text = userName
        }
        if (isNeedRefresh) {
            // The flag is cleared before the request, so a failed request is not retried on the
            // next resume.
            isNeedRefresh = false
            // 刷新
            requestData()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun initViews() {
        setTitleStr("爬梯圈")
        setLeftButton(R.layout.fh41_backbutton) { finish() }
        // Most views are looked up through the inflated rootView, since it was handed to
        // setMyContentView rather than set directly.
        mViewPager = rootView?.findViewById(R.id.mc_view_pager) as ViewPager?
        mIndicator = rootView?.findViewById(R.id.mc_tab_page_indicator) as TabPageIndicator?
        banner = rootView?.findViewById(R.id.mch_head_banner_view) as ConvenientBanner<String>?
        headImageView = findViewById(R.id.mch_head_image_view) as AvatarView?
        tvName = rootView?.findViewById(R.id.mch_user_name_view) as TextView?
        hintView = rootView?.findViewById(R.id.mfc_message_hint_view) as ImageView?
        publishView = rootView?.findViewById(R.id.mch_publish_view) as ImageView?
        mch_message_layout = rootView?.findViewById(R.id.mch_message_layout) as RelativeLayout?
        mViewPager?.offscreenPageLimit = 2

        // 轮播图高度按屏幕宽度 750:280
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val width = wm.defaultDisplay.width
        // Integer math keeps a 750:280 ratio; a 1080 px wide display gives 1080*280/750 =
        // 302400/750 = 403 px high.
        val params = LinearLayout.LayoutParams(width, width * 280 / 750)
        banner?.layoutParams = params

        publishView?.setOnClickListener {
            // 发布
            PublishFeedActivity.start(this@PatiCircleActivity, "1", "")
        }
        // Hides the unread hint locally and opens the current user's topic screen, without
        // refetching.
        mch_message_layout?.setOnClickListener {
            data?.notice = "1"
            hintView?.visibility = View.GONE
            val userId = MyappInfo.get_LoginInfoData().get_userId()
            NewMyTopicActivity.start(this@PatiCircleActivity, userId)
        }

        banner?.setPageIndicator(intArrayOf(R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused))
        //设置指示器的位置-居中
        banner?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)

        banner?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                val list = data?.album?.contentList
                if (list != null && list.size > 0) {
                    // The banner position is used directly as an index into contentList, so it
                    // assumes albumStrs and contentList list the same items in the same order.
                    val checkItem = list[position]
                    ParserActivityAction.gotoHrefLinkAction(this@PatiCircleActivity, checkItem?.action)
                }
            }
        })

        mFragments.add(NewSquareFragment())
        mFragments.add(NewTopicFragment())
        mFragments.add(NewNearbyFragment())

        // FragmentPagerAdapter gets the prebuilt instances here rather than creating new fragments
        // per page.
        mViewPager?.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return mFragments[position]
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return mTitles[position]
            }

            override fun getCount(): Int {
                return mTitles.size
            }
        }
        mIndicator?.setViewPager(mViewPager)
    }

    override fun initData() {
        requestData()
    }

    private fun requestData() {
        MainCircleApi.getMainCircleData(object : MyHttpUtils.OnNetCallBack {
            override fun success(result: String) {
                val jsonObject = JsonObject.parse(result)
                // The whole header payload is replaced from the response's "data" object before
                // redrawing.
                data = CircleHeadData.parser(jsonObject.getJsonObject("data"))
                updateData()
            }

            override fun fail(code: Int, message: String) {
                // On failure the previous data and views are left unchanged; only a log line and a
                // toast are produced.
                MyLog.e(TAG, "code = " + code + ",message = " + message)
                ShowMsg.show(this@PatiCircleActivity, message)
            }
        })
    }

    private fun updateData() {
        val list = data?.album?.contentList
        // The banner is hidden when contentList is null or empty. Its images come from albumStrs,
        // while clicks resolve against contentList.
        if (list != null && list.size > 0) {
            // 顶部广告栏
            banner?.visibility = View.VISIBLE
            banner?.setPages(object : CBViewHolderCreator<Any> {
                override fun createHolder(): GlideImageView {
                    return GlideImageView()
                }
            }, data?.albumStrs)
        } else {
            banner?.visibility = View.GONE
        }
        // The nick from the payload overwrites the login name and becomes empty when userinfo or
        // nick is missing.
        tvName?.text = data?.userinfo?.nick ?: ""
        headImageView?.setAvatarHead(data?.userinfo, 60, 45)
        val notice = data?.notice
        // The hint is hidden only when notice is exactly "0"; null, empty or any other value, such
        // as "2", shows it.
        if (!TextUtils.isEmpty(notice) && TextUtils.equals("0", notice)) {
            hintView?.visibility = View.GONE
        } else {
            hintView?.visibility = View.VISIBLE
        }
    }

    /**
     * Sticky delivery means the most recent UserNameEvent still arrives even if it was posted
     * before this activity registered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onUserNameEvent(event: UserNameEvent) {
        tvName?.text = event.userName
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainCircleRefreshEvent(event: VipBuyEvent) {
        isNeedRefresh = true
    }

    companion object {
        /**
         * Tag for the failure log in requestData.
         */
        private val TAG = "PatiCircleActivity"

        @JvmOverloads
        fun start(context: Context) {
            context.startActivity(Intent(context, PatiCircleActivity::class.java))
        }
    }
}
