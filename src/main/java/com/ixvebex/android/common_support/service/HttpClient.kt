/*
 * Builds an OkHttpClient for one token, caches it, and rebuilds it only when a different token is
 * requested. DNS goes through an HTTP DNS resolver and falls back to system DNS. initDNSResolver
 * configures that resolver and preloads the API and OSS hosts. The client's first interceptor
 * signs each non-OSS request through addGetParams or addPostParams, forces a JSON Content-Type,
 * and buffers the response so it can be logged and reattached. appVersion is shared mutable state
 * that the interceptor reads on every request.
 */
package com.ixvebex.android.common_support.service

import android.content.Context
import com.alibaba.pdns.DNSResolver
import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.util.SignatureUtils
import java.io.IOException
import java.net.InetAddress
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor

object HttpClient : IHttpClient {

    /**
     * Pairs a built client with the token it was built for, so getOkHttpClient can tell when the
     * cached client is stale.
     */
    private class OkHttpClientWithToken(
        val token: String,
        val mOkHttpClient: OkHttpClient
    )

    private var mOkHttpClient: OkHttpClientWithToken? = null
    /**
     * The interceptor lambda reads this when each request runs, so changing it affects the cached
     * client without a rebuild.
     */
    var appVersion: Int = 0

    private class IxvebexHttpDNS private constructor() : Dns {

        private val mDNSResolver: DNSResolver = DNSResolver.getInstance()

        companion object {

            private const val TAG = "IxvebexHttpDns"

            private var instance: IxvebexHttpDNS? = null
            private val lock = Any()

            // Lazy singleton: the second null check inside the lock stops two threads that both
            // saw null from each constructing an instance.
            fun getInstance(): IxvebexHttpDNS? {
                if (instance == null) {
                    synchronized(lock) {
                        if (instance == null) {
                            instance = IxvebexHttpDNS()
                        }
                    }
                }

                return instance
            }
        }

        override fun lookup(hostname: String): List<InetAddress> {
            val ip = mDNSResolver.getIPV4ByHost(hostname)
            GL.d(TAG, "Found dns cache hostname:$hostname => ip:$ip")
            return if (ip != null) {
                InetAddress.getAllByName(ip).toList()
            } else {
                GL.w(TAG, "No DNS cache for hostname:$hostname => ip:$ip")
                Dns.SYSTEM.lookup(hostname)
            }
        }
    }

    /**
     * URL throws MalformedURLException if AppConfig.httpUrl or AppConfig.ossUrl does not parse,
     * and then nothing gets preloaded.
     */
    fun initDNSResolver(context: Context, httpDnsAccountId: String) {
        DNSResolver.Init(context, httpDnsAccountId)
        DNSResolver.setEnableSpeedTest(true)
        DNSResolver.setMaxTtlCache(600)
        val hostnames = ArrayList<String>()
        hostnames.add(URL(AppConfig.httpUrl).host)
        hostnames.add(URL(AppConfig.ossUrl).host)

        DNSResolver.getInstance().preLoadDomains(hostnames.toTypedArray())
    }
    private val TAG = "HttpClient"

    /**
     * 60,000 ms, applied to connect, read and write alike.
     */
    private val TIME_OUT_LIMIT = 60 * 1000

