/*
 * Shows a four-column grid of head frames loaded by a POST request, keeps one frame selected, and
 * lets the user buy it or put it on. requestHeadFrameData fills the adapter and preselects the
 * first row by copying its id, status, price, name and avatorFrameId into fields, and item clicks
 * overwrite those same fields. confirm() and the footer button read the fields: status "0" asks
 * for confirmation and then calls sendUserHeadFrameRequest, and status "1" calls
 * gotoExchangeHeadFrame. A successful purchase marks the clicked row as owned, updates
 * MallActivity's button text and posts a sticky RefreshFrameEvent. initViews must run before
 * initData, because the load callback uses gridLayoutManager and adapter.
 */
package com.fenvatix.patiread.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenvatix.patiread.MallActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.BuyHeadFrameAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.BuyHeadFrameBean;
import com.fenvatix.patiread.event.ChangeIndexEvent;
import com.fenvatix.patiread.event.RefreshFrameEvent;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class BuyHeadFrameFragment extends BaseFragment {
    private static final String TAG = "BuyHeadFrameFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private Gson gson = new Gson();
    private RecyclerView recyclerView;
    private BuyHeadFrameAdapter adapter;
    /**
     * Gson target type for the object under the reply's "data" key.
     */
    private Type type = new TypeToken<BuyHeadFrameBean>(){}.getType();
    private BuyHeadFrameBean bean;
    private ProgressDialog progressDialog;
    private GridLayoutManager gridLayoutManager;
    private String price = "0";
    private String frameName;
    private String id;
    private String status;
    private String avatorFrameId;
    /**
     * Index of the row that a successful purchase updates. Loading does not change it, so a
     * purchase of the preselected first row without any click still updates row 0.
     */
    private int clickPosition = 0;

    private MallActivity activity;

    private String mParam1;
    private String mParam2;

    /**
     * Told the initial button text once a load succeeds. If it is set only after the load, that
     * single notification is missed.
     */
    public MallActivity.OnButtonAlreadyListener onButtonAlreadyListener;

    public BuyHeadFrameFragment() {
        // Required empty public constructor
    }

    /**
     * "确认兑换" while the selected frame is unowned (status "0"), and "确认使用" once it is owned (status
     * "1").
     */
    public String initConfirmText = "";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BuyHeadFrameFragment.
     */
    public static BuyHeadFrameFragment newInstance(String param1, String param2) {
        BuyHeadFrameFragment fragment = new BuyHeadFrameFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if another activity hosts this fragment. Later code
        // calls setConfirmText on this reference.
        activity = (MallActivity) getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        MyLog.d(TAG, "mParam1 = " + mParam1 + ",mParam2 = " + mParam2);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout is inflated into BaseFragment's content group before initViews looks up its
        // views.
        setContentView(mInflater.inflate(R.layout.fragment_buy_head_frame, getContentGroup(), false));
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        hideTitle();
        recyclerView = (RecyclerView) findViewById(R.id.bhf_recycler_view);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("请稍候...");
        // The dialog cannot be dismissed by the user while a request is pending. Only
        // dismissProgress closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        //设置recyclerview的排列
        gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        // Four items per row. The span lookup set after loading lets the footer take a full row.
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new BuyHeadFrameAdapter(activity, new ArrayList<>());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_buy_head_frame_bottom, recyclerView, false);
        // The footer holds the confirm button, so confirmView is looked up in this inflated view
        // and not in the fragment layout.
        adapter.setFooterView(view);
        TextView confirmView = (TextView) view.findViewById(R.id.bhf_confirm_user_view);
        //给recyclerview设置adapter
        recyclerView.setAdapter(adapter);
        if (getActivity() != null) {
            //Recyclerview添加分割线
            recyclerView.addItemDecoration(new HorizontalDividerItemDecoration
                    .Builder(getActivity())
                    .colorResId(R.color.line_color_7)
                    .build());
        }

        //给ReCyclerview的Item设置点击事件
        adapter.setOnItemClickListener((quickAdapter,itemView,position)->{
            // bean stays null until the first successful load, so clicks before then are ignored.
            // position indexes bean's list, which is the same list handed to the adapter by
            // setNewData.
            if (bean!=null){
                clickPosition = position;
                //准备购买头像框
                BuyHeadFrameBean.AvatorFrameListBean listBean = bean.getAvatorFrameList().get(position);
                //把item的ID全局变量，以便后面请求需要用到
                id = listBean.getId();
                //状态也是一个全局变量，以便后面去做一些逻辑处理
                status = listBean.getStatus();
                //点击是的价格也应该设置为全局变量，在后面弹出一个Dialog的时候需要使用
                price = listBean.getPrice();
                //这个是名字，也是后面弹出Dialog提示框的时候需要用到的
                frameName = listBean.getName();
                //这个ID是后面请求使用的接口需要的
                avatorFrameId = listBean.getAvatorFrameId();
                //记录选中的位置
                adapter.setClickPosition(position);
                //刷新recyclerview
                adapter.notifyDataSetChanged();

                // A status other than "0" or "1" still updates the selection fields but leaves the
                // button text unchanged.
                switch (status){
                    case "0":
                        //准备购买头像框
                        initConfirmText = "确认兑换";
                        confirmView.setText(initConfirmText);
                        activity.setConfirmText(initConfirmText);
                        break;
                    case "1":
                        initConfirmText = "确认使用";
                        confirmView.setText(initConfirmText);
                        activity.setConfirmText(initConfirmText);
                        break;
                }
            }
        });

        // Runs the same checks and branches as confirm(). A change to one should be made in both.
        confirmView.setOnClickListener(v->{
            if (getActivity()==null)
                return;
            // id is empty until a load preselects a row or the user clicks one.
            if (TextUtils.isEmpty(id)){
                ShowMsg.show(getActivity(),"请选择一个头像框");
                return;
            }
            if (TextUtils.isEmpty(status)){
                ShowMsg.show(getActivity(),"状态异常！");
                return;
            }
            switch (status){
                case "0":
                    //未拥有
                    String message = "大王确认花费"+price+"朗读币兑换"+frameName+"头像框吗？";
                    // The purchase runs from the negative-button slot labelled "确定", and the
                    // positive slot labelled "取消" only closes the dialog. The buttons are placed
                    // according to their slots, not their labels.
                    new android.support.v7.app.AlertDialog.Builder(getActivity()).setMessage(message).setNegativeButton("确定", (dialog, which) -> {
                        showProgress();
                        sendUserHeadFrameRequest();
                    }).setPositiveButton("取消",null).show();
                    break;
                case "1":
                    //已拥有
                    showProgress();
                    gotoExchangeHeadFrame();
                    break;
            }
        });
    }

    @Override
    protected void initData() {
        requestHeadFrameData();
    }

    private void requestHeadFrameData() {
        showLoading();
        MyHttpUtils httpUtils = new MyHttpUtils();
        // Sent without body parameters. Each call builds a new MyHttpUtils.
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getAvatorFrameListUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String json) {
                // Clears the loading page before parsing, so each outcome below either shows the
                // list or replaces it with a message page.
                hideOtherPage();
                try {
                    JSONObject object = new JSONObject(json);
                    // getString throws if "data" is missing, and the catch below then shows the
                    // data-error page.
                    String def = object.getString("data");
                    MyLog.d(TAG,def);

                    bean = gson.fromJson(def,type);

                    // A null bean, a null list or an empty list shows the empty page. Its retry
                    // calls this method again.
                    if (bean == null || bean.getAvatorFrameList() == null || bean.getAvatorFrameList().size() <= 0){
                        showNullContentPage(new onRefreshContentListener() {
                            @Override
                            public void onRefresh() {
                                requestHeadFrameData();
                            }
                        },"暂无更多数据");
                        return;
                    }

                    List<BuyHeadFrameBean.AvatorFrameListBean> list = bean.getAvatorFrameList();

                    //给最后一个Item的样式
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (position >= list.size()){
                                return 4;
                            }
                            return 1;
                        }
                    });

                    adapter.setNewData(list);

                    // Always true here, because an empty list returned above.
                    if (list.size() > 0){
                        //初始化一些确认按钮上面的字体内容
                        initConfirmText = (TextUtils.equals(list.get(0).getStatus(),"0")) ? "确认兑换":"确认使用";
                        // 第一个Item是默认的 需要更新全局变量要使用
                        id = list.get(0).getId();
                        status = list.get(0).getStatus();
                        price = list.get(0).getPrice();
                        frameName = list.get(0).getName();
                        avatorFrameId = list.get(0).getAvatorFrameId();
                        //更新按钮字体
                        if (onButtonAlreadyListener!=null){
                            onButtonAlreadyListener.result(initConfirmText);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or JSON error ends here and shows a retryable error page.
                    showNullContentPage(new onRefreshContentListener() {
                        @Override
                        public void onRefresh() {
                            requestHeadFrameData();
                        }
                    },"数据异常，请稍候再试！");
                }
            }

            @Override
            public void fail(int code, String message) {
                MyLog.e(TAG,"网络请求失败 code = "+code+",message = "+message);
                // The failure code and message appear on the retry page itself.
                showNullContentPage(new onRefreshContentListener() {
                    @Override
                    public void onRefresh() {
                        requestHeadFrameData();
                    }
                },"网络异常，请稍候再试！ code = "+code+",message = " +message);
            }
        });
    }

    private void sendUserHeadFrameRequest() {
        MyHttpUtils httpUtils = new MyHttpUtils();
        // The purchase sends the selected row's id as itemId, which is a different field from the
        // avatorFrameId used to wear a frame.
        httpUtils.addBodyParam("itemId",id);
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getexchangeAvatorFrameUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String json) {
                // The dialog is closed before parsing, so it goes away whatever the reply holds.
                dismissProgress();
                try {
                    // The reply's status; on success the selection's status field takes its row's.
                    String status = new JSONObject(json).getJSONObject("data").getString("status");
                    // The reply is parsed a second time to read "message". Both reads throw into
                    // the catch if "data" lacks a key.
                    String message = new JSONObject(json).getJSONObject("data").getString("message");
                    // "0" shows the server's message, "1" is success, and "2" means too little
                    // balance. Any other value only leaves the dialog closed.
                    switch (status){
                        case "0":
                            ShowMsg.show(getActivity(),message);
                            break;
                        case "1":
                            //兑换成功，要更新数据
                            BuyHeadFrameBean.AvatorFrameListBean listBean = adapter.getData().get(clickPosition);
                            listBean.setStatus("1");
                            // An owned frame is shown with price "0". Its status "1" makes the
                            // next confirm wear it instead of buying it again.
                            listBean.setPrice("0");
                            BuyHeadFrameFragment.this.status = listBean.getStatus();
                            adapter.notifyItemChanged(clickPosition);
                            initConfirmText = "确认使用";
                            activity.setConfirmText(initConfirmText);
                            // Posted sticky, so a subscriber that registers later still receives
                            // the refresh.
                            EventBus.getDefault().postSticky(new RefreshFrameEvent());
                            ShowMsg.show(getActivity(),message);
                            break;
                        case "2":
                            showGoToRecharge();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowMsg.show(getActivity(),"数据异常，请稍候再试！");
                }
            }

            @Override
            public void fail(int code, String message) {
                MyLog.e(TAG,"code = "+code+",message = "+message);
                dismissProgress();
                ShowMsg.show(getActivity(),message);
            }
        });
    }

    private void gotoExchangeHeadFrame(){
        MyHttpUtils httpUtils = new MyHttpUtils();
        // The selected row's avatorFrameId identifies the frame to wear.
        httpUtils.addBodyParam("avatorFrameId",avatorFrameId);
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.setAvatorFrameUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String json) {
                dismissProgress();
                try {
                    JSONObject object = new JSONObject(json).getJSONObject("data");
                    String status = object.getString("status");
                    String message = object.getString("message");
                    // Both statuses only show the server's message. No local row or button state
                    // changes.
                    switch (status){
                        case "0":
                            ShowMsg.show(getActivity(),message);
                            break;
                        case "1":
                            ShowMsg.show(getActivity(),message);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowMsg.show(getActivity(),"数据异常，请稍候再试！");
                }
            }

            @Override
            public void fail(int code, String message) {
                MyLog.e(TAG,"fail: code ="+code+",message = "+message) ;
                dismissProgress();
                ShowMsg.show(getActivity(),message);
            }
        });
    }

    /**
     * Stops early if the fragment is detached, because the dialog needs an activity context.
     */
    private void showGoToRecharge() {
        if (getActivity() == null)
            return;
        new android.support.v7.app.AlertDialog.Builder(getActivity()).setMessage("您当前余额不足，建议去充值后再来兑换").setNegativeButton("确认", (dialog, which) -> {
            // Posted as a normal event, not a sticky one, so only subscribers registered at this
            // moment receive it.
            EventBus.getDefault().post(new ChangeIndexEvent(0));
        }).setPositiveButton("取消",null).show();
    }

    private void showProgress() {
        // The checks keep the dialog from being shown twice or dismissed when it is not showing.
        if (progressDialog != null && !progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Entry point for the activity's own confirm button. It repeats the footer button's checks and
     * branches.
     */
    public void confirm() {
        if (getActivity()==null)
            return;
        if (TextUtils.isEmpty(id)){
            ShowMsg.show(getActivity(),"请选择一个头像框");
            return;
        }
        if (TextUtils.isEmpty(status)){
            ShowMsg.show(getActivity(),"状态异常！");
            return;
        }
        switch (status){
            case "0":
                //未拥有
                String message = "大王确认花费"+price+"朗读币兑换"+frameName+"头像框吗？";
                new android.support.v7.app.AlertDialog.Builder(getActivity()).setMessage(message).setNegativeButton("确定", (dialog, which) -> {
                    showProgress();
                    sendUserHeadFrameRequest();
                }).setPositiveButton("取消",null).show();
                break;
            case "1":
                //已拥有
                showProgress();
                gotoExchangeHeadFrame();
                break;
        }
    }

    /**
     * Must be called before the load succeeds for the listener to receive the initial button text.
     */
    public void setListener(MallActivity.OnButtonAlreadyListener listener) {
        onButtonAlreadyListener = listener;
    }
}
