/*
 * Lets the user write a feed post with text, optional photos, an optional topic and an optional
 * location flag, then uploads it all as one POST. onCreate asks for permissions, sets up a
 * location client with a foreground notification, wires the views and loads topics from the
 * server. onStart and onStop start and stop location updates, and the listener keeps latitude and
 * longitude and copies them into the shared client info. Photos reach mDataList from the camera
 * through onActivityResult, or as a list through onNewIntent, and onResume then refreshes the
 * grid. publish compresses large images, adds class_id and topic, and on success returns
 * PUBLISH_FEED_SUCCESS to the caller.
 */
package com.fenvatix.patiread;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenvatix.patiread.adapter.ImagePublishAdapter;
import com.fenvatix.patiread.adapter.TopicHeaderAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.LoadingDialog;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.base.ui.GridViewForScrollView;
import com.fenvatix.patiread.constant.CustomConstants;
import com.fenvatix.patiread.data.ImageItem;
import com.fenvatix.patiread.data.ObjectData;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.NotificationUtils;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布圈子
 */
public class PublishFeedActivity extends MybaseActivity{

    /**
     * Result code set after a successful publish, so the activity that called start, which uses
     * startActivityForResult, can tell that a post was made.
     */
    public static final int PUBLISH_FEED_SUCCESS = 0x0080;

    private static final String TAG = "PublishFeedActivity";

    private Toolbar toolbar;

    private TextView publishView;

    private EditText mEtContent;

    private GridViewForScrollView selectImageView;

    private GridViewForScrollView selectTopicView;

    private ImageView checkLocationView;

    private ImagePublishAdapter mAdapter;

    /**
     * Images picked for the post, in upload order; the image grid adapter is built on this same
     * list, so changes appear after notifyDataChanged.
     */
    private List<ImageItem> mDataList = new ArrayList<>();

    /**
     * Request code for the camera intent, matched again in onActivityResult.
     */
    private static final int TAKE_PICTURE = 0;

    /**
     * Set in onDestroy so that network callbacks arriving after the screen is gone return before
     * touching the dialog or calling finish.
     */
    private boolean isDestory = false;

    TopicHeaderAdapter topicHeaderAdapter;

    /**
     * Read from the launching intent in initData; publish sends it only when it is neither null
     * nor empty.
     */
    private String class_id;

    /**
     * Key of the selected topic; null or empty means no topic, and publish then sends an empty
     * string.
     */
    private String topic;

    /**
     * Topics appended by getData; indexes match the topic grid positions, so a topic tap reads its
     * key by position from this list.
     */
    List<ObjectData> topics = new ArrayList<>();

    private LocationClient locationClient = null;

    /**
     * Last fix from the listener, in the coordinate type set in buildLocationOption; reset to 0
     * and 0 after the error types below.
     */
    private double latitude = 0, longitude = 0;

    /**
     * Toggled by the location checkmark and handed to the HTTP helper when publishing.
     */
    private boolean isUseLocation = false;

    /**
     * Registered in onStart and unregistered in onStop, so fixes arrive only while the screen is
     * visible.
     */
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            int locType = bdLocation.getLocType();
            String describe = bdLocation.getLocTypeDescription();

            // The three success types copy the coordinates and the three error types zero them;
            // any other type leaves the previous values as they were, and they are still reported
            // below.
            switch (locType) {

                case BDLocation.TypeGpsLocation:
                case BDLocation.TypeOffLineLocation:
                case BDLocation.TypeNetWorkLocation:
                    latitude = bdLocation.getLatitude();
                    longitude = bdLocation.getLongitude();
                    break;

                case BDLocation.TypeNetWorkException:
                    latitude = 0;
                    longitude = 0;
                    MyLog.e(TAG,"网络不通导致定位失败，请检查网络是否通畅");
                    break;

                case BDLocation.TypeCriteriaException:
                    latitude = 0;
                    longitude = 0;
                    MyLog.e(TAG,"无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                    break;

                case BDLocation.TypeServerError:

                    latitude = 0;
                    longitude = 0;
                    MyLog.e(TAG,"服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                    break;

                default:
                    break;
            }
            // Runs on every callback, failures included, so after an error the shared info gets
            // "0.0" for both values; longitude is passed first.
            MyappInfo.get_ClientInfoData().setLocation(String.valueOf(longitude), String.valueOf(latitude));
            MyLog.d(TAG, "latitude = " + latitude + ",longitude = " + longitude);
            MyLog.d(TAG,"type = " + locType + ",typeDes = " + describe);
        }

        @Override
        public void onLocDiagnosticMessage(int i, int i1, String s) {
            MyLog.d(TAG,"code = " + i + ",type = " + i1 + ",message = " + s);
        }
    };

