/*
 * Shows one user's read and recite works as a paged list in an XListView, as published works (type
 * 1) or unpublished works (type 2). onCreate reads the type and userId arguments, and
 * onActivityCreated inflates the layout, then runs initViews before initData because initData
 * needs mXlv. requestData posts the page in mIndex, and its callback either replaces or extends
 * itemList, the same list the adapter draws from. When the shown user is the logged-in one, a long
 * press opens a popup whose delete button calls deleteRead, which removes the row by position.
 */
package com.fenvatix.patiread.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.MyReadProductionAdapter;
import com.fenvatix.patiread.adapter.MyReadProductionUnpublishAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.MyReadiProductionListData;
import com.fenvatix.patiread.data.ReadBriefInfoData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * Description : 我的朗读背诵作品页面, 公用
 */
public class MyReadProductionFragment extends BaseFragment{
    public static final String TAG = MyReadProductionFragment.class.getName();
    private FragmentActivity activity;

    //1,已发布作品
    //2,未发布作品
    private int type;

    /**
     * 1-based page number sent as pageNum. Refresh resets it to 1, load-more raises it before the
     * request, and fail lowers it again.
     */
    private int mIndex = 1;
    /**
     * The adapter holds this same instance, so it is changed in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    private ArrayList<ReadBriefInfoData> itemList = new ArrayList<>();
    private MyReadProductionAdapter mAdapter;
    private View rootView;
    private XListView mXlv;
    private PopupWindow popupWindow;
    /**
     * True only when userId equals the logged-in user's id. It picks the empty-page text and
     * enables long-press delete.
     */
    private boolean isMe = false;
    /**
     * Holds the first page's response, and later pages are appended into its readList.
     */
    private MyReadiProductionListData data;
    private String userId;

