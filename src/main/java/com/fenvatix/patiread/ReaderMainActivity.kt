/*
 * Shows a user's profile space: the screen can show either the signed-in user's own space or
 * another user's. onCreate reads the target userId from the launching intent and builds the views.
 * initViews compares that id with the logged-in user's id, and the result (isMe) picks labels,
 * button visibility and click behavior. requestData POSTs the id, parses the "data" field into a
 * ReaderMainBean held in bean, and updateUI spreads it over the banner, header, counters and
 * synopsis. The follow, unfollow and edit actions change bean and the views in place. EventBus
 * subscriptions and onActivityResult keep the page in sync with other screens; the activity
 * registers in onCreate and unregisters in onDestroy.
 */
package com.fenvatix.patiread

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.fenvatix.patiread.base.MyBaseFragmentActivity
import com.fenvatix.patiread.data.Follow
import com.fenvatix.patiread.data.MainTabReadPageData
import com.fenvatix.patiread.data.ObjectData
import com.fenvatix.patiread.data.ReaderMainBean
import com.fenvatix.patiread.event.SetPhotoEvent
import com.fenvatix.patiread.event.SynopsisEvent
import com.fenvatix.patiread.net.MyHttpUtils
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper
import com.fenvatix.patiread.base.set.MyappInfo
import com.fenvatix.patiread.utils.AppTools
import com.fenvatix.patiread.utils.MyLog
import com.fenvatix.patiread.utils.ShowMsg
import com.fenvatix.patiread.view.AvatarView
import com.fenvatix.patiread.view.banner.ConvenientBanner
import com.fenvatix.patiread.view.banner.holder.CBViewHolderCreator
import com.fenvatix.patiread.view.banner.holder.NetworkImageHolderView
import com.fenvatix.patiread.view.banner.listener.OnItemClickListener
import com.fenvatix.patiread.view.dialog.BecomeReaderDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.barlibrary.ImmersionBar
import com.lidroid.xutils.http.client.HttpRequest
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.text.MessageFormat

/**
 * 小贤人主页
 */
class ReaderMainActivity : MyBaseFragmentActivity() {
    /**
     * Set to this in onCreate; the title-bar back button finishes the activity through this
     * reference.
     */
    private var activity: ReaderMainActivity? = null
    private var backView: ImageView? = null
    private var spaceNameView: TextView? = null
    private var bannerView: ConvenientBanner<String>? = null
    private var headImageView: AvatarView? = null
    private var userNameView: TextView? = null
    private var levelView: ImageView? = null
    private var attentionLayout: FrameLayout? = null
    private var attentionView: TextView? = null
    private var allNumberLayout: ConstraintLayout? = null
    private var topicNumberLayout: ConstraintLayout? = null
    private var topicNumberView: TextView? = null
    private var allNumberView: TextView? = null
    private var listenerNumberView: TextView? = null
    private var redFlowerView: TextView? = null
    private var userWorksView: TextView? = null
    private var userAlbumTextView: TextView? = null
    private var synopsisContentView: TextView? = null
    private var edit_layout: ConstraintLayout? = null
    /**
     * gson and type are used together in requestData to turn the "data" JSON string into a
     * ReaderMainBean.
     */
    val gson = Gson()
    val type = object : TypeToken<ReaderMainBean>() {

    }.type
    /**
     * Null until a request succeeds; click handlers test it before acting, and the follow calls
     * rewrite its isFollow so later clicks choose the opposite action.
     */
    var bean: ReaderMainBean? = null
    /**
     * Filled from the "userId" intent extra (empty if the extra is absent); sent as "uId" in
     * requestData and passed to every child screen opened from here.
     */
    private var userId = ""


    //是否是自己的空间
    private var isMe = false
    /**
     * Created lazily on first use in initViews and released in onDestroy.
     */
    private val immersionBar by lazy {
        ImmersionBar.with(this)
    }

