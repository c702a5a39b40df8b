/*
 * Shows a paged list of nearby feed items in a pull-to-refresh RecyclerView, while a Baidu
 * LocationClient keeps writing the latest coordinates into the shared client info held by
 * MyappInfo. onActivityCreated builds the foreground-location notification and the client, then
 * runs initViews, initData and initEvent in that order. onStart and onStop register and unregister
 * the location listener and start or stop the client. Refresh and load-more both send a request
 * through MainCircleApi with a NearbyCallback. pageIndex is shared by these steps: it is raised
 * before a load-more request and lowered again when that page comes back empty or fails.
 */
package com.fenvatix.patiread.fragment

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.fenvatix.patiread.FeedDetailActivity
import com.fenvatix.patiread.MainTabActivity
import com.fenvatix.patiread.R
import com.fenvatix.patiread.adapter.NewNearbyAdapter
import com.fenvatix.patiread.api.MainCircleApi
import com.fenvatix.patiread.base.BaseFragment
import com.fenvatix.patiread.base.set.MyappInfo
import com.fenvatix.patiread.data.NewNearbyBean
import com.fenvatix.patiread.net.MyHttpUtils
import com.fenvatix.patiread.utils.MyLog
import com.fenvatix.patiread.utils.NotificationUtils
import com.fenvatix.patiread.utils.ShowMsg
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import org.json.JSONObject
import java.lang.reflect.Type

class NewNearbyFragment : BaseFragment() {

    /**
     * Set from setUserVisibleHint and passed to ShowMsg with every message this fragment shows.
     */
    private var mIsVisibleToUser: Boolean = false

    private lateinit var refreshLayout: SmartRefreshLayout

    private lateinit var recyclerView: RecyclerView

    private lateinit var emptyView: View

    private lateinit var errorTextView: TextView

    /**
     * Stays null if the activity was null in onActivityCreated, so every later call on it goes
     * through ?. and then does nothing.
     */
    private var locationClient: LocationClient? = null

    private val gson = Gson()

    /**
     * Built once and reused to parse each response's data payload into a NewNearbyBean.
     */
    private val type: Type = object : TypeToken<NewNearbyBean>() {}.type

    private var adapter: NewNearbyAdapter? = null

    /**
     * Page number of the most recent request; 1 means a refresh, so the callback replaces the list
     * rather than appending to it.
     */
    private var pageIndex = 1

    /**
     * Kept between location callbacks: a result type not handled below leaves the previous fix in
     * place.
     */
    private var longitude: Double = 0.toDouble()

    private var latitude: Double = 0.toDouble()

    private val locationListener = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            val type = location.locType
            val typeDes = location.locTypeDescription
            // The three successful fix types (GPS, network, offline) take the reported
            // coordinates.
            when (type) {
                BDLocation.TypeGpsLocation -> {
                    latitude = location.latitude
                    longitude = location.longitude
                }
                BDLocation.TypeNetWorkLocation -> {
                    latitude = location.latitude
                    longitude = location.longitude
                }
                BDLocation.TypeOffLineLocation -> {
                    latitude = location.latitude
                    longitude = location.longitude
                }
                // The three failure types reset both values to 0.0, so no earlier fix is passed on
                // after a failed attempt.
                BDLocation.TypeNetWorkException -> {
                    latitude = 0.0
                    longitude = 0.0
                    MyLog.e(TAG, "网络不通导致定位失败，请检查网络是否通畅")
                }
                BDLocation.TypeServerError -> {
                    latitude = 0.0
                    longitude = 0.0
                    MyLog.e(TAG, "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因")
                }
                BDLocation.TypeCriteriaException -> {
                    latitude = 0.0
                    longitude = 0.0
                    MyLog.e(TAG, "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机")
                }
                else -> {}
            }
            // Runs on every callback, failures included, so after a network error the client info
            // holds "0.0" for both values.
            MyappInfo.get_ClientInfoData().setLocation(longitude.toString(), latitude.toString())

