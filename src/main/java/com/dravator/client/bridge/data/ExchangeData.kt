package com.dravator.client.bridge.data

/**
 * 核销接口的返回：msg 是给用户看的结果说明
 */
class ExchangeData(
    var msg: String? = null,
)
