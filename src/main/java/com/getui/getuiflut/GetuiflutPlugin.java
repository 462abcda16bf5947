package com.getui.getuiflut;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

/**
 * getuiflut 通道：一键登录页通过它把登录结果和第三方登录的点击告诉 Flutter
 */
public class GetuiflutPlugin implements FlutterPlugin {
    public static GetuiflutPlugin instance;
    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "getuiflut");
        instance = this;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    }
}
