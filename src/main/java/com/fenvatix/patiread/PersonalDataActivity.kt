/*
 * Shows and edits the signed-in user's profile (avatar, nickname, sex, birthday, grade, province
 * and city) and submits it to the server. onCreate reads the isGoToLoginPage flag, binds the
 * views, registers the listeners and starts loadUserInfo, which stores the parsed response in
 * dataBean and, outside the login flow, lets updateUI copy its values into both the backing string
 * fields and the views. Each picker writes a code into one of those fields, and onActivityResult
 * stores the cropped avatar path. The confirm button checks that all codes are present before
 * uploadPersonalData posts them. One lazily built progress dialog is shared by the load and the
 * submit.
 */
package com.fenvatix.patiread

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.addapp.pickers.entity.City
import cn.addapp.pickers.entity.County
import cn.addapp.pickers.entity.Province
import cn.addapp.pickers.listeners.OnLinkageListener
import cn.addapp.pickers.picker.AddressPicker
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenvatix.patiread.base.MyBaseFragmentActivity
import com.fenvatix.patiread.base.set.MyappInfo
import com.fenvatix.patiread.data.PersonalDataBean
import com.fenvatix.patiread.image.GlideApp
import com.fenvatix.patiread.net.MyHttpUtils
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper
import com.fenvatix.patiread.utils.CommonUtil
import com.fenvatix.patiread.utils.MyLog
import com.fenvatix.patiread.utils.ShowMsg
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lidroid.xutils.http.client.HttpRequest
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.yanzhenjie.permission.AndPermission
import org.json.JSONObject
import java.io.File
import java.text.MessageFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * description：个人资料
 */
class PersonalDataActivity : MyBaseFragmentActivity() {

    /**
     * Built on first use and then reused by showProgress and dismissProgress; it cannot be
     * cancelled by Back or an outside touch, so the form stays blocked until a callback dismisses
     * it.
     */
    private val progressDialog: ProgressDialog by lazy {
        ProgressDialog(this@PersonalDataActivity).apply {
            this.setMessage("正在提交，请稍候...")
            this.setCanceledOnTouchOutside(false)
            this.setCancelable(false)
        }
    }

    private var toolbar: Toolbar? = null//标题栏
    private var headImageView: ImageView? = null//头像
    private var inputNickNameView: EditText? = null//昵称输入框
    var sexTextView: TextView? = null//性别
    var dateTextView: TextView? = null//生日
    var gradeTextView: TextView? = null//年级
    var cityView: TextView? = null//城市
    private var confirmView: TextView? = null//确认按钮

    /**
     * When true, the screen was reached from the login flow: the first load runs with no dialog,
     * no view filling and no error toasts, and a successful submit opens MainTabActivity before
     * finishing.
     */
    private var isGoToLoginPage = false
    companion object {
        /**
         * The flag travels as an Intent extra under "isGoToLoginPage" and is read back in onCreate
         * with false as the default.
         */
        fun start(context: Context, isGoToLoginPage : Boolean) {
            val starter = Intent(context, PersonalDataActivity::class.java)
            starter.putExtra("isGoToLoginPage", isGoToLoginPage)
            context.startActivity(starter)
        }
    }

    private val gson = Gson()
    /**
     * Holds the parsed "data" of the user-info response and stays null until loadUserInfo
     * succeeds, so before that the grade and city pickers only show their "no data" toast.
     */
    var dataBean: PersonalDataBean? = null