    /**
     * userId must be read before initViews, because the isMe comparison there depends on it;
     * EventBus registration happens before the first request so subscriber methods can run while
     * the page is open.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        val view = mInflater.inflate(R.layout.activity_reader_main, contentGroup, false)
        setMyContentView(view)
        EventBus.getDefault().register(this)
        userId = intent.getStringExtra("userId") ?: ""
        initViews()
        initData()
        initEvent()
    }

    /**
     * Unregistering comes first, so no EventBus subscriber method of this activity runs once
     * teardown has started.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        immersionBar.destroy()
    }

    /**
     * Binds every view, then decides isMe. For the own space the follow layout is INVISIBLE, so it
     * keeps its space, and the synopsis arrow shows; for another user the follow layout shows and
     * the arrow is GONE.
     */
    override fun initViews() {
        setTitleStr("空间")
        setLeftButton(R.layout.fh41_backbutton, View.OnClickListener {
            if (activity != null)
                activity?.finish()
        })
        backView = findViewById(R.id.rm_back_view)
        spaceNameView = findViewById(R.id.rm_user_space_name_view)
        bannerView = findViewById(R.id.rm_top_banner_view)
        headImageView = findViewById(R.id.rm_user_head_image_view)
        userNameView = findViewById(R.id.rm_user_name_view)
        levelView = findViewById(R.id.rm_level_image_view)
        attentionLayout = findViewById(R.id.rm_attention_layout)
        attentionView = findViewById(R.id.rm_attention_view)
        allNumberLayout = findViewById(R.id.rm_all_number_layout)
        topicNumberLayout = findViewById(R.id.rm_topic_number_layout)
        listenerNumberView = findViewById(R.id.rm_audience_number_view)
        allNumberView = findViewById(R.id.rm_all_number_view)
        topicNumberView = findViewById(R.id.rm_topic_number_view)
        redFlowerView = findViewById(R.id.rm_red_flower_number_view)
        userWorksView = findViewById(R.id.rm_user_works_text_view)
        userAlbumTextView = findViewById(R.id.rm_user_album_text_view)
        synopsisContentView = findViewById(R.id.rm_synopsis_content_view)
        val synopsisNextView = findViewById<ImageView>(R.id.rm_synopsis_next_view)
        edit_layout = findViewById(R.id.edit_layout)
        //判断是自己还是他人程序
        val loginInfoData = MyappInfo.get_LoginInfoData()
        // TextUtils.equals is null-safe, so a missing logged-in id simply gives false.
        isMe = TextUtils.equals(loginInfoData.get_userId(), userId)
        if (isMe) {
            userWorksView?.text = "我的作品"
            userAlbumTextView?.text = "我的专辑"
            //自己没有关注按钮
            attentionLayout?.visibility = View.INVISIBLE
            synopsisNextView.visibility = View.VISIBLE
        } else {
            userWorksView?.text = "他的作品"
            userAlbumTextView?.text = resources.getString(R.string.str_ta_works)
            //他人有关注按钮
            attentionLayout?.visibility = View.VISIBLE
            synopsisNextView.visibility = View.GONE
        }
        // Makes the status bar transparent with dark icons and lays content out under the system
        // bars.
        immersionBar.fitsSystemWindows(true)
                .navigationBarEnable(false)
                .navigationBarWithKitkatEnable(false)
                .transparentBar()
                .statusBarDarkFont(true)
                .init()

    }

    override fun initData() {
        requestData()
    }

