/*
 * Shows one user's albums in a three-column grid, loaded 20 at a time from a POST request, with
 * pull-to-refresh and load-more. onCreate reads the userId extra and then calls initViews,
 * initData, initEvent and registerReceiver in that order. Every load goes through
 * requestWorkListData, driven by the shared pageIndex: page 1 replaces the list and any later page
 * appends to it. A broadcast with action "add_read_works_success" reloads from page 1; the
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.fenvatix.patiread

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fenvatix.patiread.adapter.MyWorksAdapter
import com.fenvatix.patiread.base.MyBaseFragmentActivity
import com.fenvatix.patiread.base.set.MyappInfo
import com.fenvatix.patiread.data.MyWorksBean
import com.fenvatix.patiread.net.MyHttpUtils
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper
import com.fenvatix.patiread.utils.MyLog
import com.fenvatix.patiread.utils.ShowMsg
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.barlibrary.ImmersionBar
import com.lidroid.xutils.http.client.HttpRequest
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import java.util.ArrayList
import org.json.JSONObject

/**
 * 用户的专辑列表
 */
class UserAlbumActivity : MyBaseFragmentActivity() {
  private var toolbar: Toolbar? = null
  private var addWorksView: TextView? = null
  private var refreshLayout: SmartRefreshLayout? = null

  /**
   * One-based page number. Refresh resets it to 1, load-more raises it before the request, and a
   * failed later page lowers it again; for example, if page 3 fails it drops back to 2, so the
   * next load-more asks for page 3 again.
   */
  private var pageIndex = 1
  private var adapter: MyWorksAdapter? = null
  private val gson = Gson()
  /**
   * Reflective type used to parse the "data" field of the response into MyWorksBean.
   */
  private val type = object : TypeToken<MyWorksBean>() {}.type
  private var userId = ""

