package com.example.people_daily_plugin

import com.dm.mdstream.bridge.callback.ShareCallBack
import com.dm.mdstream.bridge.model.ShareChannel

/**
 * 把详情页的分享交给 Flutter（share：channel、title、url）
 */
class ShareCallBackListener : ShareCallBack {
    override fun onShare(shareChannel: ShareChannel, title: String, url: String) {
        channel.invokeMethod("share", hashMapOf("channel" to shareChannel.name, "title" to title, "url" to url))
    }
}
