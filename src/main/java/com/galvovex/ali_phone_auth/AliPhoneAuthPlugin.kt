/*
 * Bridges a Flutter method channel named ali_phone_auth to the PhoneNumberAuthHelper one-tap login
 * SDK on Android. Flutter calls initSdk first to build the helper with a token listener, then
 * configUI to style the authorization page, then getLoginToken to open it. Answers to pending
 * calls arrive later through that listener, which also pushes loginSuccess, loginFailed and
 * otherLogin events back over the channel. Three custom layouts on the page send QQ, WECHAT, SINA
 * or otherLogin to Flutter, the first three only once the privacy box, tracked in ischeck through
 * the SDK click listener, is ticked. An http logo URL is downloaded with OkHttp and wrapped in
 * RoundImageDrawable before the page is configured.
 */
package com.galvovex.ali_phone_auth

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSON
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.AuthUIControlClickListener
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import com.nirvana.tools.core.AppUtils

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.io.IOException
import java.lang.ref.WeakReference

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds one helper, one pending Result and a weak Activity reference across calls;
 * onAttachedToActivity must run before initSdk, getLoginToken or configUI, since they read the
 * lateinit mActivity or mContext.
 */
class AliPhoneAuthPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  /**
   * Set from the attached Activity and used to load drawables, read the package name and show
   * toasts.
   */
  lateinit var mContext : Context
  /**
   * Null when no call is waiting; set back to null right after each answer so a later SDK callback
   * cannot answer the same Result a second time.
   */
  private var currentResult: Result? = null
  /**
   * Mirror of the privacy checkbox: set by mClickListener from the SDK's isChecked flag, reset to
   * false by getLoginToken, and read by the third-party login buttons.
   */
  private var ischeck = false
  /**
   * Rounded logo from the last successful download; it is kept across configUI calls, so a later
   * config with no URL or a failed download still passes this older logo to setLogoImgDrawable.
   */
  private var logoDrawable: Drawable? = null
  val MIN_DELAY_TIME = 1000  // 两次点击间隔不能少于1000ms
  /**
   * Time in ms of the previous tap seen by isFastClick; it starts at 0, so the first tap is never
   * counted as fast.
   */
  var lastClickTime: Long = 0
  // 监听事件实体类
  private lateinit var mTokenListener:TokenResultListener
  /**
   * Passed to accelerateLoginPage; both of its callbacks are empty, so the preload outcome is not
   * reported to Flutter.
   */
  private lateinit var mPreListener:PreLoginResultListener

  /**
   * Receives SDK UI click events and keeps ischeck in step with the privacy checkbox.
   */
  private lateinit  var mClickListener : AuthUIControlClickListener
  // 判断上下文 取SDK登录token
  private var mAliComAuthHelper: PhoneNumberAuthHelper? = null
  // 上下文
  private lateinit var mActivity : WeakReference<Activity>

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ali_phone_auth")
    channel.setMethodCallHandler(this)
  }
  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "getPlatformVersion" -> {
        result.success("Android ${Build.VERSION.RELEASE}")
      }
      "initSdk" -> {
        // currentResult is shared by initSdk, checkEnvAvailable, setSdkInfo and getLoginToken, so
        // a token callback answers whichever call stored it last; it is cleared once answered.
        currentResult = result //初始化
          // Built again on every initSdk call and handed to getInstance below; its callbacks
          // answer currentResult and also push events to Flutter.
          mTokenListener = object:TokenResultListener {
          override fun onTokenSuccess(str:String?) {
            try {
                val tokenRet = JSON.parseObject(str, TokenRet::class.java)
                println("---------onTokenSuccess---->> $tokenRet")
                // Code 600024 answers 1, and 600000 answers a map holding the token under the key
                // code; any other success code leaves currentResult waiting.
                if (tokenRet.code .equals("600024")) {
                    currentResult?.success(1)
                    currentResult = null
                }
                if ( tokenRet.code .equals("600000")) {
                    val params:MutableMap<String, Any> = mutableMapOf()
                    params["code"] = tokenRet.token
                    currentResult?.success(params)
                    currentResult = null
                    // Sent after the answer, so Flutter hears of the login even when no call is
                    // pending.
                    channel.invokeMethod("loginSuccess", null)
                }

            } catch (e:Exception) {
                e.printStackTrace()
            }
          }
          override fun onTokenFailed(str:String?) {
            try {
                println("-----------onTokenFailed-->> $str")
                // 隐藏登录加载
                mAliComAuthHelper?.hideLoginLoading();

              // The pending call is answered -1 before the code is parsed, so a parse error caught
              // below still leaves it answered.
              currentResult?.success(-1);
              currentResult = null
              val tokenRet = JSON.parseObject(str, TokenRet::class.java)

                // 700001 hands over to Flutter's otherLogin, three codes only close the page, and
                // every other code is reported as loginFailed.
                when (tokenRet.code) {
                    "700001" -> channel.invokeMethod("otherLogin", null)
                    "700000" -> mAliComAuthHelper?.quitLoginPage()
                    "700010" -> mAliComAuthHelper?.quitLoginPage()
                    "700011" -> mAliComAuthHelper?.quitLoginPage()
                    else -> {
                        channel.invokeMethod("loginFailed", null)
                    }
                }
            } catch (e:Exception) {
                e.printStackTrace()
            }
          }
        }
          mClickListener = object : AuthUIControlClickListener {
              override fun onClick(code: String?, mContext: Context?, jsonString: String?) {
                  val jsonObject: JSONObject? =
                      if (!TextUtils.isEmpty(jsonString)) {
                          try {
                              JSONObject(jsonString)
                          } catch (e: JSONException) {
                              JSONObject()
                          }
                      } else
                          null
                  // A blank jsonString makes jsonObject null and malformed JSON becomes an empty
                  // object; both read as not checked.
                  val isChecked: Boolean = jsonObject?.optBoolean("isChecked") == true
                  if (!isChecked) {
                      ischeck = false
                      // Only code 700002 shows the toast while the box is unchecked; other
                      // unchecked clicks just clear ischeck.
                      if (code == "700002") {
                          Toast.makeText(mContext,"请同意服务条款",Toast.LENGTH_SHORT).show()
                      }
                  } else {
                      ischeck = true
                  }
              }
          }

          // The SDK needs a live Activity; without one initSdk answers false and mAliComAuthHelper
          // stays as before, so later calls using it do nothing (getLoginToken answers -1).
          if (mActivity.get() != null) {
              // Uses the listener built above, so token callbacks from this helper feed
              // currentResult.
              mAliComAuthHelper = PhoneNumberAuthHelper.getInstance(mActivity.get(), mTokenListener)
              //自定义View使用
              if (call.arguments != null && call.arguments.toString()
                      .isNotEmpty() && "null" != call.arguments.toString()
              ) {
                  mAliComAuthHelper?.setAuthSDKInfo(call.arguments.toString())
                  mAliComAuthHelper?.setUIClickListener(mClickListener)
              }
              currentResult?.success(true)
          }else {
              currentResult?.success(false)
          }
          currentResult = null
      }
      "close" ->{
          // Hides loading and closes the page, then answers the string close whether or not a
          // helper exists.
          mAliComAuthHelper?.hideLoginLoading();
          mAliComAuthHelper?.quitLoginPage();
          result.success("close");
      }
      "checkEnvAvailable" -> {
        // 注意：需要先创建PhoneNumberAuthHelper实例之后调用此方法
        currentResult = result
        // An argument of 0 runs checkEnvAvailable(1) alone; any other value runs
        // checkEnvAvailable(2) and also preloads the page with a 5000 timeout. The answer comes
        // later from mTokenListener, for example 1 for code 600024.
        if (call.arguments==0) {
          mAliComAuthHelper?.checkEnvAvailable(1)
        } else {
            mAliComAuthHelper?.checkEnvAvailable(2);
            mPreListener = object:PreLoginResultListener {

                override fun onTokenSuccess(str: String?) {
                 }

                override fun onTokenFailed(code:String?, str:String?) {
                }

            }
            if (mAliComAuthHelper != null) {
                mAliComAuthHelper?.accelerateLoginPage(5000, mPreListener);  
            }
        }
      }
      "setSdkInfo" -> { // 验证秘钥
        // Answers true right after passing the secret, without waiting for any SDK outcome.
        currentResult = result
        mAliComAuthHelper?.setAuthSDKInfo(call.arguments.toString())
           currentResult?.success(true)
        currentResult = null
      }
      "configUI" -> {

        val arguments=call.arguments
        // Only a map goes on to initUIConfig, which answers the call itself once the page is
        // configured.
        if(arguments is Map<*,*>)  {

            initUIConfig(arguments as Map<String, Any>,result)

        }

      }
      "getLoginToken" -> {
          // The page is built with setPrivacyState(false), so ischeck restarts at false to match
          // the unchecked box.
          ischeck = false
        currentResult = result
        val activity = mActivity.get()
        // 拉起授权页并获取登录token
        val helper = mAliComAuthHelper
        if (activity != null && helper != null) {
          // The token arrives in mTokenListener, which answers this call with the token map or -1.
          helper.getLoginToken(activity, 5000)
        } else {
          // With no Activity or no helper no token is requested; the call fails as a token failure does.
          result.success(-1)
        }
      }
      else -> {
        result.notImplemented()
      }
    }
  }
  /**
   * Downloads the logo asynchronously; success, network failure and a thrown IOException all end
   * with setAuthUIConfig and an answer of true on the main thread.
   */
  fun loadImageFromNetwork(url:String, config: Map<String, Any>, result: Result) {
    try {
      val request = Request.Builder().url(url).build()
      // OkHttp runs these callbacks off the main thread, so the UI work and the Flutter answer are
      // posted to the main Looper.
      OkHttpClient().newCall(request).enqueue(object : Callback {
          override fun onFailure(call: Call, e: IOException) {
              val mainLooper = Looper.getMainLooper()
              // On failure the page is still configured, using whatever logoDrawable held before.
              Handler(mainLooper).post(Runnable {
                  setAuthUIConfig(config)
                  result.success(true)
              })
          }

          override fun onResponse(call: Call, response: Response) {
              val responseBody: ResponseBody? = response.body
              // use closes the stream once it is decoded; data that cannot be decoded gives null
              // and leaves logoDrawable unchanged.
              val drawable: Drawable? = responseBody!!.byteStream().use { Drawable.createFromStream(it, "icon.png") }
              if (drawable != null) {
                  // A radius of 10 gives rounded corners, and RoundImageDrawable sizes the logo so
                  // its longer side is 80.
                  logoDrawable = RoundImageDrawable((drawable as BitmapDrawable).bitmap, 10f)
              }
              val mainLooper = Looper.getMainLooper()
              Handler(mainLooper).post(Runnable {
                  setAuthUIConfig(config)
                  result.success(true)
              })

          }
      })
    } catch (e: IOException) {
      Handler(Looper.getMainLooper()).post {
          setAuthUIConfig(config)
        result.success(true)
      }
    }

  }

  private fun initUIConfig(config: Map<String, Any>, result: Result) {
      // A trimmed value starting with http, which also matches https, is downloaded first; any
      // other value, blank included, configures the page at once.
      if (getStringValue(config["logoImgUrl"]).trim().isNotEmpty() && (getStringValue(config["logoImgUrl"]).trim().startsWith("http")||getStringValue(config["logoImgUrl"]).trim().startsWith("https"))) {
          loadImageFromNetwork(getStringValue(config["logoImgUrl"]), config, result)

      } else {
          setAuthUIConfig(config)
        result.success(true)
      }

  }
  /**
   * Null or an empty string gives the default; anything else goes through toString, so whitespace
   * is kept and the number 40 becomes the text 40.
   */
  fun getStringValue(value: Any?, default: String = ""): String{
      return if(value == null || value.equals("")) {
          default
      }else {
          value.toString()
      }
  }
  /**
   * Only a String is read, as hex digits after a prepended #, so FF0000 gives red and 80FF0000
   * adds alpha; an Int or null gives the default, and text Color.parseColor rejects throws.
   */
  fun getColorValue(value: Any?, default: Int = 0): Int{
      return if(value != null && value is String) {
          Color.parseColor("#"+value)
      }else {
          default
      }
  }
  /**
   * Only a value that is already an Int is used; a Double such as 40.0 or a String falls back to
   * the default.
   */
  fun getIntValue(value: Any?, default: Int = 0): Int{
      return if(value != null  && value is Int) {
          value
      }else {
          default
      }
  }
  /**
   * Only a real Boolean counts; the text true or the number 1 gives the default.
   */
  fun getBoolValue(value: Any?, default: Boolean = false): Boolean{
      return if(value != null && value is Boolean) {
          value
      }else {
          default
      }
  }
  /**
   * Returns true when a tap comes within 1000 ms of the previous one, bound included, and records
   * every tap, even a refused one; taps 500 ms and then 900 ms apart are both fast, since each is
   * measured from the tap just before it.
   */
  fun isFastClick(): Boolean {
    var flag = false
    val curClickTime = System.currentTimeMillis()
    if ((curClickTime - lastClickTime) <= MIN_DELAY_TIME) {
        flag = true
    }
    lastClickTime = curClickTime
    return flag
}

  /**
   * 设置授权页面ui样式
   */
  private fun setAuthUIConfig(config: Map<String, Any>){
      // Read once here and used both for the back-arrow tint and for the page background name.
      val showNight = getBoolValue(config["showNight"] ,false)
      // Earlier custom layouts are removed first, so repeated configUI calls do not add a second
      // copy of each.
      mAliComAuthHelper?.removeAuthRegisterXmlConfig()
      mAliComAuthHelper?.removeAuthRegisterViewConfig()
      //添加自定义控件，这里以添加第三方登录组件为例
      mAliComAuthHelper?.addAuthRegisterXmlConfig(AuthRegisterXmlConfig.Builder()
          .setLayout(R.layout.layout_third_login, object : AbstractPnsViewDelegate() {
            // Each shown button checks isFastClick before ischeck, so a tap refused for the
            // unchecked box still starts a new 1000 ms interval.
            override fun onViewCreated(view: View) {
              val showQQ = getBoolValue(config["showQQ"] ,true)
              val showWechat= getBoolValue(config["showWechat"],true)
              val showWeibo = getBoolValue(config["showWeibo"],true)
              val qq = view.findViewById<LinearLayout>(R.id.qq)
              val wechat = view.findViewById<LinearLayout>(R.id.wechat)
              val sina = view.findViewById<LinearLayout>(R.id.sina)
              if (showQQ) {
                  qq.visibility = View.VISIBLE
                  qq.setOnClickListener {
                      if (isFastClick()) return@setOnClickListener
                      if(!ischeck) {
                          Toast.makeText(mContext,"请同意服务条款",Toast.LENGTH_SHORT).show();
                          return@setOnClickListener
                      }
                      // The page is closed before Flutter gets the provider name: QQ here, WECHAT
                      // or SINA below.
                      mAliComAuthHelper?.quitLoginPage()
                      channel.invokeMethod("QQ", null)
                  }
              }else{
                  qq.visibility = View.GONE
              }
              if (showWechat) {
                  wechat.visibility = View.VISIBLE
                  wechat.setOnClickListener {
                      if (isFastClick()) return@setOnClickListener
                      if(!ischeck) {
                          Toast.makeText(mContext,"请同意服务条款",Toast.LENGTH_SHORT).show()
                          return@setOnClickListener
                      }
                      mAliComAuthHelper?.quitLoginPage()
                      channel.invokeMethod("WECHAT", null)
                  }
              }else{
                  wechat.visibility = View.GONE
              }
              if (showWeibo) {
                  sina.visibility = View.VISIBLE
                  sina.setOnClickListener {
                      if (isFastClick()) return@setOnClickListener
                      if(!ischeck) {
                          Toast.makeText(mContext,"请同意服务条款",Toast.LENGTH_SHORT).show()
                          return@setOnClickListener
                      }
                      mAliComAuthHelper?.quitLoginPage()
                      channel.invokeMethod("SINA", null)
                  }
              }else{
                  sina.visibility = View.GONE
              }
            }
          }).build()
      )

      //添加自定义控件，这里以添加其他方式登录按钮为例
      mAliComAuthHelper?.addAuthRegisterXmlConfig(AuthRegisterXmlConfig.Builder()
          .setLayout(R.layout.layout_other_login_bt, object : AbstractPnsViewDelegate() {
            override fun onViewCreated(view: View) {
              val otherLogin = view.findViewById<LinearLayout>(R.id.other_login)
              // Unlike the third-party buttons, this one skips the fast-click and privacy checks.
              otherLogin.setOnClickListener {
                  channel.invokeMethod("otherLogin", null)
                  mAliComAuthHelper?.quitLoginPage()
              }
              val otherLoginBg: Drawable? = ContextCompat. getDrawable(mContext, R.drawable.login_bg)

              // Tints the login_bg shape with otherLoginTextColor, then sets its alpha to 50 of
              // 255, so the button shows a faint version of that color.
              otherLoginBg?.setColorFilter(getColorValue(config["otherLoginTextColor"]), PorterDuff.Mode.SRC_IN)
              otherLogin.setBackgroundDrawable(otherLoginBg)
              otherLogin.background.setAlpha(50)//0~255透明度值
              val tvOtherLogin = view.findViewById<TextView>(R.id.other_login_text)
              tvOtherLogin.text = getStringValue(config["otherLoginText"],"其他方式登录")
              tvOtherLogin.setTextColor(getColorValue(config["otherLoginTextColor"] ,Color.parseColor("#026ED2")))
            }
          }).build()
      )
      mAliComAuthHelper?.addAuthRegisterXmlConfig(AuthRegisterXmlConfig.Builder()
          .setLayout(R.layout.layout_top_bg, object : AbstractPnsViewDelegate() {
            override fun onViewCreated(view: View) {
              val imgBack = view.findViewById<ImageView>(R.id.img_back)
              val back: Drawable? = ContextCompat.getDrawable(mContext,R.drawable.img_back)
              // The back arrow is tinted light in night mode and dark otherwise, so it contrasts
              // with the matching background.
              if(showNight) {
                  back?.setColorFilter(Color.parseColor("#dddddd"), PorterDuff.Mode.SRC_IN)
              } else {
                  back?.setColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.SRC_IN)
              }
              imgBack.setImageDrawable(back)
              imgBack.setOnClickListener{
                  mAliComAuthHelper?.quitLoginPage()
              }
            }
          }).build()
      )
      val pkgName = AppUtils.getPackageName(mContext)
      // Without a helper no UI config is built, and the safe call below skips
      // setAuthPageUseDayLight as well.
      if (mAliComAuthHelper != null) {
          // 正常样式
        val loginBt: Drawable? = ContextCompat.getDrawable(mContext, R.drawable.login_bg)
          loginBt?.setColorFilter(getColorValue(config["loginBtColor"],-301555), PorterDuff.Mode.SRC_IN)
          val checkedImg: Drawable? = ContextCompat.getDrawable(mContext,R.drawable.img_checked)
          val uncheckedImg: Drawable? = ContextCompat.getDrawable(mContext,R.drawable.img_unchecked)
          checkedImg?.setColorFilter(getColorValue(config["appPrivacyColor"],-301555), PorterDuff.Mode.SRC_IN)
          uncheckedImg?.setColorFilter(getColorValue(config["unCheckBoxColor"],Color.parseColor("#e8e6e6")), PorterDuff.Mode.SRC_IN)

          val logoHidden = getBoolValue(config["logoHidden"] ,false)
          // The background image is picked by name to match showNight.
          val imgName=if(showNight) "page_bg_night" else "page_bg_white"
        // Keys missing from config fall back to the defaults given here; offsets, checkbox and
        // button sizes that are not read from config are fixed.
        val uiConfigBuilder:AuthUIConfig.Builder = AuthUIConfig
            .Builder()
            .setNavColor(getColorValue(config["navColor"] ,-0xffffff))
            .setNavText(getStringValue(config["navText"],""))//标题名称
            .setNavTextColor(getColorValue(config["navTextColor"] ,Color.WHITE))//导航栏标题颜色
            .setNavReturnHidden(true)//true:关闭返回按钮,false:打开返回按钮
            .setLogoHeight(getIntValue(config["logoHeight"] ,40))//logo高度
            .setLogoWidth(getIntValue(config["logoWidth"] ,40))//logo宽度
            .setLogoHidden(logoHidden)//是否隐藏logo
            .setNavHidden(getBoolValue(config["navHidden"] ,false))
            .setLogoImgPath(getStringValue(config["logoImgPath"]))//logo图片设置路径
            .setLogoImgDrawable(logoDrawable)//默认logo图片加载
            .setLogoScaleType(ImageView.ScaleType.FIT_CENTER)//logo 缩放类型
            .setLogBtnText(getStringValue(config["logBtnText"],"本机号码一键登录"))//按钮文字
            .setLogBtnTextColor(getColorValue(config["logBtnTextColor"] ,Color.WHITE))
            .setAppPrivacyOne(getStringValue(config["appPrivacyOneName"]),getStringValue(config["appPrivacyOneUrl"]))
            .setAppPrivacyTwo(getStringValue(config["appPrivacyTwoName"]),getStringValue(config["appPrivacyTwoUrl"]))
            .setAppPrivacyColor(Color.GRAY,getColorValue(config["appPrivacyColor"] ))
            .setCheckBoxWidth(15)
            .setCheckBoxHeight(15)
            .setLogBtnBackgroundDrawable(loginBt)
            .setCheckedImgDrawable(checkedImg)
            .setUncheckedImgDrawable(uncheckedImg)
            .setPrivacyState(false)
            .setLogBtnLayoutGravity(Gravity.CENTER_HORIZONTAL) //布局模式，相对于parent居中显示
            .setPrivacyOffsetY(450)
            .setLogBtnOffsetY(300)
            .setLogBtnHeight(39)
            .setLogBtnWidth(200)
            .setLightColor(true)
            .setNumberColor(getColorValue(config["numberColor"] ,Color.BLACK))  // 设置号码栏字体颜色
            .setNumberSize(getIntValue(config["numberSize"] ,28))        // 设置号码栏字体
            .setNumFieldOffsetY(200)// 设置号码栏位移
            .setSloganOffsetY(250)
            .setSloganTextColor(getColorValue(config["sloganTextColor"] ,Color.BLACK))
            .setSloganTextSize(getIntValue(config["sloganTextSize"],16))
            .setSwitchAccHidden(true) // 隐藏切换账号
            .setWebViewStatusBarColor(getColorValue(config["webStatusBarColor"] ,Color.BLACK))
            .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            .setStatusBarColor(Color.TRANSPARENT)
          .setVendorPrivacyPrefix(getStringValue(config["vendorPrivacyPrefix"],"《"))
          .setVendorPrivacySuffix(getStringValue(config["vendorPrivacySuffix"], "》"))
          .setProtocolAction("com.aliqin.mytel.protocolWeb")
          .setPackageName(pkgName)
          .setLogBtnToastHidden(true)
          .setPageBackgroundPath(imgName)
          .setProtocolGravity(Gravity.LEFT)//条款位置
        // Dialog sizes are set only when positive, so 0 or a missing key leaves the SDK's own
        // size.
        val dialogHeight = getIntValue(config["dialogHeight"],0)
        val dialogWidth = getIntValue(config["dialogWidth"] ,0)

        if (dialogHeight > 0 ) {
            uiConfigBuilder.setDialogHeight(dialogHeight)
        }
        if (dialogWidth > 0) {
            uiConfigBuilder.setDialogWidth(dialogWidth)
        }

          mAliComAuthHelper?.setAuthUIConfig(uiConfigBuilder.create())
      }
      mAliComAuthHelper?.setAuthPageUseDayLight(true)
  }
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Stops channel calls from reaching this instance; the helper and listeners stay as they are.
    channel.setMethodCallHandler(null)
  }

  override fun onDetachedFromActivity() {
    // Only the weak reference is cleared; initSdk and getLoginToken then see no Activity until the
    // next attach.
    mActivity.clear()
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    mActivity = WeakReference(binding.activity)
    mContext = binding.activity
  }

  /** The Activity made again after a config change is kept as on the first attach. */
  override fun onDetachedFromActivityForConfigChanges() {
  }
  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    // A recreated Activity is stored the same way as on the first attach.
    onAttachedToActivity(binding)
  }
  /**
   * Scales the bitmap so its longer side becomes 80 and clips it to a rounded rectangle; for
   * 200x100, shorterSide is 100, scale is 80/200 = 0.4, giving 80x40.
   */
  class RoundImageDrawable(mBitmap: Bitmap, radius: Float) : Drawable() {
    private val mPaint: Paint
    private val mRadius: Float
    private val mWidth: Int
    private val mHeight: Int
    /**
     * Smaller of the bitmap's width and height; it decides which side the scale is based on.
     */
    var shorterSide: Int = 0
    /**
     * Factor used in the shader matrix and for the drawn and intrinsic sizes.
     */
    var scale: Float = 0f
    /**
     * 根据提供的bitmap，以及圆角值构建一个圆角矩形
     */
    init {
      // CLAMP stretches edge pixels if the drawn rectangle ever exceeds the scaled bitmap; here
      // the rectangle matches the scaled size exactly.
      val bitmapShader = BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
      mPaint = Paint()
      mPaint.setAntiAlias(true)
      shorterSide = Math.min(mBitmap.width, mBitmap.height) //宽高中的较小值
      mWidth = mBitmap.width  //original width
      mHeight = mBitmap.height //original height
      // 按较短边对应的另一边缩放到80
      if (shorterSide == mBitmap.width) {
        scale = 80f/mHeight
      } else {
        scale = 80f/mWidth
      }
      val matrix = Matrix()
      matrix.setScale(scale, scale)
      bitmapShader.setLocalMatrix(matrix)
      mPaint.setShader(bitmapShader)
      mPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
      mRadius = radius
    }

    override fun draw(canvas: Canvas) {
      // The float drawRoundRect overload needs API 21, so older devices draw nothing.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  //区别于其他形状时，直接重写绘制方法
        canvas.drawRoundRect(0f, 0f, mWidth * scale, mHeight * scale, mRadius, mRadius, mPaint)
      }
    }

    /**
     * Reports the scaled size, for example 80 x 40 for a 200 x 100 bitmap, so layouts size the
     * logo to what draw paints.
     */
    override fun getIntrinsicWidth(): Int {  //区别于其他形状时，直接重写获取宽高的方法
      return (mWidth * scale).toInt()
    }

    override fun getIntrinsicHeight(): Int {
      return (mHeight * scale).toInt()
    }

    /**
     * Passed to the paint, so alpha applies to the drawn bitmap.
     */
    override fun setAlpha(i: Int) {
      mPaint.setAlpha(i)
    }

    /**
     * Passed to the paint, so a tint applies to the drawn bitmap.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
      mPaint.setColorFilter(colorFilter)
    }

    /**
     * Translucent because the rounded corners leave transparent pixels.
     */
    override fun getOpacity(): Int {
      return PixelFormat.TRANSLUCENT
    }
  }
  object DisplayUtil {
    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    fun pxTodp(context: Context, pxValue: Float): Int {
      // Divides by density, then adds 0.5 before truncating, which rounds to the nearest value: 25
      // px at density 2 gives 12.5 + 0.5 = 13 dp.
      val dpValue = pxValue / context.resources
        .displayMetrics.density + 0.5f
      return dpValue.toInt()
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dpTopx(context: Context, dpValue: Float): Int {
      val scale = context.resources
        .displayMetrics.density
      // 10 dp at density 2.75 gives 27.5 + 0.5 = 28, so 28 px.
      return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    fun pxTosp(context: Context, pxValue: Float): Int {
      // scaledDensity includes the user's font scale, so sp results follow the system text size.
      val scaledDensity = context.resources
        .displayMetrics.scaledDensity
      return (pxValue / scaledDensity + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px
     */
    fun spTopx(context: Context, spValue: Float): Int {
      val scaledDensity = context.resources
        .displayMetrics.scaledDensity
      // 16 sp at scaledDensity 3 gives 48.5, which truncates to 48 px.
      return (spValue * scaledDensity + 0.5f).toInt()
    }
  }

}
