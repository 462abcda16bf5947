/*
 * Registers the "plugins/fz_video_player" view factory and a manager channel, and pauses and
 * resumes players along with the host activity. Engine attachment stores the binding and opens
 * "fz_video_player_manger". Activity attachment keeps a weak reference to the activity, adds a
 * lifecycle observer and then registers the factory, which needs that activity. The activity
 * reference and the channel live in the companion, so every instance shares them, including the
 * separate handler instance. hasPaused links the observer's two callbacks: a pause that stopped
 * playback sets it, and the next resume restarts playback and clears it.
 */
package com.example.fz_video_player_plugin

import android.app.Activity

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.example.fz_video_player_plugin.custom.CustomManager
import com.shuyu.gsyvideoplayer.GSYVideoManager

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.lifecycle.FlutterLifecycleAdapter
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.lang.ref.WeakReference

class FzVideoPlayerPlugin : FlutterPlugin, ActivityAware, DefaultLifecycleObserver,
    MethodCallHandler {

    companion object {
        /**
         * Weak, so the activity is not held by the plugin, and set to null on detach.
         */
        private var mActivity: WeakReference<Activity?>? = null
        private lateinit var managerChannel: MethodChannel
    }

    var pluginBinding: FlutterPluginBinding? = null
    /**
     * Captured by the observer closure, so the pause and resume callbacks of one attachment share
     * it.
     */
    private var hasPaused = false

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        pluginBinding = flutterPluginBinding
        managerChannel =
            MethodChannel(flutterPluginBinding.binaryMessenger, "fz_video_player_manger")
        // The handler is a new instance and not this one. onMethodCall reads only the companion's
        // mActivity, so it still sees the attached activity.
        managerChannel.setMethodCallHandler(FzVideoPlayerPlugin())
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        pluginBinding = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        mActivity = WeakReference(binding.activity)
        val lifecycle = FlutterLifecycleAdapter.getActivityLifecycle(binding)
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
                // hasPaused is set only when pause() returns without throwing.
                if (GSYVideoManager.instance().isPlaying()) {
                    try {
                        GSYVideoManager.instance().pause()
                        hasPaused = true
                    } catch (e: Exception) {

                    }
                }
                val videoManager = CustomManager.instance()
                if (videoManager != null && !videoManager.isEmpty()) {
                    // pauseAll is called once for each playing entry, and any playing entry is
                    // enough to mark the state as paused.
                    for (entry in videoManager.entries) {
                        if (entry.value.isPlaying()) {
                            CustomManager.onPauseAll()
                            hasPaused = true
                        }
                    }
                }
            }

            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                // Resume restarts both GSYVideoManager and CustomManager, even if only one of them
                // was paused. If start() throws, onResumeAll is skipped.
                if (hasPaused) {
                    hasPaused = false
                    try {
                        GSYVideoManager.instance().start()
                        CustomManager.onResumeAll()
                    } catch (e: Exception) {

                    }
                }
            }
        })

        // 依附Activity时注册视图工厂
        if (pluginBinding != null) {
            // The activity was just stored from binding.activity, so the weak reference is still
            // filled when it is read here.
            pluginBinding!!.platformViewRegistry
                .registerViewFactory(
                    "plugins/fz_video_player", FzVideoPlayerFactory(
                        pluginBinding!!.binaryMessenger, mActivity?.get()!!
                    )
                )
        }
    }

    override fun onDetachedFromActivity() {
        // After this, isFullState answers false.
        mActivity = null
    }

    override fun onDetachedFromActivityForConfigChanges() {

    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {

    }

    /**
     * Only "isFullState" is answered. It returns false when no activity is attached.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "isFullState") {
            val activity = mActivity?.get()
            if (activity != null) {
                result.success(GSYVideoManager.isFullState(activity))
            } else {
                result.success(false)
            }
        }
    }
}
