/*
 * Shows one feed post with its paged comments, lets the user comment on it or reply to a
 * commenter, lets the user report the post, and keeps device coordinates updated while the screen
 * is visible. The feed id and the distance flag arrive as intent extras written by start; onCreate
 * reads the flag, builds the list header, loads page 1 and wires the listeners. requestData
 * fetches the post and one page of comments into commentList, refilling the header from each
 * response, and pageIndex is shared by refresh, load more and the reload after a comment. Tapping
 * a comment sets replyUserId, which sendCommentRequest attaches to the next comment. Location
 * updates run only between onStart and onStop and are pushed into the shared client info.
 */
package com.fenvatix.patiread

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.fenvatix.patiread.adapter.FeedCommentAdapter
import com.fenvatix.patiread.base.MybaseActivity
import com.fenvatix.patiread.base.set.MyappInfo
import com.fenvatix.patiread.base.ui.MultiImageViews
import com.fenvatix.patiread.data.FeedDetailBean
import com.fenvatix.patiread.data.MainTabReadPageData
import com.fenvatix.patiread.json.JsonObject
import com.fenvatix.patiread.net.MyHttpUtils
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper
import com.fenvatix.patiread.utils.AppTools
import com.fenvatix.patiread.utils.MToast
import com.fenvatix.patiread.utils.MyLog
import com.fenvatix.patiread.utils.ShowMsg
import com.fenvatix.patiread.view.AvatarView
import com.fenvatix.patiread.view.dialog.CustomDialog
import com.fenvatix.patiread.view.xlist.XListView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod
import com.umeng.analytics.MobclickAgent

import java.text.MessageFormat

import org.json.JSONObject

/**
 * Feed 详情页
 */
class FeedDetailActivity : MybaseActivity() {

    private var rootView: View? = null
    private var xListView: XListView? = null
    // 输入
    private var inputCommentView: EditText? = null
    private var sendCommentView: TextView? = null

    // 头部
    private var item_feed_head_view: AvatarView? = null
    private var nickTextView: TextView? = null
    private var levelIconView: ImageView? = null
    private var contentTextView: TextView? = null
    private var multiImageViews: MultiImageViews? = null
    private var timeView: TextView? = null
    private var distanceNumberView: TextView? = null
    private var commentNumberView: TextView? = null

    /**
     * Page number sent as pageNum; page 1 replaces commentList instead of appending to it.
     */
    private var pageIndex = 1
    private var feedId = ""

    private val gson = Gson()
    /**
     * Gson target type used to decode the data field of the feed response into FeedDetailBean.
     */
    private val type = object : TypeToken<FeedDetailBean>() {

    }.type
    /**
     * Latest decoded response; every page response overwrites it, so the header always reflects
     * the most recent load.
     */
    private var bean: FeedDetailBean? = null

    private var mAdapter: FeedCommentAdapter? = null
    /**
     * Comments accumulated across loaded pages; the item click handler indexes into this list, so
     * its order must match the adapter's data.
     */
    private val commentList = ArrayList<FeedDetailBean.FeedCommentListBean>()

    // 地图定位
    private val locationClient: LocationClient by lazy {
        LocationClient(this)
    }

    /**
     * Last coordinates from the location listener; reset to 0.0 on the error types it handles.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * Created on first access in initViews, which also sets its message and makes it
     * non-cancellable, so only code can close it.
     */
    private val progressDialog: ProgressDialog by lazy { ProgressDialog(this) }

    /**
     * Set from the isShow extra and used to show or hide the distance view in the header.
     */
    private var isShowDistance = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootView = mInflater.inflate(R.layout.activity_feed_detail_layout, contentGroup, false)
        setMyContentView(rootView)
        // 获取当前传入的状态
        isShowDistance = intent.getBooleanExtra("isShow", false)
        // initViews reads isShowDistance, so the flag must be taken from the intent first.
        initViews()
        initData()
        initEvent()

