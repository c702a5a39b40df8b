/*
 * Shows the head frames the user has already bought in a four-column grid, with an entry for the
 * plain avatar always placed first, and lets the user pick one to wear. The sticky
 * HeadImageUrlEvent supplies the avatar URL and the URL of the frame currently worn. The response
 * handler in requestHeadFrameData reads both when it builds the list and decides which item starts
 * checked. Tapping an item checks only that item and posts its id to the server. A
 * RefreshFrameEvent sets a flag, and the next onResume reloads the list once.
 */
package com.fenvatix.patiread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvatix.patiread.MallActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.MyAlreadyBuyHeadFrameAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.HeadFrameBean;
import com.fenvatix.patiread.event.HeadImageUrlEvent;
import com.fenvatix.patiread.event.RefreshFrameEvent;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MyAlreadyBuyHeadFrameFragment extends BaseFragment {
    private static final String TAG = "MyAlreadyBuyHeadFrameFragment";
    private View rootView;
    private TextView exchangeView;

    MyAlreadyBuyHeadFrameAdapter adapter;
    GridLayoutManager gridLayoutManager;
    Gson gson = new Gson();
    /**
     * Gson needs the full generic type to build a List<HeadFrameBean>, because a plain List.class
     * would lose the element type.
     */
    Type type = new TypeToken<List<HeadFrameBean>>() {
    }.getType();
    /**
     * Set by onRefreshFrameEvent and cleared in onResume, so one event causes at most one reload.
     */
    private boolean isCanRefresh = false;

    /**
     * Avatar URL from HeadImageUrlEvent, used as the image of the avatar-only entry at position 0.
     */
    String headImageUrl;
    /**
     * URL-decoded address of the frame currently worn; empty means no frame, which makes the
     * avatar entry the checked one.
     */
    String frameUrl;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView = mInflater.inflate(R.layout.fragment_my_already_buy_head_frame, getContentGroup(), false);
        setContentView(rootView);
        initViews();
        initData();
        initEvent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here also delivers any sticky events already posted, so headImageUrl and
        // frameUrl are filled in at this point; onStop undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isCanRefresh) {
            isCanRefresh = false;
            requestHeadFrameData();
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void initViews() {
        hideTitle();
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.fab_hf_recycler_view);
        // Four columns; the span lookup set after loading gives a full row of 4 to any position
        // past the frame list.
        gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Starts empty and is filled only through setNewData once a response arrives.
        adapter = new MyAlreadyBuyHeadFrameAdapter(getActivity(), new ArrayList<HeadFrameBean>());
        recyclerView.setAdapter(adapter);
        exchangeView = (TextView) findViewById(R.id.fab_hf_exchange_view);
    }

    @Override
    protected void initData() {
        showLoading();
        requestHeadFrameData();
    }

    private void initEvent() {
        exchangeView.setOnClickListener(view -> {
            // getActivity() is null once the fragment is detached, so the click does nothing then.
            if (getActivity() != null) {
                MallActivity.start(getActivity(), 1);
            }
        });

        // Single selection: only the tapped position i stays checked. For example, tapping
        // position 2 in five items unchecks 0, 1, 3 and 4, and re-setting the data redraws the
        // grid.
        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            List<HeadFrameBean> list = adapter.getData();
            for (int i1 = 0; i1 < list.size(); i1++) {
                list.get(i1).setChecked(i1 == i);
            }
            adapter.setNewData(list);
            // Position i counts the avatar entry at index 0. That entry gets no id in this class,
            // so tapping it sends an empty id. Every tap posts a request, even on the item that is
            // already checked.
            String itemId = adapter.getData().get(i).getId();
            if (TextUtils.isEmpty(itemId)) {
                gotoExchangeHeadFrame("");
            } else {
                gotoExchangeHeadFrame(itemId);
            }
        });
    }

    /**
     * 获取已经购买的头像框
     */
    final void requestHeadFrameData() {
        // Asks only for page 1; this screen does no paging.
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("pageNum", "1");
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getchestUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String responseStr) {
                hideOtherPage();
                try {
                    JSONObject jsonObject = new JSONObject(responseStr).getJSONObject("data");
                    // With no "avatorFrameList" key, the grid shows only the avatar entry, marked
                    // as checked.
                    if (!jsonObject.has("avatorFrameList")) {
                        List<HeadFrameBean> list = new ArrayList<>();
                        HeadFrameBean headFrameBean = new HeadFrameBean();
                        headFrameBean.setImage_url(headImageUrl);
                        headFrameBean.setChecked(true);
                        list.add(headFrameBean);
                        adapter.setNewData(list);
                        return;
                    }
                    String listData = jsonObject.getString("avatorFrameList");
                    // Gson returns null for a JSON null, which the next check treats like an empty
                    // list.
                    final List<HeadFrameBean> list = gson.fromJson(listData, type);
                    // An empty list also shows only the avatar entry, but here it is left
                    // unchecked, unlike the missing-key case above.
                    if (null == list || list.size() <= 0) {
                        List<HeadFrameBean> headFrameBeenList = new ArrayList<>();
                        HeadFrameBean headFrameBean = new HeadFrameBean();
                        headFrameBean.setImage_url(headImageUrl);
                        headFrameBeenList.add(headFrameBean);

                        adapter.setNewData(headFrameBeenList);
                    } else {
                        // The lookup reads list.size() each time it runs, so it counts the avatar
                        // entry added below. With 3 bought frames the size is 4: positions 0 to 3
                        // take one column and any later position fills the whole row.
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                if (position >= list.size()) {
                                    return 4;
                                } else {
                                    return 1;
                                }
                            }
                        });
                        // Checks only the frame whose image URL matches frameUrl. When frameUrl is
                        // empty, the checked values stay as parsed from the JSON.
                        if (!TextUtils.isEmpty(frameUrl)) {
                            for (HeadFrameBean item : list) {
                                String image_url = item.getImage_url();
                                if (TextUtils.equals(frameUrl, image_url)) {
                                    item.setChecked(true);
                                } else {
                                    item.setChecked(false);
                                }
                            }
                        }
                        HeadFrameBean headFrameBean = new HeadFrameBean();
                        headFrameBean.setImage_url(headImageUrl);
                        // The avatar entry is checked exactly when no frame is worn.
                        headFrameBean.setChecked(TextUtils.isEmpty(frameUrl));
                        // Putting the avatar first shifts every frame by one position, which the
                        // click handler's index already includes.
                        list.add(0, headFrameBean);
                        adapter.setNewData(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showNullContentPage(() -> {
                        hideOtherPage();
                        showLoading();
                        requestHeadFrameData();
                    }, "数据异常！");
                    ShowMsg.show(getActivity(), "数据异常，请稍候再试！");
                }
            }

            @Override
            public void fail(int code, String message) {
                MyLog.e(TAG, "网络请求失败，code = " + code + ",message = " + message);
                hideOtherPage();
                // A network failure shows the server's message with the same retry action as the
                // parse-error page.
                showNullContentPage(() -> {
                    hideOtherPage();
                    showLoading();
                    requestHeadFrameData();
                }, message);
            }
        });
    }

    /**
     * 兑换头像框
     *
     * @param headFrameItemId 头像框id
     */
    private void gotoExchangeHeadFrame(String headFrameItemId) {
        MyHttpUtils httpUtils = new MyHttpUtils();
        // An empty id is posted when the avatar entry is chosen.
        httpUtils.addBodyParam("avatorFrameId", headFrameItemId);
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.setAvatorFrameUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String responseStr) {
                try {
                    // The result text comes from data.message and is shown as given.
                    JSONObject jsonObject = new JSONObject(responseStr).getJSONObject("data");
                    String message = jsonObject.getString("message");
                    ShowMsg.show(getActivity(), message);
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowMsg.show(getActivity(), "数据异常，请稍候再试！");
                }
            }

            @Override
            public void fail(int code, String message) {
                MyLog.e(TAG, "fail: code =" + code + ",message = " + message);
                ShowMsg.show(getActivity(), message);
            }
        });
    }

    /**
     * Being sticky, this event reaches the fragment even if it was posted before registration. It
     * is handled on the main thread because it touches the adapter.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHeadImageUrlEvent(HeadImageUrlEvent event) {
        headImageUrl = event.getUrl();
        adapter.setImageUrl(headImageUrl);
        try {
            // The frame URL arrives URL-encoded; if UTF-8 decoding is unavailable, frameUrl falls
            // back to empty, meaning no frame is selected.
            frameUrl = URLDecoder.decode(event.getFrameUrl(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            frameUrl = "";
        }
        MyLog.d(TAG, "frameUrl = " + frameUrl + ",headImageUrl = " + headImageUrl);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRefreshFrameEvent(RefreshFrameEvent event){
        // Reloading waits for the next onResume rather than happening here.
        isCanRefresh = true;
        MyLog.d(TAG,"isCanRefresh = true");
    }
}