    fun getOkHttpClient(token: String): OkHttpClient {
        // Rebuild the client whenever the token changes
        if (mOkHttpClient == null || mOkHttpClient!!.token != token) {
            val builder = OkHttpClient.Builder()
            val httpDNS = IxvebexHttpDNS.getInstance() ?: Dns.SYSTEM
            builder.dns(httpDNS)
                    .connectTimeout(TIME_OUT_LIMIT.toLong(), TimeUnit.MILLISECONDS)
                    .readTimeout(TIME_OUT_LIMIT.toLong(), TimeUnit.MILLISECONDS)
                    .writeTimeout(TIME_OUT_LIMIT.toLong(), TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(true)
            // Application interceptors run in the order they are added, so the logging interceptor
            // added below sees the signed request.
            builder.addInterceptor { chain ->
                var newReq: Request = chain.request()
                // Requests to the OSS host are sent unsigned
                if (newReq.url.toString().indexOf(AppConfig.ossUrl) == -1) {
                    // Every method other than GET, such as PUT or DELETE, takes the POST signing
                    // path.
                    if (newReq.method == "GET") {
                        newReq = addGetParams(newReq, token, appVersion)
                    } else {
                        newReq = addPostParams(newReq, token, appVersion)
                    }
                }
                newReq = newReq.newBuilder().header("Content-Type", "application/json").build()
                val response = chain.proceed(newReq)
                val contentType = response.body!!.contentType()
                // string() reads and consumes the whole body, so a new body is built from the text
                // with the original content type.
                val responseText = response.body!!.string()
                GL.d("HttpClient", "response content: $responseText")
                // addHeader appends, so the response can carry both the server's Content-Type and
                // this one.
                return@addInterceptor response.newBuilder().addHeader(
                    "Content-Type",
                    "application/json"
                ).body(responseText.toResponseBody(contentType)).build()
            }
            val loggingInterceptor = HttpLoggingInterceptor { message -> GL.v("HttpClient", message) }
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(loggingInterceptor)
            mOkHttpClient = OkHttpClientWithToken(token, builder.build())
        }
        return mOkHttpClient!!.mOkHttpClient
    }

    @Throws(IOException::class)
    internal fun addPostParams(orgRequest: Request, token: String, appVersion: Int): Request {
        val urlBuilder = orgRequest.url.newBuilder()
        val url = urlBuilder.build()
        val body = orgRequest.body
        val parms: MutableMap<String, String?> = HashMap()
        if (body is FormBody) {
            for (i in 0 until body.size) {
                GL.v(
                    "HttpClient",
                    body.encodedName(i) + "  ->  " + body.encodedValue(i)
                )
                // These three fields are sent but left out of the signature.
                if (body.encodedName(i) == "json" || body.encodedName(i) == "serialNum" || body.encodedName(
                        i
                    ) == "fileNames"
                ) {
                    continue
                }
                // Names stay encoded but values are decoded, e.g. a=x%20y becomes parms["a"] = "x
                // y".
                parms[body.encodedName(i)] = URLDecoder.decode(body.encodedValue(i), "utf-8")
            }
        }
        var realUrl = url.toString().split("\\?".toRegex()).toTypedArray()[0]
        val sign = SignatureUtils.getSignstureStr(realUrl, parms, token, appVersion)
        realUrl += sign
        return orgRequest.newBuilder().addHeader("Accept-Language", AppConfig.localeLanguage)
                .url(realUrl).build()
    }
    /**
     * Moves each query parameter into the path before signing, e.g. ".../list?page=2&size=10"
     * becomes ".../list/page2/size10", followed by the signature.
     */
    internal fun addGetParams(orgRequest: Request, token: String, appVersion: Int): Request {
        val urlBuilder = orgRequest.url.newBuilder()
        val url = urlBuilder.build()
        var realUrl = url.toString().split("\\?".toRegex()).toTypedArray()[0]
        // A LinkedHashMap keeps the parameters in the order the names come in, matching the order
        // of the appended path segments.
        val parms: MutableMap<String, String?> = LinkedHashMap()
        // Query parameters are moved into the path as "/<key><value>" segments
        for (key in url.queryParameterNames) {
            val value = url.queryParameter(key)
            // A name with no value, such as "?flag", is neither signed nor kept in the URL. A
            // repeated name contributes only its first value.
            if (value != null) {
                parms[key] = value
                realUrl += "/$key" + value
            }
        }
        // The signature is computed over the path that already includes the appended segments.
        realUrl += SignatureUtils.getSignstureStr(realUrl, parms, token, appVersion)
        return orgRequest.newBuilder().addHeader("Accept-Language", AppConfig.localeLanguage)
                .url(realUrl).build()
    }
}