        // 设置定位参数
        locationClient.setLocOption(buildLocationOption())
    }

    /**
     * Registers the listener and starts location each time the activity becomes visible; the
     * options set in onCreate, including the 3000 ms interval, apply from the first start.
     */
    override fun onStart() {
        super.onStart()
        locationClient.registerLocationListener(locationListener)
        if (!locationClient.isStarted) {
            locationClient.start()
        }
    }

    /**
     * Unregisters and stops before super.onStop so no updates arrive while the activity is hidden;
     * onStart turns them back on.
     */
    override fun onStop() {
        locationClient.unRegisterLocationListener(locationListener)
        if (locationClient.isStarted) {
            locationClient.stop()
        }
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun initViews() {
        setTitleStr("详情")
        progressDialog.setMessage("正在发送，请稍候...")
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.setCancelable(false)
        xListView = findViewById<View>(R.id.feed_detail_list_view) as XListView?
        xListView?.dividerHeight = 0
        // Enables pull-up loading, which triggers onLoadMore below.
        xListView?.setPullLoadEnable(true)
        // 输入
        inputCommentView = findViewById<View>(R.id.feed_detail_input_comment_view) as EditText?
        sendCommentView = findViewById<View>(R.id.feed_detail_send_view) as TextView?

        val view = mInflater.inflate(R.layout.item_feed_header, xListView, false)
        // The inflated header scrolls with the comments and counts toward the header offset used
        // in the item click handler.
        xListView?.addHeaderView(view)
        // 头像
        item_feed_head_view = view.findViewById<View>(R.id.item_feed_head_view) as AvatarView?
        // 昵称
        nickTextView = view.findViewById<View>(R.id.item_feed_nick_view) as TextView?
        // 等级图标
        levelIconView = view.findViewById<View>(R.id.item_level_icon_view) as ImageView?
        // 内容
        contentTextView = view.findViewById<View>(R.id.item_content_text_view) as TextView?
        // 图片
        multiImageViews = view.findViewById<View>(R.id.item_multi_image_view) as MultiImageViews?
        // 发布时间
        timeView = view.findViewById<View>(R.id.item_time_view) as TextView?
        // 距离
        distanceNumberView = view.findViewById<View>(R.id.item_distance_number_view) as TextView?
        // 评论数
        commentNumberView = view.findViewById<View>(R.id.item_feed_comment_number_view) as TextView?

        // 是否显示距离
        if (isShowDistance) {
            distanceNumberView?.visibility = View.VISIBLE
        } else {
            distanceNumberView?.visibility = View.GONE
        }
    }

    private fun initEvent() {

        setLeftButton(R.layout.fh41_backbutton, View.OnClickListener { finish() })

        // 举报
        setTitleRightInfo("举报", "#FF27AAFD", View.OnClickListener {
            // Reporting requires a bound account; when checkBind returns false the tap does
            // nothing more.
            if (!MyappInfo.checkBind(this@FeedDetailActivity)) {
                return@OnClickListener
            }
            MobclickAgent.onEvent(this@FeedDetailActivity, "Report")
            // hasReported becomes "1" only after a successful report in this activity instance, so
            // a later tap shows a notice instead of the confirm dialog.
            if (TextUtils.equals(hasReported, "1")) {
                MToast.toast(this@FeedDetailActivity, "本大王正在审察中...")
            } else {

                val dialog = CustomDialog(this@FeedDetailActivity, R.style.MyDialogStyle)
                dialog.setMessage("贴中涉及黄反、辱骂等不良信息 我要向大魔王举报。 如发现恶意举报，也会封号处理~")
                dialog.setPositiveButton("确认举报") {
                    dialog.dismiss()
                    // The confirm dialog is closed first; reportPost then shows its own loading
                    // dialog.
                    reportPost()
                }
                dialog.show()
            }
        })

        xListView?.setXListViewListener(object : XListView.IXListViewListener {
            override fun onRefresh() {
                // Refresh restarts at page 1, so the success handler clears commentList before
                // adding.
                pageIndex = 1
                requestData(false)
            }

            override fun onLoadMore() {
                // Incremented before the request; an empty page or a failure decrements it again
                // so the next pull asks for the same page. Example: pageIndex goes from 2 to 3,
                // the reply is empty, and it drops back to 2.
                pageIndex++
                requestData(false)
            }
        })

        // 列表前有两个头部视图
        xListView?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val index = position - 2
            // Positions 0 and 1 are the headers, so position 2 maps to commentList[0]; taps on the
            // headers are ignored.
            if (index < 0) {
                return@OnItemClickListener
            }
            val bean = commentList[index]
            // Tapping a comment toggles the reply target: with no target it is set, the same
            // author clears it and restores the default hint, and another author replaces it.
            if (TextUtils.isEmpty(replyUserId)) {
                replyUserId = bean.userInfo.id
                inputCommentView?.hint = "回复" + bean.userInfo.nick + "："
            } else {
                if (TextUtils.equals(replyUserId, bean.userInfo.id)) {
                    replyUserId = ""
                    inputCommentView?.setHint(R.string.str_input_feed_detail_hint)
                } else {
                    replyUserId = bean.userInfo.id
                    inputCommentView?.hint = "回复" + bean.userInfo.nick + "："
                }
            }
        }

        inputCommentView?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Stored trimmed, so input made only of whitespace or control characters counts as
                // empty in the send check.
                inputCommentStr = s.toString().trim { it <= ' ' }
            }
        })

        sendCommentView?.setOnClickListener {
            // Reads inputCommentStr kept by the watcher rather than the view's text.
            if (TextUtils.isEmpty(inputCommentStr)) {
                ShowMsg.show(this@FeedDetailActivity, "评论内容不能为空！")
            } else {
                AppTools.hiddenKeyBoard(this@FeedDetailActivity)
                // 弹出等待框
                if (!progressDialog.isShowing) {
                    // Closed later by sendCommentRequest on failure, or by requestData(true) after
                    // the reload.
                    progressDialog.show()
                }
                // 发送评论
                sendCommentRequest()
            }
        }
    }

    /**
     * Id of the comment author being replied to; empty means a plain comment, and reply_user_id is
     * sent only when this is non-empty.
     */
    private var replyUserId = ""
    private var inputCommentStr = ""

    override fun initData() {
        // The key must match the extra written by start.
        feedId = intent.getStringExtra("feed_id")
        mAdapter = FeedCommentAdapter(this, ArrayList())
        xListView?.setAdapter(mAdapter)
        showLoading()
        // The initial load passes isControl false, so it never touches progressDialog.
        requestData(false)
    }

    /**
     * Fetches the post and page pageIndex of comments, 20 per page. isControl true marks the
     * reload after a sent comment, so the handlers also close progressDialog; refresh, load more
     * and the initial load pass false.
     */
    private fun requestData(isControl: Boolean) {
        val httpUtils = MyHttpUtils(true)
        httpUtils.addBodyParam("pageNum", pageIndex.toString())
        httpUtils.addBodyParam("pageSize", "20")
        httpUtils.addBodyParam("feed_id", feedId)
        httpUtils.send(HttpMethod.POST,
                RequstManagerWrapper.getFeedInfoUrl(),
                object : MyHttpUtils.OnNetCallBack {
                    override fun success(result: String) {
                        hideOtherPage()
                        // Both list indicators are stopped whichever gesture started the request.
                        stop()
                        if (isControl && progressDialog.isShowing) {
                            progressDialog.dismiss()
                        }
                        try {
                            val jsonObject = JSONObject(result)
                            val dataJson = jsonObject.getString("data")
                            bean = gson.fromJson<FeedDetailBean>(dataJson, type)
                            // The header is refreshed from every page, not only the first.
                            updateHeader()
                            if (pageIndex == 1) {
                                commentList.clear()
                            }
                            val list = bean?.feedCommentList
                            // The adapter is updated only when comments arrive, and it is given
                            // the whole accumulated list each time.
                            if (list != null && list.size > 0) {
                                commentList.addAll(list)
                                mAdapter?.updateData(commentList)
                            } else {
                                if (pageIndex == 1) {// 暂无数据
                                    MyLog.d(TAG, "暂无评论数据！")
                                } else {
                                    ShowMsg.show(this@FeedDetailActivity, "已经没有了")
                                }
                                // Rolls back the page that returned nothing, so load more requests
                                // it again.
                                if (pageIndex > 1) {
                                    pageIndex--
                                }
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                            hideOtherPage()
                            ShowMsg.show(this@FeedDetailActivity, "数据异常，请稍候再试！")
                            // A parse failure also rolls back the page, just as an empty page
                            // does.
                            if (pageIndex > 1) {
                                pageIndex--
                            }
                        }

                    }

                    override fun fail(code: Int, message: String) {
                        MyLog.e(TAG, "网络请求失败 code = " + code + ",message = " + message)
                        hideOtherPage()
                        stop()
                        if (isControl && progressDialog.isShowing) {
                            progressDialog.dismiss()
                        }
                        ShowMsg.show(this@FeedDetailActivity, message)

                        if (pageIndex > 1) {
                            pageIndex--
                        }
                        // Code 519 closes the screen after the message is shown; other codes leave
                        // it open.
                        if (code == 519) {
                            this@FeedDetailActivity.finish()
                        }
                    }
                }
        )
    }

    private fun stop() {
        xListView?.stopLoadMore()
        xListView?.stopRefresh()
    }

    private fun updateHeader() {
        // Runs only when the response has feedInfo; otherwise the header keeps its previous
        // content.
        if (bean != null && bean?.feedInfo != null) {
            item_feed_head_view?.setAvatarHead(bean?.feedInfo?.userInfo, 50, 35)
            nickTextView?.text = bean?.feedInfo?.userInfo?.nick ?: ""
            val level = bean?.feedInfo?.userInfo?.level ?: ""
            // A missing level is passed to the lookup as an empty string.
            val levelImageViewId = MainTabReadPageData.getLevelImageViewId(level)
            levelIconView?.setImageResource(levelImageViewId)
            contentTextView?.text = bean?.feedInfo?.content ?: ""
            val images = bean?.feedInfo?.image_list
            // The image view is hidden when the post has no images; otherwise the image_url of
            // each entry is passed in list order.
            if (images != null && images.size > 0) {
                multiImageViews?.visibility = View.VISIBLE
                val urls = ArrayList<String>()
                for (i in images) {
                    urls.add(i.image_url)
                }
                multiImageViews?.setImages(urls, true)
            } else {
                multiImageViews?.visibility = View.GONE
            }
            timeView?.text = bean?.feedInfo?.create_time ?: ""
            // Distance comes from the top level of the response, not from feedInfo, and is visible
            // only when isShowDistance is true.
            distanceNumberView?.text = bean?.distance ?: ""
            val feedNumber = bean?.feedInfo?.comment_num ?: ""
            // Fills the {0} placeholder with comment_num, or with an empty string when it is
            // missing.
            commentNumberView?.text = MessageFormat.format("评论 {0}", feedNumber)
        }
    }

    /**
     * Null until a report succeeds; only the value "1" is checked.
     */
    private var hasReported: String? = null


    /**
     * Sends the feed id to the report endpoint while mDialog is showing. Only a data.status of "1"
     * marks the post as reported, but the server's message is shown whenever data is present.
     */
    internal fun reportPost() {
        mDialog.show()
        val utils = MyHttpUtils()
        utils.addBodyParam("id", feedId)
        utils.send(HttpMethod.POST, RequstManagerWrapper.reportPostUrl(),
                object : MyHttpUtils.OnNetCallBack {
                    override fun success(result: String) {
                        mDialog.dismiss()
                        val json = JsonObject.parse(result).getJsonObject("data")
                        if (json != null) {
                            if (TextUtils.equals(json.getString("status"), "1")) {
                                hasReported = "1"
                            }
                            MToast.toast(this@FeedDetailActivity, json.getString("message"))
                        }
                    }

                    override fun fail(code: Int, message: String) {
                        MyLog.e(TAG, message)
                        mDialog.dismiss()
                        MToast.toast(this@FeedDetailActivity, message)
                    }
                })
    }

    /**
     * Posts the trimmed comment text for feedId, adding reply_user_id when replying. Expects
     * progressDialog to be showing already, opened by the send button.
     */
    private fun sendCommentRequest() {
        val httpUtils = MyHttpUtils()
        httpUtils.addBodyParam("feed_id", feedId)
        if (!TextUtils.isEmpty(replyUserId)) {
            // 回复人的id
            httpUtils.addBodyParam("reply_user_id", replyUserId)
        }
        httpUtils.addBodyParam("content", inputCommentStr)
        httpUtils.send(HttpMethod.POST,
                RequstManagerWrapper.submitCommentUrl(),
                object : MyHttpUtils.OnNetCallBack {
                    override fun success(result: String) {
                        try {
                            val jsonObject = JSONObject(result)
                            val dataJson = jsonObject.getJSONObject("data")
                            val r = dataJson.getString("result")
                            // Only a data.result of "1" counts as success; any other value, or a
                            // missing field that throws, closes the dialog and keeps the typed
                            // text.
                            if (!TextUtils.isEmpty(r) && TextUtils.equals("1", r)) {
                                // 清除
                                inputCommentView?.setText("")
                                // Clearing the text also fires afterTextChanged, which resets
                                // inputCommentStr to empty.
                                inputCommentView?.setHint(R.string.str_input_feed_detail_hint)
                                replyUserId = ""
                                ShowMsg.show(this@FeedDetailActivity, "发送成功！")
                                // 重新请求数据
                                pageIndex = 1
                                // Reloads from page 1 with isControl true, so the dialog stays up
                                // until the reload's handlers close it.
                                requestData(true)
                            } else {
                                dismissProgress()
                                ShowMsg.show(this@FeedDetailActivity, "发送失败！")
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                            dismissProgress()
                            ShowMsg.show(this@FeedDetailActivity, "数据异常，请稍候再试！")
                        }

                    }

                    override fun fail(code: Int, message: String) {
                        MyLog.e(TAG, "code = " + code + ",message = " + message)
                        dismissProgress()
                        ShowMsg.show(this@FeedDetailActivity, "网络请求失败，请稍候再试！")
                    }
                })
    }

    private fun dismissProgress() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * Uses high-accuracy mode with GPS, bd09ll coordinates, and a 3000 ms scan span, so updates
     * repeat for as long as the client is started.
     */
    private fun buildLocationOption(): LocationClientOption {
        val option = LocationClientOption()
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)// 高精度定位模式
        option.setCoorType("bd09ll")// 返回的定位结果坐标系
        val span = 3000
        option.setScanSpan(span)// 定位请求的间隔，单位ms
        option.setLocationNotify(true)
        option.setOpenGps(true)// 使用gps
        return option
    }

    /**
     * Stores coordinates for GPS, network and offline fixes, zeroes them for the three error types
     * handled here, and leaves them unchanged for any other type; in every case the current pair
     * is then pushed to the shared client info.
     */
    private val locationListener = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(bdLocation: BDLocation) {
            val locType = bdLocation.locType
            val locTypeDescription = bdLocation.locTypeDescription
            if (locType == BDLocation.TypeGpsLocation) {
                // GPS定位结果
                latitude = bdLocation.latitude
                longitude = bdLocation.longitude
            } else if (locType == BDLocation.TypeNetWorkLocation) {
                // 网络定位结果
                latitude = bdLocation.latitude
                longitude = bdLocation.longitude
            } else if (locType == BDLocation.TypeOffLineLocation) {
                // 离线定位结果
                latitude = bdLocation.latitude
                longitude = bdLocation.longitude
            } else if (locType == BDLocation.TypeServerError) {
                latitude = 0.0
                longitude = 0.0
                MyLog.e(TAG,
                        "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因")
            } else if (locType == BDLocation.TypeNetWorkException) {
                latitude = 0.0
                longitude = 0.0
                MyLog.e(TAG, "网络不通导致定位失败，请检查网络是否通畅")
            } else if (locType == BDLocation.TypeCriteriaException) {
                latitude = 0.0
                longitude = 0.0
                MyLog.e(
                        TAG,
                        "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机")
            }

            // The arguments are passed longitude first, then latitude.
            MyappInfo.get_ClientInfoData().setLocation(longitude.toString(),
                    latitude.toString())
            MyLog.d(TAG, "latitude = $latitude,longitude = $longitude")
            MyLog.d(TAG, "type = " + locType + ",typeDes = " + locTypeDescription)
        }

        override fun onLocDiagnosticMessage(code: Int, locType: Int, message: String?) {
            MyLog.d(TAG, "code = " + code + ",type = " + locType + ",message = " + message)
        }
    }

    companion object {

        private const val TAG = "FeedDetailActivity"

        /**
         * JvmOverloads also gives Java callers a two-argument version in which isShowDistance is
         * false. The extra keys written here must match those read in onCreate and initData.
         */
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, feedId: String, isShowDistance: Boolean = false) {
            val intent = Intent(context, FeedDetailActivity::class.java)
            intent.putExtra("feed_id", feedId)
            intent.putExtra("isShow", isShowDistance)
            context.startActivity(intent)
        }
    }

}
