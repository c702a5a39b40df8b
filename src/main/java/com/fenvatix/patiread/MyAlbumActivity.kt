/*
 * Shows the logged-in user's album photos in a three-column grid. The user can delete photos, add
 * new ones through a gallery picker, or, when launched with isSend, pick one photo whose URL is
 * posted as a CoverEvent before the screen closes. onCreate first reads the two intent flags, then
 * calls initViews, initData and initEvent in that order, because the listeners attach to views and
 * to the adapter that initViews creates. Picked images collect in imagePathList via
 * onActivityResult and go up in one multipart request, and the entries the server returns are
 * appended to the adapter. One progress dialog serves both loading and uploading.
 */
package com.fenvatix.patiread

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.fenvatix.patiread.adapter.MyAlbumAdapter
import com.fenvatix.patiread.base.MyBaseFragmentActivity
import com.fenvatix.patiread.base.set.MyappInfo
import com.fenvatix.patiread.data.MyAlbumBean
import com.fenvatix.patiread.event.CoverEvent
import com.fenvatix.patiread.net.MyHttpUtils
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper
import com.fenvatix.patiread.utils.AppTools
import com.fenvatix.patiread.utils.MToast
import com.fenvatix.patiread.utils.MyLog
import com.fenvatix.patiread.utils.ShowMsg
import com.fenvatix.patiread.view.GridDividerItemDecoration
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.barlibrary.ImmersionBar
import com.lidroid.xutils.http.client.HttpRequest
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.yanzhenjie.permission.AndPermission

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import java.io.File

class MyAlbumActivity : MyBaseFragmentActivity() {

