/*
 * Collects a new work's name, introduction and cover image, checks all three, and posts them to
 * the server. The two text fields are copied into fields as the user types. The cover never comes
 * back as a result of the pick screen; it arrives as a CoverEvent on the EventBus, which sets
 * coverImagePath and shows a preview. The EventBus registration in onCreate is paired with the
 * unregistration in onDestroy. When the server returns status "1", a broadcast goes out and the
 * screen closes; other statuses only show a message.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.event.CoverEvent;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.lidroid.xutils.http.client.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

// 新建作品
public class AddWorksActivity extends MyBaseFragmentActivity {
    private static final String TAG = "AddWorksActivity";
    private Toolbar toolbar;
    /**
     * Trimmed text from the name field, refreshed after every edit. It stays null until the first
     * edit, and TextUtils.isEmpty treats that null as empty at submit time.
     */
    private String inputName;
    private EditText inputNameView;
    private String inputContent;
    private EditText inputContentView;
    private TextView selectImageView;
    /**
     * Set only by onCoverEvent. The same value is sent as the "cover" body parameter and is given
     * to Glide for the preview, so it must be something both can use.
     */
    private String coverImagePath;
    private ImageView coverImageView;
    private TextView commitView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = mInflater.inflate(R.layout.activity_add_works, getContentGroup(), false);
        setMyContentView(view);

        // The activity registers here so onCoverEvent can receive covers picked on other screens.
        // onDestroy must unregister it to match.
        EventBus.getDefault().register(this);

        // The order matters: initEvent attaches listeners to views that initViews has just looked
        // up, so running it earlier would dereference null fields.
        initViews();
        initData();
        initEvent();

    }

    @Override
    protected void initViews() {
        // The base title bar is hidden because the layout supplies its own toolbar, whose
        // navigation icon is wired up in initEvent.
        hideTitle();
        toolbar = findViewById(R.id.add_works_tool_bar);
        inputNameView = findViewById(R.id.add_works_input_name_view);
        inputContentView = findViewById(R.id.add_works_input_content_view);
        selectImageView = findViewById(R.id.add_works_select_image_view);
        coverImageView = findViewById(R.id.add_works_cover_view);
        commitView = findViewById(R.id.add_works_commit_view);
    }

    @Override
    protected void initData() {
    }

    private void initEvent() {

        // Back navigation finishes at once without a prompt, so any text typed and any cover
        // picked are dropped.
        toolbar.setNavigationOnClickListener(view -> finish());

        // 记录名称
        inputNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming makes whitespace-only input count as empty: "   " becomes "" and fails
                // the name check.
                inputName = editable.toString().trim();
            }
        });
        // 记录简介
        inputContentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                inputContent = editable.toString().trim();
            }
        });
        // 选择图片
        selectImageView.setOnClickListener(view -> {
            new AlertDialog.Builder(AddWorksActivity.this)
                    .setItems(R.array.select_title, (dialog1, which) -> {
                        // which is the tapped index in R.array.select_title. Only indexes 0 and 1
                        // open a source; any other index closes the dialog and does nothing.
                        switch (which) {
                            case 0:
                                // 插图库
                                IllustrationAssembleActivity.start(AddWorksActivity.this,null,false);
                                break;
                            case 1:
                                // 相册
                                MyAlbumActivity.Companion.start(AddWorksActivity.this,true,false);
                                break;
                            default:
                                break;
                        }
                    })
                    .show();
        });
        // 提交
        commitView.setOnClickListener(view -> {
            // 01 名称
            if (TextUtils.isEmpty(inputName)) {
                ShowMsg.show(AddWorksActivity.this, "名称不能为空！");
                return;
            }
            // 02 简介
            if (TextUtils.isEmpty(inputContent)) {
                ShowMsg.show(AddWorksActivity.this, "简介不能为空！");
                return;
            }
            // 03 封面
            if (TextUtils.isEmpty(coverImagePath)) {
                ShowMsg.show(AddWorksActivity.this, "请选择图片封面！");
                return;
            }

            sendWorksInfo();
        });
    }


    private void sendWorksInfo() {
        // A new helper is built for each submit. The three values go as plain body parameters, and
        // the cover is sent as the stored string, not as an uploaded file.
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        myHttpUtils.addBodyParam("name", inputName);
        myHttpUtils.addBodyParam("introduce", inputContent);
        myHttpUtils.addBodyParam("cover", coverImagePath);
        myHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.addWorksUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String s) {
                try {
                    // The response is expected as {"data":{"status":"..."}}. A missing object or
                    // key throws, and the catch below shows the data-error message.
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject data = jsonObject.getJSONObject("data");
                    String status = data.getString("status");
                    if (TextUtils.isEmpty(status)) {
                        ShowMsg.show(AddWorksActivity.this, "提交失败，请稍候再试！");
                        return;
                    }
                    // "1" means success, "0" means failure and "2" means the name is taken. Any
                    // other value matches no case, so the screen stays open and shows nothing.
                    switch (status) {
                        case "1":
                            // 广播提交成功
                            Intent intent = new Intent();
                            // Receivers listening for this action string can react to the new
                            // work; no extras are attached.
                            intent.setAction("add_read_works_success");
                            sendBroadcast(intent);

                            finish();
                            ShowMsg.show(AddWorksActivity.this, "提交成功！");
                            break;
                        case "0":
                            ShowMsg.show(AddWorksActivity.this, "提交失败，请稍候再试！");
                            break;
                        case "2":
                            ShowMsg.show(AddWorksActivity.this, "名称已存在！");
                            break;
                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ShowMsg.show(AddWorksActivity.this, "数据异常，请稍候再试！");
                }
            }

            @Override
            public void fail(int code, String message) {
                MyLog.e(TAG, "网络请求失败 code = " + code + ",message = " + message);
                // The failure message is shown to the user exactly as the network layer supplied
                // it.
                ShowMsg.show(AddWorksActivity.this, message);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoverEvent(CoverEvent event) {
        // A later event replaces any earlier cover, so only the last image picked is submitted.
        coverImagePath = event.getImageUrl();
        Glide.with(AddWorksActivity.this)
                .load(coverImagePath)
                .apply(new RequestOptions().centerCrop())
                .into(coverImageView);
        // This closes the illustration-picking screens so the user lands back on this form once a
        // cover is chosen.
        AppManager.getAppManager().finishActivity(IllustrationChooseActivity.class);
        AppManager.getAppManager().finishActivity(IllustrationAssembleActivity.class);
    }


    //------------------------------- activity start api -------------------------------


    public static void start(Context context) {
        Intent starter = new Intent(context, AddWorksActivity.class);
        context.startActivity(starter);
    }

    public static void start(Context context, String userId) {
        Intent starter = new Intent(context, AddWorksActivity.class);
        starter.putExtra("userId", userId);
        context.startActivity(starter);
    }


    @Override
    protected void onDestroy() {
        // The activity unregisters before super.onDestroy so no further CoverEvent is delivered to
        // a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