    /**
     * Wires all click handlers. Most actions run only when MyappInfo.checkBind returns true;
     * otherwise the click does nothing here.
     */
    private fun initEvent() {
        backView?.setOnClickListener {
            finish()
        }
        //关注点击事件
        attentionLayout?.setOnClickListener(View.OnClickListener {
            // isFollow "1" means already followed, so the click unfollows; "2" follows. An empty
            // or any other value does nothing.
            if (MyappInfo.checkBind(this@ReaderMainActivity)) {
                val isCare = bean?.isFollow
                if (TextUtils.isEmpty(isCare)) return@OnClickListener
                when (isCare) {
                    "1" -> {
                        //取消关注
                        cancelAttention()
                    }
                    "2" -> {
                        //关注
                        addAttention()
                    }
                }
            }
        })
        //查看关注粉丝点击事件
        allNumberLayout?.setOnClickListener(View.OnClickListener {
            // Opens the follow/fans list for the space owner.
            if (MyappInfo.checkBind(this@ReaderMainActivity)) {
                MyNewAttentionAndFansActivity.start(this@ReaderMainActivity, userId)
            }
        })
        //查看主题点击事件
        topicNumberLayout?.setOnClickListener(View.OnClickListener {
            if (MyappInfo.checkBind(this@ReaderMainActivity)) {
                NewMyTopicActivity.start(this@ReaderMainActivity, userId)
            }
        })
        //我的作品
        userWorksView?.setOnClickListener(View.OnClickListener {
            // Opens the works list with no checkBind gate, passing 0 and the owner's id.
            MyReadProductionActivity.showPage(this@ReaderMainActivity, 0, userId)
        })
        //我的专辑
        userAlbumTextView?.setOnClickListener(View.OnClickListener {
            // Decision table on bean.isReader: no bean gives a "no album" toast. Empty, "0" or an
            // unknown value opens BecomeReaderDialog on the own space and shows the toast
            // otherwise. "1" opens the album screen. "2" tells the owner the request is under
            // review. "3" shows the dialog plus a "review failed, resubmit" toast to the owner.
            if (MyappInfo.checkBind(this@ReaderMainActivity)) {
                if (bean == null) {
                    ShowMsg.show(this@ReaderMainActivity, "很抱歉，对方没有作品专辑哦")
                    return@OnClickListener
                }
                val isReader = bean?.isReader
                if (TextUtils.isEmpty(isReader)) {
                    if (isMe) {
                        BecomeReaderDialog().show(supportFragmentManager, "reader")
                    } else {
                        ShowMsg.show(this@ReaderMainActivity, "很抱歉，对方没有作品专辑哦")
                    }
                    return@OnClickListener
                }
                when (isReader) {
                    "0" -> {
                        if (isMe) {
                            BecomeReaderDialog().show(supportFragmentManager, "reader")
                        } else {
                            ShowMsg.show(this@ReaderMainActivity, "很抱歉，对方没有作品专辑哦")
                        }
                    }
                    "1" -> {
                        //可以进入看一下老王的专辑或是自己的专辑
                        UserAlbumActivity.start(this@ReaderMainActivity, userId)
                    }
                    "2" -> {
                        //不能进入，老王或是自己的申请正在审核中
                        if (isMe) {
                            ShowMsg.show(this@ReaderMainActivity, "您的请求正在审核中~")
                        } else {
                            ShowMsg.show(this@ReaderMainActivity, "很抱歉，对方没有作品专辑哦")
                        }
                    }
                    "3" -> {
                        //不能进入，老王或是自己的申请审核完了不同意开通专辑
                        if (isMe) {
                            // Both the dialog and the failure toast appear together here.
                            BecomeReaderDialog().show(supportFragmentManager, "reader")
                            ShowMsg.show(this@ReaderMainActivity, "您的申请审核失败，请重新提交")
                        } else {
                            ShowMsg.show(this@ReaderMainActivity, "很抱歉，对方没有作品专辑哦")
                        }
                    }
                    else -> {
                        if (isMe) {
                            BecomeReaderDialog().show(supportFragmentManager, "reader")
                        } else {
                            ShowMsg.show(this@ReaderMainActivity, "很抱歉，对方没有作品专辑哦")
                        }
                    }
                }
            }
        })
        // Only the own space can edit the synopsis; the current introduce (or "") is handed over.
        // Nothing is read back here: onSynopsisEvent is what writes new text into bean and the
        // view.
        edit_layout?.setOnClickListener {
            if (bean == null) return@setOnClickListener
            if (isMe) {
                val introduce = bean?.readerinfo?.introduce ?: ""
                InputSynopsisActivity.start(this@ReaderMainActivity, introduce)
            }
        }
    }

