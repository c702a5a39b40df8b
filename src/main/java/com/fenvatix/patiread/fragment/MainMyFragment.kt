/*
 * Shows the user's own profile tab. It fetches the user record, fills in the avatar, name, grade,
 * level icon, VIP state, reading/recite/listen counts, unread dots and four plan cells, and sends
 * each tap to another screen. onActivityCreated inflates the layout, binds views in initViews and
 * attaches the fixed click handlers in initEvent. onResume then calls requestUserInfo when the
 * account is bound, and the network callback hands the JSON to updateUI. updateUI caches the
 * parsed bean, headImagePath and nickName, which click handlers and the next onResume read, and it
 * re-attaches the plan-cell and settings listeners on every response.
 */
package com.fenvatix.patiread.fragment

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import com.fenvatix.patiread.FillInInfoActivity
import com.fenvatix.patiread.LessonTextListActivity
import com.fenvatix.patiread.MainTabActivity
import com.fenvatix.patiread.MakePlansActivity
import com.fenvatix.patiread.MallActivity
import com.fenvatix.patiread.MyAlbumActivity
import com.fenvatix.patiread.MyAlreadyBuyActivity
import com.fenvatix.patiread.MyFriendsActivity
import com.fenvatix.patiread.MyHonorActivity
import com.fenvatix.patiread.MyInviteCodeActivity
import com.fenvatix.patiread.MyListenBookActivity
import com.fenvatix.patiread.MyNewMessageActivity
import com.fenvatix.patiread.MySubscribeListActivity
import com.fenvatix.patiread.MyWalletActivity
import com.fenvatix.patiread.OutsideReadingActivity
import com.fenvatix.patiread.PersonalDataActivity
import com.fenvatix.patiread.PkScoreActivity
import com.fenvatix.patiread.R
import com.fenvatix.patiread.ReaderMainActivity
import com.fenvatix.patiread.UserSettingActivity
import com.fenvatix.patiread.VipBuyActivity
import com.fenvatix.patiread.base.BaseFragment
import com.fenvatix.patiread.base.set.MyappInfo
import com.fenvatix.patiread.base.set.Setting
import com.fenvatix.patiread.data.MainTabReadPageData
import com.fenvatix.patiread.data.NewUserParentInfoBean
import com.fenvatix.patiread.event.HeadImageUrlEvent
import com.fenvatix.patiread.event.UserNameEvent
import com.fenvatix.patiread.h5.H5Activity
import com.fenvatix.patiread.json.JsonObject
import com.fenvatix.patiread.net.MyHttpUtils
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper
import com.fenvatix.patiread.utils.AppTools
import com.fenvatix.patiread.utils.MyLog
import com.fenvatix.patiread.view.AvatarView
import com.lidroid.xutils.http.client.HttpRequest
import java.text.MessageFormat
import org.greenrobot.eventbus.EventBus
import org.json.JSONException

/**
 * 阅读首页- 我的
 */
class MainMyFragment : BaseFragment() {
    /**
     * The four plan cells, their icons and their red-dot overlays are filled by updateUI from
     * planMap. Cells one to four read keys "1", "2", "4" and "3" in that order.
     */
    private var first_cell_layout: LinearLayout? = null
    private var second_cell_layout: LinearLayout? = null
    private var third_cell_layout: LinearLayout? = null
    private var fourth_cell_layout: LinearLayout? = null
    private var first_cell_imageview: ImageView? = null
    private var second_cell_imageview: ImageView? = null
    private var third_cell_imageview: ImageView? = null
    private var fourth_cell_imageview: ImageView? = null
    /**
     * Each alert image is shown when its plan's notice equals "2". It is hidden locally as soon as
     * the cell is tapped, without waiting for setClickNoticeEvent to answer.
     */
    private var first_cell_alert_imageview: ImageView? = null
    private var second_cell_alert_imageview: ImageView? = null
    private var third_cell_alert_imageview: ImageView? = null
    private var fourth_cell_alert_imageview: ImageView? = null

    private var plan_layout: LinearLayout? = null
    private var share_plan_imageview: ImageView? = null
    private var uplevel_textview: TextView? = null
    private var rootView: View? = null

