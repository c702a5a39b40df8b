/*
 * Shows one page-by-page, pull-to-refresh list of users, either the followed users or the fans,
 * chosen by the type passed to newInstance. onActivityCreated inflates the layout, then initViews
 * wires the XListView refresh, load-more and click listeners, and initData attaches the adapter
 * and starts the first request. requestData posts pageNum=mIndex and pageSize=20 to the endpoint
 * for the type. On success it replaces itemList for page 1, appends for later pages, and turns
 * load-more on or off depending on whether a full page arrived. Each row has a follow button that
 * posts an add or delete request and flips is_follow in place.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.BaseFragment2;
import com.fenvatix.patiread.base.MyBaseAdapter;
import com.fenvatix.patiread.base.ViewHolder;
import com.fenvatix.patiread.base.set.MToast;
import com.fenvatix.patiread.base.ui.RoundImageView;
import com.fenvatix.patiread.data.UserBaseData;
import com.fenvatix.patiread.data.UserBaseListData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class MyAttentionAndFansFragment extends BaseFragment2 {
    public static final String TAG = "com.fenvatix.patiread.MyAttentionAndFansFragment";

    /**
     * Type codes stored in the fragment arguments; they pick the endpoint in requestData and are
     * handed to the adapter.
     */
    public static final int MY_ATTENTION = 1;// 我的关注
    public static final int MY_FANS = 2;// 我的粉丝

    /**
     * The cast requires the host to be MyAttentionAndFansActivity; any other host throws
     * ClassCastException.
     */
    private MyAttentionAndFansActivity activity;

    private View rootView;
    private XListView mXlv;
    private MyAttentionAndFansFragmentAdapter mAdapter;
    /**
     * Holds the page-1 response; rows from later pages are appended to its userList.
     */
    private UserBaseListData data = null;
    /**
     * 1-based page number sent as pageNum; refresh resets it to 1 and load-more increments it.
     */
    private int mIndex = 1;

    /**
     * Rows shown by the adapter; it is passed to the adapter in initData, changed in place, and
     * followed by notifyDataSetChanged.
     */
    private ArrayList<UserBaseData> itemList = new ArrayList<>();

    /**
     * Used when no arguments are present.
     */
    private int type = MY_ATTENTION;

    public static MyAttentionAndFansFragment newInstance(int type) {
        MyAttentionAndFansFragment fragment = new MyAttentionAndFansFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MyAttentionAndFansActivity) getActivity();
        Bundle bun = getArguments();
        if (bun != null) {
            // Bundle.getInt returns 0 when "type" is absent, which matches no type constant.
            type = bun.getInt("type");
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rootView = mInflater.inflate(R.layout.user_attention_and_fans_fragment_layout, getContentGroup(), false);
        setContentView(rootView);

        initViews();
        initData();
    }


    @Override
    protected void initViews() {
        hideTitle();
        mXlv = (XListView) rootView.findViewById(R.id.xlv);
        mXlv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Page 1 makes the success handler clear itemList before adding, so pulling to
                // refresh does not duplicate rows.
                mIndex = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                // The page number is advanced before the request; the fail handler takes it back.
                mIndex++;
                requestData();
            }
        });

        mXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // XListView positions count header rows, so they are subtracted. For example, with
                // one header, position 3 is item 2. The range check ignores taps on headers and
                // footers.
                int i = position - mXlv.getHeaderViewsCount();
                if (i >= 0 && i <= itemList.size() - 1) {
                    OtherHomeActivity.showPage(activity, itemList.get(i).id);
                }

            }
        });
    }

    @Override
    protected void initData() {
        mAdapter = new MyAttentionAndFansFragmentAdapter(getActivity(), itemList, type);
        mXlv.setAdapter(mAdapter);

        // The loading page stays up until the success or fail path replaces it.
        showLoading();
        requestData();
    }

    private void requestData() {
        MyHttpUtils http = new MyHttpUtils();
        http.addBodyParam("pageNum", "" + mIndex);
        // This size must match the 20 used at the full-page check in the success handler.
        http.addBodyParam("pageSize", "20");

        // For a type other than MY_ATTENTION or MY_FANS, the URL stays empty.
        String url = "";
        switch (type) {
            case MY_ATTENTION:
                url = RequstManagerWraper.get_MyFollowList();
                break;

            case MY_FANS:
                url = RequstManagerWraper.get_MyFansList();
                break;

            default:
                break;
        }
        http.send(HttpRequest.HttpMethod.POST, url, new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String result) {
                hideOtherPage();
                mXlv.stopLoadMore();
                JsonObject json = JsonObject.parse(result);
                UserBaseListData responseData = UserBaseListData.parser(json.getJsonObject("data"));
                // An empty first page shows the empty-content page, with the server's
                // noResultsDesc or the default "暂无数据" text. An empty later page only turns off
                // load-more.
                if (responseData == null || responseData.userList == null || responseData.userList.size() == 0) {
                    String msg = "";
                    if (mIndex <= 1) {
                        msg = (responseData == null || TextUtils.isEmpty(responseData.noResultsDesc)) ? "暂无数据" : responseData.noResultsDesc;
                        showNullContentPage(msg);
                    } else {
                        mXlv.setPullLoadEnable(false);
                    }
                } else {
                    if (responseData.userList == null) {
                        responseData.userList = new ArrayList<>();
                    }
                    // A short page is taken as the last one. For example, 13 users on page 2
                    // disables load-more. Exactly 20 keeps it enabled, so the next page may come
                    // back empty and take the branch above.
                    if (responseData.userList.size() < 20) {
                        MyLog.i("zhl", "responseData.userList.size() = " + responseData.userList.size());
                        mXlv.setPullLoadEnable(false);
                    } else {
                        mXlv.setPullLoadEnable(true);
                    }
                    // Page 1 replaces the list and later pages append to it; the clear must come
                    // before addAll below.
                    if (mIndex == 1) {
                        data = responseData;
                        itemList.clear();
                    } else {
                        data.userList.addAll(responseData.userList);
                    }

                    itemList.addAll(responseData.userList);
                    mAdapter.notifyDataSetChanged();
                    hideOtherPage();
                    stop();
                }
            }

            @Override
            public void fail(int code, String msg) {
                // Undoes the increment from onLoadMore, so the next load-more asks for the same
                // page again. For example, a failed page 3 sets mIndex back to 2, and the next
                // onLoadMore requests 3 again. Page 1 is never decremented.
                if (mIndex > 1) {
                    mIndex--;
                }
                showNullContentPage(msg);
                stop();
            }

        });
    }

    /**
     * Wraps the base class's empty page with a retry listener that reloads page 1 through refresh.
     */
    private void showNullContentPage(String msg) {
        hideOtherPage();
        showNullContentPage(new onRefreshContentListener() {
            @Override
            public void onRefresh() {
                MyAttentionAndFansFragment.this.refresh();
            }
        }, msg);
    }

    /**
     * Called by the activity on a tab switch and by the empty-page retry; it shows loading and
     * restarts from page 1.
     */
    public void refresh() {
        showLoading();
        mIndex = 1;
        requestData();
    }

    /**
     * Ends both the refresh and the load-more indicators, whichever gesture started the request.
     */
    private void stop() {
        mXlv.stopLoadMore();
        mXlv.stopRefresh();
    }

    /**
     * Non-static inner class, so row clicks can update the fragment's itemList and call mAdapter
     * and activity directly.
     */
    class MyAttentionAndFansFragmentAdapter extends MyBaseAdapter<UserBaseData> {
        public static final String TAG = "com.fenvatix.patiread.adapter.MyAttentionAndFansFragmentAdapter";

        private int type;

        public MyAttentionAndFansFragmentAdapter(Context context, List<UserBaseData> list, int type) {
            super(context, list);
            this.type = type;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view below is reset for the current item rather than
            // relying on what a reused row last showed.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.user_attention_and_fans_fragment_item_layout, null);
            }

            final UserBaseData data = list.get(position);
            Log.e("xx", "head_portrait = " + data.head_portrait + " istec = " + data.role + " official = " + data.is_official);
            final RoundImageView head_imageview = ViewHolder.get(convertView, R.id.head_imageview);
            // A missing avatar clears the image, so a recycled row does not keep another user's
            // picture.
            if (!TextUtils.isEmpty(data.head_portrait)) {
                bitmapUtils.display(head_imageview, data.head_portrait, new BitmapLoadCallBack<RoundImageView>() {
                    @Override
                    public void onLoadCompleted(RoundImageView roundImageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                        // The loaded bitmap goes through BitmapUtil.fixImage with 25dp converted
                        // to pixels for both sizes before it is set.
                        Bitmap bm = BitmapUtil.fixImage(bitmap, AppTools.dip2px(context, 25), AppTools.dip2px(context, 25));
                        head_imageview.setImageBitmap(bm);
                    }

                    @Override
                    public void onLoadFailed(RoundImageView roundImageView, String s, Drawable drawable) {
                    }
                });
            } else {
                head_imageview.setImageDrawable(null);
            }

            final ImageView ivAvatarFrame = ViewHolder.get(convertView, R.id.iv_avatarframe);
            // The frame image URL is carried inside head_portrait after "frame="; the substring
            // skips those 6 characters. For example, "...frame=a%2Fb.png" gives "a%2Fb.png", which
            // decodes to "a/b.png". If decoding throws, the undecoded text is used.
            if (data.head_portrait != null && data.head_portrait.contains("frame=")) {
                String frame = data.head_portrait.substring(data.head_portrait.indexOf("frame=") + 6);
                try {
                    frame = URLDecoder.decode(frame, "utf-8");
                } catch (Exception e) {

                }
                bitmapUtils.display(ivAvatarFrame, frame, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                        Bitmap bm = BitmapUtil.fixImage(bitmap, AppTools.dip2px(context, 55), AppTools.dip2px(context, 55));
                        ivAvatarFrame.setImageBitmap(bm);
                    }

                    @Override
                    public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                    }
                });
            } else {
                // Clears the frame of a recycled row when this user has none.
                bitmapUtils.display(ivAvatarFrame, null);
            }

            final ImageView ivRoleTag = ViewHolder.get(convertView, R.id.iv_teacher);
            // Visibility is reset first because a recycled row may have been hidden; an official
            // badge takes precedence over the teacher badge.
            ivRoleTag.setVisibility(View.VISIBLE);
            if (data.isOfficial()) {
                ivRoleTag.setImageResource(R.drawable.icon_official);
            } else if (data.isTeacher()) {
                ivRoleTag.setImageResource(R.drawable.iv_teacher);
            } else {
                ivRoleTag.setVisibility(View.GONE);
            }

            TextView name_textview = ViewHolder.get(convertView, R.id.name_textview);
            name_textview.setText(data.nick);

            ImageView view = ViewHolder.get(convertView, R.id.relation_imageview);
            TextView level_textview = ViewHolder.get(convertView, R.id.level_textview);
            level_textview.setText(data.level);

            LinearLayout relation_layout = ViewHolder.get(convertView, R.id.relation_layout);
            relation_layout.setVisibility(View.VISIBLE);
            final TextView relation_textview = ViewHolder.get(convertView, R.id.relation_textview);
            // Only "1" counts as followed; any other value, including null, shows the follow
            // button.
            if (TextUtils.equals("1", data.is_follow)) {
                relation_textview.setText("已关注");
            } else {
                relation_textview.setText("+ 关注");
            }
            relation_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // is_follow is read when the button is tapped, so after a successful toggle
                    // the next tap goes the other way.
                    if (TextUtils.equals("1", data.is_follow)) {
                        mDialog.show();
                        MyHttpUtils http = new MyHttpUtils();
                        http.addBodyParam("followUserId", data.id);
                        http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.deleteFollowEvent(), new MyHttpUtils.OnNetCallBack() {

                            @Override
                            public void success(String result) {
                                mDialog.dismiss();
                                JsonObject json = JsonObject.parse(result);
                                String resultStr = json.getJsonObject("data").getString("result");
                                // The server reports success as data.result == "1"; any other
                                // value shows the failure toast without changing the row.
                                if (TextUtils.equals("1", resultStr)) {
                                    MToast.toast(activity, "取消关注成功！");
                                    relation_textview.setText("+ 关注");
                                    // The flag is updated in itemList, in the adapter's list and
                                    // on the captured item before redrawing, so the rebuilt row
                                    // shows the new state.
                                    itemList.get(position).is_follow = "0";
                                    list.get(position).is_follow = "0";
                                    data.is_follow = "0";
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    MToast.toast(activity, "取消关注失败！");
                                }
                            }

                            @Override
                            public void fail(int code, String msg) {
                                mDialog.dismiss();
                                MToast.toast(activity, "取消失败！" + msg);
                            }

                        });
                    } else {
                        // Follow path, mirroring the unfollow path above but posting to
                        // addFollowEvent and setting is_follow to "1".
                        mDialog.show();
                        MyHttpUtils http = new MyHttpUtils();
                        http.addBodyParam("followUserId", data.id);
                        http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.addFollowEvent(), new MyHttpUtils.OnNetCallBack() {

                            @Override
                            public void success(String result) {
                                mDialog.dismiss();
                                JsonObject json = JsonObject.parse(result);
                                String resultStr = json.getJsonObject("data").getString("result");
                                if (TextUtils.equals("1", resultStr)) {
                                    MToast.toast(activity, "关注成功！");
                                    relation_textview.setText("已关注");
                                    itemList.get(position).is_follow = "1";
                                    list.get(position).is_follow = "1";
                                    data.is_follow = "1";
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    MToast.toast(activity, "关注失败！");
                                }
                            }

                            @Override
                            public void fail(int code, String msg) {
                                mDialog.dismiss();
                                MToast.toast(activity, "关注失败！" + msg);
                            }

                        });
                    }

                }
            });

            switch (type) {
                case MY_ATTENTION:

                    break;

                case MY_FANS:

                    break;

            }
            return convertView;
        }

    }

}
