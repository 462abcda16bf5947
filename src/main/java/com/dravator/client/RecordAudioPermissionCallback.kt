package com.dravator.client

/**
 * Forwards the permission result map unchanged to the record-audio action.
 */
internal class RecordAudioPermissionCallback(val callback: CloudVoiceCompleteAction) : Function1<Map<String, Boolean>, Unit> {
    override fun invoke(permissions: Map<String, Boolean>) {
        callback(permissions)
    }
}
