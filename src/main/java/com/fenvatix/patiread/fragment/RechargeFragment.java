/*
 * Loads the list of recharge products from the server and shows it in a two-column grid, with a
 * footer holding the agreement toggle and the agreement link. The response's "data" object is
 * parsed with Gson into bean, handed to the adapter, and the first product becomes the default
 * selection in id. Tapping an item replaces id and pushes the confirm text to the host
 * MallActivity; confirm() or the in-layout button then opens PayWayListDialog for that id, but
 * only while the agreement is accepted. Payment results arrive as EventBus events (registered in
 * onCreate, unregistered in onDestroy), which set isShowPayDialog so that the next onResume
 * dismisses the dialog.
 */
package com.fenvatix.patiread.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.MallActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.RechargeAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.RechargeFragBean;
import com.fenvatix.patiread.event.AliPayResultEvent;
import com.fenvatix.patiread.event.WeiXinPayResultEvent;
import com.fenvatix.patiread.h5.H5Activity;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.pay.alipay.PayResult;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.fenvatix.patiread.view.dialog.PayWayListDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 充值的fragment
 */
public class RechargeFragment extends BaseFragment {
    private static final String TAG = "RechargeFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Host activity, cast in onCreate, so this fragment only works inside a MallActivity;
     * otherwise the cast throws ClassCastException.
     */
    private MallActivity activity;

    private String mParam1;
    private String mParam2;

    private RecyclerView recyclerView;
    private RechargeAdapter adapter;
    private GridLayoutManager manager;

    /**
     * 充值的实体
     */
    private RechargeFragBean bean;
    private Gson gson = new Gson();
    /**
     * Reflective type handed to Gson so that the "data" JSON is built as a RechargeFragBean.
     */
    private Type type = new TypeToken<RechargeFragBean>() {}.getType();

    /**
     * 是否同意协议
     * true    同意
     * false   不同意
     */
    private boolean isSelect = true;
    /**
     * 商品的ID
     */
    private String id = "";

    private PayWayListDialog payWayListDialog;
    /**
     * 是否显示支付Dialog
     */
    private boolean isShowPayDialog = false;

    /**
     * 初始化完成后的确定按钮的文字
     */
    public String initConfirmText = "";

    public static RechargeFragment newInstance(String param1, String param2) {
        RechargeFragment fragment = new RechargeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cast and EventBus registration happen before any view exists, so the pay-result handlers
        // can fire even before the list has loaded.
        activity = (MallActivity) getActivity();
        EventBus.getDefault().register(this);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        MyLog.d(TAG, "mParam1 = " + mParam1 + ",mParam2 = " + mParam2);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The layout is inflated into the base fragment's content group rather than returned from
        // onCreateView, and recyclerView must be found before initViews runs because initViews
        // configures it.
        View contentView = mInflater.inflate(R.layout.fragment_recharge, getContentGroup(), false);
        setContentView(contentView);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.frag_recharge_recycler_view);

        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        hideTitle();

        payWayListDialog = new PayWayListDialog();

        // Two columns per row; the span-size lookup set after loading widens the footer to both
        // columns.
        manager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(manager);
        // Starts empty, and requestRechargeList later swaps in the server list with setNewData.
        adapter = new RechargeAdapter(new ArrayList<RechargeFragBean.PtbListBean>());
        recyclerView.setAdapter(adapter);

