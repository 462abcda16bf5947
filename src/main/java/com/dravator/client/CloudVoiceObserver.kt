/*
 * Observer whose only active step is completion: onComplete requests record-audio permission and
 * hands the outcome to CloudVoiceCompleteAction, which answers callRecorderCb.
 */
package com.dravator.client

import com.dravator.client.ui.fragment.AbsClientFragment
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Function3

/**
 * Relays the end of a recording to the JS callback named by callbackActionName.
 */
internal class CloudVoiceObserver(
    private val fragment: AbsClientFragment,
    private val callRecorderCb: Function3<String, Any, Any, Unit>, private val callbackActionName: String
) :
    Observer<Any> {

    override fun onSubscribe(d: Disposable) {
    }

    /**
     * Each emitted value is expected to be an Int; a value of any other type makes this cast
     * throw.
     */
    override fun onNext(t: Any) {
        val recorderTime = t as Int
    }

    override fun onError(e: Throwable) {
    }

    override fun onComplete() {
        PermissionRequester.requestRecordAudioPermission(
            fragment,
            CloudVoiceCompleteAction(callRecorderCb, callbackActionName)
        )
    }
}
