/*
 * Round-trips mixed Chinese and ASCII text through AesCipherUtil, encrypting with a given key and
 * decrypting with the default one, so both keys must decrypt alike.
 */
package com.dravator.client.count

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AesCipherUtilTest {
    @Test
    fun aesEncryptThenDecryptWithTheDefaultKey() {
        val secret = AesCipherUtil.encryptAes("AES_KEY_16_BYTES", "统计数据 count data")!!
        assertEquals("统计数据 count data", AesCipherUtil.decryptWithDefaultKey(secret))
    }
}
