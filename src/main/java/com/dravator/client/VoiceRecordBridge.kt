package com.dravator.client

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.util.Base64
import androidx.core.content.ContextCompat
import com.dravator.client.bridge.O2OJsInterface
import com.dravator.client.bridge.data.CloudJsVoiceBean
import com.dravator.client.ui.fragment.AbsClientFragment
import com.zlw.main.recorderlib.RecordManager
import com.zlw.main.recorderlib.recorder.RecordConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * Holds the JS action name for the next record result; set by stopRecording and read with !! when
 * the file arrives, so a result before any stop call throws.
 */
object VoiceRecordBridge {
    var callbackAction: String? = null

    fun startRecording(fragment: AbsClientFragment, callback: O2OJsInterface.CloudVoiceResultHandler, callbackActionName: String) {
        // Both activity and context are needed below (application for init, cacheDir for output),
        // so nothing starts without them.
        if (fragment.activity == null || fragment.context == null) return
        RecordManager.getInstance().init(fragment.activity?.application, true)
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3)
        RecordManager.getInstance().changeRecordDir(fragment.context?.cacheDir?.path)
        // The listener is replaced on every start, so only the latest callback receives the
        // result.
        RecordManager.getInstance().setRecordResultListener { file ->
            onRecordResult(callback, file)
        }
        // With permission granted, JS is told permission=true before recording begins; otherwise
        // the request is routed through CloudVoiceObserver on the main thread.
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            callback.apply(callbackActionName, CloudJsVoiceBean(permission = true), Any())
            RecordManager.getInstance().start()
        } else {
            Observable.just(0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CloudVoiceObserver(fragment, callback, callbackActionName))
        }
    }

    fun stopRecording(callbackActionName: String) {
        callbackAction = callbackActionName
        RecordManager.getInstance().stop()
    }

    /**
     * A null file produces no callback at all.
     */
    private fun onRecordResult(callback: O2OJsInterface.CloudVoiceResultHandler, file: File?) {
        if (file == null) return
        val dataUrl = AudioBase64Encoder.encodeAudioToDataUri(file.path)
        callback.apply(callbackAction!!, CloudJsVoiceBean(data = dataUrl), Any())
    }

    fun playBase64Voice(context: Context, content: String) {
        var base64StringMP3 = content
        // Drop anything in front of the payload, which starts at the first "//"
        val pos = base64StringMP3.indexOf("//")
        // pos > 0 keeps the string whole when "//" is at index 0 or absent.
        if (pos > 0) base64StringMP3 = base64StringMP3.substring(pos)
        try {
            val decodeByte = Base64.decode(base64StringMP3, Base64.NO_CLOSE)
            // Every call overwrites the same cache file, so a new play replaces the previous audio
            // on disk.
            val mp3 = File(context.cacheDir, "voice.mp3")
            mp3.deleteOnExit()
            val fos = FileOutputStream(mp3)
            fos.write(decodeByte)
            fos.close()
            val mediaPlayer = MediaPlayer()
            FileInputStream(mp3).use { mediaPlayer.setDataSource(it.fd) }
            mediaPlayer.setOnCompletionListener { it.release() }
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            // content that is not base64
            e.printStackTrace()
        }
    }
}
