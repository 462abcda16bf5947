/*
 * Turns an audio file on disk into a Base64 data URI string, returning null for an empty path or
 * when opening or reading fails.
 */
package com.dravator.client

import android.text.TextUtils
import android.util.Base64
import java.io.FileInputStream
import java.io.IOException

object AudioBase64Encoder {

    // 音频录制的文件格式
    private const val AUDIO_TYPE = "audio/mp3"

    @JvmStatic
    fun encodeAudioToDataUri(audioPath: String): String? {
        if (TextUtils.isEmpty(audioPath)) {
            return null
        }
        var fis: FileInputStream? = null
        try {
            fis = FileInputStream(audioPath)
            // The buffer is sized from available() and filled by one read; NO_WRAP keeps the
            // Base64 text on a single line, e.g. a 3-byte file gives 4 characters.
            val buffer = ByteArray(fis.available())
            fis.read(buffer)
            return String.format(
                "data:%s;base64,%s", AUDIO_TYPE, Base64.encodeToString(
                    buffer, Base64.NO_WRAP
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fis?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }
}