            MyLog.d(TAG, "latitude = " + latitude + ",longitude = " + longitude)
            MyLog.d(TAG, "type = " + type + ",typeDes = " + typeDes)
        }

        override fun onLocDiagnosticMessage(locType: Int, diagnosticType: Int, diagnosticMessage: String?) {
            MyLog.d(TAG, "code = " + locType + ",type = " + diagnosticType + ",message = " + diagnosticMessage)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.mIsVisibleToUser = isVisibleToUser
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val contentView = mInflater.inflate(R.layout.fragment_new_nearby, contentGroup, false)
        setContentView(contentView)

        refreshLayout = contentView.findViewById(R.id.nn_refresh_layout)
        recyclerView = contentView.findViewById(R.id.nn_recycler_view)

        // A notification is needed because enableLocInForeground keeps location running as a
        // foreground notification.
        val notification: Notification
        if (Build.VERSION.SDK_INT >= 26) {
            val notificationUtils = NotificationUtils(activity)
            notification = notificationUtils.getAndroidChannelNotification("正在定位", "").build()
        } else {
            val builder = Notification.Builder(activity)
            val noticeIntent = Intent(activity, MainTabActivity::class.java)
            builder.setContentIntent(PendingIntent.getActivity(activity, 0, noticeIntent, 0))
                .setContentTitle("正在定位")
                .setSmallIcon(R.drawable.icon_notification)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
            notification = builder.build()
        }
        // Plain assignment replaces any flags the builder set, leaving only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL
        val context = activity
        if (context != null) {
            locationClient = LocationClient(context)
            locationClient?.setLocOption(buildLocationOption())
            // Keep locating while shown as a foreground notification
            locationClient?.enableLocInForeground(1, notification)
        }
        // initViews must run before initEvent: initEvent uses the lateinit emptyView and the
        // adapter that initViews creates.
        initViews()
        initData()
        initEvent()
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so the listener is attached only while the
        // fragment is started.
        locationClient?.registerLocationListener(locationListener)
        locationClient?.apply {
            if (!isStarted) {
                start()
            }
        }
    }

    override fun onStop() {
        locationClient?.unRegisterLocationListener(locationListener)
        locationClient?.apply {
            if (isStarted) {
                // Drops the foreground notification before stopping. The isStarted check stops a
                // client that never started from being stopped.
                disableLocInForeground(true)
                stop()
            }
        }
        super.onStop()
    }

    override fun initViews() {
        hideTitle()
        recyclerView.layoutManager = LinearLayoutManager(activity)
        val context = activity
        if (context != null) {
            recyclerView.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(context).colorResId(R.color.line_color_9).margin(1).build()
            )
            val list = ArrayList<NewNearbyBean.ListBean>()
            adapter = NewNearbyAdapter(context, list)
            recyclerView.adapter = adapter
        }

        val inflater = LayoutInflater.from(activity)
        val parent = recyclerView.parent as ViewGroup
        // The parent only supplies layout parameters; the view is not attached here but given to
        // the adapter as its empty view.
        emptyView = inflater.inflate(R.layout.load_error2, parent, false)
        val constraintLayout = emptyView.findViewById<ConstraintLayout>(R.id.error_root_layout2)
        constraintLayout?.setBackgroundColor(resources.getColor(R.color.main_tabloid_bg_color))
        errorTextView = emptyView.findViewById(R.id.error_loading_text)
        // Default empty text. A failed first page replaces it with an error message.
        errorTextView.text = "暂无数据"
        adapter?.emptyView = emptyView
    }

    override fun initData() {
        refreshLayout.autoRefresh()
    }

    private fun initEvent() {
        // Tapping the empty view starts a refresh, which resets pageIndex to 1.
        emptyView.setOnClickListener {
            refreshLayout.autoRefresh()
        }
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before the request, so the callback sees the new page. If page 3 comes
                // back empty or fails, the callback lowers it to 2 and the next load-more asks for
                // page 3 again.
                pageIndex++
                MainCircleApi.getNearbyData(pageIndex, 20, NearbyCallback())
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh always restarts at page 1, whatever page was loaded before.
                pageIndex = 1
                MainCircleApi.getNearbyData(pageIndex, 20, NearbyCallback())
            }
        })
        adapter?.setOnItemClickListener { adapter, view, position ->
            val id = this.adapter?.data?.get(position)?.id.toString()
            activity?.let {
                FeedDetailActivity.start(it, id, true)
            }
        }
    }

    /**
     * Requests high-accuracy fixes with GPS allowed, in Baidu's bd09ll latitude/longitude
     * coordinates.
     */
    private fun buildLocationOption(): LocationClientOption {
        val locationOption = LocationClientOption()
        locationOption.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        locationOption.coorType = "bd09ll"
        // In milliseconds: the client asks for a new fix about every 10 seconds.
        locationOption.scanSpan = 10000
        locationOption.locationNotify = false
        locationOption.isOpenGps = true
        locationOption.isIgnoreKillProcess = false
        return locationOption
    }

    /**
     * One class serves both refresh and load-more; it reads pageIndex when the response arrives to
     * choose between replacing and appending.
     */
    private inner class NearbyCallback : MyHttpUtils.OnNetCallBack {
        override fun success(result: String) {
            // Both finish calls come first, so the refresh or load-more indicator stops on every
            // path below, including the early return and the exception.
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            try {
                val response = JSONObject(result)
                // Throws if the response has no data key; the catch below handles it as a data
                // error.
                val dataStr = response.getString("data")
                val newNearbyBean = gson.fromJson<NewNearbyBean>(dataStr, type)
                val data = newNearbyBean.list
                if (data == null || data.isEmpty()) {
                    // An empty first page clears the list so the empty view appears. An empty
                    // later page keeps the rows already shown.
                    if (pageIndex == 1) {
                        adapter?.setNewData(ArrayList())
                        ShowMsg.show(activity, "暂无数据！", mIsVisibleToUser)
                    } else {
                        ShowMsg.show(activity, "暂无更多数据！", mIsVisibleToUser)
                    }
                    if (pageIndex > 1) {
                        pageIndex--
                    }
                    return
                }
                // Page 1 replaces the whole list; later pages append after the rows already
                // loaded.
                if (pageIndex == 1) {
                    adapter?.setNewData(data)
                } else {
                    adapter?.addData(data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // On page 1 the message shows in the empty view's text; on later pages the list
                // stays as it is and only a message is shown.
                if (pageIndex == 1) {
                    adapter?.setNewData(ArrayList())
                    errorTextView.text = "数据异常"
                } else {
                    ShowMsg.show(activity, "数据异常，请稍候再试！", mIsVisibleToUser)
                }
                if (pageIndex > 1) {
                    pageIndex--
                }
            }
        }

        override fun fail(code: Int, message: String) {
            MyLog.e(TAG, "code = $code,message = $message")
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            // Same page rule as a parse error, but the server's message becomes the empty text on
            // page 1.
            if (pageIndex == 1) {
                adapter?.setNewData(ArrayList())
                errorTextView.text = message
            } else {
                ShowMsg.show(activity, message, mIsVisibleToUser)
            }
            // Undoes the raise from onLoadMore, so a failed page is asked for again on the next
            // load-more.
            if (pageIndex > 1) {
                pageIndex--
            }
        }
    }

    companion object {

        private val TAG = "NewNearbyFragment"
    }
}
