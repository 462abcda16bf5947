package com.dravator.client.count.model

/**
 * Generic reply envelope: the call succeeds only when status is exactly 200, and obj holds the
 * payload.
 */
class CloudCountBaseResponse<T> {
    var status: Int? = 0
    var msg: String? = ""
    var obj: T? = null
    var timeStamp: String? = ""
    fun isSuccess(): Boolean = status != null && status == 200
}
