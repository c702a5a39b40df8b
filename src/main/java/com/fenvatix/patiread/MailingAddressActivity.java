/*
 * Edits the user's mailing address. On open it shows a progress dialog and sends two POST
 * requests: one prefills the form from the first saved address, the other loads the area table
 * into areaBean. Tapping the area field converts areaBean on a worker thread into a
 * Province/City/County tree, then posts message 200 to workHandler, which opens an AddressPicker
 * whose choice fills provinceId, cityId and countyId. Text watchers keep inputName,
 * inputPhoneNumber and inputDetailAddress in step with the fields, and the commit button validates
 * them before posting the address, with addressId when one was loaded.
 */
package com.fenvatix.patiread;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;
import cn.addapp.pickers.picker.AddressPicker;

import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.data.AddressInfoBean;
import com.fenvatix.patiread.data.AreaBean;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import io.reactivex.Flowable;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MailingAddressActivity extends MyBaseFragmentActivity {
    private static final String TAG = "MailingAddressActivity";
    private Toolbar toolbar;
    private EditText inputNameView, inputNumberView, inputDetailAddressView;
    private TextView selectAreaView, commitView;
    /**
     * Mirrors of the trimmed field text, written by the TextWatchers in initEvent; the commit
     * checks read these strings, not the views.
     */
    private String inputName = "", inputPhoneNumber = "", inputDetailAddress = "";
    private Gson gson = new Gson();
    private AreaBean areaBean;
    /**
     * Gson needs this anonymous TypeToken subclass to keep the target type for fromJson in
     * requestAreaListData.
     */
    private Type areaType = new TypeToken<AreaBean>() {
    }.getType();
    private ProgressDialog progressDialog;
    private Type addressInfoType = new TypeToken<AddressInfoBean>() {
    }.getType();
    private AddressInfoBean addressInfoBean;
    /**
     * Area codes of the current selection; they stay empty until the saved address loads or the
     * picker reports a choice, and the commit requires provinceId and cityId to be non-empty.
     */
    private String provinceId = "", cityId = "", countyId = "";
    /**
     * Filled only inside runnable, on a worker thread, and read by showAddressPicker after message
     * 200 arrives on the main thread.
     */
    private ArrayList<Province> provinceArrayList = new ArrayList<>();

    /**
     * Built during activity construction, so it binds to the main thread's looper; this lets the
     * worker thread hand the finished list back to UI code. Returning false lets the Handler's own
     * handleMessage run after this callback.
     */
    private Handler workHandler = new Handler(message -> {
        if (message.what == 200) {
            dismissProgressDialog();
            showAddressPicker();
        }
        return false;
    });
    /**
     * Does the conversion off the main thread, because it scans the whole area table once per
     * province and once per city. It replaces the list contents rather than the list object, so
     * the field reference stays the same.
     */
    private Runnable runnable = () -> {
        ArrayList<Province> tempList = conversionAreaList();
        provinceArrayList.clear();
        provinceArrayList.addAll(tempList);
        workHandler.sendEmptyMessage(200);
    };

    /**
     * Convenience launcher; the activity needs no extras because it fetches all of its data
     * itself.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MailingAddressActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the base class's content group instead of through
        // setContentView.
        View contentView = mInflater.inflate(R.layout.activity_mailing_address, getContentGroup(), false);
        setMyContentView(contentView);
        // The order matters: initData and initEvent both use the views found here.
        initViews();
        initData();
        initEvent();
    }

    @Override
    protected void initViews() {
        hideTitle();
        toolbar = (Toolbar) findViewById(R.id.ma_tool_bar);
        inputNameView = (EditText) findViewById(R.id.ma_input_name_view);
        inputNumberView = (EditText) findViewById(R.id.ma_input_number_view);
        selectAreaView = (TextView) findViewById(R.id.ma_select_area_view);
        inputDetailAddressView = (EditText) findViewById(R.id.ma_input_detail_address_view);
        commitView = (TextView) findViewById(R.id.ma_commit_view);
        // Limits the phone field to 11 characters; the commit check also requires exactly 11, so
        // shorter input is rejected there.
        inputNumberView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在处理，请稍候...");
        // The dialog cannot be cancelled, so only dismissProgressDialog closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initData() {
        // Only the saved-address callbacks dismiss this dialog; the area request runs alongside it
        // and never touches the dialog.
        showProgressDialog("正在获取地址，请稍候...");
        getDetailAddressList();
        requestAreaListData();
    }

    private void initEvent() {
        toolbar.setNavigationOnClickListener(view -> finish());
        inputNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also runs when getDetailAddressList calls setText, so the prefilled value is
                // re-stored here in trimmed form.
                inputName = s.toString().trim();
            }
        });
        inputNumberView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputPhoneNumber = s.toString().trim();
            }
        });
        // Each tap starts a new thread that rebuilds the province list from whatever areaBean
        // holds at that moment, even if the area request has not answered yet.
        selectAreaView.setOnClickListener(view -> {
            showProgressDialog("正在处理，请稍候...");
            new Thread(runnable).start();
        });
        inputDetailAddressView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputDetailAddress = s.toString().trim();
            }
        });
        // Checks run in order and only the first failure is shown. For example, with a name set, a
        // 10-digit phone and no area chosen, the phone-length message appears. countyId is not
        // checked.
        commitView.setOnClickListener(view -> {
            if (TextUtils.isEmpty(inputName)) {
                ShowMsg.show(this, "姓名不能为空！");
            } else if (TextUtils.isEmpty(inputPhoneNumber)) {
                ShowMsg.show(this, "手机号不能为空！");
            } else if (inputPhoneNumber.length() != 11) {
                ShowMsg.show(this, "手机号输入有误！");
            } else if (TextUtils.isEmpty(provinceId) || TextUtils.isEmpty(cityId)) {
                ShowMsg.show(this, "请选择地区！");
            } else if (TextUtils.isEmpty(inputDetailAddress)) {
                ShowMsg.show(this, "详细地址不能为空！");
            } else {
                sendDetailAddress();
            }
        });
    }

    /**
     * Runs on the main thread from workHandler. An empty list means areaBean was null, had no
     * rows, or had no type "2" rows.
     */
    private void showAddressPicker() {
        if (provinceArrayList.size() <= 0) {
            new AlertDialog.Builder(this)
                    .setMessage("暂无地区数据，是否尝试重新获取？")
                    .setNegativeButton("确认", (dialog, which) -> {
                        dialog.dismiss();
                        // When isSuc is true, the area data was parsed, so the conversion is
                        // simply rerun. Otherwise the area request is sent again; it only
                        // refreshes areaBean, and the picker opens on a later tap of the area
                        // field.
                        if (isSuc) {
                            showProgressDialog("正在处理，请稍候...");
                            new Thread(runnable).start();
                        } else {
                            requestAreaListData();
                        }
                    })
                    .setPositiveButton("取消", null)
                    .show();
            return;
        }
        // Preselects the first province, its first city and that city's first county, only when
        // the first province has a city and that city has a county.
        String provinceName = provinceArrayList.get(0).getAreaName();
        // getCities() is read without a null check, so each Province needs a non-null city list;
        // conversionAreaList always sets one, possibly empty.
        List<City> firstCities = provinceArrayList.get(0).getCities();
        String cityName = null;
        String countyName = null;
        if (!firstCities.isEmpty()) {
            City city = firstCities.get(0);
            cityName = city.getAreaName();
            List<County> firstCounties = city.getCounties();
            if (!firstCounties.isEmpty()) {
                County county = firstCounties.get(0);
                countyName = county.getAreaName();
            }
        }

        // The picker shows the same list object the worker thread fills, so a second tap while
        // this picker is open rewrites the data behind it.
        AddressPicker picker = new AddressPicker(this, provinceArrayList);
        picker.setCanLoop(false);
        picker.setWheelModeEnable(false);
        // Weights add up to 1, giving the province column a quarter of the width and the city and
        // county columns three eighths each.
        picker.setColumnWeight(0.25f, 0.375f, 0.375f);
        // countyName is non-null only when cityName was set as well, so all three names are valid
        // here.
        if (countyName != null) {
            picker.setSelectedItem(provinceName, cityName, countyName);
        }
        // Stores the three ids for sendDetailAddress and shows the names joined by dashes. For
        // example, names A, B and C display as "A-B-C".
        picker.setOnLinkageListener((province, city1, county1) -> {
            provinceId = province.getAreaId();
            cityId = city1.getAreaId();
            countyId = county1.getAreaId();
            String result = MessageFormat.format("{0}-{1}-{2}",
                    province.getAreaName(),
                    city1.getAreaName(),
                    county1.getAreaName());
            selectAreaView.setText(result);
        });
        picker.show();
    }

    /**
     * Set to true when the area response arrives and back to false when parsing throws or the
     * request fails; showAddressPicker uses it to choose between reconverting and re-requesting.
     */
    private boolean isSuc = false;

    private void requestAreaListData() {
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getAreaListUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String t) {
                try {
                    isSuc = true;
                    JSONObject jsonObject = new JSONObject(t);
                    // getString throws when the response has no "data" key; the catch below then
                    // marks the load as failed and leaves areaBean unchanged.
                    String data = jsonObject.getString("data");
                    areaBean = gson.fromJson(data, areaType);
                } catch (Exception e) {
                    e.printStackTrace();
                    isSuc = false;
                }
            }

            @Override
            public void fail(int code, String msg) {
                MyLog.e(TAG, "地区数据获取失败 code = " + code + ",message = " + msg);
                isSuc = false;
            }
        });
    }

    /**
     * Builds a three-level tree from the flat area rows. Rows of type "2" become provinces, type
     * "3" rows whose parent_code equals a province code become its cities, and type "4" rows whose
     * parent_code equals a city code become that city's counties. For example, one type "2" row
     * with code P, two type "3" rows with parent P and one type "4" row under the first city give
     * one Province with two Cities: the first has one County, the second an empty list.
     */
    private ArrayList<Province> conversionAreaList() {
        if (areaBean == null) {
            return new ArrayList<>();
        }
        List<AreaBean.CityListBean> cityList = areaBean.getCityList();
        if (cityList == null || cityList.size() <= 0) {
            return new ArrayList<>();
        }
        ArrayList<AreaBean.CityListBean> provinceList = new ArrayList<>();
        ArrayList<AreaBean.CityListBean> cityList1 = new ArrayList<>();
        ArrayList<AreaBean.CityListBean> countyList = new ArrayList<>();
        // Each Flowable here runs synchronously over an in-memory list, so the three lists are
        // full by the time the loop below runs.
        Flowable.fromIterable(cityList)
                .filter(cityListBean -> TextUtils.equals("2", cityListBean.getType()))
                .subscribe(provinceList::add)
                .isDisposed();
        Flowable.fromIterable(cityList)
                .filter(cityListBean -> TextUtils.equals("3", cityListBean.getType()))
                .subscribe(cityList1::add)
                .isDisposed();
        Flowable.fromIterable(cityList)
                .filter(cityListBean -> TextUtils.equals("4", cityListBean.getType()))
                .subscribe(countyList::add)
                .isDisposed();

        //整合
        ArrayList<Province> provinces = new ArrayList<>();
        for (int i = 0; i < provinceList.size(); i++) {
            AreaBean.CityListBean provinceBean = provinceList.get(i);
            Province province = new Province();
            String parentId = provinceBean.getCode();
            province.setAreaId(parentId);
            province.setAreaName(provinceBean.getName());

            ArrayList<City> cities = new ArrayList<>();
            // Every province scans the whole city list, and every matched city scans the whole
            // county list. Rows whose parent code matches nothing are dropped silently.
            for (int j = 0; j < cityList1.size(); j++) {
                AreaBean.CityListBean cityBean = cityList1.get(j);
                String pCode = provinceBean.getCode();
                String temp = cityBean.getParent_code();
                if (TextUtils.equals(pCode, temp)) {
                    String cityId = cityBean.getCode();
                    City city = new City();
                    city.setAreaId(cityId);
                    city.setAreaName(cityBean.getName());
                    city.setProvinceId(parentId);
                    ArrayList<County> counties = getCountyList(cityId, countyList);
                    city.setCounties(counties);
                    cities.add(city);
                }
            }
            province.setCities(cities);
            provinces.add(province);
        }
        return provinces;
    }

    /**
     * Collects the type "4" rows whose parent_code equals cityId, keeping their input order; it
     * returns an empty list when none match, never null.
     */
    private ArrayList<County> getCountyList(String cityId, List<AreaBean.CityListBean> countyList) {
        ArrayList<County> counties = new ArrayList<>();
        Flowable.fromIterable(countyList)
                .filter(countyBean -> {
                    String temp = countyBean.getParent_code();
                    return TextUtils.equals(cityId, temp);
                })
                .subscribe(countyBean -> {
                    County county = new County();
                    county.setAreaId(countyBean.getCode());
                    county.setAreaName(countyBean.getName());
                    county.setCityId(cityId);
                    counties.add(county);
                })
                .isDisposed();
        return counties;
    }

    /**
     * Id of the saved address loaded by getDetailAddressList; it stays empty when the user has no
     * saved address.
     */
    private String addressId = "";

    private void sendDetailAddress() {
        MyHttpUtils httpUtils = new MyHttpUtils();
        // The id is sent only when an address was loaded, so the request refers to that address;
        // otherwise the parameter is left out.
        if (!TextUtils.isEmpty(addressId)) {
            httpUtils.addBodyParam("addressId", addressId);
        }
        httpUtils.addBodyParam("fullname", inputName);
        httpUtils.addBodyParam("mobile", inputPhoneNumber);
        httpUtils.addBodyParam("province", provinceId);
        httpUtils.addBodyParam("city", cityId);
        // countyId may still be empty here, because the commit check covers only the province and
        // city ids.
        httpUtils.addBodyParam("region", countyId);
        httpUtils.addBodyParam("address", inputDetailAddress);
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.save_AddressUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String t) {
                // The activity is finished before the message is shown; the message call is given
                // the finishing activity as its context.
                finish();
                ShowMsg.show(MailingAddressActivity.this, "修改成功！");
            }

            @Override
            public void fail(int code, String msg) {
                MyLog.e(TAG, "网络请求失败 code = " + code + ",message = " + msg);
                ShowMsg.show(MailingAddressActivity.this, "网络请求失败，请稍候再试！");
            }
        });
    }

    /**
     * Prefills the form from the first entry of the saved address list. An empty or missing list
     * leaves the form blank, and a parse error shows a data-error message instead.
     */
    private void getDetailAddressList() {
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_AddressListUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String t) {
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String data = jsonObject.getString("data");
                    addressInfoBean = gson.fromJson(data, addressInfoType);
                    // If Gson yields null for the data, this call throws, and the catch below
                    // reports it the same way as malformed JSON.
                    List<AddressInfoBean.AddressListBean> addressList = addressInfoBean.getAddressList();
                    if (addressList != null && addressList.size() > 0) {
                        AddressInfoBean.AddressListBean addressListBean = addressList.get(0);
                        addressId = addressListBean.getId();
                        inputName = addressListBean.getFullname();
                        inputNameView.setText(inputName);
                        inputPhoneNumber = addressListBean.getMobile();
                        inputNumberView.setText(inputPhoneNumber);
                        // These ids are set directly, without the picker, so a user who keeps the
                        // loaded area can commit without opening the picker.
                        provinceId = addressListBean.getProvince();
                        cityId = addressListBean.getCity();
                        countyId = addressListBean.getRegion();
                        // Built the same way as the picker's result, so a loaded address and a
                        // picked one look the same in the area field.
                        String areaContent = addressListBean.getProvinceName() + "-" +
                                addressListBean.getCityName() + "-" + addressListBean.getRegionName();
                        selectAreaView.setText(areaContent);
                        inputDetailAddress = addressListBean.getAddress();
                        inputDetailAddressView.setText(inputDetailAddress);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowMsg.show(MailingAddressActivity.this, "数据异常，请稍候再试！");
                }
            }

            @Override
            public void fail(int code, String msg) {
                MyLog.e(TAG, "网络请求失败 code = " + code + ",message = " + msg);
                dismissProgressDialog();
                ShowMsg.show(MailingAddressActivity.this, msg);
            }
        });
    }

    /**
     * When the dialog is already showing, the new message is ignored and the current text stays.
     */
    private void showProgressDialog(String pdStr) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(pdStr);
            progressDialog.show();
        }
    }

    /**
     * The null and isShowing checks let this be called from any callback, whether or not the
     * dialog is visible.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending message 200 so the picker is not opened on a destroyed activity.
        workHandler.removeMessages(200);
        super.onDestroy();
    }
}
