package com.dravator.client.count

/**
 * Default body does nothing; implementers override to receive the timestamp and params.
 */
interface UniqueIdCallback {
    @Throws(InterruptedException::class)
    fun onCall(timeStamp: String?, params: String?) {}
}