    /**
     * The arguments go into the bundle so that onCreate can read them back after the fragment is
     * recreated.
     */
    public static MyReadProductionFragment newInstance(int type, String userId){
        MyReadProductionFragment fragment = new MyReadProductionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        bundle.putString("userId", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle bundle = getArguments();
        // An argument of 0 (or a missing one, since getInt then returns 0) gives type 1, and any
        // other value gives type 2. For example, newInstance(0, id) lists published works, and
        // newInstance(1, id) gives type 2.
        type = bundle.getInt("type") == 0 ? 1 : 2;
        userId = bundle.getString("userId");

        // TextUtils.equals is also true when both ids are null.
        if (TextUtils.equals(userId, MyappInfo.get_LoginInfoData().get_userId())) {
            isMe = true;
        } else {
            isMe = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // The view is not attached here (false) because setContentView places it into the content
        // group.
        rootView = mInflater.inflate(R.layout.fragment_my_read_production, getContentGroup(), false);
        setContentView(rootView);

        initViews();
        initData();
    }

    @Override
    protected void initViews(){
        //隐藏标题栏
        hideTitle();

        mXlv = (XListView) rootView.findViewById(R.id.xlv);

        mXlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                mIndex = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                mIndex++;
                requestData();
            }
        });
        mXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position includes XListView's header views, so it is shifted to an itemList
                // index. With one header, position 0 gives -1, and the footer gives
                // itemList.size(); both are rejected.
                final int index = position - mXlv.getHeaderViewsCount();
                if(index < 0 || index > itemList.size()-1){
                    return;
                }
                DetailActivity.showPage(activity,itemList.get(index).id,false);
            }
        });
        mXlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final int index = position - mXlv.getHeaderViewsCount();
                if(index < 0 || index > itemList.size()-1){
                    return false;
                }

                // Returning true consumes the press so no item click follows. Other users' works
                // ignore it.
                if(isMe){
                    popupWindow(activity.getWindow().getDecorView().findViewById(android.R.id.content),activity,index);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData(){
        // Both adapters share itemList, so the paging code below works the same for either type.
        if (type == 1)
            mAdapter = new MyReadProductionAdapter(getActivity(), itemList);
        else
            mAdapter = new MyReadProductionUnpublishAdapter(activity, itemList);
        mXlv.setAdapter(mAdapter);
        showLoading();
        requestData();
    }

    private void requestData(){
        MyHttpUtils mHttpUtils = new MyHttpUtils();
        mHttpUtils.addBodyParam("queryUserId", userId);
        // The type travels as "1" or "2". The fixed page size of 20 must match the size check in
        // success.
        mHttpUtils.addBodyParam("isRead", type + "");
        mHttpUtils.addBodyParam("pageNum", String.valueOf(mIndex));
        mHttpUtils.addBodyParam("pageSize", "20");
        mHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getUserReadListUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                hideOtherPage();
                mXlv.stopLoadMore();

                JsonObject json = JsonObject.parse(result).getJsonObject("data");
                MyReadiProductionListData responseData = MyReadiProductionListData.parser(json);
                String message = responseData.noResultsDesc;
                String desc;
                if (isMe) {
                    desc = type == 1 ? "您还没有朗读和背诵作品，赶快去朗读/背诵吧！" : "您当前没有未发布的作品~";
                }
                else
                    desc = "他还没有朗读和背诵作品~";
                // No rows on page 1 shows the empty page with desc. No rows on a later page only
                // turns off load-more and keeps the current list.
                if (responseData == null || responseData.readList == null || responseData.readList.size() == 0) {
                    if (mIndex <= 1) {
                        showNullContentPage(desc);
                        return;
                    } else {
                        mXlv.setPullLoadEnable(false);
                        return;
                    }
                }

                if (responseData.readList == null)
                    responseData.readList = new ArrayList<>();
                // A short page is the last page: 13 rows disables load-more. Exactly 20 keeps it
                // on, so one more request may return empty and be handled above.
                if (responseData.readList.size() < 20) {
                    MyLog.i("zhl", "responseData.readList.size() = " + responseData.readList.size());
                    mXlv.setPullLoadEnable(false);
                } else {
                    mXlv.setPullLoadEnable(true);
                }

                // Page 1 replaces the contents (refresh), while later pages append.
                if (mIndex == 1) {
                    data = responseData;
                    itemList.clear();
                } else {
                    data.readList.addAll(responseData.readList);
                }
                itemList.addAll(responseData.readList);

                mAdapter.notifyDataSetChanged();
                hideOtherPage();
                stop();
            }

            @Override
            public void fail(int error, String msg) {
                // Stepping the page back makes the next load-more retry the same page: a failed
                // page 3 sets mIndex to 2, and the next onLoadMore asks for 3 again.
                if (mIndex > 1)
                    mIndex--;
                showNullContentPage(msg);
                stop();
            }
        });
    }

    /**
     * Wraps the base empty page with a retry listener, so tapping it reloads from page 1 through
     * refresh.
     */
    private void showNullContentPage(String msg){
        hideOtherPage();
        showNullContentPage(new onRefreshContentListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        }, msg);
    }

    /**
     * Restarts from page 1 with the loading view, and is used by the empty page's retry.
     */
    public void refresh(){
        showLoading();
        mIndex = 1;
        requestData();
    }

    private void stop(){
        mXlv.stopLoadMore();
        mXlv.stopRefresh();
    }


    /**
     * The popup is sized to parent and shown with a y offset of minus parent's height, so it lies
     * over parent instead of below it. position indexes itemList for deleteRead.
     */
    public void popupWindow(View parent,Context context,final int position) {
        View popView = activity.getLayoutInflater().inflate(
                R.layout.myself_record_fragment_pop_layout, null);

        //点击背景关闭
        popView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView deleteTv = (TextView) popView
                .findViewById(R.id.delete_textview);
        deleteTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteRead(position);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        TextView cancelTv = (TextView) popView
                .findViewById(R.id.cancel_textview);
        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        // The popup view must be focusable to receive the back key in the listener below.
        popView.setFocusable(true);
        popView.setFocusableInTouchMode(true);

        popupWindow = new PopupWindow(popView, parent.getWidth(),
                parent.getHeight());
        popupWindow.setFocusable(true);
        // 这个可改颜色
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#80000000"));
        // 实例化一个ColorDrawable颜色为半透明
        popupWindow.setBackgroundDrawable(dw);
        // Together with the background drawable, this lets a touch outside the popup dismiss it.
        popupWindow.setOutsideTouchable(true);

        popView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back dismisses and clears the field, which is why dismiss() and the button
                // handlers check for null.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    return true;
                }
                return false;
            }
        });
        popupWindow.showAsDropDown(parent, 0, -parent.getHeight());
        popupWindow.update();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Removal is by index, so position must still point at the same item when the response
     * arrives. Deleted rows vanish from the list without a new request.
     */
    private void deleteRead(final int position){
        mDialog.show();

        MyHttpUtils mHttpUtils = new MyHttpUtils();
        mHttpUtils.addBodyParam("readinfoId", itemList.get(position).id);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.deleteRead(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                mDialog.dismiss();

                JsonObject json = JsonObject.parse(result);
                // Only a result of "1" counts as success, and anything else shows the failure
                // toast.
                String re = json.getJsonObject("data").getString("result");
                json.getJsonObject("data").getString("message");
                if (TextUtils.equals("1", re)) {
                    MToast.toast(activity, "删除成功！");
                    itemList.remove(position);
                    mAdapter.notifyDataSetChanged();
                } else {
                    MToast.toast(activity, "删除失败！");
                }
            }

            @Override
            public void fail(int error, String msg) {
                mDialog.dismiss();
                MToast.toast(activity, "删除失败！" + msg);
            }
        });

    }
}
