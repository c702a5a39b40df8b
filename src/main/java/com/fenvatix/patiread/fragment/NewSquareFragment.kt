/*
 * Shows a paged feed in a pull-to-refresh RecyclerView, asking MainCircleApi for 20 items per
 * request. Pull-to-refresh and load-more share one callback class, which parses the response's
 * "data" field with Gson and then either replaces or appends the adapter's list. The shared
 * pageIndex decides which: page 1 replaces the list and shows problems in the empty view, while
 * later pages append and show problems as a toast. initViews must run before initEvent, because
 * both use the lateinit views and the adapter.
 */
package com.fenvatix.patiread.fragment

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenvatix.patiread.FeedDetailActivity
import com.fenvatix.patiread.R
import com.fenvatix.patiread.ReaderMainActivity
import com.fenvatix.patiread.adapter.NewSquareAdapter
import com.fenvatix.patiread.api.MainCircleApi
import com.fenvatix.patiread.base.BaseFragment
import com.fenvatix.patiread.data.NewSquareBean
import com.fenvatix.patiread.net.MyHttpUtils
import com.fenvatix.patiread.utils.AppTools
import com.fenvatix.patiread.utils.ShowMsg
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import org.json.JSONObject

class NewSquareFragment : BaseFragment() {
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: View
    private lateinit var errorTextView: TextView
    private var adapter: NewSquareAdapter? = null
    /**
     * This is the page being requested; the callback steps it back when a page yields nothing, so
     * it ends on the last page that actually loaded.
     */
    private var pageIndex = 1
    private val gson = Gson()
    /**
     * Built once and passed to gson.fromJson in the callback.
     */
    private val type = object : TypeToken<NewSquareBean>() {}.type

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The layout is inflated without attaching; setContentView places it, and the lateinit
        // views are found on it before initViews reads them.
        val view = mInflater.inflate(R.layout.fragment_new_square, contentGroup, false)
        setContentView(view)
        refreshLayout = view.findViewById(R.id.fn_refresh_layout)
        recyclerView = view.findViewById(R.id.fn_recycler_view)
        initViews()
        initData()
        initEvent()
    }

    override fun initViews() {
        hideTitle()
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // The adapter is created only while attached to an activity; otherwise it stays null and
        // every later adapter?. call does nothing.
        activity?.apply {
            val list = ArrayList<NewSquareBean.FeedListBean>()
            adapter = NewSquareAdapter(this, list)
            recyclerView.adapter = adapter
            //添加分割线
            val divider = HorizontalDividerItemDecoration.Builder(this)
                    .colorResId(R.color.line_color_9)
                    .margin(AppTools.dip2px(this, 10f)).build()
            recyclerView.addItemDecoration(divider)
        }

        val parent = recyclerView.parent as ViewGroup
        // The view is inflated against the RecyclerView's parent and handed to the adapter as its
        // empty view; errorTextView is kept so the callback can change its message.
        emptyView = LayoutInflater.from(activity).inflate(R.layout.load_error2, parent, false)
        emptyView.findViewById<ConstraintLayout>(R.id.error_root_layout2)
                    .setBackgroundColor(resources.getColor(R.color.main_tabloid_bg_color))
        errorTextView = emptyView.findViewById(R.id.error_loading_text)
        errorTextView.text = "暂无数据"
        adapter?.setEmptyView(emptyView)
    }

    override fun initData() {
        // Starting through the refresh layout sends the first load down the same onRefresh path as
        // a user pull.
        refreshLayout.autoRefresh()
    }

    private fun initEvent() {
        // Tapping the empty view retries from page 1.
        emptyView.setOnClickListener {
            refreshLayout.autoRefresh()
        }

        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                // pageIndex is advanced before the request. For example, from 2 this asks for page
                // 3; if page 3 comes back empty, the callback returns pageIndex to 2, so the next
                // load-more asks for 3 again.
                pageIndex++
                MainCircleApi.getSquareData(pageIndex, 20, SquareCallback())
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                pageIndex = 1
                MainCircleApi.getSquareData(pageIndex, 20, SquareCallback())
            }
        })

        adapter?.setOnItemClickListener { _, _, position ->
            val id = adapter?.data?.get(position)?.id ?: ""
            activity?.let { FeedDetailActivity.start(it, id, false) }
        }

        adapter?.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.item_ns_head_image_view) {
                val id = adapter?.data?.get(position)?.userinfo?.id ?: ""
                activity?.let { ReaderMainActivity.start(it, id) }
            }
        }
    }

    /**
     * Each request gets a new instance, which reads pageIndex when the response arrives, not when
     * the request was sent.
     */
    private inner class SquareCallback : MyHttpUtils.OnNetCallBack{
        override fun success(result: String) {
            // Both are finished whichever load started the request, so neither indicator is left
            // running.
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            try {
                val jsonObject = JSONObject(result)
                //数据
                val data = jsonObject.getString("data")
                val squareBean = gson.fromJson<NewSquareBean>(data, type)
                val list = squareBean.feedList
                // A null list and an empty list are treated alike.
                if (list == null || list.isEmpty()) {
                    if (pageIndex == 1) {
                        errorTextView.text = "暂无数据"
                        adapter?.setNewData(ArrayList<NewSquareBean.FeedListBean>())
                    }else{
                        ShowMsg.show(activity, "暂无更多数据！")
                    }
                    // After a failed first page, pageIndex drops to 0; the next refresh sets it
                    // back to 1.
                    if (pageIndex >= 1) pageIndex--
                    return
                }
                if (pageIndex == 1) {
                    adapter?.setNewData(list)
                }else{
                    adapter?.addData(list)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (pageIndex == 1) {
                    errorTextView.text = "数据异常，请稍候再试！"
                    adapter?.setNewData(ArrayList<NewSquareBean.FeedListBean>())
                }else{
                    ShowMsg.show(activity, "数据异常，请稍候再试！")
                }
                if (pageIndex >= 1) pageIndex--
            }
        }

        override fun fail(code: Int, message: String) {
            // fail uses the same page-1 versus later-page split as success, showing the message it
            // receives.
            if (pageIndex == 1) {
                errorTextView.text = message
                adapter?.setNewData(ArrayList<NewSquareBean.FeedListBean>())
            }else{
                ShowMsg.show(activity, message)
            }
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            if (pageIndex >= 1) pageIndex--
        }
    }
}
