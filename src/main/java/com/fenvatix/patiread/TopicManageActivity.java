/*
 * Lets the user manage topic follows through three parts: a grid of followed topics with an edit
 * mode for unfollowing, a grid of recommended or searched topics, and a form to create a new
 * topic. onCreate runs initViews, initData, then initEvent. initData loads page 1 with both lists,
 * and later page loads only refill the recommended grid. followTopicList and secondTopicList are
 * the shared state that the adapters render and the server callbacks change. Tapping a followed
 * topic posts a SelectTopicEvent and closes; a successful follow or unfollow sets isSendRefresh so
 * that closing posts a RefreshTopicEvent.
 */
package com.fenvatix.patiread;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.TopicEditAdapter;
import com.fenvatix.patiread.adapter.TopicHeaderAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.ui.GridViewForScrollView;
import com.fenvatix.patiread.data.ObjectData;
import com.fenvatix.patiread.event.RefreshTopicEvent;
import com.fenvatix.patiread.event.SelectTopicEvent;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题管理类
 */
public class TopicManageActivity extends MybaseActivity {

    private TextView editControl,createTopicView,switchView;
    private ImageView backView,ivSearch;
    private GridViewForScrollView followTopicGridView,secondGridView;
    private TopicEditAdapter followTopicAdapter;
    private TopicHeaderAdapter secondTopicAdapter;

    /**
     * Each list's index matches positions in its grid (followTopicGridView and secondGridView),
     * and the click listeners depend on that.
     */
    private List<ObjectData> followTopicList=new ArrayList<>();
    private List<ObjectData> secondTopicList=new ArrayList<>();

    private Gson gson=new Gson();
    /**
     * Gson needs the TypeToken to keep the List<ObjectData> element type at runtime; a raw List
     * would be filled with generic maps instead of ObjectData.
     */
    private Type type=new TypeToken<List<ObjectData>>() {
    }.getType();

    private EditText inputSearchView,inputTopicNameView,inputTopicContentView;
    /**
     * Holds the trimmed text, kept in sync by the TextWatchers in initEvent. It stays null until
     * the user types, which TextUtils.isEmpty also treats as empty.
     */
    private String inputSearch;

    private String inputTopicName;
    private String inputTopicContent;

    private ProgressDialog progressDialog;

    /**
     * Bound for getRandomPage, overwritten by the "total" in each requestFollowTopic response.
     */
    private int recommendTotal=20;
    /**
     * Last page getRandomPage picked. Starting at 0 means the first pick can never repeat it,
     * since pages start at 1.
     */
    private int lastPage=0;

    /**
     * Set only after a follow or unfollow succeeds; finish and onBackPressed read it.
     */
    private boolean isSendRefresh=false;

    public static void start(Context context){
        Intent intent=new Intent(context,TopicManageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_topic_manage);
        initViews();
        initData();
        initEvent();
    }

