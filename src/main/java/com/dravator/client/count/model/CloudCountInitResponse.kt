package com.dravator.client.count.model

/**
 * Init reply payload. Gson keeps the defaults, so a missing expireTime reads as 0.
 */
class CloudCountInitResponse {
    var us: String? = ""
    var expireTime: Long = 0
}