    private var headImageView: AvatarView? = null
    private var levelIconView: ImageView? = null
    private var userNameView: TextView? = null
    private var classAndLevelNameView: TextView? = null
    private var vipDaysView: TextView? = null
    private var gotoVipLayout: FrameLayout? = null
    private var readingNumberView: TextView? = null
    private var reciteNumberView: TextView? = null
    private var listenNumberView: TextView? = null
    private var mainPageView: TextView? = null
    private var albumView: TextView? = null
    private var friendView: TextView? = null
    private var invitationCodeView: TextView? = null
    private var accountView: TextView? = null
    private var myBuyView: TextView? = null
    private var honorView: TextView? = null
    private var mallView: TextView? = null
    private var myMessageLayout: ConstraintLayout? = null //我的消息
    private var mySubscribeLayout: ConstraintLayout? = null
    private var myListenLayout: ConstraintLayout? = null//我收听的
    private var myRecordLayout: ConstraintLayout? = null//背读记录
    private var mySettingLayout: ConstraintLayout? = null
    /**
     * Visibility of this dot and of messageHintView is read by the message and subscription click
     * handlers to decide whether the main tab keeps its unread badge.
     */
    private var subscribeHintView: ImageView? = null //订阅号红点
    private var messageHintView: ImageView? = null//消息红点
    private var vipHintView1: ImageView? = null
    private var vipHintView2: ImageView? = null
    private var vipTextView: TextView? = null
    /**
     * Shadows Fragment.getActivity() with a typed, nullable copy. Every handler guards on it, so
     * taps after detachment do nothing.
     */
    private var activity: MainTabActivity? = null
    /**
     * Stays null until a response parses successfully. While it is null, loading and retry pages
     * are shown; once it is set, later failures leave the old data on screen.
     */
    internal var userParentInfoBean: NewUserParentInfoBean? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host must be a MainTabActivity. A different host type makes this cast throw, while a
        // null host leaves the field null.
        this.activity = getActivity() as MainTabActivity?
        this.rootView = this.mInflater.inflate(R.layout.fragment_main_my, this.getContentGroup(), false)
        this.setContentView(this.rootView)
        // initViews must run before initEvent, because initEvent attaches listeners to the views
        // found there; a view still null at that point silently gets no listener.
        this.initViews()
        this.initEvent()
    }

    override fun onResume() {
        super.onResume()
        // User info is fetched only for a bound account. Unbound users keep whatever the views
        // showed before, including any plan listeners from an earlier bound session.
        if (MyappInfo.isBind()) {
            this.initData()
        }
        // The request above is asynchronous, so nickName here still holds the value from the
        // previous completed updateUI, not from this resume's request. It is empty on the very
        // first resume, so nothing is copied until a later one.
        val loginInfoData = MyappInfo.get_LoginInfoData()
        if (!TextUtils.isEmpty(this.nickName)) {
            loginInfoData.setUserName(this.nickName)
        }
    }


    override fun initViews() {
        // Every lookup goes through rootView, so this method assumes onActivityCreated has already
        // inflated it; otherwise all fields stay null.
        this.hideTitle()
        this.headImageView = this.rootView?.findViewById(R.id.my_head_image_view)
        this.levelIconView = this.rootView?.findViewById(R.id.my_frag_level_icon_view)
        this.userNameView = this.rootView?.findViewById(R.id.my_frag_user_name_view)
        this.classAndLevelNameView = this.rootView?.findViewById(R.id.my_frag_class_level_name_view)
        this.vipDaysView = this.rootView?.findViewById(R.id.my_frag_class_vip_days_view)
        this.gotoVipLayout = this.rootView?.findViewById(R.id.my_goto_vip_layout)
        this.readingNumberView = this.rootView?.findViewById(R.id.my_frag_reading_number_view)
        this.reciteNumberView = this.rootView?.findViewById(R.id.my_frag_recite_number_view)
        this.listenNumberView = this.rootView?.findViewById(R.id.my_frag_listen_number_view)
        this.mainPageView = this.rootView?.findViewById(R.id.my_frag_main_page_view)
        this.albumView = this.rootView?.findViewById(R.id.my_frag_album_view)
        this.friendView = this.rootView?.findViewById(R.id.my_frag_friend_view)
        this.invitationCodeView = this.rootView?.findViewById(R.id.my_frag_invitation_code_view)
        this.accountView = this.rootView?.findViewById(R.id.my_frag_account_view)
        this.myBuyView = this.rootView?.findViewById(R.id.my_frag_me_buy_view)
        this.honorView = this.rootView?.findViewById(R.id.my_frag_honor_view)
        this.mallView = this.rootView?.findViewById(R.id.my_frag_mall_view)
        this.myMessageLayout = this.rootView?.findViewById(R.id.my_message_layout)
        this.mySubscribeLayout = this.rootView?.findViewById(R.id.my_subscribe_layout)
        this.myListenLayout = this.rootView?.findViewById(R.id.my_listen_layout)
        this.myRecordLayout = this.rootView?.findViewById(R.id.my_record_layout)
        this.mySettingLayout = this.rootView?.findViewById(R.id.my_setting_layout)
        this.messageHintView = this.rootView?.findViewById(R.id.my_message_hint_view)
        this.subscribeHintView = this.rootView?.findViewById(R.id.my_subscribe_hint_view)
        this.vipHintView1 = this.rootView?.findViewById(R.id.my_frag_vip_hint_view_1)
        this.vipHintView2 = this.rootView?.findViewById(R.id.my_frag_vip_hint_view_2)
        this.vipTextView = this.rootView?.findViewById(R.id.my_frag_vip_text_view)
        plan_layout = this.rootView?.findViewById(R.id.plan_layout)
        share_plan_imageview = this.rootView?.findViewById(R.id.share_plan_imageview)
        uplevel_textview = this.rootView?.findViewById(R.id.uplevel_textview)
        first_cell_layout = this.rootView?.findViewById(R.id.first_cell_layout)
        second_cell_layout = this.rootView?.findViewById(R.id.second_cell_layout)
        third_cell_layout = this.rootView?.findViewById(R.id.third_cell_layout)
        fourth_cell_layout = this.rootView?.findViewById(R.id.fourth_cell_layout)
        first_cell_imageview = this.rootView?.findViewById(R.id.first_cell_imageview)
        second_cell_imageview = this.rootView?.findViewById(R.id.second_cell_imageview)
        third_cell_imageview = this.rootView?.findViewById(R.id.third_cell_imageview)
        fourth_cell_imageview = this.rootView?.findViewById(R.id.fourth_cell_imageview)
        first_cell_alert_imageview = this.rootView?.findViewById(R.id.first_cell_alert_imageview)
        second_cell_alert_imageview = this.rootView?.findViewById(R.id.second_cell_alert_imageview)
        third_cell_alert_imageview = this.rootView?.findViewById(R.id.third_cell_alert_imageview)
        fourth_cell_alert_imageview = this.rootView?.findViewById(R.id.fourth_cell_alert_imageview)

        // Only logs the child count and top padding of the window's content container, for
        // diagnosis; no view state is changed.
        activity?.let {
            var contentView = it.window.decorView.findViewById(Window.ID_ANDROID_CONTENT) as ViewGroup
            MyLog.d("MainMyFragment", "contentView child size = " + contentView.childCount)
            MyLog.d("MainMyFragment", "paddingTop = " + contentView.paddingTop)
        }
    }

    /**
     * Called from onResume; it is also reached again through the retry pages set up in
     * requestUserInfo.
     */
    override fun initData() {
        this.requestUserInfo()
    }

    /**
     * Fixed handlers, attached once. The plan cells, share image and settings row are wired later
     * in updateUI, because their targets depend on the server response.
     */
    private fun initEvent() {
        headImageView?.setOnClickListener {
            activity?.let { activity ->
                PersonalDataActivity.start(activity, false)
            }
        }
        levelIconView?.setOnClickListener {
            H5Activity.showH5(activity, null, "", "http://app.example/h5/app/ranksdesc.html", "成长等级说明", "", false)
        }
        this.gotoVipLayout?.setOnClickListener {
            VipBuyActivity.start(activity)
        }
        // Bound users open their reader home page by the stored user id; unbound users are sent to
        // fill in personal data first.
        mainPageView?.setOnClickListener {
            activity?.let { activity ->
                if (MyappInfo.isBind()) {
                    val userId = MyappInfo.get_LoginInfoData().get_userId()
                    ReaderMainActivity.start(activity, userId)
                } else {
                    PersonalDataActivity.start(activity, false)
                }
            }
        }
        albumView?.setOnClickListener {
            activity?.let { activity ->
                MyAlbumActivity.start(activity, false, true)
            }

        }
        friendView?.setOnClickListener {
            activity?.let { activity ->
                MyFriendsActivity.start(activity)
            }
        }
        invitationCodeView?.setOnClickListener {
            activity?.let { activity ->
                //邀请码
                MyInviteCodeActivity.start(activity)
            }
        }
        // Wallet opens with argument 0 through the raw getActivity(); the guard above only makes
        // sure the typed host is still present.
        accountView?.setOnClickListener {
            activity?.let { activity ->
                if (MyappInfo.isBind()) {
                    MyWalletActivity.showPage(getActivity(), 0)
                } else {
                    PersonalDataActivity.start(activity, false)
                }
            }
        }
        // Needs both a bound account and an avatar path cached by updateUI. Before the first
        // successful response headImagePath is "", so the tap leads to PersonalDataActivity.
        myBuyView?.setOnClickListener {
            activity?.let { activity ->
                if (!MyappInfo.isBind() || TextUtils.isEmpty(headImagePath)) {
                    PersonalDataActivity.start(activity, false)
                } else {
                    // Splits the avatar URL at "?". For example "a.jpg?frame=3" gives temp[0] =
                    // "a.jpg", which becomes the plain image address.
                    val temp = headImagePath.split("[?]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    // Takes the query part only when it contains "frame=" and strips that prefix.
                    // With "a.jpg?frame=3" the frame is "3"; without the marker it is "".
                    val frame = if (headImagePath.contains("frame=")) {
                        headImagePath.split("[?]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].replace("frame=", "");
                    } else ""
                    MyAlreadyBuyActivity.showPage(activity)
                    // Posted as sticky, so the purchase screen started just above can still
                    // receive the avatar and frame after it registers.
                    EventBus.getDefault().postSticky(HeadImageUrlEvent(temp[0], frame))
                }
            }
        }
        // Runs without a bind check and reads the user id straight from the stored login info.
        honorView?.setOnClickListener {
            this.activity?.let { activity ->
                MyHonorActivity.showPage(this.activity, 0, MyappInfo.get_LoginInfoData().get_userId())
            }
        }
        mallView?.setOnClickListener {
            this.activity?.let { activity ->
                if (MyappInfo.isBind()) {
                    MallActivity.start(activity, 0)
                } else {
                    PersonalDataActivity.start(activity, false)
                }
            }
        }
        // Before opening messages it updates the main tab badge: if the subscription dot is still
        // visible the badge stays marked unread, otherwise it is cleared. The message dot itself
        // is not changed here.
        myMessageLayout?.setOnClickListener {
            this.activity?.let { activity ->
                if (MyappInfo.checkBind(this.activity)) {
                    messageHintView?.let {
                        if (!it.visibility.equals(View.VISIBLE)) {
                        }
                    }
                    if (subscribeHintView?.visibility == View.VISIBLE) {
                        //订阅号仍有未读，保留未读标记
                        this.activity?.mainTabFragment?.setHideUnread()
                    } else {
                        //没有其他未读，清除标记
                        this.activity?.mainTabFragment?.setHideRead()
                    }
                    MyNewMessageActivity.start(this.activity)
                }
            }
        }
        // Mirror of the message handler: the subscription list opens after the badge is set from
        // the message dot's visibility.
        mySubscribeLayout?.setOnClickListener {
            if (activity != null) {
                if (MyappInfo.checkBind(this.activity)) {
                    subscribeHintView?.let {
                        if (!it.visibility.equals(View.VISIBLE)) {
                        }
                    }
                    if (messageHintView?.visibility == View.VISIBLE) {
                        //消息仍有未读，保留未读标记
                        this.activity?.mainTabFragment?.setHideUnread()
                    } else {
                        //没有其他未读，清除标记
                        this.activity?.mainTabFragment?.setHideRead()
                    }
                    MySubscribeListActivity.start(activity)
                }
            }
        }
        // No bind check and no null guard here; the nullable host is passed straight through.
        myListenLayout?.setOnClickListener {
            MyListenBookActivity.start(activity)
        }
        // checkBind takes the host; only when it returns true is the score screen opened,
        // otherwise the user goes to personal data.
        myRecordLayout?.setOnClickListener {
            activity?.let { activity ->
                if (MyappInfo.checkBind(this.activity)) {
                    PkScoreActivity.start(activity)
                } else {
                    PersonalDataActivity.start(activity, false)
                }
            }
        }
    }

    /**
     * A failed or unparsable response shows a retry page only while nothing has loaded yet. Both
     * retry paths call this method again, so retries can repeat without limit.
     */
    private fun requestUserInfo() {
        MyLog.i("zhlzhl", "userParentInfoBean 为空" + (this.userParentInfoBean == null))
        if (this.userParentInfoBean == null) {
            // The spinner is skipped on refreshes so that already shown data is not covered while
            // it reloads.
            this.showLoading()
        }

        MyHttpUtils().send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getUserInfoUrl(), object : MyHttpUtils.OnNetCallBack {
            override fun success(result: String) {
                // Clears the loading or error page before parsing, so a parse error falls through
                // to the catch block and can replace it with a retry page.
                this@MainMyFragment.hideOtherPage()
                try {
                    this@MainMyFragment.updateUI(result)
                } catch (e: Exception) {
                    if (this@MainMyFragment.userParentInfoBean == null) {
                        showNullContentPage({ requestUserInfo()}, "获取信息异常，请稍后重试")
                    }
                }

            }

            override fun fail(code: Int, message: String) {
                if (this@MainMyFragment.userParentInfoBean == null) {
                    // Passes a reference to this method as the retry action, the same as the
                    // lambda used in the success path.
                    showNullContentPage(::requestUserInfo, message)
                }
                MyLog.e(TAG, MessageFormat.format("用户信息获取失败 code = {0},message = {1}", code, message))
            }
        })
    }


    /**
     * Parses the "data" object into a bean and refreshes every view from it. A null parse result
     * only shows the retry page when no earlier bean exists, and it returns without touching any
     * view.
     */
    @Throws(JSONException::class)
    internal fun updateUI(result: String) {

        val jsonObject = JsonObject.parse(result)
        val userInfoObj = jsonObject.getJsonObject("data")
        val mUserParentInfoBean = NewUserParentInfoBean.parser(userInfoObj)
        if (mUserParentInfoBean == null) {
            if (this.userParentInfoBean == null) {
                showNullContentPage({ requestUserInfo()}, "获取信息失败，请稍后重试")
            }
            return
        }
        this.userParentInfoBean = mUserParentInfoBean!!

        if (this.activity != null) {
            AppTools.dip2px(this.activity!!, 80f)
            AppTools.dip2px(this.activity!!, 60f)
        }
        // Cached for the purchase handler in initEvent; a missing avatar is stored as "", which
        // sends that handler to personal data.
        headImagePath = userParentInfoBean?.userInfo?.avator ?: ""
        headImageView?.setAvatarHead(userParentInfoBean?.userInfo, 80, 60)
        // Members ("1") get renewal text and non-members get the open-VIP string. Both branches
        // hide the two hint views.
        if (TextUtils.equals(userParentInfoBean?.isVip, "1")) {
            vipHintView1?.setVisibility(View.GONE)
            vipHintView2?.setVisibility(View.GONE)
            vipTextView?.text = "续费/激活"
        } else {
            vipHintView1?.setVisibility(View.GONE)
            vipHintView2?.setVisibility(View.GONE)
            vipTextView?.setText(R.string.str_open_vip2)
        }
        // Cached for onResume and sent as a sticky event, so subscribers that register later still
        // get the latest name.
        nickName = userParentInfoBean?.userInfo?.nick ?: ""
        userNameView?.text = nickName
        EventBus.getDefault().postSticky(UserNameEvent(nickName))
        classAndLevelNameView?.setText(userParentInfoBean?.userInfo?.grade ?: "")
        val mLevelIcon = MainTabReadPageData.getLevelImageViewId(userParentInfoBean?.userInfo?.level ?: "")
        levelIconView?.setImageResource(mLevelIcon)
        // An empty remaining time hides the VIP days label; any non-empty text is shown as it is.
        val remainingTime:String = userParentInfoBean?.remainingTime ?: ""
        if (TextUtils.isEmpty(remainingTime)) {
            vipDaysView?.setVisibility(View.GONE)
        } else {
            vipDaysView?.setVisibility(View.VISIBLE)
            vipDaysView?.text = remainingTime
        }
        // Empty counts show 0. Otherwise the server string is put into the pattern unchanged, for
        // example "12" becomes "朗读 12篇".
        val readNum = userParentInfoBean?.readNum ?: ""
        if (TextUtils.isEmpty(readNum)) {
            readingNumberView?.text = MessageFormat.format("朗读 {0}篇", 0)
        } else {
            readingNumberView?.text = MessageFormat.format("朗读 {0}篇", readNum)
        }
        val reciteNum = userParentInfoBean?.reciteNum ?: ""
        if (TextUtils.isEmpty(reciteNum)) {
            reciteNumberView?.text = MessageFormat.format("背诵 {0}篇", 0)
        } else {
            reciteNumberView?.text = MessageFormat.format("背诵 {0}篇", reciteNum)
        }
        val listenNum = userParentInfoBean?.listenNum ?: ""
        if (TextUtils.isEmpty(listenNum)) {
            listenNumberView?.text = MessageFormat.format("收听 {0}篇", 0)
        } else {
            listenNumberView?.text = MessageFormat.format("收听 {0}篇", listenNum)
        }
        // Empty or "0" hides the message dot and "1" shows it. Any other value leaves the dot as
        // it was before this response.
        val messageNotice = userParentInfoBean?.messageNotice ?: ""
        if (TextUtils.isEmpty(messageNotice)) {
            messageHintView?.visibility = View.GONE
        } else {
            when (messageNotice) {
                "0" -> //无需小圆点
                    messageHintView?.visibility = View.GONE
                "1" -> //有红点
                    messageHintView?.visibility = View.VISIBLE
            }
        }
        // Same rule as the message dot: empty or "0" hides it and "1" shows it. Other values keep
        // the previous state.
        val subscriptionsNotice = userParentInfoBean?.subscriptionsNotice ?: ""
        if (TextUtils.isEmpty(subscriptionsNotice)) {
            subscribeHintView?.visibility = View.GONE
        } else {
            when (subscriptionsNotice) {
                "0" -> //无需小圆点
                    subscribeHintView?.visibility = View.GONE
                "1" -> //有红点
                    subscribeHintView?.visibility = View.VISIBLE
            }
        }

        // Only marks the main tab badge as unread. When both dots are hidden the badge is not
        // cleared here; that happens in the click handlers.
        if (subscribeHintView?.visibility == View.VISIBLE || messageHintView?.visibility == View.VISIBLE) {
            this.activity?.mainTabFragment?.setHideUnread()
        }
        var level = userParentInfoBean?.userInfo?.level
        // The gap to the next level is shown only when the user has a level; with no level the
        // label is hidden.
        if (!TextUtils.isEmpty(level)) {
            uplevel_textview?.visibility = View.VISIBLE
            uplevel_textview?.text = "距离升级：" + userParentInfoBean?.valueToNextLevel + "朗读值"
        } else {
            uplevel_textview?.visibility = View.GONE
        }
        // Unbound users get every plan cell and the share image sent to the fill-in-info screen.
        // Bound users get one handler per plan, built from planMap.
        if (!MyappInfo.isBind()) {
            //未填写完整信息 页面
            first_cell_layout?.setOnClickListener {
                FillInInfoActivity.start(this.activity, false)
            }
            second_cell_layout?.setOnClickListener {
                FillInInfoActivity.start(this.activity, false)
            }
            third_cell_layout?.setOnClickListener {
                FillInInfoActivity.start(this.activity, false)
            }
            fourth_cell_layout?.setOnClickListener {
                FillInInfoActivity.start(this.activity, false)
            }
            share_plan_imageview?.setOnClickListener {
                FillInInfoActivity.start(this.activity, false)
            }
        } else {
            // Every plan cell follows one pattern: an existing plan sets the icon, shows the dot
            // when notice is "2", and on tap reports the notice and hides the dot. A missing plan
            // hides the dot and opens plan making with the same key.
            val plan1 = userParentInfoBean?.planMap?.get("1")
            if (plan1 != null) {
                first_cell_imageview?.setImageResource(R.drawable.icon_plan_listen)
                var notice = plan1.notice
                if (TextUtils.equals("2",notice)) {
                    first_cell_alert_imageview?.visibility = View.VISIBLE
                } else {
                    first_cell_alert_imageview?.visibility = View.GONE
                }
                first_cell_layout?.setOnClickListener {
                    //请求点击
                    setClickNoticeEvent(plan1.id)
                    first_cell_alert_imageview?.visibility = View.GONE
                    // Category "1" stores category3 as the textbook version and category2 as the
                    // textbook before it opens the lesson list. Category "2" opens outside reading
                    // with category2. Any other value only reports the notice and hides the dot.
                    if (TextUtils.equals(plan1.category1, "1")) {
                        //教材
                        Setting.getPreferences().setTextbookVersion(plan1.category3)
                        Setting.getPreferences().setTextbook(plan1.category2)
                        LessonTextListActivity.showPage(this.activity, plan1.category2)
                    } else if (TextUtils.equals(plan1.category1, "2")) {
                        //课外阅读
                        OutsideReadingActivity.start(this.activity, plan1.category2)
                    }
                }
            } else {
                // Setting the listener here replaces any plan handler from an earlier response, so
                // a plan removed on the server now leads to plan making.
                first_cell_alert_imageview?.visibility = View.GONE
                first_cell_layout?.setOnClickListener {
                    MakePlansActivity.start(this.activity, "1")
                }
            }
            val plan2 = userParentInfoBean?.planMap?.get("2")
            if (plan2 != null) {
                second_cell_imageview?.setImageResource(R.drawable.icon_plan_read)
                var notice = plan2.notice
                if (TextUtils.equals("2",notice)) {
                    second_cell_alert_imageview?.visibility = View.VISIBLE
                } else {
                    second_cell_alert_imageview?.visibility = View.GONE
                }
                second_cell_layout?.setOnClickListener {
                    setClickNoticeEvent(plan2.id)
                    second_cell_alert_imageview?.visibility = View.GONE
                    if (TextUtils.equals(plan2.category1, "1")) {
                        //教材
                        Setting.getPreferences().setTextbookVersion(plan2.category3)
                        Setting.getPreferences().setTextbook(plan2.category2)
                        LessonTextListActivity.showPage(this.activity, plan2.category2)
                    } else if (TextUtils.equals(plan2.category1, "2")) {
                        //课外阅读
                        OutsideReadingActivity.start(this.activity, plan2.category2)
                    }
                }
            } else {
                second_cell_alert_imageview?.visibility = View.GONE
                second_cell_layout?.setOnClickListener {
                    MakePlansActivity.start(this.activity, "2")
                }
            }
            // The third cell reads key "4" and opens plan making with "4", so the cell and the
            // creation screen stay matched.
            val plan3 = userParentInfoBean?.planMap?.get("4")
            if (plan3 != null) {
                third_cell_imageview?.setImageResource(R.drawable.icon_plan_flow)
                var notice = plan3.notice
                if (TextUtils.equals("2",notice)) {
                    third_cell_alert_imageview?.visibility = View.VISIBLE
                } else {
                    third_cell_alert_imageview?.visibility = View.GONE
                }
                third_cell_layout?.setOnClickListener {
                    setClickNoticeEvent(plan3.id)
                    third_cell_alert_imageview?.visibility = View.GONE
                    if (TextUtils.equals(plan3.category1, "1")) {
                        //教材
                        Setting.getPreferences().setTextbookVersion(plan3.category3)
                        Setting.getPreferences().setTextbook(plan3.category2)
                        LessonTextListActivity.showPage(this.activity, plan3.category2)
                    } else if (TextUtils.equals(plan3.category1, "2")) {
                        //课外阅读
                        OutsideReadingActivity.start(this.activity, plan3.category2)
                    }
                }
            } else {
                third_cell_alert_imageview?.visibility = View.GONE
                third_cell_layout?.setOnClickListener {
                    MakePlansActivity.start(this.activity, "4")
                }
            }
            // The fourth cell reads key "3", matching the "3" it passes to plan making below.
            val plan4 = userParentInfoBean?.planMap?.get("3")
            if (plan4 != null) {
                fourth_cell_imageview?.setImageResource(R.drawable.icon_plan_recite)
                var notice = plan4.notice
                if (TextUtils.equals("2",notice)) {
                    fourth_cell_alert_imageview?.visibility = View.VISIBLE
                } else {
                    fourth_cell_alert_imageview?.visibility = View.GONE
                }
                fourth_cell_layout?.setOnClickListener {
                    setClickNoticeEvent(plan4.id)
                    fourth_cell_alert_imageview?.visibility = View.GONE
                    if (TextUtils.equals(plan4.category1, "1")) {
                        //教材
                        Setting.getPreferences().setTextbookVersion(plan4.category3)
                        Setting.getPreferences().setTextbook(plan4.category2)
                        LessonTextListActivity.showPage(this.activity, plan4.category2)
                    } else if (TextUtils.equals(plan4.category1, "2")) {
                        //课外阅读
                        OutsideReadingActivity.start(this.activity, plan4.category2)
                    }
                }
            } else {
                fourth_cell_alert_imageview?.visibility = View.GONE
                fourth_cell_layout?.setOnClickListener {
                    MakePlansActivity.start(this.activity, "3")
                }
            }
        }
        // Class details are passed only when the bean has class info and the stored user role is
        // 1; otherwise settings opens with three empty strings.
        if (userParentInfoBean?.classInfo != null && Setting.getPreferences().getUserRole() == 1) {
            // The lambda reads userParentInfoBean when tapped, so a newer response changes the
            // class values even if this listener stays in place.
            mySettingLayout?.setOnClickListener {
                UserSettingActivity.start(this.activity,
                        userParentInfoBean?.classInfo?.id,
                        userParentInfoBean?.classInfo?.name,
                        userParentInfoBean?.classInfo?.teacher_name)
            }
        } else {
            mySettingLayout?.setOnClickListener {
                UserSettingActivity.start(this.activity, "", "", "")
            }
        }
    }

    /**
     * Reports the tap on a plan's notice as a body with event type "plan" and the plan id. The
     * result is only logged and the caller never waits for it.
     */
    private fun setClickNoticeEvent(id: String?) {
        val httpUtils = MyHttpUtils()
        httpUtils.addBodyParam("evenType", "plan")
        httpUtils.addBodyParam("evenId", id)
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.set_ClickNoticeEvent(), object : MyHttpUtils.OnNetCallBack {
            override fun success(result: String) {
                val jsonObject = JsonObject.parse(result)
                val dataObj = jsonObject.getJsonObject("data")

                // A response without a data object is ignored. Otherwise only its status and
                // message are logged.
                if (dataObj != null) {
                    MyLog.i("zhl", "success, status = " + dataObj.getString("status") + ", message = " + dataObj.getString("message"))
                }
            }

            override fun fail(code: Int, msg: String) {
                MyLog.i("zhl", "fail, result = " + msg)
            }
        })
    }

    /**
     * Both caches start empty and are written only by updateUI. They are read by the purchase
     * handler and by onResume.
     */
    private var headImagePath = ""
    private var nickName = ""


    companion object {
        private val TAG = "MainMyFragment"
    }
}
