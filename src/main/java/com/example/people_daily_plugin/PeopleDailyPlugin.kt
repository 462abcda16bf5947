/*
 * Bridges Flutter calls on the "people_daily_plugin" method channel to the MdStream Android SDK.
 * Attaching to the engine registers the handler, and attaching to an activity stores that activity
 * in the companion context. "initSdk" saves keys and file-level display and share flags, then
 * builds the SDK. "getData" turns page and limit into an offset for a list request answered
 * through GetDataCallback, and the two jump calls open activities with Bundle extras. An activity
 * must be attached before any call that reads mContext.
 */
package com.example.people_daily_plugin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.annotation.NonNull

import com.dm.mdstream.MdStream
import com.dm.mdstream.bridge.model.ShareChannel
import com.dm.mdstream.internal.MediumReporter

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** PeopleDailyPlugin */
class PeopleDailyPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
  /**
   * mContext is lateinit, so reading it before onAttachedToActivity throws
   * UninitializedPropertyAccessException.
   */
  companion object{
    lateinit var mContext:Context
  }
  /**
   * These defaults are overwritten by every "getData" call before getData reads them.
   */
  var page = 5
  var limit = 5
  var pullDownFlag = true

  /**
   * These stay empty until "initSdk", "jumpList" or "jumpDetail" sets them.
   */
  var app_key = ""
  var recommend_key = ""
  var detailsH5Url = ""
  var recommend_name = ""

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPluginBinding) {
    // The Dart side must use this exact channel name.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "people_daily_plugin")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    if (call.method == "initSdk") {
      // A missing argument makes `!!` throw, so the SDK is not built and no success reply is sent.
      app_key = call.argument<String>("appkey")!!
      recommend_key = call.argument<String>("recommendKey")!!

      isGray = call.argument<Boolean>("isGray")!!
      isNight = call.argument<Boolean>("isNight")!!
      isQQ = call.argument<Boolean>("isQQ")!!
      isQZone = call.argument<Boolean>("isQZone")!!
      isSina = call.argument<Boolean>("isSina")!!
      isWechat = call.argument<Boolean>("isWechat")!!
      isWechatMoments = call.argument<Boolean>("isWechatMoments")!!
      isDingding = call.argument<Boolean>("isDingding")!!
      // The SDK is built only after app_key is stored, because the builder reads it.
      initRMRBSdk()

      result.success("initSdk")
    } else if (call.method == "getData") {
      // Reading a Number and then calling toInt accepts either an Int or a Long from Dart.
      page = call.argument<Number>("page")!!.toInt()
      limit = call.argument<Number>("limit")!!.toInt()
      pullDownFlag = call.argument<Boolean>("pullDownFlag")!!
      if (pullDownFlag) {
        page = 0
      }
      // The list arrives later through GetDataCallback, so this reply only acknowledges the
      // request.
      getData()

      result.success("getData")
    } else if (call.method == "jumpList"){
      val intent = Intent(mContext,StreamListActivity::class.java)
      val bundle = Bundle()
      // This overwrites the recommend_key that later getData requests use.
      recommend_key = call.argument<String>("recommendKey")!!
      recommend_name = call.argument<String>("recommend_name")!!
      bundle.putString("recommend_key",recommend_key)
      bundle.putString("recommend_name",recommend_name)
      intent.putExtras(bundle)
      mContext.startActivity(intent)
      result.success("jumpList")
    }else if (call.method == "jumpDetail"){
      detailsH5Url = call.argument<String>("detailsH5Url")!!
      val intent = Intent(mContext,StreamDetailActivity::class.java)
      val bundle = Bundle()
      bundle.putString("detailsH5Url", detailsH5Url)
      intent.putExtras(bundle)
      mContext.startActivity(intent)
      result.success("jumpDetail")
    }
    else {
      result.notImplemented()
    }
  }

  fun getData(): String {
    var offset = 0
    // 0 on pull-down refresh, 1 when loading further pages
    var flag = 1
    if (pullDownFlag) {
      page = 0
      offset = 0
      flag = 0
    } else {
      // For example, limit 5 and page 2 give offset 10 with flag 1, while a pull-down gives offset
      // 0 and flag 0.
      offset = limit * page
    }

    // The arguments are passed in the order key, flag, limit, offset.
    MediumReporter.getInstance().serviceProvider
      .streamingListData(recommend_key, flag, limit,offset, GetDataCallback())
    return ""
  }

  fun initRMRBSdk() {
    // The SDK is built with an empty userId, logging on, and a fixed list of three share channels.
    MdStream.newBuilder()
      .context(mContext)
      .userId("")
      .loggable(true)
      .appKey(app_key)
      .streamDetailsActivityClass(StreamDetailActivity::class.java)
      .supportShareChannels(arrayOf(
        ShareChannel.QQ,
        ShareChannel.SINA_WEIBO,
        ShareChannel.WECHAT_FRIEND))
      .shareCallBack(ShareCallBackListener())
      .build()
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    Log.e("mqd", "onAttachedToActivity")
    // The attached activity is kept in the companion, so it outlives this plugin instance and is
    // not cleared on detach; a config change puts the new one in.
    mContext= binding.getActivity()
  }

  /**
   * Nothing is cleared here, so mContext keeps the old activity until the reattach call replaces
   * it.
   */
  override fun onDetachedFromActivityForConfigChanges() {
    Log.e("mqd", "onDetachedFromActivityForConfigChanges")
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    Log.e("mqd", "onReattachedToActivityForConfigChanges")
    mContext = binding.getActivity()
  }

  override fun onDetachedFromActivity() {
    Log.e("mqd", "onDetachedFromActivity")
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
    // The top-level channel stays assigned, and a later engine attach replaces it.
    channel.setMethodCallHandler(null)
  }

}

lateinit var channel: MethodChannel

/**
 * These are file-level values, so their defaults apply until "initSdk" overwrites them.
 */
var isNight = false//昼夜切换
var isGray = false//黑白模式
var isQQ = true//QQ好友
var isQZone = true//qq空间
var isWechat = true//微信好友
var isWechatMoments = true//微信朋友圈
var isSina = true//新浪微博
var isDingding = false//钉钉联系人
