/*
 * Runs once the record-audio permission request returns and calls the recorder callback with the
 * stored action name and an empty CloudJsVoiceBean, whatever the permission results are.
 */
package com.dravator.client

import com.dravator.client.bridge.data.CloudJsVoiceBean
import io.reactivex.rxjava3.functions.Function3

internal class CloudVoiceCompleteAction(
    private val callRecorderCb: Function3<String, Any, Any, Unit>,
    private val callbackActionName: String
) :
    (Map<*, *>) -> Unit {
    override fun invoke(permissions: Map<*, *>) {
        callRecorderCb.apply(callbackActionName, CloudJsVoiceBean(null, null, false), Any())
    }
}
