package com.dravator.client.bridge.data

/**
 * 页面 share 的参数
 */
class ShareData(
    var title: String? = null,
    var content: String? = null,
    var url: String? = null,
    var imageUrl: String? = null,
)
