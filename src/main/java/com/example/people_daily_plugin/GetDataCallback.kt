package com.example.people_daily_plugin

import com.dm.mdstream.bridge.callback.StreamListCallback
import com.dm.mdstream.bridge.model.StreamItem

/**
 * 把一页数据交给 Flutter（getDataCallback，每项含 id、title、detailsH5Url）
 */
class GetDataCallback : StreamListCallback {
    override fun onSuccess(items: List<StreamItem>) {
        channel.invokeMethod("getDataCallback", items.map {
            hashMapOf("id" to it.id, "title" to it.title, "detailsH5Url" to it.detailsH5Url)
        })
    }
}