    /**
     * When true, tapping a photo returns its URL and closes the screen; otherwise item taps do
     * nothing.
     */
    private var isSend = false
    /**
     * Passed to the adapter; when false the add button is hidden.
     */
    private var isCanEdit = false
    private var adapter: MyAlbumAdapter? = null
    private var toolbar: Toolbar? = null
    private var addImageView: TextView? = null
    private val gson = Gson()
    private var emptyView: View? = null
    private var errorTextView: TextView? = null
    /**
     * Gson target type for the string under "data" in the album response.
     */
    private val type = object : TypeToken<MyAlbumBean>() {}.type
    /**
     * Set in initData from the login info; requestMyAlbumData sends it as uid, so it must not run
     * before initData.
     */
    private var userId = ""
    /**
     * Lazy so it is built with this activity as context on first use; the same dialog serves
     * loading, retrying and uploading.
     */
    private val progressDialog: ProgressDialog by lazy { ProgressDialog(this) }
    /**
     * All three must already be granted for the picker to open; the add handler only checks them
     * and never asks for them.
     */
    private val array = arrayOf("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
    /**
     * Local paths from the last picker result. Every upload callback path clears it, so a later
     * upload does not resend old files.
     */
    private val imagePathList: ArrayList<String> = ArrayList()
    /**
     * Photo count captured when add is tapped; used to cap how many more can be picked.
     */
    private var currentImageListSize = 0
    /**
     * Lazy; released in onDestroy.
     */
    private val immersionBar: ImmersionBar by lazy { ImmersionBar.with(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMyContentView(mInflater.inflate(R.layout.activity_my_album, contentGroup, false))
        // Both flags default to false when the extras are absent.
        isSend = intent.getBooleanExtra("isSend", false)
        isCanEdit = intent.getBooleanExtra("isCanEdit", false)
        initViews()
        initData()
        initEvent()
    }

    override fun onDestroy() {
        super.onDestroy()
        immersionBar.destroy()
    }

    override fun initViews() {
        hideTitle()
        val loadingMessage = "正在加载，请稍候..."
        progressDialog.setMessage(loadingMessage)
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        toolbar = findViewById(R.id.my_album_tool_bar)
        addImageView = findViewById(R.id.my_album_add_image_view)
        val recyclerView: RecyclerView = findViewById(R.id.my_album_recycler_view)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        // A 4dp gap converted to pixels for the grid divider.
        val space = AppTools.dip2px(this, 4f)
        val color = resources.getColor(android.R.color.transparent)
        recyclerView.addItemDecoration(GridDividerItemDecoration(space, color))
        // Starts empty; requestMyAlbumData fills it with setNewData.
        adapter = MyAlbumAdapter(this, ArrayList())
        adapter?.setCanEdit(isCanEdit)
        recyclerView.adapter = adapter
        val inflater = LayoutInflater.from(this)
        // The parent only supplies layout params; false keeps the view unattached so the adapter
        // can host it.
        emptyView = inflater.inflate(R.layout.load_error2, recyclerView.parent as ViewGroup, false)
        val rootLayout: ConstraintLayout? = emptyView?.findViewById(R.id.error_root_layout2)
        rootLayout?.setBackgroundColor(resources.getColor(R.color.main_tabloid_bg_color))
        errorTextView = emptyView?.findViewById(R.id.error_loading_text)
        val empty = "暂无数据"
        errorTextView?.text = empty
        // The adapter shows this view while its data is empty, which is why every failure path
        // sets an empty list: the user then sees the message and can tap to retry.
        adapter?.setEmptyView(emptyView)
        if (!isCanEdit) {
            addImageView?.visibility = View.GONE
        }
        //设置沉浸式状态栏
        immersionBar.fitsSystemWindows(true)
                .navigationBarEnable(false)
                .navigationBarWithKitkatEnable(false)
                .statusBarColor(android.R.color.white)
                .statusBarDarkFont(true)
                .init()
    }

    override fun initData() {
        // Dismissed in either callback of requestMyAlbumData.
        showProgressDialog("正在加载，请稍候...")
        val loginInfoData = MyappInfo.get_LoginInfoData()
        userId = loginInfoData.get_userId()
        requestMyAlbumData()
    }

    private fun initEvent() {
        toolbar?.setNavigationOnClickListener { finish() }
        // Tapping the empty or error view reloads the album.
        emptyView?.setOnClickListener {
            showProgressDialog("正在加载，请稍候...")
            requestMyAlbumData()
        }
        adapter?.setOnItemClickListener { _, _, position ->
            if (isSend) {
                val imageUrl = adapter?.data?.get(position)?.imageUrl
                // A missing URL is posted as an empty string.
                EventBus.getDefault().post(CoverEvent(imageUrl ?: ""))
                finish()
            }
        }
        adapter?.setOnItemChildClickListener { _, _, position ->
            val albumsId: String? = adapter?.data?.get(position)?.albumsId
            requestDeletePicture(albumsId ?: "", position)
        }
        addImageView?.setOnClickListener {
            currentImageListSize = adapter?.data?.size ?: 0
            if (AndPermission.hasPermissions(this, *array)) {
                // Example: with 45 photos, maxSelect is 5; with 30 it is 20, which tempMax then
                // clamps to 9; with 50 or more, the limit message is shown.
                val maxSelect = MAX_IMAGE_SIZE - currentImageListSize
                if (maxSelect <= 0) {
                    ShowMsg.show(this, "相册图片数量已达到上限${MAX_IMAGE_SIZE}张，无法继续上传！")
                    return@setOnClickListener
                }
                val tempMax = if (maxSelect > 9) 9 else maxSelect
                // The request code passed to forResult must match the PictureConfig.CHOOSE_REQUEST
                // branch in onActivityResult, or the picked images are never uploaded.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(tempMax)
                        .imageSpanCount(3)
                        // 多选模式
                        .selectionMode(PictureConfig.MULTIPLE)
                        .previewImage(true)
                        .isCamera(true)
                        .isGif(false)
                        .openClickSound(false)
                        .enableCrop(false)
                        .compress(true)
                        .minimumCompressSize(512)
                        .freeStyleCropEnabled(true)
                        //结果回调onActivityResult code
                        .forResult(PictureConfig.CHOOSE_REQUEST)
            } else {
                ShowMsg.show(this, "未授予权限，请前往设置页面为本应用授予权限")
            }
        }
    }

    /**
     * 请求相册数据
     */
    private fun requestMyAlbumData() {
        // Each request uses a fresh MyHttpUtils holding its own body params.
        val myHttpUtils = MyHttpUtils()
        myHttpUtils.addBodyParam("uid", userId)
        myHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getAlbumUrl(), object : MyHttpUtils.OnNetCallBack {
            override fun success(result: String) {
                dismissProgressDialog()
                try {
                    // The payload sits as a string under "data"; a missing key or bad JSON throws
                    // into the catch below.
                    val data = JSONObject(result).getString("data")
                    val myAlbumBean: MyAlbumBean? = gson.fromJson(data, type)
                    val list = myAlbumBean?.photoList
                    // A non-empty list replaces the grid; a null or empty list clears it so the
                    // empty view shows "暂无数据！".
                    if (null != list && list.size > 0) {
                        adapter?.setNewData(list)
                    } else {
                        errorTextView?.text = "暂无数据！"
                        adapter?.setNewData(ArrayList())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    errorTextView?.text = "数据异常"
                    adapter?.setNewData(ArrayList())
                    ShowMsg.show(this@MyAlbumActivity, "数据异常，请稍候再试！")
                }
            }

            // Same visible result as a parse error: an empty grid whose error view can be tapped
            // to retry.
            override fun fail(code: Int, message: String) {
                MyLog.e(TAG, "网络请求失败 code = $code,message = $message")
                dismissProgressDialog()
                errorTextView?.text = "数据异常"
                adapter?.setNewData(ArrayList())
            }
        })
    }

    /**
     * 请求删除相册图片
     *
     * @param id 图片id
     * @param position 当前位置
     */
    private fun requestDeletePicture(id: String, position: Int) {
        // The item itself is captured now, because the list may shift before the response arrives,
        // through another delete or an upload append.
        val item = adapter?.data?.getOrNull(position)
        val myHttpUtils = MyHttpUtils()
        myHttpUtils.addBodyParam("albumsId", id)
        myHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getDeletePictureUrl(), object : MyHttpUtils.OnNetCallBack {
            override fun success(result: String) {
                try {
                    val data = JSONObject(result)
                    val json = data.getJSONObject("data")
                    val status = json.getString("status")
                    // Only status "1" removes the item, wherever the tapped item now sits in the
                    // list.
                    when {
                        TextUtils.isEmpty(status) -> ShowMsg.show(this@MyAlbumActivity, "数据异常，请稍候再试！")
                        "1" == status -> { // 删除成功
                            // Example: the item tapped at position 5 moves to 4 if an earlier item
                            // is removed first; matching by identity still finds it. If it is
                            // already gone, the index is -1 and nothing is removed.
                            val index = adapter?.data?.indexOfFirst { it === item } ?: -1
                            if (index >= 0) adapter?.remove(index)
                        }
                        else -> // 删除失败
                            ShowMsg.show(this@MyAlbumActivity, "图片删除失败，请稍候再试！")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ShowMsg.show(this@MyAlbumActivity, "数据异常，请稍候再试！！")
                }
            }

            override fun fail(code: Int, message: String) {
                MyLog.e(TAG, "code = $code,message = $message")
                ShowMsg.show(this@MyAlbumActivity, "网络请求失败，请稍候再试！")
            }
        })
    }

    /**
     * 上传相册图片
     */
    private fun uploadImage() {
        val loginInfoData = MyappInfo.get_LoginInfoData()
        // The uid is read fresh from the login info rather than from the userId field.
        val uid = loginInfoData.get_userId()
        val myHttpUtils = MyHttpUtils(60000)
        myHttpUtils.addBodyParam("uid", uid)
        // The server is told the file count; parts are named from 1, so three paths give
        // fileData1, fileData2 and fileData3.
        myHttpUtils.addBodyParam("file_total", imagePathList.size.toString())
        for (index in 0 until imagePathList.size) {
            val file = File(imagePathList[index])
            val fileName = "fileData" + (index + 1)
            // Every file is declared image/jpeg, whatever the picker returned.
            myHttpUtils.addImageRequestParams(fileName, file, "image/jpeg")
        }
        myHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.uploadMultiImage(), object : MyHttpUtils.OnNetCallBack {
            override fun success(result: String) {
                dismissProgressDialog()
                // Cleared before parsing, so the paths are dropped whether parsing succeeds or
                // throws.
                imagePathList.clear()
                try {
                    val json = JSONObject(result)
                    val data = json.getJSONObject("data")
                    val status = data.getString("status")
                    val message = data.getString("message")
                    // Only status "1" counts as success; any other value shows the failure toast.
                    if (!TextUtils.isEmpty(status) && TextUtils.equals("1", status)) {
                        val tipInfo = "上传成功！"
                        MToast.toast(this@MyAlbumActivity, message ?: tipInfo)
                        // Each returned entry's id and pic_url become a new photo bean; a missing
                        // key throws into the catch after the success toast has already shown.
                        val array = data.getJSONArray("fileList")
                        if (array != null && array.length() > 0) {
                            val list = ArrayList<MyAlbumBean.PhotoListBean>()
                            for (index in 0 until array.length()) {
                                val obj = array.getJSONObject(index)
                                val bean = MyAlbumBean.PhotoListBean()
                                val albumsId = obj.getString("id")
                                bean.albumsId = albumsId
                                val picUrl = obj.getString("pic_url")
                                bean.imageUrl = picUrl
                                list.add(bean)
                            }
                            // Appended to the end of the grid without reloading the whole album.
                            adapter?.addData(list)
                        }
                    } else {
                        val tipInfo = "上传失败，请稍候再试！"
                        MToast.toast(this@MyAlbumActivity, message ?: tipInfo)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    imagePathList.clear()
                    MToast.toast(this@MyAlbumActivity, "数据异常，请稍候再试！")
                }
            }

            override fun fail(code: Int, message: String) {
                MyLog.e(TAG, "上传图片失败 code = $code,message = $message")
                // Clearing here too means a failed batch is not retried; the user must pick the
                // images again.
                imagePathList.clear()
                dismissProgressDialog()
                MToast.toast(this@MyAlbumActivity, message)
            }
        })
    }

    private fun showProgressDialog(message: String) {
        // A dialog that is already showing keeps its current message, for example the load text
        // when an upload starts during loading.
        if (!progressDialog.isShowing) {
            progressDialog.setMessage(message)
            progressDialog.show()
        }
    }

    private fun dismissProgressDialog() {
        // The guard keeps a second dismiss harmless, since several callbacks call this.
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled picker or any other result code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // An empty selection returns before the dialog is shown and before any upload
                    // starts.
                    if (selectList == null || selectList.size <= 0) {
                        return
                    }
                    for (media in selectList) {
                        // The picker runs with compress(true), so the compressed file is preferred
                        // when one was produced.
                        if (media.isCompressed) {
                            imagePathList.add(media.compressPath)
                        } else {
                            imagePathList.add(media.path)
                        }
                    }
                    // Dismissed in uploadImage's success or fail callback.
                    showProgressDialog("正在上传，请稍候...")
                    uploadImage()
                }
            }
        }
    }

    companion object {
        private const val TAG = "MyAlbumActivity"
        /**
         * Album cap; the add handler subtracts the current count from it.
         */
        private const val MAX_IMAGE_SIZE = 50

        /**
         * Sets the two extras that onCreate reads back.
         */
        fun start(context: Context, isSend: Boolean, isCanEdit: Boolean) {
            val intent = Intent(context, MyAlbumActivity::class.java)
            intent.putExtra("isSend", isSend)
            intent.putExtra("isCanEdit", isCanEdit)
            context.startActivity(intent)
        }
    }


}
