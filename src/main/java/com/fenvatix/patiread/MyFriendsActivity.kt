/*
 * Shows the logged-in user's friends as a paged list with pull-to-refresh and load-more. initData
 * reads the user id and starts a refresh; the refresh listener resets pageIndex to 1, load-more
 * raises it by one, and both call requestFriendsData. That method POSTs uId and pageNum, reads the
 * response's "data" field into MyFriendsBean with Gson, then replaces the adapter's items on page
 * 1 or appends them on later pages. pageIndex and userId are the state shared by the listener and
 * the network callback, and an empty or failed later page rolls pageIndex back by one.
 */
package com.fenvatix.patiread

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.fenvatix.patiread.adapter.MyFriendsAdapter
import com.fenvatix.patiread.base.MyBaseFragmentActivity
import com.fenvatix.patiread.base.set.MyappInfo
import com.fenvatix.patiread.data.MyFriendsBean
import com.fenvatix.patiread.net.MyHttpUtils
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper
import com.fenvatix.patiread.utils.AppTools
import com.fenvatix.patiread.utils.MyLog
import com.fenvatix.patiread.utils.ShowMsg
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.barlibrary.ImmersionBar
import com.lidroid.xutils.http.client.HttpRequest
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import org.json.JSONObject

class MyFriendsActivity : MyBaseFragmentActivity() {

    companion object {
        /**
         * Opens this screen with a plain intent carrying no extras, since the user id comes from
         * the stored login info.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MyFriendsActivity::class.java))
        }
    }

    /**
     * Created on first use in initViews and released in onDestroy.
     */
    private val immersionBar: ImmersionBar by lazy { ImmersionBar.with(this) }
    /*toolbar*/
    private var toolbar: Toolbar? = null
    /*刷新控件*/
    private var refreshLayout: SmartRefreshLayout? = null
    /*适配器*/
    private var adapter: MyFriendsAdapter? = null
    /*空布局*/
    private var emptyView: View? = null
    /*网络情况下的提示*/
    private var errorTextView: TextView? = null

    /**
     * The 1-based page number of the last request, also read by the callback to choose between
     * replacing and appending.
     */
    private var pageIndex = 1//页码
    private var userId = ""//用户id

    private val gson = Gson()
    /**
     * The reflected type of MyFriendsBean, built once and reused by every gson.fromJson call in
     * the callback.
     */
    private val type = object : TypeToken<MyFriendsBean>() {}.type

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initViews must run first, because initData and initEvent use the views and the adapter
        // that it assigns.
        setMyContentView(mInflater.inflate(R.layout.activity_my_friends, contentGroup, false))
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
        //初始化控件
        toolbar = findViewById(R.id.mf_tool_bar)
        refreshLayout = findViewById(R.id.mf_refresh_layout)
        val mfRecyclerView: RecyclerView = findViewById(R.id.mf_recycler_view)
        mfRecyclerView.layoutManager = LinearLayoutManager(this@MyFriendsActivity)
        //添加分割线
        val divider = HorizontalDividerItemDecoration.Builder(this@MyFriendsActivity)
                .colorResId(R.color.line_color_3)
                .margin(AppTools.dip2px(this@MyFriendsActivity, 1f))
                .build()
        mfRecyclerView.addItemDecoration(divider)
        //初始化适配器
        adapter = MyFriendsAdapter(this@MyFriendsActivity, arrayListOf())
        mfRecyclerView.adapter = adapter
        //添加空布局
        val factory = LayoutInflater.from(this@MyFriendsActivity)
        // The RecyclerView's parent is passed only to resolve layout params; the view is not
        // attached here but handed to the adapter below.
        emptyView = factory.inflate(R.layout.load_error2, mfRecyclerView.parent as ViewGroup, false)
        emptyView?.findViewById<ConstraintLayout>(R.id.error_root_layout2)
                ?.setBackgroundColor(resources.getColor(R.color.main_tabloid_bg_color))
        errorTextView = emptyView?.findViewById(R.id.error_loading_text)
        // Default message, which the callbacks overwrite with a hint or an error message when page
        // 1 comes back empty or fails.
        errorTextView?.text = "暂无数据"
        adapter?.emptyView = emptyView
        //沉浸式状态栏
        immersionBar
                .fitsSystemWindows(true)
                .navigationBarEnable(false)
                .navigationBarWithKitkatEnable(false)
                .statusBarColor(android.R.color.white)
                .statusBarDarkFont(true)
                .init()
    }

