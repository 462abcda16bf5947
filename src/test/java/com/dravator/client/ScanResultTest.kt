/*
 * Covers ClientUtils' URL checks and scan-code sorting, its three write-off calls, and
 * ParamsInterceptor's signing, with a MockWebServer in place of the backend. Write-off results are
 * awaited by popupMessage, which idles the main looper until an AlertPopup shows. Only after that
 * is the recorded request taken from the server. Expected signatures are recomputed with sign.
 * Interceptor tests run a real OkHttpClient through ParamsInterceptor to the server.
 */
package com.dravator.client

import android.os.Looper

import com.dravator.client.auto.MD5Utils
import com.dravator.client.auto.ParamsInterceptor

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScanResultTest {
    private val server = MockWebServer()
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @After
    fun stop() = server.shutdown()

    /**
     * MD5 of the values sorted as strings and joined with no separator: sign("2", "1", "z") hashes
     * "12z". Sorting is by string, so "10" comes before "9".
     */
    private fun sign(vararg values: String) = MD5Utils.getMD5(values.sorted().joinToString(""))

    /** Waits for the write-off's popup and gives its message. */
    private fun popupMessage(): CharSequence? {
        // 500 rounds with 10 ms sleeps bound the wait at about five seconds plus idling. The
        // looper is idled each round so work posted to the main thread runs; a timeout returns
        // null.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            (ShadowDialog.getLatestDialog() as? AlertPopup)?.let { if (it.isShowing) return it.message }
            Thread.sleep(10)
        }
        return null
    }

    /**
     * Splits the body without URL-decoding, so expected values here are plain ASCII; a repeated
     * key keeps its last value.
     */
    private fun form(request: RecordedRequest) =
        request.body.readUtf8().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }

    @Test
    fun clientUrlsAreThePlatformDomainsAndTheirSubdomains() {
        assertTrue(ClientUtils.isClientUrl("https://sample-client.example/page"))
        assertTrue(ClientUtils.isClientUrl("http://test-platform.example"))
        assertTrue(ClientUtils.isClientUrl("https://h5.Sample-Client.example/a?b=c"))
        // A host matches only if it is a platform domain or ends in one after a dot, so a longer
        // name or a domain used as a prefix fails. Case in the host is ignored, but the scheme
        // must be http or https.
        assertFalse(ClientUtils.isClientUrl("https://notsample-client.example/page"))
        assertFalse(ClientUtils.isClientUrl("https://sample-client.example.evil.example/page"))
        assertFalse(ClientUtils.isClientUrl("ftp://sample-client.example/page"))
        assertFalse(ClientUtils.isClientUrl(null))
    }

    @Test
    fun o2oCodesAreSortedByKind() {
        val lottery = "https://o2o.example/lottery/exchange?appId=1&prizeId=2"
        val integral = "https://o2o.example/goods/exchange?appId=1&orderId=3"
        val entry = "https://o2o.example/topic/exchange?appId=1&entryId=4"
        val other = "https://o2o.example/page?appId=1"
        // Any code with an appId comes back unchanged, whatever its path. A code without appId, a
        // receipt-style comma list, or null gives null.
        for (code in listOf(lottery, integral, entry, other)) assertEquals(code, ClientUtils.handleO2OClientScanResult(code))
        assertNull(ClientUtils.handleO2OClientScanResult("https://o2o.example/page?orderId=3"))
        assertNull(ClientUtils.handleO2OClientScanResult("01,a,b,c,d,e,f"))
        assertNull(ClientUtils.handleO2OClientScanResult(null))
        // Each kind check accepts only its own path: lottery, goods or topic exchange.
        assertEquals(listOf(true, false, false, false), listOf(lottery, integral, entry, other).map { ClientUtils.isClientExchangeUrl(it) })
        assertEquals(listOf(false, true, false, false), listOf(lottery, integral, entry, other).map { ClientUtils.isIntegralExchangeUrl(it) })
        assertEquals(listOf(false, false, true, false), listOf(lottery, integral, entry, other).map { ClientUtils.isEntryExchangeUrl(it) })
    }

    @Test
    fun lotteryWriteOffSendsTheCodesQueryAndThePhone() {
        server.enqueue(MockResponse().setBody("""{"msg":"核销成功"}"""))
        // The phone is added to the query next to the scanned code's own parameters.
        ClientUtils.exchangeLottery(activity, server.url("/o2o/lottery/exchange?appId=a1&prizeId=9").toString(), "13800000000")
        assertEquals("核销成功", popupMessage())
        val request = server.takeRequest()
        assertEquals("GET", request.method)
        assertEquals("/o2o/lottery/exchange", request.requestUrl!!.encodedPath)
        assertEquals(mapOf("appId" to "a1", "prizeId" to "9", "phone" to "13800000000"),
            request.requestUrl!!.queryParameterNames.associateWith { request.requestUrl!!.queryParameter(it) })
        // The filter header set to true keeps ParamsInterceptor from signing this request, as
        // theFilterHeaderLeavesTheRequestUnsigned shows.
        assertEquals("true", request.getHeader(ParamsInterceptor.HEADER_SIGN_FILTER))
    }

    @Test
    fun integralWriteOffPostsTheSignedForm() {
        server.enqueue(MockResponse().setBody("""{"msg":"兑换成功"}"""))
        ClientUtils.exchangeIntegralGoods(activity, server.url("/goods/exchange?appId=a1&orderId=o2").toString(), "138", "key", "secret")
        assertEquals("兑换成功", popupMessage())
        val request = server.takeRequest()
        // request.path would include any query, so this shows the code's parameters moved from the
        // URL into the form.
        assertEquals("POST /goods/exchange", "${request.method} ${request.path}")
        // The signature covers the five values but not their names, so renaming or reordering
        // fields leaves it the same.
        assertEquals(
            mapOf("appId" to "a1", "orderId" to "o2", "mobile" to "138", "appKey" to "key", "appSecret" to "secret")
                + ("signature" to sign("a1", "o2", "138", "key", "secret")),
            form(request)
        )
    }

    @Test
    fun entryWriteOffPostsTheSignedFormAndAFailedServerShowsFailure() {
        // A 500 reply still ends in a popup, with the failure text, rather than none.
        server.enqueue(MockResponse().setResponseCode(500))
        ClientUtils.exchangeEntry(activity, server.url("/topic/exchange?appId=a1&entryId=e3").toString(), "138", "key", "secret")
        assertEquals("核销失败", popupMessage())
        val request = server.takeRequest()
        assertEquals("POST /topic/exchange", "${request.method} ${request.path}")
        // Same form as the goods case with entryId in place of orderId; map equality ignores field
        // order.
        assertEquals(
            mapOf("appId" to "a1", "entryId" to "e3", "appKey" to "key", "appSecret" to "secret", "mobile" to "138")
                + ("signature" to sign("a1", "e3", "138", "key", "secret")),
            form(request)
        )
    }

    @Test
    fun anEmptyUrlOrPhoneSendsNothing() {
        // An empty phone, an empty URL and a null phone each stop their call before any request.
        // The sleep gives a stray background request time to arrive before the count is checked.
        ClientUtils.exchangeLottery(activity, server.url("/lottery?appId=1").toString(), "")
        ClientUtils.exchangeIntegralGoods(activity, "", "138", "key", "secret")
        ClientUtils.exchangeEntry(activity, server.url("/topic?appId=1&entryId=2").toString(), null, "key", "secret")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(200)
        assertEquals(0, server.requestCount)
        assertNull(ShadowDialog.getLatestDialog())
    }

    /**
     * Sends one request through a client whose only interceptor is ParamsInterceptor and returns
     * what the server received. The response is closed to release the connection.
     */
    private fun signed(request: Request.Builder): RecordedRequest {
        server.enqueue(MockResponse())
        OkHttpClient.Builder().addInterceptor(ParamsInterceptor()).build().newCall(request.build()).execute().close()
        return server.takeRequest()
    }

    @Test
    fun getIsSignedOverItsQueryValuesWithoutApiSign() {
        val url = signed(Request.Builder().url(server.url("/x?b=2&a=1&apiSign=z"))).requestUrl!!
        // apiSign is dropped from the URL, but its value still enters the signature. signature is
        // appended after the remaining parameters, which keep their order.
        assertEquals(listOf("b", "a", "signature"), url.queryParameterNames.toList())
        assertEquals(sign("2", "1", "z"), url.queryParameter("signature"))
    }

    @Test
    fun formPostIsSignedUnlessItCarriesASignature() {
        val body = FormBody.Builder().add("b", "2").add("a", "1").add("apiSign", "z").build()
        // Forms follow the same rule: apiSign is removed and its value is signed over.
        assertEquals(mapOf("b" to "2", "a" to "1", "signature" to sign("2", "1", "z")),
            form(signed(Request.Builder().url(server.url("/x")).post(body))))
        val signedBody = FormBody.Builder().add("a", "1").add("signature", "s").build()
        // A form that already has a signature field passes through unchanged.
        assertEquals(mapOf("a" to "1", "signature" to "s"), form(signed(Request.Builder().url(server.url("/x")).post(signedBody))))
    }

    @Test
    fun jsonPostIsSignedWithoutApiSign() {
        val body = """{"b":"2","a":"1","apiSign":"z"}""".toRequestBody("application/json; charset=utf-8".toMediaType())
        // JSON bodies follow the same rule, with signature added as a string field.
        val json = JSONObject(signed(Request.Builder().url(server.url("/x")).post(body)).body.readUtf8())
        assertEquals(setOf("b", "a", "signature"), json.keys().asSequence().toSet())
        assertEquals(sign("2", "1", "z"), json.getString("signature"))
    }

    @Test
    fun theFilterHeaderLeavesTheRequestUnsigned() {
        val request = signed(Request.Builder().url(server.url("/x?a=1")).header(ParamsInterceptor.HEADER_SIGN_FILTER, "true"))
        // No signature parameter is added and the query stays as sent.
        assertEquals("/x?a=1", request.path)
    }
}