        View bottomView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recharge_bottom, recyclerView, false);
        // The footer sits after the data rows, so its adapter position equals the product count,
        // which the span lookup relies on.
        adapter.addFooterView(bottomView);

        // 列表点击监听
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // 设置选中ID
            id = this.adapter.getData().get(position).getId();

            // The adapter keeps the click position to redraw the selection, and the full refresh
            // repaints the previously selected cell as well.
            this.adapter.setClickPosition(position);
            this.adapter.notifyDataSetChanged();

            initConfirmText = "家长确认充值";
            activity.setConfirmText(initConfirmText);
        });

        // 是否同意协议按钮
        ImageView recharge_select_view = (ImageView) bottomView.findViewById(R.id.recharge_select_view);
        // Starts selected to match isSelect, whose initial value is true, so the agreement counts
        // as accepted until the user taps it.
        recharge_select_view.setSelected(true);
        recharge_select_view.setOnClickListener(v -> {
            isSelect = !isSelect;
            recharge_select_view.setSelected(isSelect);
        });

        // 查看协议按钮
        SpannableString agreement_string = new SpannableString("我已阅读并同意");
        // The span covers the whole string; the grey prefix and the darker agreement title are
        // concatenated below into one TextView.
        agreement_string.setSpan(new ForegroundColorSpan(Color.parseColor("#ACACAC")),
                0,"我已阅读并同意".length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString user_agreeement_string = new SpannableString("《会员服务协议》");
        user_agreeement_string.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")),
                0,"《会员服务协议》".length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(agreement_string);
        spannableStringBuilder.append(user_agreeement_string);

        TextView recharge_user_agreement_view = (TextView) bottomView.findViewById(R.id.recharge_user_agreement_view);
        recharge_user_agreement_view.setText(spannableStringBuilder);
        // 查看协议点击事件
        recharge_user_agreement_view.setOnClickListener(v -> {
            H5Activity.showH5(getActivity(), null, "", "http://app.example/h5/app/agreements.html",  "爬梯朗读用户服务协议", "", false);
        });

        // 支付按钮
        TextView recharge_confirm_view = (TextView) findViewById(R.id.recharge_confirm_view);
        // 确定按钮点击监听
        recharge_confirm_view.setOnClickListener(v -> {
            // The fragment can be detached when the click arrives, and both the toast and the
            // dialog's FragmentManager need the activity.
            if (getActivity() == null) {
                return;
            }

            // 检查是否同意协议
            if (!isSelect) {
                ShowMsg.show(getActivity(), "请先同意《用户服务协议》");
                return;
            }

            // id is the first product's id after loading, or "" if no list has loaded and nothing
            // was tapped.
            payWayListDialog.setId(id);
            payWayListDialog.show(getActivity().getSupportFragmentManager(), "payWay");
        });
    }

    @Override
    protected void initData() {
        requestRechargeList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 显示支付Dialog后，关闭Dialog
        if (isShowPayDialog && payWayListDialog != null) {
            isShowPayDialog = false;
            payWayListDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering pairs with the registration in onCreate; without it EventBus would keep
        // delivering events to a destroyed fragment.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * 获取充值列表集合
     */
    private void requestRechargeList() {
        // A POST with no body parameters. Success, empty and error outcomes each end on
        // hideOtherPage or an empty page, and every empty page retries by calling this method
        // again.
        showLoading();

        MyHttpUtils net = new MyHttpUtils();
        net.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getRechargeUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String jsonString) {
                hideOtherPage();
                try {
                    JSONObject obj = new JSONObject(jsonString);
                    // getString throws when "data" is missing, which lands in the catch branch and
                    // shows the error page.
                    String dataJsonString = obj.getString("data");
                    bean = gson.fromJson(dataJsonString, type);
                    if (bean == null ||bean.getPtbList() == null || bean.getPtbList().size() <= 0) {
                        showNullContentPage(new onRefreshContentListener() {
                            @Override
                            public void onRefresh() {
                                requestRechargeList();
                            }
                        }, "暂无更多数据");
                        return;
                    }

                    List<RechargeFragBean.PtbListBean> list = bean.getPtbList();

                    adapter.setNewData(list);

                    // For a list of 5 products, positions 0–4 take one column each and position 5,
                    // the footer, returns 2 and fills the whole row.
                    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (position >= list.size()) {
                                return 2;
                            }
                            return 1;
                        }
                    });

                    // 默认选中Item
                    id = list.get(0).getId();
                    initConfirmText = "家长确认充值";

                    // 请求网络成功后，通知确定按钮的文字
                    if (onButtonAlreadyListener != null) {
                        onButtonAlreadyListener.result(initConfirmText);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // 异常
                    showNullContentPage(new onRefreshContentListener() {
                        @Override
                        public void onRefresh() {
                            requestRechargeList();
                        }
                    }, "数据异常，请稍候再试！");
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                hideOtherPage();
                showNullContentPage(new onRefreshContentListener() {
                    @Override
                    public void onRefresh() {
                        requestRechargeList();
                    }
                }, MessageFormat.format("网络请求失败 code = {0},message = {1}", errorCode, errorMsg));
            }
        });
    }

    /**
     * 微信支付结果的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeiXinPayResultEvent(WeiXinPayResultEvent event) {
        MyLog.d(TAG, "code = " + event.getCode());

        // Both payment handlers set this flag whatever the outcome, so the dialog is closed on the
        // next resume after any result.
        isShowPayDialog = true;

        // Code 0 is logged as success and -1 or -2 as failure; every case only writes a log line
        // and shows nothing to the user.
        switch (event.getCode()) {
            case 0:
                MyLog.d(TAG, "微信支付成功！");
                break;

            case -1:
            case -2:
                MyLog.e(TAG, "微信支付失败！");
                break;

            default:
                break;
        }
    }

    /**
     * 支付宝支付结果的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAliPayResultEvent(AliPayResultEvent event) {
        isShowPayDialog = true;

        // PayResult is built from the raw result carried by the event, and its status string
        // drives the toast below.
        PayResult payResult = new PayResult(event.getResult());
        /**
         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
         */
        String resultInfo = payResult.getResultStatus();
        MyLog.d(TAG, "resultStatus = " + resultInfo);

        // 判断resultStatus 为9000则代表支付成功
        switch (resultInfo) {
            case "9000":
                ShowMsg.show(getActivity(), R.string.fh43_pay_success);
                break;
            // Status "8000" shows nothing; "6001" shows the cancel text, and any other status
            // falls to the failure toast.
            case "8000":
                // 支付结果确认中
                break;
            case "6001":
                ShowMsg.show(getActivity(), "取消支付");
                break;

            default:
                ShowMsg.show(getActivity(), R.string.fh43_pay_fail);
        }
    }

    /**
     * 确认按钮点击监听
     */
    public void confirm() {
        if (getActivity() == null) {
            return;
        }

        // 检查是否同意协议
        if (!isSelect) {
            ShowMsg.show(getActivity(), "请先同意《用户服务协议》");
            return;
        }

        payWayListDialog.setId(id);
        payWayListDialog.show(getActivity().getSupportFragmentManager(), "payWay");
    }

    public void setListener(MallActivity.OnButtonAlreadyListener onButtonAlreadyListener) {
        this.onButtonAlreadyListener = onButtonAlreadyListener;
    }

    /**
     * Set by the host through setListener and read once, after a successful load, to supply the
     * initial confirm text.
     */
    public MallActivity.OnButtonAlreadyListener onButtonAlreadyListener;
}
