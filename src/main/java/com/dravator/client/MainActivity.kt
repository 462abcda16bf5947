/*
 * The Flutter host activity. After the base class configures the engine, it adds nine plugin
 * instances to that engine, so Dart code can reach each plugin from the first screen. The Example
 * host starts this activity and calls the plugins through this engine's Dart executor. A new
 * instance is created for each registration.
 */
package com.dravator.client

import com.example.fz_geolocator.FzGeolocatorPlugin
import com.example.fz_umeng_plugin.FzUmengPlugin
import com.example.fz_video_player_plugin.FzVideoPlayerPlugin
import com.example.people_daily_plugin.PeopleDailyPlugin
import com.galvovex.ali_phone_auth.AliPhoneAuthPlugin
import com.galvovex.ttsplugin.TtsPlugin
import com.garsaren.zhuge.ZhugePlugin
import com.getui.getuiflut.GetuiflutPlugin

import net.dravator.xycloud.dravator_xycloud.DravatorXycloudPlugin

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine

/**
 * The app's start: the Flutter screen with every plugin registered on its engine.
 */
class MainActivity : FlutterFragmentActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(DravatorXycloudPlugin())
        flutterEngine.plugins.add(FzGeolocatorPlugin())
        flutterEngine.plugins.add(FzUmengPlugin())
        flutterEngine.plugins.add(FzVideoPlayerPlugin())
        flutterEngine.plugins.add(PeopleDailyPlugin())
        flutterEngine.plugins.add(AliPhoneAuthPlugin())
        flutterEngine.plugins.add(TtsPlugin())
        flutterEngine.plugins.add(ZhugePlugin())
        flutterEngine.plugins.add(GetuiflutPlugin())
    }
}