    //要检测的权限
    private val permissionArray = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Cropped image path taken from the picker result; while it is empty, the submit sends no
     * image part.
     */
    private var headImageFilePath = ""//头像地址
    private var inputNickNameStr = ""//昵称
    /**
     * These code fields are what the submit sends, and an empty string means "not chosen", which
     * blocks the confirm check. A server sex of "0" is shown as unknown but is not empty, so it
     * still passes.
     */
    var sexCode = ""//性别
    var birthday = ""//生日
    var gradeCode = ""//年级
    var provinceCode = ""//省
    var cityCode = ""//市

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = mInflater.inflate(R.layout.activity_personal_data, contentGroup,false)
        setMyContentView(view)
        // Must be read before initData, because initData and the load callbacks branch on this
        // flag.
        isGoToLoginPage = intent.getBooleanExtra("isGoToLoginPage",false)
        initViews()
        initData()
        initEvent()
    }

    override fun initViews() {
        hideTitle()
        toolbar = findViewById(R.id.pd_tool_bar) as Toolbar
        headImageView = findViewById(R.id.pd_head_image_view) as ImageView
        inputNickNameView = findViewById(R.id.pd_input_nick_name_view) as EditText
        sexTextView = findViewById(R.id.pd_sex_text_view) as TextView
        dateTextView = findViewById(R.id.pd_date_text_view) as TextView
        gradeTextView = findViewById(R.id.pd_grade_text_view) as TextView
        cityView = findViewById(R.id.pd_city_text_view) as TextView
        confirmView = findViewById(R.id.pd_confirm_view) as TextView
        //昵称输入框长度为5
        inputNickNameView?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(5))
    }

    override fun initData() {
        // dismissProgress does nothing when no dialog is showing, so the login-flow load can share
        // the same callbacks.
        if (!isGoToLoginPage){
            showProgress("正在加载，请稍候...")
        }
        //用户信息请求接口
        loadUserInfo()

    }

    private fun initEvent() {
        toolbar?.setNavigationOnClickListener {
            finish()
        }

        headImageView?.setOnClickListener {
            // Only checks whether the three permissions are already granted and never requests
            // them, so without them the user only sees a toast.
            if (AndPermission.hasPermissions(this@PersonalDataActivity,*permissionArray)){
                // Single-image gallery with a camera entry and free-style cropping; the result
                // comes back to onActivityResult under CHOOSE_REQUEST.
                PictureSelector.create(this@PersonalDataActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.SINGLE)
                        .previewImage(true)
                        .isCamera(true)
                        .isGif(false)
                        .openClickSound(false)
                        .enableCrop(true)
                        .minimumCompressSize(50)
                        .freeStyleCropEnabled(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST)
            }else{
                ShowMsg.show(this@PersonalDataActivity,"无相应权限，无法选择头像！")
            }
        }

        inputNickNameView?.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable) {
                // Trims every char up to and including space at both ends, so a nickname made only
                // of spaces becomes empty and fails the confirm check.
                val value = s.toString().trim{it <= ' '}
                inputNickNameStr = value
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        sexTextView?.setOnClickListener {
            //性别相关操作
            val ss = arrayOf("男","女")
            AlertDialog.Builder(this@PersonalDataActivity)
                    .setItems(ss) { _, which ->
                        val sss = ss[which]
                        // Turns the chosen label into the code that is sent; picking the second
                        // item stores "2".
                        sexCode = when(sss) {
                            "男" -> "1"
                            "女" -> "2"
                            else -> "0"
                        }
                        sexTextView?.text = sss
                    }.show()
        }

        dateTextView?.setOnClickListener {
            //生日相关操作
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            // Opens on today's date, not on the stored birthday. The listener's month is
            // zero-based, hence +1: picking 5 March 2010 gives "2010-3-5", with no zero padding.
            val dialog = DatePickerDialog(this@PersonalDataActivity,
                    DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                        birthday = String.format("$year-${month+1}-$dayOfMonth")
                        dateTextView?.text = birthday
                    }, year, month, day)
            dialog.show()
        }

        gradeTextView?.setOnClickListener {
            //年级相关操作
            val gradeList = dataBean?.gradeList
            // A missing or empty grade list shows a toast and returns without opening a dialog.
            val ss = if (gradeList != null && gradeList.size > 0){
                Array(gradeList.size) {""}
            }else {
                ShowMsg.show(this@PersonalDataActivity,"暂无年级数据！")
                return@setOnClickListener
            }
            // Labels keep the list order, so the chosen index maps back to the key at the same
            // position.
            for (index in ss.indices){
                ss[index] = gradeList[index].value
            }
            AlertDialog.Builder(this@PersonalDataActivity)
                    .setItems(ss) { _, which ->
                        gradeCode = gradeList[which].key
                        gradeTextView?.text = ss[which]
                    }.show()
        }

        cityView?.setOnClickListener {
            //城市相关操作
            val list = conversionAreaList()
            if (list.size <= 0){
                ShowMsg.show(this@PersonalDataActivity,"暂无城市数据！")
                return@setOnClickListener
            }

            val picker = AddressPicker(this@PersonalDataActivity, list)
            picker.setCanLoop(false)//不开启循环滚动
            picker.setWheelModeEnable(false)
            // Only two columns are shown, because the submit sends only province and city.
            picker.setHideCounty(true)//隐藏县级
            picker.setColumnWeight(1 / 3.0f, 2 / 3.0f)//省级宽占1/3,市级宽占2/3

            // Preselects the first province's first city, not the user's saved city; this is
            // skipped when that province has no cities.
            val defaultProvinceName = list[0].areaName
            val defaultCityName = list[0].cities.firstOrNull()?.areaName
            if (defaultCityName != null) picker.setSelectedItem(defaultProvinceName, defaultCityName)
            picker.setOnLinkageListener(object : OnLinkageListener {
                // county is ignored, because the county column is hidden.
                override fun onAddressPicked(province: Province, city: City, county: County?) {
                    provinceCode = province.areaId
                    cityCode = city.areaId
                    cityView?.text = MessageFormat.format("{0}-{1}", province.areaName, city.areaName)
                }
            })
            picker.show()

        }
        confirmView?.setOnClickListener {
            // The checks run in a fixed order and stop at the first gap, so only one toast shows
            // at a time; the avatar is optional.
            if (TextUtils.isEmpty(inputNickNameStr)){
                ShowMsg.show(this@PersonalDataActivity,"昵称不能为空！")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(sexCode)){
                ShowMsg.show(this@PersonalDataActivity,"请选择性别！")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(birthday)){
                ShowMsg.show(this@PersonalDataActivity,"请选择生日！")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(gradeCode)){
                ShowMsg.show(this@PersonalDataActivity,"请选择年级！")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(provinceCode) || TextUtils.isEmpty(cityCode)){
                ShowMsg.show(this@PersonalDataActivity,"请选择所在城市！")
                return@setOnClickListener
            }
            // The dialog opens before the request, and both callbacks dismiss it.
            showProgress("正在提交，请稍候...")
            //提交用户填的信息
            uploadPersonalData()
        }

    }

    /**
     * 用户信息请求接口
     */
    private fun loadUserInfo() {
        val httpUtils = MyHttpUtils()
        // POST with no body parameters; all parsing happens in the callback.
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_MyUserInfo(), object : MyHttpUtils.OnNetCallBack {
            override fun success(result: String) {
                //数据请求成功
                dismissProgress()
                try {
                    // getString returns the nested "data" value as JSON text, which Gson then
                    // parses into the bean; a missing key throws into the catch.
                    val jsonObject = JSONObject(result)
                    val dataStr = jsonObject.getString("data")
                    val type = object :TypeToken<PersonalDataBean>(){}.type
                    dataBean = gson.fromJson<PersonalDataBean>(dataStr,type)
                    // dataBean is still stored in the login flow, so the pickers have their lists
                    // even though the views are not filled.
                    if (!isGoToLoginPage){//为false说明是正常栈结构，需要更新界面
                        updateUI()
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                    // In the login flow, parse failures are only printed, never shown.
                    if (!isGoToLoginPage){
                        ShowMsg.show(this@PersonalDataActivity,"数据异常，请稍候再试！")
                    }
                }
            }

            override fun fail(code: Int, message: String) {
                //数据请求失败
                MyLog.e("com.fenvatix.patiread.base.MyBaseFragmentActivity", MessageFormat.format("用户信息获取失败 code = {0},message = {1}", code, message))
                dismissProgress()
                if (!isGoToLoginPage){
                    ShowMsg.show(this@PersonalDataActivity,message)
                }
            }
        })
    }

    /**
     * Copies the server profile into both the fields and the views, so an unchanged form can be
     * sent back as it is; missing values become empty strings.
     */
    private fun updateUI() {

        //头像
        val headImageUrl = dataBean?.userInfo?.head_portrait ?: ""
        headImageView?.let {
            GlideApp.with(this@PersonalDataActivity)
                    .load(headImageUrl).circleCrop()
                    .placeholder(R.drawable.default_headimg2)
                    .error(R.drawable.default_headimg2)
                    .into(it)
        }

        //昵称
        inputNickNameStr = dataBean?.userInfo?.nick ?: ""
        // setText also fires the TextWatcher, which overwrites inputNickNameStr with the trimmed
        // text as actually displayed.
        inputNickNameView?.setText(inputNickNameStr)
        //性别
        sexCode = dataBean?.userInfo?.sex ?: ""
        // Empty, "0" and unrecognised codes all show the same unknown label; clearing the hint
        // keeps the placeholder from showing.
        if (TextUtils.isEmpty(sexCode)){
            sexTextView?.text = "未知"
            sexTextView?.hint = ""
        }else{
            when(sexCode){
                "0" -> {
                    sexTextView?.text = "未知"
                    sexTextView?.hint = ""
                }
                "1" -> {
                    sexTextView?.text = "男"
                    sexTextView?.hint = ""
                }
                "2" -> {
                    sexTextView?.text = "女"
                    sexTextView?.hint = ""
                }
                else -> {
                    sexTextView?.text = "未知"
                    sexTextView?.hint = ""
                }
            }
        }

        //年级
        gradeCode = dataBean?.userInfo?.grade ?: ""
        // If no grade key matches, gradeCode still keeps the server value while the view keeps its
        // previous text and hint.
        val gradeList = dataBean?.gradeList ?: ArrayList<PersonalDataBean.GradeListBean>()
        for (gradeListBean in gradeList){
            if (TextUtils.equals(gradeCode,gradeListBean.key)){
                gradeTextView?.text = gradeListBean.value
                gradeTextView?.hint = ""
                break
            }
        }
        //城市
        //省
        provinceCode = dataBean?.userInfo?.province ?: ""
        //市
        cityCode = dataBean?.userInfo?.city ?: ""
        var provinceName = ""
        var cityName = ""
        // Both lookups scan the same flat cityList by code alone, whatever the entry type. The
        // label is shown only when both names are found and is cleared otherwise, while
        // provinceCode and cityCode keep the server values either way.
        for (cityListBean in dataBean?.cityList ?: ArrayList<PersonalDataBean.CityListBean>()){
            if (TextUtils.equals(provinceCode,cityListBean.code)){
                provinceName = cityListBean.name
                break
            }
        }
        for (cityListBean in dataBean?.cityList ?: ArrayList<PersonalDataBean.CityListBean>()){
            if (TextUtils.equals(cityCode,cityListBean.code)){
                cityName = cityListBean.name
                break
            }
        }
        if (!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)){
            cityView?.text = MessageFormat.format("{0}-{1}",provinceName,cityName)
        }else{
            cityView?.text = ""
        }
        //生日
        birthday = dataBean?.userInfo?.birthday ?: ""
        // Shown exactly as the server sends it, whereas the date picker writes the y-M-d form.
        dateTextView?.text = birthday

    }

    /**
     * 提交用户填的信息
     */
    private fun uploadPersonalData() {
        // Sends all six fields every time, including the values preloaded by updateUI.
        val httpUtils = MyHttpUtils()
        httpUtils.addBodyParam("nick", inputNickNameStr)
        httpUtils.addBodyParam("birthday", birthday)
        httpUtils.addBodyParam("sex", sexCode)
        httpUtils.addBodyParam("grade", gradeCode)
        httpUtils.addBodyParam("province", provinceCode)
        httpUtils.addBodyParam("city", cityCode)
        if (!TextUtils.isEmpty(headImageFilePath)){
            // Added as an image part named fileData only after the user picked and cropped a new
            // avatar.
            httpUtils.addImageRequestParams("fileData",File(headImageFilePath),"image/jpeg")
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.updateUserInfo(), object : MyHttpUtils.OnNetCallBack {
            override fun success(result: String) {
                //数据请求成功
                dismissProgress()
                try {
                    val jsonObject = JSONObject(result)
                    // Success means data.result equals "1"; any other value, or a missing key,
                    // leads to the failure toast.
                    val dataObject = jsonObject.getJSONObject("data")
                    val resultStr = dataObject.getString("result")
                    if (TextUtils.equals(resultStr,"1")){
                        ShowMsg.show(this@PersonalDataActivity,"用户信息完善成功！")
                        //发送资料完善广播
                        CommonUtil.sendFullinfoBoardcast(this@PersonalDataActivity)

                        val loginInfoData = MyappInfo.get_LoginInfoData()
                        loginInfoData.set_isComplete(true)
                        // Only the login flow opens MainTabActivity (with 2); both flows then
                        // close this screen.
                        if (isGoToLoginPage){//从登录流程进入时跳转到主页面
                            MainTabActivity.show(this@PersonalDataActivity,2)
                        }
                        finish()
                    }else{
                        ShowMsg.show(this@PersonalDataActivity,"用户信息完善失败，请稍候再试！")
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                    ShowMsg.show(this@PersonalDataActivity,"用户信息完善失败，请稍候再试！")
                }
            }

            override fun fail(code: Int, message: String) {
                //数据请求失败
                dismissProgress()
                MyLog.e("com.fenvatix.patiread.base.MyBaseFragmentActivity", MessageFormat.format("用户信息完善失败 code = {0},message = {1}", code, message))
                // Shows a fixed network message instead of the server message, unlike the load's
                // fail path.
                ShowMsg.show(this@PersonalDataActivity,"网络请求失败，请稍候再试！")
            }
        })
    }

    /**
     * 请求的城市数组转化为显示的城市array结构
     */
    fun conversionAreaList():ArrayList<Province>{
        // Splits the flat list: type "2" entries become provinces and type "3" entries become
        // cities, attached by parent_code; other types are dropped. For example, {code "11", type
        // "2"} plus {code "1101", type "3", parent_code "11"} gives one Province with one City. A
        // province with no cities is kept with an empty list.
        val returnList = ArrayList<Province>()
        val cityList = dataBean?.cityList
        if (cityList != null && cityList.size > 0){
            val provinceList = ArrayList<PersonalDataBean.CityListBean>()
            val cityList2 = ArrayList<PersonalDataBean.CityListBean>()
            for (cityListBean in cityList){
                if (TextUtils.equals(cityListBean.type,"2")){
                    provinceList.add(cityListBean)
                }else if (TextUtils.equals(cityListBean.type,"3")){
                    cityList2.add(cityListBean)
                }
            }
            for (provinceListBean in provinceList){
                val province = Province()
                province.setAreaId(provinceListBean.code)
                province.setAreaName(provinceListBean.name)
                //填充该省份下的城市列表
                val children = ArrayList<City>()
                for (cityListBean in cityList2){
                    if (TextUtils.equals(provinceListBean.code,cityListBean.parent_code)){
                        val city = City()
                        city.setAreaId(cityListBean.code)
                        city.setAreaName(cityListBean.name)
                        children.add(city)
                    }
                }
                province.setCities(children)
                returnList.add(province)
            }

        }
        return returnList
    }

    private fun showProgress(msg: String){
        // While the dialog is already showing, later calls neither change its message nor show it
        // again.
        if (!progressDialog.isShowing){
            progressDialog.setMessage(msg)
            progressDialog.show()
        }
    }

    private fun dismissProgress(){
        if (progressDialog.isShowing){
            progressDialog.dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed picks are ignored; only the first entry's cutPath is used, which
        // exists because cropping is enabled and at most one image can be picked.
        if (resultCode == Activity.RESULT_OK){
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    //取裁剪后的路径
                    headImageFilePath = selectList[0].cutPath
                    //刷新显示
                    headImageView?.let {
                        // Local circular preview only; the file is uploaded later, when confirm
                        // succeeds.
                        Glide.with(this@PersonalDataActivity).load(File(headImageFilePath)).apply(RequestOptions().circleCrop()).into(it)
                    }
                }
            }
        }
    }

}