    @Override
    protected void initViews() {
        hideTitle();
        backView = findViewById(R.id.tm_back_view);
        editControl = findViewById(R.id.tm_edit_control_view);
        createTopicView = findViewById(R.id.tm_create_topic_view);
        inputSearchView = findViewById(R.id.et_search);
        ivSearch = findViewById(R.id.iv_search);
        switchView = findViewById(R.id.tv_switch);
        secondGridView = findViewById(R.id.tm_recommend_grid_view);
        followTopicGridView = findViewById(R.id.edit_topic_grid_view);

        inputTopicNameView = findViewById(R.id.et_huati_name);
        inputTopicContentView = findViewById(R.id.et_huati_brief);

        // The adapter starts empty and receives followTopicList through updateData once the first
        // response arrives.
        followTopicAdapter = new TopicEditAdapter(this, new ArrayList<>());
        followTopicGridView.setAdapter(followTopicAdapter);

        secondTopicAdapter = new TopicHeaderAdapter(this, secondTopicList);
        secondGridView.setAdapter(secondTopicAdapter);

        // These are the same 5 and 300 character limits the create button checks, so longer input
        // is blocked while typing.
        inputTopicNameView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        inputTopicContentView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});

        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("正在加载，请稍候...");
        // Neither touch nor back closes the dialog; only dismissDialog does, and both
        // requestFollowTopic callbacks call it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    @Override
    protected void initData() {
        showDialog();
        // Page 1 with isLocal true is the only request that fills the followed list.
        requestFollowTopic(1,true);
    }

    private void initEvent() {

        backView.setOnClickListener(view -> finish());

        // Toggles the adapter's edit mode and the button label together, then redraws the grid in
        // the new mode.
        editControl.setOnClickListener(view -> {
            if(followTopicAdapter.isEdit()){
                editControl.setText("编辑");
                followTopicAdapter.setEdit(false);
            }else{
                editControl.setText("取消编辑");
                followTopicAdapter.setEdit(true);
            }
            followTopicAdapter.notifyDataSetChanged();
        });

        createTopicView.setOnClickListener(view -> {
            // The checks run in order and stop at the first failure: empty name, empty
            // description, then the two lengths. addTopic runs only when all of them pass.
            if(TextUtils.isEmpty(inputTopicName)){
                ShowMsg.show(TopicManageActivity.this,"请输入话题名称！");
                return;
            }
            if(TextUtils.isEmpty(inputTopicContent)){
                ShowMsg.show(TopicManageActivity.this,"请输入话题说明！");
                return;
            }
            if(inputTopicName.length()>5){
                ShowMsg.show(TopicManageActivity.this,"话题名称超过5个字了");
                return;
            }
            if(inputTopicContent.length()>300){
                ShowMsg.show(TopicManageActivity.this,"话题内容超过300字了");
                return;
            }
            addTopic();
        });

        switchView.setOnClickListener(view -> {
            // Cleared first because requestFollowTopic appends to this list; isLocal false leaves
            // the followed list untouched.
            secondTopicList.clear();
            secondTopicAdapter.notifyDataSetChanged();
            requestFollowTopic(getRandomPage(),false);
        });

        inputSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                inputSearch=editable.toString().trim();
            }
        });

        inputTopicNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                inputTopicName=editable.toString().trim();
            }
        });

        inputTopicContentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                inputTopicContent=editable.toString().trim();
            }
        });

        followTopicAdapter.setOnDeleteListener((view, position) -> {
            // position is an index into followTopicList; the item at that index is removed once the
            // server confirms.
            cancelTopic(position,followTopicList.get(position).key);
        });

        ivSearch.setOnClickListener(view -> {
            if(TextUtils.isEmpty(inputSearch)){
                ShowMsg.show(TopicManageActivity.this,"请输入要搜索的内容！");
                return;
            }
            // Search results replace the recommended grid the same way: clear it here, then
            // searchTopic appends.
            secondTopicList.clear();
            secondTopicAdapter.notifyDataSetChanged();
            searchTopic();
        });

        followTopicGridView.setOnItemClickListener((adapterView, view, i, l) -> {
            // Picking a followed topic hands its key and value to EventBus subscribers, then
            // closes the screen.
            ObjectData data=followTopicList.get(i);
            SelectTopicEvent selectTopicEvent=new SelectTopicEvent();
            selectTopicEvent.setKey(data.key);
            selectTopicEvent.setValue(data.value);
            EventBus.getDefault().post(selectTopicEvent);
            finish();
        });

        secondGridView.setOnItemClickListener((adapterView, view, i, l) -> {
            // i picks the item that is moved after the follow succeeds.
            setFollowTopic(secondTopicList.get(i).key,i);
        });
    }

    /**
     * Picks a page from 1 to recommendTotal inclusive. Math.random() lies in [0,1); the code
     * scales it by recommendTotal, adds 1 and truncates. For example, with recommendTotal 20 and a
     * random value of 0.37, 0.37*20+1 = 8.4, giving page 8. If the pick equals lastPage it draws
     * again, so consecutive switches show different pages.
     */
    private int getRandomPage(){
        int i = (int) (Math.random() * (recommendTotal - 1 + 1) + 1);
        // with a single page there is no other page to pick
        if(i==lastPage && recommendTotal>1){
            return getRandomPage();
        }
        // Recorded so that the next call can avoid this page.
        lastPage=i;
        return i;
    }


    /**
     * Sends the trimmed keyword and appends each "topics" entry to secondTopicList as a key/value
     * ObjectData; the caller has already cleared that list. A parse error is only printed, and the
     * grid is not redrawn in that case.
     */
    private void searchTopic() {
        mDialog.show();
        MyHttpUtils httputils = new MyHttpUtils();
        httputils.addBodyParam("keyword", inputSearch);
        httputils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.topicsearchUrl(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String result) {
                mDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.getJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    JSONArray jsonArray = data.getJSONArray("topics");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ObjectData temp = new ObjectData();
                        JSONObject onedata = jsonArray.getJSONObject(i);
                        temp.key = onedata.getString("key");
                        temp.value = onedata.getString("value");
                        secondTopicList.add(temp);
                    }
                    secondTopicAdapter.notifyDataSetChanged();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(int i, String s) {
                mDialog.dismiss();
                MToast.toast(TopicManageActivity.this,s);
            }
        });
    }

    /**
     * Posts the name and the introduction. A "status" of "1" in the response data closes the
     * screen; any other status only shows the returned message.
     */
    private void addTopic() {
        mDialog.show();
        MyHttpUtils httputils = new MyHttpUtils();
        httputils.addBodyParam("name", inputTopicName);
        httputils.addBodyParam("introduce", inputTopicContent);
        httputils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.topicaddUrl(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String result) {
                mDialog.dismiss();
                JsonObject object= JsonObject.parse(result);
                JsonObject data=object.getJsonObject("data");
                if (data == null){
                    return;
                }
                String status=data.getString("status");
                String message=data.getString("message");
                MToast.toast(TopicManageActivity.this,message);
                if(TextUtils.equals(status,"1")){
                    finish();
                }
            }

            @Override
            public void fail(int i, String s) {
                mDialog.dismiss();
                MToast.toast(TopicManageActivity.this,s);
            }
        });

    }

    /**
     * 请求关注的话题及推荐话题列表
     *
     * @param num 页码
     * @param isLocal 是否更新关注的话题列表
     */
    private void requestFollowTopic(int num,final boolean isLocal) {
        // Requests one page of 12. The response carries the user's followed topics, a page of
        // recommended ones, and a "total" that bounds later random pages.
        MyHttpUtils httputils = new MyHttpUtils();
        httputils.addBodyParam("num", num+"");
        httputils.addBodyParam("size", "12");
        httputils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.followTopicList(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String result) {

                dismissDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject jsonData = json.getJSONObject("data");
                    String myTopic = jsonData.getString("followedTopics");
                    String hostTopic = jsonData.getString("recommendTopics");
                    // Stored before either list is parsed, so getRandomPage gets the new bound
                    // even if list parsing throws afterwards.
                    recommendTotal= jsonData.getInt("total");

                    List list = gson.fromJson(myTopic, type);
                    // Followed topics are appended only for the isLocal request, so switching
                    // pages never adds them a second time.
                    if (list != null && list.size() > 0 && isLocal) {
                        followTopicList.addAll(list);
                        followTopicAdapter.updateData(followTopicList);
                    }
                    List hostlist = gson.fromJson(hostTopic, type);
                    // Appends to the list; callers that want a replacement clear secondTopicList
                    // before calling.
                    if (hostlist != null && hostlist.size() > 0) {
                        secondTopicList.addAll(hostlist);
                        secondTopicAdapter.updateData(secondTopicList);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void fail(int i, String s) {
                MyLog.e("com.fenvatix.patiread.base.MybaseActivity", "网络请求失败 code = " + i + ",message = " + s);
                ShowMsg.show(TopicManageActivity.this, s);
                dismissDialog();
            }
        });
    }

    /**
     * 关注推荐列表中的话题
     * @param topicKey 话题key
     * @param position 在推荐列表中的位置
     */
    private void setFollowTopic(String topicKey,int position) {
        MyHttpUtils httputils = new MyHttpUtils();
        httputils.addBodyParam("topics", topicKey);
        // Captured at tap time so that the success handler moves this exact object even if the
        // list changes while the request runs; the removal works by object, not by index.
        final ObjectData inputData=secondTopicList.get(position);
        httputils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.setFollowTopicUrl(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject jsonData = json.getJSONObject("data");
                    String status = jsonData.getString("status");
                    String message=jsonData.getString("message");
                    if (!TextUtils.isEmpty(status)) {
                        // Here a "status" of "0" marks success, whereas addTopic checks for "1".
                        // The server message is shown either way.
                        if (TextUtils.equals("0", status)) {
                            isSendRefresh=true;
                            // Moves the tapped topic from recommended to followed, using the
                            // item captured at tap time.
                            followTopicList.add(inputData);
                            secondTopicList.remove(inputData);
                            followTopicAdapter.updateData(followTopicList);
                            secondTopicAdapter.updateData(secondTopicList);
                        }
                    }
                    ShowMsg.show(TopicManageActivity.this,message);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void fail(int i, String s) {
                MyLog.e("com.fenvatix.patiread.base.MybaseActivity", "网络请求失败 code = " + i + ",message = " + s);
                ShowMsg.show(TopicManageActivity.this,s);
            }
        });
    }

    /**
     * 取消关注
     */
    private void cancelTopic(int position,String topicId) {
        MyHttpUtils httputils = new MyHttpUtils();
        httputils.addBodyParam("topicId",topicId);
        // Uses the same capture-then-remove-by-object approach as setFollowTopic, so a shifted
        // index cannot remove a different topic.
        final ObjectData removeData=followTopicList.get(position);
        httputils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.cancelFollowUrl(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject jsonData = json.getJSONObject("data");
                    String status = jsonData.getString("status");
                    String message=jsonData.getString("message");
                    if (!TextUtils.isEmpty(status)) {
                        if (TextUtils.equals("0", status)) {
                            isSendRefresh=true;
                            followTopicList.remove(removeData);
                            followTopicAdapter.updateData(followTopicList);
                        }
                    }
                    ShowMsg.show(TopicManageActivity.this,message);
                }catch (Exception e){
                    e.printStackTrace();
                    // After a parse failure the followed list stays as it was, and only this
                    // generic message is shown.
                    ShowMsg.show(TopicManageActivity.this,"数据异常，请稍候再试！");
                }

            }

            @Override
            public void fail(int i, String s) {
                MyLog.e("com.fenvatix.patiread.base.MybaseActivity", "网络请求失败 code = " + i + ",message = " + s);
                ShowMsg.show(TopicManageActivity.this,s);
            }
        });
    }

    /**
     * The isShowing checks make repeated show or dismiss calls do nothing.
     */
    private void showDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        if(isSendRefresh){
            EventBus.getDefault().post(new RefreshTopicEvent());
        }
        AppTools.hiddenKeyBoard(this);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if(isSendRefresh){
            EventBus.getDefault().post(new RefreshTopicEvent());
        }
        AppTools.hiddenKeyBoard(this);
        super.onBackPressed();
    }
}
