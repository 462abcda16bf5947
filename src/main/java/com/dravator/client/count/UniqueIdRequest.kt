package com.dravator.client.count

/**
 * Default body ignores the callback, so it is never invoked unless overridden.
 */
interface UniqueIdRequest {
    fun onRequest(uniqueIdCallback: UniqueIdCallback) {}
}