    /**
     * 网络请求
     */
    fun requestData() {
        showLoading()
        val utils = MyHttpUtils()
        utils.addBodyParam("uId", userId)
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getReaderMainUrl(),
                object : MyHttpUtils.OnNetCallBack {
                    override fun success(result: String) {
                        hideOtherPage()
                        try {
                            val jsonObject = JSONObject(result)
                            // getString throws if "data" is missing, and that lands in the catch
                            // below with the "data error" page.
                            val data = jsonObject.getString("data")
                            bean = gson.fromJson(data, type)
                            // A null parse result shows the empty-data page with a retry listener,
                            // and the return that follows keeps updateUI from running.
                            if (bean == null) showNullContentPage(object : MyBaseFragmentActivity.onRefreshContentListener {
                                override fun onRefresh() {
                                    requestData()
                                }
                            }, MessageFormat.format("暂无数据！"))
                            if (bean == null) return
                            // updateUI runs inside the try, so an exception thrown while filling
                            // views also shows the "data error" page.
                            updateUI()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            showNullContentPage(object : MyBaseFragmentActivity.onRefreshContentListener {
                                override fun onRefresh() {
                                    requestData()
                                }
                            }, MessageFormat.format("数据异常，请稍候再试！"))
                        }

                    }

                    // On failure the loading view is hidden, the error is logged, and the empty
                    // page shows the code and message with a retry listener.
                    override fun fail(code: Int, message: String) {
                        hideOtherPage()
                        MyLog.e(TAG, MessageFormat.format("网络请求失败 code = {0},message = {1}", code, message))
                        showNullContentPage(object : MyBaseFragmentActivity.onRefreshContentListener {
                            override fun onRefresh() {
                                requestData()
                            }
                        }, MessageFormat.format("网络请求失败 code = {0},message = {1}", code, message))
                    }
                })

    }

    /**
     * 初始化数据
     */
    fun updateUI() {
        hideTitle()

        if (bean != null) {
            if (bean?.readerinfo != null) {
                // illustrations now refers to the same list object as readerinfo.imageData, so
                // later clear/addAll calls on it also change the bean's list.
                illustrations = bean!!.readerinfo.imageData
                addCover()
                //设置用户信息
                val userInfo = bean!!.readerinfo.userinfo
                if (userInfo != null) {
                    spaceNameView?.text = MessageFormat.format("{0}的空间", userInfo.nick)
                    userNameView?.text = userInfo.nick
                    AppTools.dip2px(this@ReaderMainActivity, 80f)
                    AppTools.dip2px(this@ReaderMainActivity, 60f)
                    headImageView?.setAvatarHead(userInfo, 80, 60)
                    val level = userInfo.level
                    // An empty level hides the badge; otherwise getLevelImageViewId maps the level
                    // string to a drawable resource.
                    if (TextUtils.isEmpty(level)) {
                        levelView?.visibility = View.GONE
                    } else {
                        val levelImageViewId = MainTabReadPageData.getLevelImageViewId(level)
                        levelView?.setImageResource(levelImageViewId)
                    }

                }
                //关注状态
                val isCare = bean?.isFollow
                // An empty isFollow hides the follow layout even for another user; "1" shows the
                // followed text with no icon, "2" shows the follow text with the plus icon, and
                // any other value leaves the view unchanged.
                if (TextUtils.isEmpty(isCare)) {
                    attentionLayout?.visibility = View.INVISIBLE
                } else {
                    when (isCare) {
                        "1" -> {
                            attentionView?.text = "已关注"
                            attentionView?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                        }
                        "2" -> {
                            attentionView?.text = "关注"
                            attentionView?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_add_white, 0, 0, 0)
                        }
                    }
                }
                //设置收听个数
                val belistenTimes = bean?.readerinfo!!.belistenTimes
                // An empty listen count is shown as "0"; any other value is shown as the raw
                // string.
                if (!TextUtils.isEmpty(belistenTimes)) {
                    listenerNumberView?.text = belistenTimes
                } else {
                    listenerNumberView?.text = "0"
                }
                //关注数/粉丝数
                val fansNum = bean?.readerinfo!!.fansNum
                val followNum = bean?.readerinfo!!.followNum
                // Each count becomes 0 when it is empty or not an integer. For example, followNum
                // "12" and fansNum "abc" display "12/0".
                val fans = if (TextUtils.isEmpty(fansNum)) {
                    0
                } else {
                    try {
                        fansNum.toInt()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        0
                    }

                }
                val follow = if (TextUtils.isEmpty(followNum)) {
                    0
                } else {
                    try {
                        followNum.toInt()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        0
                    }

                }
                // MessageFormat formats the Int arguments with grouping, so 1234 and 5 display as
                // "1,234/5" (the separator depends on the locale). Follow count comes first, then
                // fans.
                allNumberView?.text = MessageFormat.format("{0}/{1}", follow, fans)
                //主题数
                val feedNum = bean?.readerinfo!!.feedNum
                // Unlike the fans and follow counts, the topic and flower counts are shown as raw
                // strings and are not parsed; empty becomes "0".
                if (TextUtils.isEmpty(feedNum)) {
                    topicNumberView?.text = "0"
                } else {
                    topicNumberView?.text = feedNum
                }
                //红花数
                val flowerNum = bean?.readerinfo!!.flowerNum
                if (TextUtils.isEmpty(flowerNum)) {
                    redFlowerView?.text = "0"
                } else {
                    redFlowerView?.text = flowerNum
                }
                val introduce = bean?.readerinfo?.introduce
                // An empty introduction shows a different prompt to the owner (edit your
                // declaration) than to visitors (remind them in a comment).
                if (!TextUtils.isEmpty(introduce)) {
                    //简介
                    synopsisContentView?.text = introduce
                } else {
                    if (isMe) {
                        synopsisContentView?.text = "你还没有编辑你的简介，赶快编辑你的学习宣言吧！"
                    } else {
                        synopsisContentView?.text = "这位同学还没有编辑学习宣言！在他的作品下留言提醒他来编辑吧！"
                    }
                }


            }
        }
    }

    /**
     * illustrations holds the server's or the editor's ObjectData items; illustration holds the
     * plain strings (each item's value) that the banner pages load.
     */
    private var illustrations = ArrayList<ObjectData>()
    private val illustration = ArrayList<String>()


    /**
     * 加封面信息
     */

    private fun addCover() {
        // illustration is rebuilt only when illustrations has at least one entry.
        if (illustrations.size > 0) {
            illustration.clear()
            for (i in 0 until illustrations.size) {
                illustration.add(illustrations[i].value)
            }
        }
        // The banner spans the screen width and its height is width/1.56; for example, 1080 px
        // gives (1080/1.56).toInt() = 692 px.
        val params = ConstraintLayout.LayoutParams(screenWidth, (screenWidth.toDouble() / 1.56).toInt())
        bannerView?.layoutParams = params
        bannerView?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
        // A click on the banner view and a click on an item do the same thing: on the own space
        // they open the illustration editor with the current list.
        bannerView?.setOnClickListener(View.OnClickListener {
            //跳转编辑图片界面
            if (isMe)
                EditIllustrationActivity.start(this@ReaderMainActivity, illustrations, 5, 1)
        })
        // Each page is a NetworkImageHolderView built from one string in illustration.
        bannerView?.setPages(object : CBViewHolderCreator<com.fenvatix.patiread.view.banner.holder.Holder<*>> {
            override fun createHolder(): NetworkImageHolderView {
                return NetworkImageHolderView()
            }
        }, illustration)


        bannerView?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                //自己进入编辑图片
                if (isMe)
                    EditIllustrationActivity.start(this@ReaderMainActivity, illustrations, 5, 1)
            }
        })
        bannerView?.setCanLoop(true)

        // Auto-scroll starts only when there is at least one page, switching every 5000 ms.
        if (illustration.size > 0) {
            bannerView?.startTurning(5000)//设置图片切换间隔时间
        }


    }

    /**
     * 添加关注
     */
    private fun addAttention() {
        // Sends the follow request for the space owner's userinfo.id; this local userId shadows
        // the field. Success is only a response with data.result equal to "1".
        val userId = bean?.readerinfo?.userinfo?.id
        Follow.addFollow(userId ?: "", object : MyHttpUtils.OnNetCallBack {
            override fun success(result: String) {
//                {"data":{"result":"1"}}
                try {
                    val jsonObject = JSONObject(result)
                    val jsonObject1 = jsonObject.getJSONObject("data")
                    val string = jsonObject1.getString("result")
                    if (!TextUtils.isEmpty(string) && TextUtils.equals("1", string)) {
                        // Updating bean keeps the click handler in step: the next click on the
                        // button goes to cancelAttention.
                        bean?.isFollow = "1"
                        attentionView?.text = "已关注"
                        attentionView?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                        ShowMsg.show(this@ReaderMainActivity, "关注成功！")
                    } else {
                        ShowMsg.show(this@ReaderMainActivity, "关注失败，请稍候再试！")
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    // Malformed JSON or a missing "data"/"result" key ends here with a generic
                    // data-error toast; bean and the button stay unchanged.
                    ShowMsg.show(this@ReaderMainActivity, "数据异常，请稍候再试！")
                }


            }

            // A network failure leaves the follow state as it was and only logs and shows a toast.
            override fun fail(code: Int, message: String) {
                MyLog.e(TAG, "关注网络请求失败,code = " + code + ",message = " + message)
                ShowMsg.show(this@ReaderMainActivity, "网络异常，请稍候再试！")
            }
        })

    }

    /**
     * 取消关注
     */
    private fun cancelAttention() {
        // Mirrors addAttention: on result "1" it sets isFollow to "2" and restores the plus-icon
        // button, so the next click follows again.
        val userId = bean?.readerinfo?.userinfo?.id
        Follow.deleteFollow(userId ?: "", object : MyHttpUtils.OnNetCallBack {
            override fun success(result: String) {
//                {"data":{"result":"1"}}
                try {
                    val jsonObject = JSONObject(result)
                    val jsonObject1 = jsonObject.getJSONObject("data")
                    val string = jsonObject1.getString("result")
                    if (!TextUtils.isEmpty(string) && TextUtils.equals("1", string)) {
                        bean?.isFollow = "2"
                        attentionView?.text = "关注"
                        attentionView?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_add_white, 0, 0, 0)
                        ShowMsg.show(this@ReaderMainActivity, "取消关注成功！")
                    } else {
                        ShowMsg.show(this@ReaderMainActivity, "取消关注失败，请稍候再试！")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ShowMsg.show(this@ReaderMainActivity, "数据异常，请稍候再试！")
                }
            }

            override fun fail(code: Int, message: String) {
                MyLog.e(TAG, "取消关注网络请求失败,code = " + code + ",message = " + message)
                ShowMsg.show(this@ReaderMainActivity, "网络异常，请稍候再试！")

            }
        })
    }

    /**
     * Only the exact requestCode/resultCode pair 0x91/0x92 is handled. The returned
     * "illustrations" list replaces the current items in place, and addCover rebuilds the banner
     * without a new request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 0x91 && resultCode == 0x92) {
            // The cast assumes the "illustrations" extra is present and holds an ArrayList of
            // ObjectData.
            val data1 = data?.getSerializableExtra("illustrations") as ArrayList<ObjectData>
            illustrations.clear()
            illustrations.addAll(data1)
            addCover()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Runs on the main thread. It stores the new text in bean first, so a later tap on edit passes
     * the updated introduce. Empty content clears the text view instead of showing the placeholder
     * prompts from updateUI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSynopsisEvent(event: SynopsisEvent) {
        bean?.readerinfo?.introduce = event.content
        if (null != synopsisContentView) {
            val textVal = if (TextUtils.isEmpty(event.content)) {
                ""
            } else {
                event.content
            }
            synopsisContentView?.text = textVal
        }
    }

    /**
     * Any SetPhotoEvent reloads the whole page through requestData rather than patching single
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetPhotoEvent(event: SetPhotoEvent) {
        requestData()
    }

    companion object {
        private const val TAG = "ReaderMainActivity"
        /**
         * Puts userId under the same "userId" key that onCreate reads back.
         */
        fun start(context: Context, userId: String) {
            val intent = Intent(context, ReaderMainActivity::class.java)
            intent.putExtra("userId",userId)
            context.startActivity(intent)
        }
    }
}