  companion object {
    /**
     * Puts the userId extra that onCreate reads back under the same key.
     */
    fun start(context: Context, userId: String) {
      val intent = Intent(context, UserAlbumActivity::class.java)
      intent.putExtra("userId", userId)
      context.startActivity(intent)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val view = mInflater.inflate(R.layout.activity_user_works, contentGroup, false)
    setMyContentView(view)

    // This must run before initViews, which compares userId with the logged-in user to choose the
    // title and whether the add button shows.
    userId = intent.getStringExtra("userId")

    initViews()
    initData()
    initEvent()
    registerReceiver()
  }

  override fun onDestroy() {
    // Undoes the registration made in onCreate by registerReceiver().
    unregisterReceiver(br)
    super.onDestroy()
    immersionBar.destroy()
  }

  private var emptyView: View? = null
  private var errorTextView: TextView? = null
  override fun initViews() {
    hideTitle()

    toolbar = findViewById(R.id.my_works_tool_bar)
    val titleView = findViewById<TextView>(R.id.user_works_title_view)
    addWorksView = findViewById(R.id.my_works_add_works_view)

    refreshLayout = findViewById(R.id.my_works_refresh_layout)

    val loginData = MyappInfo.get_LoginInfoData()
    val loginUserId = loginData.get_userId()
    // The viewer is browsing their own albums only when the ids match; only then is the add-works
    // button visible.
    if (TextUtils.equals(userId, loginUserId)) {
      titleView.text = "我的专辑"
      addWorksView?.visibility = View.VISIBLE
    } else {
      titleView.setText(R.string.str_ta_works)
      addWorksView?.visibility = View.GONE
    }

    val recyclerView = findViewById<RecyclerView>(R.id.my_works_recycler_view)
    recyclerView.layoutManager = GridLayoutManager(this@UserAlbumActivity, 3)
    adapter = MyWorksAdapter(this@UserAlbumActivity, ArrayList<MyWorksBean.MySampleInfoBean>())
    recyclerView.adapter = adapter

    //init empty view
    emptyView = LayoutInflater.from(this@UserAlbumActivity).inflate(R.layout.load_error2, recyclerView.parent as ViewGroup, false)
    val emptyLayout = emptyView?.findViewById<ConstraintLayout>(R.id.error_root_layout2)
    emptyLayout?.setBackgroundColor(resources.getColor(R.color.main_tabloid_bg_color))
    errorTextView = emptyView?.findViewById<TextView>(R.id.error_loading_text)
    errorTextView?.text = "暂无记录"
    // The adapter shows this view while its data is empty. The request callbacks rewrite
    // errorTextView, so the same view shows "no records", a data error or the network message.
    adapter?.emptyView = emptyView


    immersionBar.fitsSystemWindows(true)
      .navigationBarEnable(false)
      .navigationBarWithKitkatEnable(false)
      .statusBarColor(android.R.color.white)
      .statusBarDarkFont(true)
      .init()
  }

  override fun initData() {
    // Starts the first load by triggering the onRefresh callback that initEvent sets, which
    // requests page 1.
    refreshLayout?.autoRefresh()
  }

  private fun initEvent() {
    toolbar?.setNavigationOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        finish()
      }
    })

    addWorksView?.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        AddWorksActivity.start(this@UserAlbumActivity)
      }
    })

    // Tapping the empty or error view retries from page 1.
    emptyView?.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        refreshLayout?.autoRefresh()
      }
    })

    refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
      override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Raised before the request so pageNum asks for the next page.
        pageIndex += 1
        requestWorkListData()
      }

      override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        requestWorkListData()
      }
    })

    adapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
      override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // If the adapter or item is missing, an empty id is passed on.
        val workId = this@UserAlbumActivity.adapter?.data?.get(position)?.id ?: ""
        MyWorksDetailActivity.start(this@UserAlbumActivity, workId, userId)
      }
    }
  }

  /**
   * Builds a fresh request each call, with uId, a fixed page size of 20 and the current pageIndex.
   */
  private fun requestWorkListData() {
    val utils = MyHttpUtils()
    utils.addBodyParam("uId", userId)
    utils.addBodyParam("pageSize", "20")
    utils.addBodyParam("pageNum", pageIndex.toString())

    utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getMyWorksUrl(), object : MyHttpUtils.OnNetCallBack {
      override fun success(result: String) {
        // Both indicators are stopped because the same callback serves refresh and load-more.
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()

        try {
          val data = JSONObject(result).getString("data")
          val myWorksBean = gson.fromJson<MyWorksBean>(data, type)
          // A null bean, a null list or an empty list all count as no data. On page 1 the list is
          // cleared to bring up the empty view; on later pages only a toast is shown and pageIndex
          // is left as it is.
          if (myWorksBean == null || myWorksBean.mySampleInfo == null || myWorksBean.mySampleInfo.size <= 0) {
            if (pageIndex == 1) {
              errorTextView?.text = "暂无记录"
              adapter?.setNewData(ArrayList<MyWorksBean.MySampleInfoBean>())
            } else {
              ShowMsg.show(this@UserAlbumActivity, "暂无更多数据！")
            }
            return
          }

          val mySampleInfo = myWorksBean.mySampleInfo
          // Page 1 replaces the list; later pages are appended after what is already shown.
          if (pageIndex == 1) {
            adapter?.setNewData(mySampleInfo)
          } else {
            adapter?.addData(mySampleInfo)
          }

        } catch (e: Exception) {
          e.printStackTrace()

          if (pageIndex == 1) {
            errorTextView?.text = "数据异常"
            adapter?.setNewData(ArrayList<MyWorksBean.MySampleInfoBean>())
          } else {
            ShowMsg.show(this@UserAlbumActivity, "数据异常，请稍候再试！")
          }
          // A parse failure on a later page rolls pageIndex back, so the next load-more asks for
          // the same page again; page 1 never drops below 1.
          if (pageIndex > 1) pageIndex -= 1
        }
      }

      override fun fail(code: Int, message: String) {
        MyLog.e("MyWorksActivity", "网络请求失败 code = $code,message = $message")

        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()

        if (pageIndex == 1) {
          errorTextView?.text = message
          adapter?.setNewData(ArrayList<MyWorksBean.MySampleInfoBean>())
        } else {
          ShowMsg.show(this@UserAlbumActivity, message)
        }
        // Same rollback as in success, so a failed load-more can be retried with the same page
        // number.
        if (pageIndex > 1) pageIndex -= 1
      }
    })
  }

  /**
   * Reloads from the first page; br calls it after a new work has been added.
   */
  fun refresh() {
    pageIndex = 1
    requestWorkListData()
  }

  private val br = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      // Only the action added by registerReceiver triggers a reload.
      if (TextUtils.equals(intent.action, "add_read_works_success")) {
        refresh()
      }
    }
  }

  private fun registerReceiver() {
    val intentFilter = IntentFilter()
    intentFilter.addAction("add_read_works_success")
    registerReceiver(br, intentFilter)
  }

  /**
   * Created on first use in initViews and released in onDestroy.
   */
  private val immersionBar: ImmersionBar by lazy {
    ImmersionBar.with(this)
  }
}
