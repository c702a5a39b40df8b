/*
 * Shows a paged, pull-to-refresh feed list that can be filtered by a topic key, with a grid of
 * topic cells above it built from the same server reply. Every request goes through
 * MainCircleApi.getTopicData with pageIndex, a page size of 20 and topicKey, and a new
 * TopicCallback parses the reply. A request can come from refresh, load-more, a header tap, an
 * EventBus event or a retry. pageIndex and topicKey are shared mutable state: each caller sets
 * them before requesting, and the callback reads pageIndex to decide between replacing and
 * appending items. The header grid is attached once, on the first successful reply, and later
 * replies only update its data.
 */
package com.fenvatix.patiread.fragment

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.fenvatix.patiread.FeedDetailActivity
import com.fenvatix.patiread.R
import com.fenvatix.patiread.TopicManageActivity
import com.fenvatix.patiread.adapter.NewTopicAdapter
import com.fenvatix.patiread.adapter.TopicHeaderAdapter
import com.fenvatix.patiread.api.MainCircleApi
import com.fenvatix.patiread.base.BaseFragment
import com.fenvatix.patiread.base.ui.GridViewForScrollView
import com.fenvatix.patiread.data.NewTopicBean
import com.fenvatix.patiread.data.ObjectData
import com.fenvatix.patiread.event.RefreshTopicEvent
import com.fenvatix.patiread.event.SelectTopicEvent
import com.fenvatix.patiread.net.MyHttpUtils
import com.fenvatix.patiread.utils.AppTools
import com.fenvatix.patiread.utils.MyLog
import com.fenvatix.patiread.utils.ShowMsg
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class NewTopicFragment : BaseFragment() {
    lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private var adapter: NewTopicAdapter? = null
    private var headerAdapter: TopicHeaderAdapter? = null

    /**
     * Set to true once the header grid is attached, and never cleared, so later replies only
     * refresh the grid's data.
     */
    private var isAddHeader = false
    /**
     * One-based page number of the most recent request; load-more raises it before sending and
     * fail() lowers it back.
     */
    var pageIndex = 1
    /**
     * Reset to empty each time the topic selection is cleared, and sent with every request.
     */
    var topicKey = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Views are inflated here, so initViews must run after both lateinit fields are assigned,
        // and initData must run after initViews.
        val view = mInflater.inflate(R.layout.fragment_new_topic, contentGroup, false)
        setContentView(view)
        refreshLayout = view.findViewById(R.id.fnt_refresh_layout)
        recyclerView = view.findViewById(R.id.fnt_recycler_view)
        initViews()
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy, so the two @Subscribe handlers
        // stay active for the fragment's whole lifetime.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun initViews() {
        hideTitle()
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // The divider and the list adapter are created only when an activity is attached;
        // otherwise adapter stays null and every later adapter?. call does nothing.
        activity?.let {
            recyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(it).colorResId(R.color.line_color_9).margin(1).build())
            adapter = NewTopicAdapter(it, mutableListOf())
            recyclerView.adapter = adapter
        }
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is raised before the request; fail() lowers it again, so a failed
                // load-more does not skip a page.
                pageIndex++
                MainCircleApi.getTopicData(pageIndex, 20, topicKey, TopicCallback())
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A pull-to-refresh always restarts at page 1 and keeps the current topicKey.
                pageIndex = 1
                MainCircleApi.getTopicData(pageIndex, 20, topicKey, TopicCallback())
            }
        })

        adapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val feedId = adapter?.data?.get(position)?.id ?: ""
            activity?.let { FeedDetailActivity.start(it, feedId) }
        }
        // Created empty here, and filled by addHeaderView on the first successful reply.
        headerAdapter = TopicHeaderAdapter(activity, mutableListOf())
    }

    override fun initData() {
        // autoRefresh fires onRefresh above, which sends the first page-1 request.
        refreshLayout.autoRefresh()
    }

    inner class TopicCallback : MyHttpUtils.OnNetCallBack {
        override fun success(result: String) {
            hideOtherPage()
            // Both refresh and load-more are finished here, whichever of the two started this
            // request.
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            try {
                val jsonObject = JSONObject(result)
                // A missing "data" key throws JSONException, which the catch below turns into the
                // error page.
                val dataJson = jsonObject.getString("data")
                val newTopicBean = gson.fromJson<NewTopicBean>(dataJson, type)
                // The header is rebuilt from the topics of every reply, load-more pages included.
                val list = conversionList(newTopicBean.topics)
                if (isAddHeader) {
                    headerAdapter?.updateData(list)
                } else {
                    addHeaderView(list)
                }

                val dataList = newTopicBean.list
                // An empty first page clears the items. A later empty page leaves them in place and
                // only shows a message.
                if (dataList.isNullOrEmpty()) {
                    if (pageIndex == 1) {
                        adapter?.setNewData(mutableListOf())
                    }
                    ShowMsg.show(activity, "暂无更多数据！")
                } else {
                    if (pageIndex == 1) {
                        adapter?.setNewData(dataList)
                    } else {
                        adapter?.addData(dataList)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // The retry on this page refreshes from page 1 through autoRefresh.
                showNullContentPage(object : BaseFragment.onRefreshContentListener {
                    override fun onRefresh() {
                        hideOtherPage()
                        refreshLayout.autoRefresh()
                    }
                }, "数据异常！")
                ShowMsg.show(activity, "数据异常，请稍候再试！")
            }

        }

        override fun fail(code: Int, message: String) {
            MyLog.e("NewTopicFragment", "code = $code" + ",message = " + message)
            // Undoes the load-more increment; page 1 is never lowered below 1.
            if (pageIndex > 1) {
                pageIndex--
            }
            hideOtherPage()
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            showNullContentPage(object : BaseFragment.onRefreshContentListener {
                override fun onRefresh() {
                    hideOtherPage()
                    showLoading()
                    // The retry sends pageIndex as left by the rollback above. For example, after
                    // a failed load-more of page 3, the retry requests page 2.
                    MainCircleApi.getTopicData(pageIndex, 20, topicKey, TopicCallback())
                }
            }, message)
        }

    }

    /**
     * Reflection type that Gson needs to build a NewTopicBean from the "data" text.
     */
    private val type = object : TypeToken<NewTopicBean>() {

    }.type
    private val gson = Gson()

    // Keeps at most seven topics and appends a trailing "more" entry.
    private fun conversionList(topics: List<NewTopicBean.TopicsBean>?): MutableList<ObjectData> {
        if (topics.isNullOrEmpty()) return mutableListOf()
        val list = mutableListOf<ObjectData>()
        // With 10 topics, indices 0 to 6 are kept and "more" is added, giving 8 cells in two rows
        // of 4. With 7 topics, all 7 are kept and "more" is added, which again gives 8 cells. A
        // null or empty topic list returns early with no "more" cell.
        if (topics.size >= 8) {
            for (num in 0..6) {
                val bean = topics[num]
                val objectData = ObjectData()
                objectData.key = bean.key
                objectData.value = bean.value
                list.add(objectData)
            }
        } else {
            for (bean in topics) {
                val objectData = ObjectData()
                objectData.key = bean.key
                objectData.value = bean.value
                list.add(objectData)
            }
        }
        val objectData = ObjectData()
        objectData.key = "more"
        objectData.value = "more"
        list.add(objectData)
        return list
    }

    private fun addHeaderView(list: MutableList<ObjectData>) {
        // Guard so the grid is added as a header only once; a second header would stack above the
        // first.
        if (!isAddHeader) {
            val gridView = GridViewForScrollView(activity)
            gridView.numColumns = 4
            gridView.horizontalSpacing = 10
            gridView.verticalSpacing = 10
            // A transparent selector hides the default pressed highlight on cells.
            gridView.selector = ColorDrawable(0)
            activity?.let {
                val padding = AppTools.dip2px(it, 10.0f)
                gridView.setPadding(padding, padding, padding, padding)
            }
            gridView.adapter = headerAdapter
            headerAdapter?.updateData(list)
            // Attached as a header of the feed adapter, so the grid scrolls with the list; click
            // positions below are counted within the grid only.
            adapter?.addHeaderView(gridView)
            gridView.setOnItemClickListener { _, _, position, _ ->
                val key = headerAdapter?.data?.get(position)?.key ?: ""
                val value = headerAdapter?.data?.get(position)?.value ?: ""
                // The size is that of the header's current data, whose last cell is the "more"
                // entry.
                if (position == (headerAdapter?.data?.size ?: list.size) - 1) {
                    topicKey = ""
                    headerAdapter?.setClickPosition(-1)
                    TopicManageActivity.start(activity)
                    return@setOnItemClickListener
                }
                // Any cell whose key or value is "more" also opens topic management, not only the
                // last cell.
                if (TextUtils.equals("more", key) || TextUtils.equals("more", value)) {
                    topicKey = ""
                    headerAdapter?.setClickPosition(-1)
                    TopicManageActivity.start(activity)
                    return@setOnItemClickListener
                }
                // Tapping the cell that is already selected clears the filter; tapping any other
                // cell selects its key.
                if (position == headerAdapter?.clickPosition) {
                    topicKey = ""
                    headerAdapter?.setClickPosition(-1)
                } else {
                    topicKey = key
                    headerAdapter?.setClickPosition(position)
                }
                headerAdapter?.notifyDataSetChanged()
                // A change of filter restarts paging at page 1, so the reply replaces the list.
                pageIndex = 1
                MainCircleApi.getTopicData(pageIndex, 20, topicKey, TopicCallback())
            }
            isAddHeader = true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectTopicEvent(event: SelectTopicEvent) {
        // A topic chosen elsewhere takes effect at once with a page-1 request.
        topicKey = event.key
        pageIndex = 1
        MainCircleApi.getTopicData(pageIndex, 20, topicKey, TopicCallback())

        val headerDatus = headerAdapter?.data ?: mutableListOf()
        val positions = mutableListOf<Int>()
        // Collects every header cell whose key matches and passes each one to setClickPosition in
        // order. If no cell matches, the header's click position is left unchanged.
        for ((position, bean) in headerDatus.withIndex()) {
            if (TextUtils.equals(topicKey, bean.key)) {
                positions.add(position)
            }
        }
        positions.forEach {
            headerAdapter?.setClickPosition(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshTopicEvent(event: RefreshTopicEvent) {
        // Clears the filter and reloads from page 1; autoRefresh goes through onRefresh, which
        // sends the request.
        topicKey = ""
        pageIndex = 1
        refreshLayout.autoRefresh()
    }
}
