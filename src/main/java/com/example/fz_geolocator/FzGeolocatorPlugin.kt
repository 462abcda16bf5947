/*
 * Exposes a Flutter method channel named "fz_geolocator" that answers a platform-version query and
 * a current-position request. The channel is created when the engine attaches. The activity
 * received in onAttachedToActivity is stored in a shared static context, which getLocation hands
 * to a GeocodingManager. A position fix returns through the pending Result as a latitude/longitude
 * map, while a last known position is pushed to Dart as a separate channel call.
 * onAttachedToActivity must run before getCurrentPosition is handled, because mContext is
 * lateinit.
 */
package com.example.fz_geolocator

import android.content.Context
import android.util.Log
import com.example.fz_geolocator.bean.Latlng
import com.example.fz_geolocator.location.GoogleGeocoding
import com.example.fz_geolocator.location.IGeocoding
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class FzGeolocatorPlugin: FlutterPlugin, MethodCallHandler,ActivityAware {

  companion object{
     /**
      * Set only in onAttachedToActivity; reading it before then throws
      * UninitializedPropertyAccessException.
      */
     lateinit var mContext:Context
  }

  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "fz_geolocator")
    // Routes every incoming call on this channel to onMethodCall.
    channel.setMethodCallHandler(this)

  }

  override fun onDetachedFromActivity() {
    Log.e("mqd","onDetachedFromActivity")
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {

    Log.e("mqd","onReattachedToActivityForConfigChanges")
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {

    Log.e("mqd","onAttachedToActivity:"+binding)

    // Keeps the activity itself as the context; the detach callbacks only log and do not clear it.
    mContext = binding.activity
  }

  override fun onDetachedFromActivityForConfigChanges() {

    Log.e("mqd","onDetachedFromActivityForConfigChanges")
  }



  /**
   * Dispatches by method name; any other name gets notImplemented so the Dart future still
   * completes.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${android.os.Build.VERSION.RELEASE}")
    } else if(call.method == "getCurrentPosition") {
       getLocation(result)
    }
    else {
      result.notImplemented()
    }
  }


  private fun getLocation(result: Result){
    // Geocoding type 0 is paired with a GoogleGeocoding option of time 3000, request type 1 and
    // GPS-first turned off.
    val manager = GeocodingManager(mContext, GeocodingManager.GeoOption().setGeoType(0)
            .setOption(
                    GoogleGeocoding.SiLoOption()
                            .setTime(3000)
                            .setRequestType(1)
                            .setGpsFirst(false)
            ))

    manager.start(object : IGeocoding.ISiLoResponseListener{
      override fun onSuccess(latlng: Latlng) {
        // Replies with a map keyed "latitude" and "longitude", then stops the manager.
        result.success(hashMapOf("latitude" to latlng.latitude,"longitude" to  latlng.longitude))
        manager.stop()
      }

      override fun onFail(msg: String) {

        // Uses error code "0" and passes the message as both the message and the details.
        result.error("0",msg,msg)
      }

      override fun lastKnownLocation(latlng: Latlng?) {
          // Forward the last known position to the Dart side
          if (latlng!=null){

            // Sent as its own call to Dart instead of through result, so the pending request is
            // not answered by this value.
            channel.invokeMethod("lastKnownLocation",
                    hashMapOf("latitude" to latlng?.latitude,"longitude" to  latlng?.longitude))
          }


      }
    })
  }




  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Clearing the handler stops further calls on the channel from reaching this plugin.
    channel.setMethodCallHandler(null)
  }
}
