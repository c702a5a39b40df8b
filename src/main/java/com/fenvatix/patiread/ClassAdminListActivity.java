/*
 * Shows a list of classes fetched from the server and lets the user add a class or open a help
 * page. onCreate builds the views, gives the adapter the classList field, and then requests the
 * list. Each successful response clears classList, refills it in place and notifies the adapter.
 * Screens launched from here use CLASS_ADMIN_LIST_REQUESTCODE. When one of them returns result
 * 21760, the list is reloaded and the same result is passed back to this activity's own caller.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.ClassAdminListActivityAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.ClassInfoData;
import com.fenvatix.patiread.h5.H5Activity;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class ClassAdminListActivity extends MybaseActivity {
    private TextView tvMsg;
    private TextView tvAdd;
    private ListView mLv;
    /**
     * 班级列表数据
     */
    private List<ClassInfoData> classList = new ArrayList<ClassInfoData>();

    /**
     * This code is the default in start() and is also used to launch CreateOrEditClassActivity,
     * which is how onActivityResult recognizes results from the add-class screen.
     */
    public static final int CLASS_ADMIN_LIST_REQUESTCODE = 0x5555;
    /**
     * 显示班级列表活动
     * 
     * @param context
     * @param requestCode 请求码
     */
    public static void start(Context context, int requestCode) {
        // The context is cast to Activity for startActivityForResult, so callers must pass an
        // Activity; any other Context throws ClassCastException.
        Intent intent = new Intent(context, ClassAdminListActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Launches with the class's own request code, so the caller's onActivityResult can match it
     * against CLASS_ADMIN_LIST_REQUESTCODE.
     */
    public static void start(Context context) {
        start(context, CLASS_ADMIN_LIST_REQUESTCODE);
    }
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_classadminlist);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("班级管理");
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleRightInfo("帮助", "#FF27AAFD", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                H5Activity.showH5(ClassAdminListActivity.this, null, null, "http://app.example//Weixin/App/introduce/key/teacher", "老师权益", null,false);
            }
        });
        mLv = (ListView) findViewById(R.id.lv);
        View broswer = mInflater.inflate(R.layout.item_classadminlist_footer, null);
        // This view is looked up in the activity layout, unlike tvMsg and tv_no_class_msg, which
        // come from the inflated footer.
        tvAdd = (TextView) findViewById(R.id.tv_addclass);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same request code as start(), so a 21760 result from the create/edit
                // screen triggers a reload in onActivityResult.
                CreateOrEditClassActivity.start(ClassAdminListActivity.this, null, "", CLASS_ADMIN_LIST_REQUESTCODE);
            }
        });
        tvMsg = (TextView) broswer.findViewById(R.id.tv_msg);
        tv_no_class_msg = (TextView) broswer.findViewById(R.id.tv_no_class_msg);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        // The footer carries the no-class hint and is added before setAdapter, which older Android
        // versions require for footers.
        mLv.addFooterView(broswer);
        adapter = new ClassAdminListActivityAdapter(this, classList);
        mLv.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The loading page is shown only here and in the failure retry; reloads from
        // onActivityResult call requestData directly without it.
        showLoading();
        requestData();
    }

    private ClassAdminListActivityAdapter adapter;

    private void requestData() {
        MyHttpUtils utils = new MyHttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getMyClassListUrl(),new MyHttpUtils.OnNetCallBack() {


            @Override
            public void success(String result) {
            	MyLog.i("com.fenvatix.patiread.base.MybaseActivity", result);
               hideOtherPage();
               
               // The list is cleared before parsing so that a reload replaces the rows instead of
               // appending them; the adapter shows the new contents only after
               // notifyDataSetChanged below.
               classList.clear();
               JsonObject parse = JsonObject.parse(result);
               JsonObject data2 = parse.getJsonObject("data");
               JsonArray array = data2.getJsonArray("classList");
               // A missing classList array leaves the list empty, which then shows the no-class
               // hint.
               for (int i = 0; array != null && i < array.size(); i++) {
            	   ClassInfoData proto_t = ClassInfoData.parse((JsonObject) array.get(i));
                   classList.add(proto_t);
               }
               // With 5 or more classes the bottom bar ll_bottom is hidden; for example, 4 classes
               // keep it visible and 5 hide it.
               if(classList.size()>=5){
            	   ll_bottom.setVisibility(View.GONE);
               }else{
            	   ll_bottom.setVisibility(View.VISIBLE);
               }
               if(classList.size()>0){
            	   tv_no_class_msg.setVisibility(View.GONE);
               }else{
            	   tv_no_class_msg.setVisibility(View.VISIBLE);
               }
               adapter.notifyDataSetChanged();
             
            }

            @Override
            public void fail(int code, String info) {
            	hideOtherPage();
                // On failure an empty page with the server's message replaces the content, and its
                // refresh callback shows loading and repeats the same request.
                showNullContentPage(new MybaseActivity.onRefreshContentListener() {
                    
                    @Override
                    public void onRefresh() {
                        showLoading();
                       requestData();
                    }
                }, info);
            }
        });
    }

 
    private TextView tv_no_class_msg;
    private LinearLayout ll_bottom;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CLASS_ADMIN_LIST_REQUESTCODE) {
            // Only result 21760 for this activity's request code is acted on. The list is reloaded
            // and the same code becomes this activity's result. The returned Intent is forwarded
            // only when it holds a non-empty class_id, so the caller receives that class_id too.
            if (resultCode == 21760) {
                requestData();
                if(data!=null &&!TextUtils.isEmpty(data.getStringExtra("class_id"))){
                    setResult(21760, data);
                }else{
                    setResult(21760);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
