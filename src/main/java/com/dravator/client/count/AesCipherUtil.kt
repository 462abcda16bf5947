/*
 * Encrypts and decrypts strings as Base64-encoded AES-CBC ciphertext. Every call builds its own
 * key spec, IV and Cipher, so no state is kept between calls. Encryption turns UTF-8 text into
 * PKCS5-padded ciphertext and then Base64. Both decrypt paths Base64-decode first; they differ in
 * padding handling and in where the key comes from. Every method catches any exception, prints it
 * and returns null.
 */
package com.dravator.client.count

import android.util.Base64

import java.nio.charset.Charset

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES 对称加密解密辅助类
 */
object AesCipherUtil {
    
    @JvmStatic
    fun decryptAes(key: String, content: String): String? {
        return try {
            val encryptedData = Base64.decode(content, Base64.DEFAULT)
            // The key is the UTF-8 bytes of the string, so AES accepts it only when it is 16, 24
            // or 32 bytes long; any other length makes init throw, and the method returns null.
            val skeySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")
            // The IV is sixteen '0' characters, which is 16 bytes, one AES block. All three
            // methods use the same IV, so ciphertext from encryptAes can be read back here with
            // the same key.
            val zeroIv = "0000000000000000".toByteArray(Charsets.UTF_8)
            val ivParameterSpec = IvParameterSpec(zeroIv)
            // 此处解密不去除填充
            val cipher = Cipher.getInstance("AES/CBC/NoPadding")
            
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec)
            // NoPadding needs the input to be a multiple of 16 bytes and keeps any padding, so
            // "hello" from encryptAes comes back as "hello" followed by eleven 0x0B characters.
            String(cipher.doFinal(encryptedData))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun encryptAes(key: String, content: String): String? {
        return try {
            val contentBytes = content.toByteArray(Charset.forName("UTF-8"))
            val skeySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")
            val zeroIv = "0000000000000000".toByteArray(Charsets.UTF_8)
            val ivParameterSpec = IvParameterSpec(zeroIv)
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec)
            val encrypted = cipher.doFinal(contentBytes)
            // Base64.DEFAULT wraps lines at 76 characters and adds a trailing newline, which
            // Base64.decode in the decrypt methods ignores.
            Base64.encodeToString(encrypted, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Uses a built-in key instead of a caller's key and strips PKCS5 padding, unlike decryptAes.
     */
    @JvmStatic
    fun decryptWithDefaultKey(content: String): String? {
        return try {
            val encryptedData = Base64.decode(content, Base64.DEFAULT)
            val key = "AES_KEY_16_BYTES"
            val skeySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")
            val zeroIv = "0000000000000000".toByteArray(Charsets.UTF_8)
            val ivParameterSpec = IvParameterSpec(zeroIv)
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec)
            String(cipher.doFinal(encryptedData))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