    private NotificationManager notificationManager;

    /**
     * Loads the topic list: on success data.topics is parsed into ObjectData and appended, and the
     * adapter is updated; a missing data or topics node adds nothing. On failure an empty page is
     * shown whose retry action calls getData again.
     */
    void getData(){
        showLoading();
        new MyHttpUtils().send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.createPost(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String result) {
                hideOtherPage();
                JsonObject jsonObject = JsonObject.parse(result).getJsonObject("data");
                if(jsonObject != null){
                    JsonArray topicsJson = jsonObject.getJsonArray("topics");
                    for(int i = 0 ; topicsJson != null && i < topicsJson.size() ; i++){
                        topics.add(ObjectData.parse((JsonObject) topicsJson.get(i)));
                    }
                    topicHeaderAdapter.updateData(topics);
                }
            }

            @Override
            public void fail(int errorCode, String errorMessage) {
                hideOtherPage();
                showNullContentPage(() -> getData(), errorMessage);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_publish_circle);
        grant();
        Notification notification;
        // From Android O on, a notification needs a channel, so it is built through
        // NotificationUtils; older versions use a plain builder whose tap opens MainTabActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils notificationUtils = new NotificationUtils(this);
            notification = notificationUtils.getAndroidChannelNotification("正在定位", "").build();
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            Intent nfIntent = new Intent(this, MainTabActivity.class);
            //设置状态栏内的小图标
            builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0))
                    .setContentTitle("正在定位")
                    .setSmallIcon(R.drawable.icon_notification)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();
        }
        // Kept only so that onDestroy can cancel notifications.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        locationClient = new LocationClient(this);
        locationClient.setLocOption(buildLocationOption());
        // Hands the locating notification to the client so it can locate in the foreground.
        locationClient.enableLocInForeground(2, notification);
        initViews();
        initData();
        initEvent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is attached before start, so the first fix reaches it; a client that is
        // already started is left running.
        locationClient.registerLocationListener(locationListener);
        if(locationClient != null && !locationClient.isStarted()){
            locationClient.start();
        }
    }

    @Override
    public void onStop() {
        // The listener is detached and the client stopped each time the screen leaves view, which
        // ends the repeating requests set up in buildLocationOption.
        locationClient.unRegisterLocationListener(locationListener);
        if(locationClient != null  && locationClient.isStarted()){
            locationClient.stop();
        }
        super.onStop();
    }

    @Override
    protected void initViews() {
        hideTitle();
        toolbar = (Toolbar) findViewById(R.id.pc_too_bar);
        publishView = (TextView) findViewById(R.id.pc_commit_view);

        TextView title = (TextView) findViewById(R.id.pc_title_view);
        title.getPaint().setFakeBoldText(true);

        mEtContent = (EditText) findViewById(R.id.pc_input_content_view);
        selectImageView = (GridViewForScrollView) findViewById(R.id.pc_select_image_view);
        // A transparent selector hides the default highlight on grid cells.
        selectImageView.setSelector(new ColorDrawable(0));
        selectTopicView = (GridViewForScrollView) findViewById(R.id.pc_topic_grid_view);
        selectTopicView.setSelector(new ColorDrawable(0));

        mAdapter = new ImagePublishAdapter(this, mDataList);
        selectImageView.setAdapter(mAdapter);

        checkLocationView = (ImageView) findViewById(R.id.pc_select_location);

        // Starts empty; getData fills it once topics arrive.
        topicHeaderAdapter = new TopicHeaderAdapter(this,new ArrayList<>());
        selectTopicView.setAdapter(topicHeaderAdapter);
    }

    @Override
    protected void initData() {
        // Must be read before anything is published, since publish uses the field directly.
        class_id = getIntent().getStringExtra("class_id");
        getData();
    }

    private void initEvent(){
        toolbar.setNavigationOnClickListener(view -> {
            AppTools.hiddenKeyBoard(this);
            finish();
        });

        publishView.setOnClickListener(view -> {
            String content = mEtContent.getText().toString();
            // Text is required; a post with images but no text is refused here.
            if(TextUtils.isEmpty(content)){
                MToast.toast(getApplicationContext(),"输入不能为空");
            }else{
                // Disables the title bar's right group during the upload; fail turns it back on,
                // and success finishes the activity.
                getTitleRightGroup().setEnabled(false);
                AppTools.hiddenKeyBoard(this);
                publish(content);
            }
        });

        selectImageView.setOnItemClickListener((parent, view, position ,id) -> {
            // The cell at index getDataSize(), one past the last image, opens the picker; for
            // example, with 2 images only position 2 reacts, and taps on images do nothing.
            if(position == getDataSize()){
                AppTools.hiddenKeyBoard(this);
                new PopupWindows(this,selectImageView);
            }
        });

        selectTopicView.setOnItemClickListener((parent, view, position, id) -> {
                            // Single selection: tapping the selected topic again clears it
                            // (position -1, empty topic), while tapping another topic selects its
                            // key.
                            if(topicHeaderAdapter.getClickPosition() == position){
                                topic = "";
                                topicHeaderAdapter.setClickPosition(-1);
                                topicHeaderAdapter.notifyDataSetChanged();
                            }else{
                                topic = topics.get(position).key;
                                topicHeaderAdapter.setClickPosition(position);
                                topicHeaderAdapter.notifyDataSetChanged();
                            }
                        }
        );

        checkLocationView.setOnClickListener(view -> {
            // Flips only the flag and the icon; location updates keep running either way.
            if(isUseLocation){
                isUseLocation = false;
                checkLocationView.setImageResource(R.drawable.icon_all_select_false);
            }else{
                isUseLocation = true;
                checkLocationView.setImageResource(R.drawable.icon_all_select_true);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Images picked in the chooser arrive as a serializable "image_list" extra and are
        // appended; onResume runs after onNewIntent and redraws the grid.
        List<ImageItem> temp = (List<ImageItem>) intent.getSerializableExtra("image_list");
        if(temp != null){
            mDataList.addAll(temp);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        notifyDataChanged();
    }

    /**
     * Returns 0 for a null list; used to find the position of the add cell.
     */
    private int getDataSize(){
        return (mDataList == null) ? 0 : mDataList.size();
    }

    /**
     * Limit minus the current count, clamped at 0; for example, a limit of 6 with 4 images leaves
     * 2, and a list over the limit gives 0 instead of a negative number.
     */
    private int getAvailableSize(){
        int availSize = CustomConstants.MAX_IMAGE_SIZE - mDataList.size();
        if(availSize >= 0){
            return availSize;
        }
        return 0;
    }

    /**
     * Full-screen bottom popup that shows itself from the constructor and offers camera, gallery
     * and cancel; both camera and gallery need every entry of permissionArray.
     */
    public class PopupWindows extends PopupWindow {

        PopupWindows(Context mContext, View parent) {

            View view = View
                    .inflate(mContext, R.layout.item_popupwindow, null);

            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));

            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Lets the popup take focus and react to touches outside its content.
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);

            bt1.setOnClickListener(view1 -> {

                // All four permissions are checked, the location ones included, so a denied
                // location permission also blocks the camera.
                if(checkPermissionAllGranted(permissionArray)){
                    takePhoto();
                    dismiss();
                }else{
                    MToast.toast(PublishFeedActivity.this,"拍照或者存储权限被拒绝，请在设置里打开");
                }
            });

            bt2.setOnClickListener(view12 -> {
                if(!checkPermissionAllGranted(permissionArray)){
                    MToast.toast(PublishFeedActivity.this,"拍照或者存储权限被拒绝，请在设置里打开");
                    return;
                }
                //限制最大值
                Intent intent = new Intent(PublishFeedActivity.this,ImageBucketChooseActivity.class);
                // Passes the number of free slots so the chooser can limit the selection; the
                // chooser is started without a result request, and the picked images are read in
                // onNewIntent.
                intent.putExtra("can_add_image_size",getAvailableSize());
                startActivity(intent);
                dismiss();
            });

            bt3.setOnClickListener(view13 -> dismiss());
        }
    }

    /**
     * Checked as a whole by checkPermissionAllGranted and requested together by grant.
     */
    private String[] permissionArray = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,//摄像头
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Creates a timestamped jpg target under the external storage directory, stores its path in
     * the field and asks the camera app to write there; the result comes back under TAKE_PICTURE.
     */
    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis())+".jpg");
        // A new timestamped file normally doesn't exist yet, so its parent folders are created;
        // mkdirs returns false when the folder already exists, and that result is only logged.
        if (!file.exists()) {
            boolean mkdirs = file.getParentFile().mkdirs();
            MyLog.d(TAG, "hasMkDirs = " + mkdirs);
        }else if(file.exists()){
            boolean b = file.delete();
            MyLog.d(TAG, "isDelete = " + b);
        }
        path = file.getPath();
        // The camera gets a content URI from FileProvider with authority package name plus
        // ".provider"; a plain file URI passed to another app throws FileUriExposedException from
        // Android N on.
        Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, TAKE_PICTURE);
    }
    /**
     * Target of the most recent capture, read in onActivityResult; the publish loop also writes to
     * it.
     */
    private String path = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // A cancelled capture or a list that already holds 6 images adds nothing.
                if (mDataList.size() < CustomConstants.MAX_IMAGE_SIZE && resultCode == RESULT_OK && !TextUtils.isEmpty(path)) {
                    // Only sourcePath is set; the grid is redrawn in onResume, which runs after
                    // this callback.
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.sourcePath = path;
                    mDataList.add(takePhoto);
                }
                break;
        }
    }

    /**
     * The context is cast to Activity, so passing any other context throws ClassCastException;
     * class_id is read back in initData.
     */
    public static void start(Context context,String type,String class_id){
        Intent intent = new Intent(context,PublishFeedActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("class_id",class_id);
        ((Activity)context).startActivityForResult(intent, 0x0090);
    }

    /**
     * Redraws the image grid from mDataList.
     */
    private void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds and sends the post: a modal loading dialog, the text, each image (compressed first if
     * large), class_id and topic, then one POST to the save URL.
     */
    private void publish(String content){

        final LoadingDialog dialog = new LoadingDialog(this,R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The location toggle goes to the helper's constructor; content is always added.
        MyHttpUtils myHttpUtils = new MyHttpUtils(isUseLocation);
        myHttpUtils.addBodyParam("content",content);
        //添加图片

        if(mDataList.size() > 0){
            // file_total carries the count, and files are named fileData1 to fileDataN, starting
            // at 1.
            myHttpUtils.addBodyParam("file_total",String.valueOf(mDataList.size()));
            for(int i = 0; i <  mDataList.size(); i ++){
                path = mDataList.get(i).sourcePath;
                final File originFile = new File(path);
                File compressFile = originFile;
                // Files larger than 100*1024 = 102400 bytes are compressed to pati/txt/ under the
                // SD card path, keeping the same name, so a 250 KB /x/123.jpg is sent from that
                // folder as 123.jpg; smaller files are sent as they are.
                if(originFile.length() > 100*1024){
                    String fileName = path.substring(path.lastIndexOf("/")+1);
                    String compressFilePath = FileUtil.getSDCardPath()+"pati/"+"txt"+"/"+fileName;
                    BitmapUtil.compressImage(path,compressFilePath,30);
                    compressFile = new File(compressFilePath);
                }
                // Every part is labelled image/jpeg, whatever the source format.
                myHttpUtils.addImageRequestParams("fileData"+(i+1),compressFile,"image/jpeg");
            }
        }

        if(class_id!=null&&!class_id.equals("")){
            myHttpUtils.addBodyParam("class_id",class_id);
        }

        // Topic is always sent, as an empty string when none is selected.
        myHttpUtils.addBodyParam("topic",TextUtils.isEmpty(topic)?"":topic);

        myHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.savePostUrl(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String result) {
                // The activity was destroyed while the request ran, so the dialog and finish are
                // skipped.
                if(isDestory){
                    return;
                }
                dialog.dismiss();
                JsonObject jsonObject = JsonObject.parse(result).getJsonObject("data");
                if(jsonObject == null){
                    return;
                }
                // A status of "0" means failure and the screen stays open; any other value counts
                // as success.
                if(TextUtils.equals(jsonObject.getString("status"),"0")){
                    MToast.toast(getApplicationContext(),"发布失败");
                }else{
                    MToast.toast(getApplicationContext(),"发布成功");
                    setResult(PUBLISH_FEED_SUCCESS);
                    finish();
                }
            }

            @Override
            public void fail(int errorCode, String errorMessage) {
                if(isDestory){
                    return;
                }
                dialog.dismiss();
                // Turns the title group back on so the user can try again.
                getTitleRightGroup().setEnabled(true);
                MToast.toast(getApplicationContext(),errorMessage);
            }
        });
    }

    /**
     * Continuous mode: the non-zero span of 10000 ms makes the listener fire about every 10
     * seconds while started, which is why onStop stops the client.
     */
    private LocationClientOption buildLocationOption(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度LocationMode.Hight_Accuracy：高精度；LocationMode.Battery_Saving：低功耗；LocationMode.Device_Sensors：仅使用设备；
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setScanSpan(10000); //可选，设置发起定位请求的间隔，int类型，单位ms。如果设置为0，则代表单次定位，即仅定位一次，默认为0如果设置非0，需设置1000ms以上才有效,
        option.setLocationNotify(true);//可选，设置是否当卫星定位有效时按照1S/1次频率输出卫星定位结果
        option.setOpenGps(true);//可选，设置是否使用gps，默认false使用高精度和仅用设备两种定位模式的，参数必须设置为true
        option.setIgnoreKillProcess(false);//可选，设置是否在stop的时候杀死这个进程，默认不杀死
        return option;
    }

    @Override
    protected void onDestroy() {
        // Set first so that callbacks still in flight return early; cancelAll removes every
        // notification this app has posted, the locating one included.
        isDestory = true;
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        super.onDestroy();
    }

    /**
     * 授权
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;
    /**
     * Requests all four permissions together, and only when at least one is missing; the answer
     * arrives in onRequestPermissionsResult with MY_PERMISSION_REQUEST_CODE.
     */
    public void grant() {
        //验证是否许可权限
        if(checkPermissionAllGranted(permissionArray))return;
        //申请权限
        ActivityCompat.requestPermissions(this, permissionArray, MY_PERMISSION_REQUEST_CODE);
    }

    /**
     * 检查是否已经给了权限
     * @param permissions
     * @return
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        // An empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE:
                // Any denial opens the settings dialog; an empty grantResults array, as when the
                // request is interrupted, counts as all granted.
                boolean isAllGranted = true;
                // 判断是否所有的权限都已经授予了
                for (int grant : grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
                if(!isAllGranted){
                    openAppDetails();
                }
                return;
        }
    }

    /**
     *  打开 APP 的详情设置
     */
    private void openAppDetails() {
        // One-button dialog whose confirm opens this package's app details settings in a new task,
        // kept out of history and recents, then dismisses itself.
        final CustomDialog customDialog = new CustomDialog(this,R.style.MyDialogStyle);
        customDialog.setMessage("应用需要访问 存储、系统相机、录音权限、定位，请到 应用信息 - 权限 中授予");
        customDialog.setPositiveButton("确认", view -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
            customDialog.dismiss();
        });
        customDialog.show();
    }
}
