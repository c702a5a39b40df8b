/*
 * Sends the circle screen's requests. Each call builds a new MyHttpUtils, adds any form body
 * parameters and sends a POST to a URL from RequstManagerWrapper. The response goes to the
 * caller's callback. The list calls send the page index and size as decimal strings.
 */
package com.fenvatix.patiread.api

import android.text.TextUtils

import com.fenvatix.patiread.net.MyHttpUtils
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper
import com.lidroid.xutils.http.client.HttpRequest

/**
 * 嘟嘟圈 相关接口
 */
object MainCircleApi {


    /**
     * 获取嘟嘟圈头部信息
     */
    fun getMainCircleData(callBack: MyHttpUtils.OnNetCallBack) {
        MyHttpUtils().send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.circleHeaderUrl(), callBack)
    }


    /**
     * 获取广场数据
     */
    fun getSquareData(pageIndex: Int, size: Int, callBack: MyHttpUtils.OnNetCallBack) {
        val utils = MyHttpUtils()
        // For example, pageIndex 2 and size 20 are sent as "2" and "20".
        utils.addBodyParam("pageNum", pageIndex.toString())
        utils.addBodyParam("pageSize", size.toString())
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getFeedListUrl(), callBack)
    }


    /**
     * 获取 话题 列表数据
     */
    fun getTopicData(pageIndex: Int, size: Int, topicKey: String, callBack: MyHttpUtils.OnNetCallBack) {
        val utils = MyHttpUtils()
        utils.addBodyParam("pageNum", pageIndex.toString())
        utils.addBodyParam("pageSize", size.toString())
        // An empty topic key is still sent, as an empty value, rather than left out.
        utils.addBodyParam("topic", if (TextUtils.isEmpty(topicKey)) "" else topicKey)
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.topicPostsUrl(), callBack)
    }


    /**
     * 获取附近列表帖子数据
     */
    fun getNearbyData(pageIndex: Int, size: Int, callBack: MyHttpUtils.OnNetCallBack) {
        // Unlike the other requests, this one builds MyHttpUtils with true.
        val utils = MyHttpUtils(true)
        utils.addBodyParam("pageNum", pageIndex.toString())
        utils.addBodyParam("pageSize", size.toString())
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.nearbyPostsUrl(), callBack)
    }


}
