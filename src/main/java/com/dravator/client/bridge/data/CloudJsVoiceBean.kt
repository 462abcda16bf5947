package com.dravator.client.bridge.data

/**
 * permission defaults to true, so a bean built without it reports granted.
 */
class CloudJsVoiceBean(
    var data: String? = null,
    var filePath: String? = null,
    var permission: Boolean? = true,
)
