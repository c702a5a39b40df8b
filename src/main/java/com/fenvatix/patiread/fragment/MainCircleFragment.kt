package com.fenvatix.patiread.fragment

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.fenvatix.patiread.MyAlbumActivity
import com.fenvatix.patiread.NewMyTopicActivity
import com.fenvatix.patiread.PublishFeedActivity
import com.fenvatix.patiread.R
import com.fenvatix.patiread.VipBuyActivity
import com.fenvatix.patiread.api.MainCircleApi
import com.fenvatix.patiread.base.set.MyappInfo
import com.fenvatix.patiread.base.ui.TabPageIndicator
import com.fenvatix.patiread.data.CircleHeadData
import com.fenvatix.patiread.event.UserNameEvent
import com.fenvatix.patiread.event.VipBuyEvent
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

class MainCircleFragment : Fragment() {

    private var mViewPager: ViewPager? = null
    private var mIndicator: TabPageIndicator? = null
    private var banner: ConvenientBanner<String>? = null
    private var headImageView: AvatarView? = null  // 组合控件头像
    private var tvName: TextView? = null
    private var hintView: ImageView? = null
    private var publishView: ImageView? = null
    private var data: CircleHeadData? = null
    private var mch_message_layout: RelativeLayout? = null
    private val mTitles = arrayOf("广场", "兴趣", "附近")
    private val mFragments = ArrayList<Fragment>()
    private var isNeedRefresh: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered here and unregistered in onDestroy, so events arrive for the whole fragment
        // lifetime, including while the view is destroyed.
        super.onCreate(savedInstanceState)
        // 注册事件
        EventBus.getDefault().register(this)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_main_circle, container, false)
        mViewPager = view.findViewById(R.id.mc_view_pager) as ViewPager?
        mIndicator = view.findViewById(R.id.mc_tab_page_indicator) as TabPageIndicator?
        banner = view.findViewById(R.id.mch_head_banner_view) as ConvenientBanner<String>?
        headImageView = view.findViewById(R.id.mch_head_image_view) as AvatarView?
        tvName = view.findViewById(R.id.mch_user_name_view) as TextView?
        hintView = view.findViewById(R.id.mfc_message_hint_view) as ImageView?
        publishView = view.findViewById(R.id.mch_publish_view) as ImageView?
        mch_message_layout = view.findViewById(R.id.mch_message_layout) as RelativeLayout?
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews()
        initData()
    }

    override fun onResume() {
        super.onResume()
        val data = MyappInfo.get_LoginInfoData()
        val userName = data.getUserName()
        // An empty login name leaves the current text in place, such as the nick from the last
        // response.
        if (!TextUtils.isEmpty(userName)) {
            tvName?.setText(userName)
        }
        if(isNeedRefresh){
            // Cleared before the request so one flag causes one reload.
            isNeedRefresh = false
            requestData()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initViews() {
        // With three pages, a limit of 2 keeps every page alive, so switching tabs never rebuilds
        // one.
        mViewPager?.setOffscreenPageLimit(2)
        // 动态控制banner显示大小
        if (activity != null) {
            val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val width = wm.defaultDisplay.width
            // Height keeps a 750:280 ratio to screen width, multiplying first so integer division
            // loses little. For example, a width of 1080 gives 1080 * 280 / 750 = 403.
            val params = ConstraintLayout.LayoutParams(width, 280 * width / 750)
            banner?.layoutParams = params
        }
        // add view listener
        publishView?.setOnClickListener {
            PublishFeedActivity.start(activity, "1", "")
        }
        mch_message_layout?.setOnClickListener{
            if (activity == null) {
                return@setOnClickListener
            }
            run {
                // Marks the notice as read locally and hides the dot at once. The next server
                // response replaces data and can show the dot again.
                data?.notice = "1"
                hintView?.setVisibility(View.GONE)
            }
            val activity = activity
            if (activity != null) {
                val data = MyappInfo.get_LoginInfoData()
                val  userId = data._userId;
                NewMyTopicActivity.start(activity,userId)
            }
        }
        // head banner
        banner?.setPageIndicator(intArrayOf(R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused))
        banner?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
        banner?.setOnItemClickListener(OnItemClickListener {
            val activity = activity
            if (activity != null) {
                // Non-VIP users are sent to buy VIP instead of opening the album.
                if (MyappInfo.isVip()) {
                    MyAlbumActivity.start(activity, false, true)
                } else {
                    VipBuyActivity.start(activity)
                }
            }
        })
        // setup viewpager
        mFragments.add(NewSquareFragment())
        mFragments.add(NewTopicFragment())
        mFragments.add(NewNearbyFragment())
        if (activity != null) {
            //mTitles为TabPageIndicator的数据源
            //mFragments 为ViewPager的数据源
            val mPagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {
                override fun getItem(i: Int): Fragment {
                    return mFragments[i]
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return mTitles[position]
                }

                override fun getCount(): Int {
                    // Must equal the sizes of mTitles and mFragments, both three, because getItem
                    // and getPageTitle index them directly.
                    return 3
                }
            }

            mViewPager?.setAdapter(mPagerAdapter)
            mIndicator?.setViewPager(mViewPager)
        }
    }

    private fun initData() {
        requestData()
    }

    private fun requestData() {
        MainCircleApi.getMainCircleData(object : MyHttpUtils.OnNetCallBack {
            override fun success(result: String) {
                val json = JsonObject.parse(result)
                // Replaces data wholesale. updateData then redraws banner, name, avatar and dot
                // from it.
                data = CircleHeadData.parser(json.getJsonObject("data"))
                updateData()
            }

            override fun fail(code: Int, message: String) {
                MyLog.e(TAG, "code = $code" + ",message = " + message)
                ShowMsg.show(activity, message)
            }
        })
    }

    private fun updateData() {
        val album = data?.album
        val albumList = album?.contentList
        val size = albumList?.size?:0

        // 加载banner
        if (data?.album != null && albumList != null && size > 0) {
            banner?.setPages(object : CBViewHolderCreator<Any> {
                override fun createHolder(): GlideImageView {
                    return GlideImageView()
                }
            }, data?.albumStrs)
        } else {
            // 从云上获取系统默认图片
            val urlList = ArrayList<String>()
            // Used when the album is missing or empty, so the banner always gets at least one
            // page.
            urlList.add("http://images.example/upload/operate/271470389626.png")
            banner?.setPages(object : CBViewHolderCreator<Any> {
                override fun createHolder(): GlideImageView {
                    return GlideImageView()
                }
            }, urlList)
        }
        // 头像
        val nick = data?.userinfo?.nick
        // A missing nick clears the name rather than keeping the previous one.
        tvName?.setText(nick ?: "")
        headImageView?.setAvatarHead(data?.userinfo, 60, 45)
        val notice = data?.notice
        // Only an exact "0" hides the red dot. Null, empty or any other value shows it.
        if (!TextUtils.isEmpty(notice)
                && TextUtils.equals("0", notice)) {
            // 无未读红点
            hintView?.setVisibility(View.GONE)
        } else {
            hintView?.setVisibility(View.VISIBLE)
        }
    }

    companion object {
        private val TAG = "MainCircleFragment"

        fun getInstance(): MainCircleFragment {
            return MainCircleFragment()
        }
    }

    /**
     * Sticky, so the last posted name is delivered again at registration in onCreate. tvName is
     * null until onCreateView, so such a delivery sets nothing, and onResume supplies the name
     * instead.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    fun onUserNameEvent(event: UserNameEvent) {
        tvName?.setText(event.getUserName())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainCircleRefreshEvent(event: VipBuyEvent) {
        // Only sets a flag. The reload runs in onResume, so it happens once the fragment is
        // resumed, and several events still cause a single reload.
        isNeedRefresh = true
    }

}
