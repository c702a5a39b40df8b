/*
 * Shows a paged list of outside-reading books, narrowed by up to three filter groups that the
 * server defines. On create it fetches the filter groups and labels the three filter tabs from
 * them. It preselects any option whose key equals the `classId` extra, then requests the first
 * list page. Tapping a tab opens one shared popup with that group's options; picking or clearing
 * an option updates `firstList`/`secondList` and triggers a refresh, which sends both lists as
 * comma-joined parameters. Pull-to-refresh, load-more and purchase events received through
 * EventBus all drive the same `requestOutsideList` path.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.OutsideReadingAdapter;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.data.OutsideFilterBean;
import com.fenvatix.patiread.data.OutsideFilterFlagBean;
import com.fenvatix.patiread.data.OutsideReadingBean;
import com.fenvatix.patiread.event.OutsideBookBuyEvent;
import com.fenvatix.patiread.event.VipBuyEvent;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.popup.OutsideFilterWindow;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class OutsideReadingActivity extends MyBaseFragmentActivity {

    private static final String TAG = "OutsideReadingActivity";

    /**
     * Option key to preselect, read from the launching intent and possibly null. When empty,
     * `checkParams` falls back to the first group's first option. `requestOutsideList` overwrites
     * it with the joined option-key parameter it sends, so later requests build their parameters
     * from `firstList`/`secondList` instead.
     */
    private String classId = "";

    private LinearLayout linearLayout;//过滤视图的父容器
    private TextView filterPayView;//付费/免费过滤视图
    private TextView filterTypeView;//书籍类型过滤视图
    private TextView filterSortView;//排序过滤视图
    private OutsideFilterWindow filterWindow;//过滤弹框窗口
    /**
     * At most one of the three flags is true at a time, because each tab's click handler clears
     * the other two before toggling its own; the popup's dismiss listener resets all three.
     */
    private boolean isOpen0 = false;//某一过滤视图是否打开
    private boolean isOpen1 = false;
    private boolean isOpen2 = false;
    /**
     * Text colours and arrow icons are loaded once in `onCreate` and shared by `setTextAttribute`
     * for the open and closed tab states.
     */
    private int normalColor;
    private int selectColor;
    private Drawable upIcon;
    private Drawable downIcon;

    private SmartRefreshLayout refreshLayout;
    private OutsideReadingAdapter adapter;

    /**
     * One-based page number sent as `pageNum`. Load-more increments it before the request and
     * refresh resets it to 1. A later page that comes back empty, malformed or failed decrements
     * it again, so the next load-more asks for the same page.
     */
    private int pageIndex = 1;

    /**
     * Stays null until the filter request succeeds; `getFilterList` and `checkParams` check for
     * null before using it.
     */
    private OutsideFilterBean outsideFilterBean;
    private Gson gson = new Gson();
    /**
     * Gson target types for the list response and the filter response, each parsed from the JSON
     * object's `data` field.
     */
    private Type orType = new TypeToken<OutsideReadingBean>() {
    }.getType();
    private Type filterType = new TypeToken<OutsideFilterBean>() {
    }.getType();

    /**
     * `firstList` holds the keys of groups that have a selected option, and `secondList` holds the
     * selected option keys. `requestOutsideList` sends them as `keyExternal` and `keyInside`.
     */
    private List<String> firstList = new ArrayList<>();
    private List<String> secondList = new ArrayList<>();

    /**
     * True until the first list response arrives, success or failure. `requestFilterData` requests
     * the list only while it is true, so retrying the filter request later does not request the
     * list again.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(mInflater.inflate(R.layout.activity_outside_reading, getContentGroup(), false));

        // `TextUtils.isEmpty` in `checkParams` treats a missing extra (null) the same as an empty
        // id.
        classId = getIntent().getStringExtra("classId");

        normalColor = getResources().getColor(R.color.maintab_text_title_color);
        selectColor = getResources().getColor(R.color.maintab_text_select_color);
        upIcon = getResources().getDrawable(R.drawable.icon_filter_up);
        downIcon = getResources().getDrawable(R.drawable.icon_filter_down);
        filterWindow = new OutsideFilterWindow(this);

        // Registered here and unregistered in `onDestroy`, so the purchase events below only reach
        // a live activity.
        EventBus.getDefault().register(this);

        // Views must exist before `initData` and `initEvent`, because the request callbacks set
        // tab text and the listeners are attached to these views.
        initViews();
        initData();
        initEvent();
    }

    @Override
    protected void initViews() {
        setTitleStr("课外阅读");
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        linearLayout = (LinearLayout) findViewById(R.id.outside_filter_parent_layout);
        filterPayView = (TextView) findViewById(R.id.outside_is_pay_filter_view);
        filterTypeView = (TextView) findViewById(R.id.outside_book_type_filter_view);
        filterSortView = (TextView) findViewById(R.id.outside_sort_filter_view);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.outside_refresh_layout);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.outside_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list; rows arrive later through `setNewData` and `addData` in
        // `requestOutsideList`.
        adapter = new OutsideReadingAdapter(this, new ArrayList<OutsideReadingBean.ListBean>());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        requestFilterData();
    }

    private void initEvent() {
        // Both callbacks go through `requestOutsideList`, which reads `pageIndex` to choose
        // between replacing the rows (page 1) and appending them.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pageIndex++;
                requestOutsideList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageIndex = 1;
                requestOutsideList();
            }
        });

        // Closes whichever other tab is open, then toggles this one. Opening needs a non-empty
        // option list for group 0; otherwise a toast is shown and the tab stays closed. The same
        // popup instance is reused for all three tabs and refilled through `update`.
        filterPayView.setOnClickListener(v -> {
            if (isOpen1) {
                isOpen1 = false;
                setTextAttribute(filterTypeView, normalColor, downIcon);
            }
            if (isOpen2) {
                isOpen2 = false;
                setTextAttribute(filterSortView, normalColor, downIcon);
            }
            if (!isOpen0) {
                List<OutsideFilterFlagBean> filterBeans = getFilterList(0);
                if (filterBeans.size() > 0) {
                    isOpen0 = true;
                    setTextAttribute(filterPayView, selectColor, upIcon);
                    filterWindow.update(0, filterBeans);
                    filterWindow.setAnimationStyle(R.style.window_anim_style);
                    filterWindow.showAsDropDown(linearLayout);
                } else {
                    ShowMsg.show(OutsideReadingActivity.this, "暂无数据，无法查看");
                }
            } else {
                isOpen0 = false;
                setTextAttribute(filterPayView, normalColor, downIcon);
                filterWindow.dismiss();
            }
        });

        // Same toggle as the pay tab, for filter group 1.
        filterTypeView.setOnClickListener(v -> {
            if (isOpen0) {
                isOpen0 = false;
                setTextAttribute(filterPayView, normalColor, downIcon);
            }
            if (isOpen2) {
                isOpen2 = false;
                setTextAttribute(filterSortView, normalColor, downIcon);
            }
            if (!isOpen1) {
                List<OutsideFilterFlagBean> filterBeans = getFilterList(1);
                if (filterBeans.size() > 0) {
                    isOpen1 = true;
                    setTextAttribute(filterTypeView, selectColor, upIcon);
                    filterWindow.update(1, filterBeans);
                    filterWindow.setAnimationStyle(R.style.window_anim_style);
                    filterWindow.showAsDropDown(linearLayout);
                } else {
                    ShowMsg.show(OutsideReadingActivity.this, "暂无数据，无法查看");
                }
            } else {
                isOpen1 = false;
                setTextAttribute(filterTypeView, normalColor, downIcon);
                filterWindow.dismiss();
            }
        });

        // Same toggle as the pay tab, for filter group 2.
        filterSortView.setOnClickListener(v -> {
            if (isOpen0) {
                isOpen0 = false;
                setTextAttribute(filterPayView, normalColor, downIcon);
            }
            if (isOpen1) {
                isOpen1 = false;
                setTextAttribute(filterTypeView, normalColor, downIcon);
            }
            if (!isOpen2) {
                List<OutsideFilterFlagBean> filterBeans = getFilterList(2);
                if (filterBeans.size() > 0) {
                    isOpen2 = true;
                    setTextAttribute(filterSortView, selectColor, upIcon);
                    filterWindow.update(2, filterBeans);
                    filterWindow.setAnimationStyle(R.style.window_anim_style);
                    filterWindow.showAsDropDown(linearLayout);
                } else {
                    ShowMsg.show(OutsideReadingActivity.this, "暂无数据，无法查看");
                }
            } else {
                isOpen2 = false;
                setTextAttribute(filterSortView, normalColor, downIcon);
                filterWindow.dismiss();
            }
        });

        adapter.setOnItemClickListener((adapter, view, position) ->
                OutsideReadingDetailActivity.start(OutsideReadingActivity.this, this.adapter.getData().get(position).getId()));

        // Tapping an unchecked option selects it as the group's only choice. If another option in
        // the group was checked, its key in `secondList` is replaced in place; otherwise the new
        // key is appended. Example: A is checked and `secondList` is [A, X]; tapping B gives [B,
        // X]. Tapping the checked option clears the group instead and restores the tab's default
        // label. Either way the list then reloads from page 1.
        filterWindow.setOnFilterItemClickListener((view, groupPosition, childPosition, chlidId) -> {
            OutsideFilterBean.FilterBean filterBean = outsideFilterBean.getFilter().get(groupPosition);
            String key = filterBean.getKey();
            String val = filterBean.getValue();
            List<OutsideFilterFlagBean> options = filterBean.getOptions();
            OutsideFilterFlagBean flagBean = options.get(childPosition);
            String childKey = flagBean.getKey();
            String content = flagBean.getContent();
            if (!flagBean.isChecked()) {
                if (!firstList.contains(key)) {
                    firstList.add(key);
                }
                // Position in `secondList` of the group's previously checked option, or -1 when
                // none is checked or its key is not in the list.
                int index = -1;
                for (int i = 0; i < options.size(); i++) {
                    if (options.get(i).isChecked()) {
                        index = secondList.indexOf(options.get(i).getKey());
                        break;
                    }
                }
                MyLog.d(TAG, "index = " + index);
                if (index >= 0) {
                    secondList.set(index, childKey);
                } else {
                    secondList.add(childKey);
                }

                // Option objects are shared with the popup (`getFilterList` copies only the list,
                // not its elements), so these flag changes are what the popup displays.
                for (OutsideFilterFlagBean optionBean : options
                ) {
                    optionBean.setChecked(false);
                }
                flagBean.setChecked(true);
                switch (groupPosition) {
                    case 0:
                        filterPayView.setText(content);
                        break;
                    case 1:
                        filterTypeView.setText(content);
                        break;
                    case 2:
                        filterSortView.setText(content);
                        break;
                }
            } else {
                if (firstList.contains(key)) {
                    firstList.remove(key);
                }
                if (secondList.contains(childKey)) {
                    secondList.remove(childKey);
                }
                for (OutsideFilterFlagBean optionBean : options
                ) {
                    optionBean.setChecked(false);
                }
                switch (groupPosition) {
                    case 0:
                        filterPayView.setText(val);
                        break;
                    case 1:
                        filterTypeView.setText(val);
                        break;
                    case 2:
                        filterSortView.setText(val);
                        break;
                }
            }
            filterWindow.getAdapter().notifyItemChanged(childPosition);
            // `autoRefresh` fires `onRefresh`, which resets `pageIndex` to 1 before requesting.
            refreshLayout.autoRefresh();
        });

        // Runs however the popup closes, including by tapping outside it, so the tab arrows and
        // colours always return to the closed state.
        filterWindow.setOnDismissListener(() -> {
            isOpen0 = false;
            isOpen1 = false;
            isOpen2 = false;
            setTextAttribute(filterPayView, normalColor, downIcon);
            setTextAttribute(filterTypeView, normalColor, downIcon);
            setTextAttribute(filterSortView, normalColor, downIcon);
        });
    }

    /**
     * 请求过滤集合数据
     */
    private void requestFilterData() {
        // The loading page is hidden on both success and failure. On failure the error is only
        // logged, so no list request follows.
        showLoading();
        MyHttpUtils http = new MyHttpUtils();
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_OutsideFilter(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String content) {
                hideOtherPage();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String data = jsonObject.getString("data");
                    // Any parse error, including a missing `data` field, lands in the catch below;
                    // the tabs then keep their labels and no list request is made.
                    outsideFilterBean = gson.fromJson(data, filterType);
                    List<OutsideFilterBean.FilterBean> list = outsideFilterBean.getFilter();
                    if (list != null && list.size() > 0) {
                        // Labels only as many tabs as there are groups. With more than three
                        // groups no case matches, and no tab gets a default label here.
                        switch (list.size()) {
                            case 1:
                                filterPayView.setText(list.get(0).getValue());
                                break;
                            case 2:
                                filterPayView.setText(list.get(0).getValue());
                                filterTypeView.setText(list.get(1).getValue());
                                break;
                            case 3:
                                filterPayView.setText(list.get(0).getValue());
                                filterTypeView.setText(list.get(1).getValue());
                                filterSortView.setText(list.get(2).getValue());
                                break;
                        }

                        // Scans every option of every group. Each option whose key equals
                        // `classId` is checked, its group and option keys are recorded, and its
                        // text goes on the tab (first three groups only).
                        for (int i = 0; i < list.size(); i++) {
                            for (int j = 0; j < list.get(i).getOptions().size(); j++) {
                                OutsideFilterFlagBean optionBean = list.get(i).getOptions().get(j);
                                if (TextUtils.equals(classId, optionBean.getKey())) {
                                    optionBean.setChecked(true);
                                    firstList.add(list.get(i).getKey());
                                    secondList.add(list.get(i).getOptions().get(j).getKey());
                                    switch (i) {
                                        case 0:
                                            filterPayView.setText(optionBean.getContent());
                                            break;
                                        case 1:
                                            filterTypeView.setText(optionBean.getContent());
                                            break;
                                        case 2:
                                            filterSortView.setText(optionBean.getContent());
                                            break;
                                    }
                                }
                            }
                        }

                        // An empty or null group list skips this as well, leaving the list empty.
                        if (isFirst) {
                            requestOutsideList();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(int code, String message) {
                hideOtherPage();
                MyLog.e(TAG, "request filter list fail,code = " + code + "message = " + message);
            }
        });
    }

    /**
     * 通过index来获取对应的过滤集合数据
     *
     * @param index 0：是否付费 1：书籍类型 2：排序
     */
    private List<OutsideFilterFlagBean> getFilterList(int index) {
        // An empty result makes the tab click handler show the no-data toast instead of opening
        // the popup. The index-range check covers servers that return fewer than three groups.
        if (outsideFilterBean == null) return new ArrayList<>();
        List<OutsideFilterBean.FilterBean> list = outsideFilterBean.getFilter();
        if (list == null || list.size() <= 0) {
            return new ArrayList<>();
        } else {
            if (index >= list.size()) return new ArrayList<>();
            List<OutsideFilterFlagBean> options = list.get(index).getOptions();
            // Copies the list so the popup's adapter holds its own list, while the option objects
            // stay shared with `outsideFilterBean`.
            return new ArrayList<>(options);
        }
    }

    /**
     * 请求课外阅读列表
     */
    private void requestOutsideList() {
        MyHttpUtils http = new MyHttpUtils();
        http.addBodyParam("pageNum", String.valueOf(pageIndex));
        http.addBodyParam("pageSize", "10");
        Pair<String, String> pair = checkParams();
        String firstParam = pair.first;
        String secondParam = pair.second;
        // From here on `classId` is non-empty whenever a second parameter was found, so later
        // calls to `checkParams` take the joined-list branch.
        classId = pair.second;
        MyLog.d(TAG, "firstParam = " + firstParam + ",secondParam = " + secondParam);
        http.addBodyParam("keyExternal", firstParam);
        http.addBodyParam("keyInside", secondParam);
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_OutsideList(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String content) {
                isFirst = false;
                // Only one of refresh or load-more is in progress, and finishing the idle one is
                // harmless, so both are finished unconditionally.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String data = jsonObject.getString("data");
                    OutsideReadingBean bean = gson.fromJson(data, orType);
                    List<OutsideReadingBean.ListBean> list = bean.getList();
                    // Page 1 replaces the rows and later pages append. An empty first page clears
                    // the list, while an empty later page shows a "no more data" toast.
                    if (list != null && list.size() > 0) {
                        if (pageIndex == 1) {
                            adapter.setNewData(list);
                        } else {
                            adapter.addData(list);
                        }
                    } else {
                        if (pageIndex == 1) {
                            adapter.setNewData(new ArrayList<>());
                        } else {
                            ShowMsg.show(OutsideReadingActivity.this, "暂无更多数据！");
                        }
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                } catch (Exception e) {
                    // Malformed data is handled like an empty page, but with a "data error" toast
                    // on later pages.
                    e.printStackTrace();
                    if (pageIndex == 1) {
                        adapter.setNewData(new ArrayList<>());
                    } else {
                        ShowMsg.show(OutsideReadingActivity.this, "数据异常，请稍候再试！");
                    }
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }
            }

            @Override
            public void fail(int code, String message) {
                // Network failure clears the list on page 1, or shows the server message on later
                // pages, and rolls `pageIndex` back.
                MyLog.e(TAG, "request outside list fail,code = " + code + ",message = " + message);
                isFirst = false;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (pageIndex == 1) {
                    adapter.setNewData(new ArrayList<>());
                } else {
                    ShowMsg.show(OutsideReadingActivity.this, message);
                }
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        });
    }

    /**
     * 参数转换，以逗号连接
     */
    private String buildParams(List<String> list) {
        // Joins with commas, e.g. ["a", "b", "c"] becomes "a,b,c". A null or empty list gives "".
        // Because emptiness is tested on the running result, an empty first entry is swallowed:
        // ["", "b"] becomes "b".
        if (list != null && list.size() > 0) {
            String result = "";
            for (String str :
                    list) {
                if (TextUtils.isEmpty(result)) {
                    result = str;
                } else {
                    result += ("," + str);
                }
            }
            return result;
        }
        return "";
    }

    /**
     * Returns (group keys, option keys) for the list request. With no `classId`, it takes the
     * first group's key and that group's first option key, for example ("pay", "free"); it yields
     * ("", "") when filters have not loaded. Otherwise it joins `firstList` and `secondList`.
     */
    private Pair<String, String> checkParams() {
        String firstParam = "";
        String secondParam = "";
        if (TextUtils.isEmpty(classId)) {//没有传入的类别id，则默认取第一组的第一项
            List<OutsideFilterBean.FilterBean> filterList = outsideFilterBean != null ? outsideFilterBean.getFilter() : null;
            if (filterList != null && filterList.size() > 0) {
                OutsideFilterBean.FilterBean filterBean = filterList.get(0);
                firstParam = filterBean.getKey();
                List<OutsideFilterFlagBean> optionList = filterBean.getOptions();
                if (optionList != null && optionList.size() > 0) {
                    secondParam = optionList.get(0).getKey();
                }
            }
        } else {//传入的类别ID
            firstParam = buildParams(firstList);
            secondParam = buildParams(secondList);
        }
        return new Pair<>(firstParam, secondParam);
    }

    /**
     * Sets the text colour and puts the arrow at the end side, clearing any other compound
     * drawables on the view.
     */
    private void setTextAttribute(TextView textView, int textColor, Drawable icon) {
        textView.setTextColor(textColor);
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null);
    }

    /**
     * Launches this screen; pass null or "" as `classId` to use the default first-option
     * selection.
     */
    public static void start(Context context, String classId) {
        Intent intent = new Intent(context, OutsideReadingActivity.class);
        intent.putExtra("classId", classId);
        context.startActivity(intent);
    }

    /**
     * The retry action re-runs the filter request, which requests the list again only while
     * `isFirst` is still true.
     */
    public void showNullContentPage(String msg) {
        super.showNullContentPage(new onRefreshContentListener() {
            @Override
            public void onRefresh() {
                requestFilterData();
            }
        }, msg);
    }

    /**
     * With no thread mode set, EventBus delivers on the posting thread, whereas the VIP event
     * below is forced to the main thread; both restart the list from page 1.
     */
    @Subscribe
    public void onOutsideBookBuyUpdateEvent(OutsideBookBuyEvent event) {
        refreshLayout.autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipBuyEvent(VipBuyEvent event) {
        refreshLayout.autoRefresh();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown, so no event is delivered to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