    override fun initData() {
        // Read once per screen; every later request sends this value as uId.
        userId = MyappInfo.get_LoginInfoData().get_userId()
        //首先进行一次刷新获取数据
        refreshLayout?.autoRefresh()
    }

    private fun initEvent() {
        //返回
        toolbar?.setNavigationOnClickListener {
            finish()
        }
        //空布局
        emptyView?.setOnClickListener {
            // Tapping the empty or error view retries the first page.
            refreshLayout?.autoRefresh()
        }
        //刷新控件
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageIndex = 1
                requestFriendsData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageIndex += 1
                requestFriendsData()
            }
        })
        //item监听
        adapter?.setOnItemClickListener { _, _, i ->
            val friendId = this@MyFriendsActivity.adapter?.data?.get(i)?.friendId
            ReaderMainActivity.start(this@MyFriendsActivity, friendId ?: "")
        }
    }

    /**
     * 请求好友数据
     */
    private fun requestFriendsData() {
        // A new MyHttpUtils is built for each request, so the body parameters from earlier pages
        // are not carried over.
        val httpUtils = MyHttpUtils()
        httpUtils.addBodyParam("uId", userId)
        httpUtils.addBodyParam("pageNum", pageIndex.toString())
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getFriendListUrl(),
                object : MyHttpUtils.OnNetCallBack {
                    override fun success(result: String) {
                        // Both finish calls run because this one callback serves refresh and
                        // load-more alike, and the layout only needs the one that matches its
                        // current state.
                        hideOtherPage()
                        refreshLayout?.finishRefresh()
                        refreshLayout?.finishLoadMore()
                        try {
                            // A response with no "data" field, or data that does not match
                            // MyFriendsBean, throws here and lands in the catch below.
                            val data = JSONObject(result).getString("data")
                            val bean = gson.fromJson(data, type) as MyFriendsBean
                            val friendsList = bean.friendsList
                            // An empty page 1 clears the list so the empty view shows the
                            // discovery hint; an empty later page only shows a toast.
                            if (friendsList == null || friendsList.isEmpty()) {
                                if (pageIndex == 1) {
                                    errorTextView?.text = "快到“发现”里面去寻找你的好友吧！\n相互关注才是真正的好朋友哦！"
                                    adapter?.setNewData(arrayListOf())
                                } else {
                                    ShowMsg.show(this@MyFriendsActivity, "暂无更多数据！")
                                }
                                // For example, if page 3 comes back empty, pageIndex returns to 2,
                                // so the next load-more asks for page 3 again.
                                if (pageIndex > 1) {
                                    pageIndex -= 1
                                }
                                return
                            }
                            if (pageIndex == 1) {
                                adapter?.setNewData(friendsList)
                            } else {
                                adapter?.addData(friendsList)
                            }
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                            if (pageIndex == 1) {
                                adapter?.setNewData(arrayListOf())
                            }
                            if (pageIndex > 1) {
                                pageIndex -= 1
                            }
                            ShowMsg.show(this@MyFriendsActivity, "数据异常，请稍候再试！")
                        }
                    }

                    override fun fail(code: Int, message: String) {
                        MyLog.e("com.fenvatix.patiread.base.MyBaseFragmentActivity", "网络请求失败 code = $code,message = $message")
                        refreshLayout?.finishRefresh()
                        refreshLayout?.finishLoadMore()
                        // Only a page-1 failure replaces the list, so its message shows in the
                        // empty view; a later page keeps the rows already loaded and just shows
                        // the message.
                        if (pageIndex == 1) {
                            errorTextView?.text = message
                            adapter?.setNewData(arrayListOf())
                        } else {
                            ShowMsg.show(this@MyFriendsActivity, message)
                        }
                        if (pageIndex > 1) {
                            pageIndex -= 1
                        }
                    }
                })
    }
}
