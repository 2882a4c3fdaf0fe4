/*
 * Uploads local files to Alibaba Cloud OSS through a process-wide singleton that `prepare` creates
 * or reuses per token. Building an instance starts a background coroutine that fetches bucket
 * parameters from the server and builds two SDK clients: one on the accelerated endpoint (when the
 * server allows it) and one on the bucket endpoint. Progress through that setup is tracked in
 * `status`. `multiUpload` refuses to run until `status` is OK, then blocks its caller while a
 * multipart upload runs. Each SDK client gets a credential provider that fetches a fresh STS token
 * from the same server call whenever the SDK asks for credentials.
 */
package com.ixvebex.android.godson.core_business.service

import android.content.Context

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest
import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.constants.HttpResponseCode
import com.ixvebex.android.common_support.enums.App
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core_business.model.remote.HTTPRequest

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

/**
 * OSS 文件上传客户端
 */
class OssClient private constructor(applicationContext: Context, private val token: String) {

    /**
     * `ossAuthType` is shared by all instances and read at request time, so a change affects every
     * later parameter or token request.
     */
    companion object {
        private const val TAG = "OssClient"

        // 手动设置 ossAuthType： 同一套代码里需兼容 Godson 和 Piufoto 两个App版本时使用。
        // 当这两个App走各自分开的流程里，使用默认默认参数。
        internal var ossAuthType: OssAuthTypeEnum = OssAuthTypeEnum.DEFAULT
        /**
         * This 5,000 ms limit bounds both the startup parameter fetch and each STS token fetch.
         */
        private const val REMOTE_REQUEST_TIMEOUT = 5_000L
        private const val ALL_ALBUMS_ID = "0"


        // ========================================================================================
        // 单例
        private var instance: OssClient? = null
        /**
         * Returns null until `prepare` has run at least once.
         */
        fun getInstance(): OssClient? {
            return instance
        }

        /**
         * Synchronized so that concurrent callers cannot both replace `instance` at the same
         * moment.
         */
        @Synchronized
        fun prepare(context: Context, token: String) {
            // This is set before any construction below, because the new instance's startup
            // coroutine reads `ossAuthType` when it sends its request.
            ossAuthType = when (AppConfig.app) {
                App.Godson -> OssAuthTypeEnum.GODSON
                App.Piufoto -> OssAuthTypeEnum.PIUFOTO
            }

            // An existing instance is kept only if its token matches and its status is a normal
            // one: INITIALIZING, GET_BASIC_OSS_PARAM or OK. A client that is still initializing is
            // therefore reused. Any failed status, or a different token, builds a new client with
            // its own startup coroutine, and the old one is dropped.
            instance = instance?.let { ossClient ->
                if (ossClient.status.isNormal && ossClient.token == token) {
                    ossClient
                } else {
                    OssClient(context, token)
                }
            } ?: run {
                OssClient(context, token)
            }
        }
    }

    // 类 OSS Bucket 的额外参数
    // [应用授权类型，10 Godson 来访问上传（默认）  11 个人端或者其他来访问上传]
    internal enum class OssAuthTypeEnum(val value: Int) {
        /**
         * DEFAULT and GODSON send the same value, 10, so the server cannot tell them apart;
         * PIUFOTO sends 11.
         */
        DEFAULT(10),
        GODSON(10),
        PIUFOTO(11);
    }

    /**
     * `isNormal` separates states that may still reach OK, or already have, from the terminal
     * failure states that `prepare` replaces.
     */
    enum class OssClientStatus(val isNormal: Boolean) {
        INITIALIZING(isNormal = true),
        UNKNOWN_INITIALIZE_FAILED(isNormal = false),
        GET_BASIC_OSS_PARAM(isNormal = true),
        GET_BASIC_OSS_PARAM_FAILED_WITH_BAD_DATA(isNormal = false),
        GET_BASIC_OSS_PARAM_FAILED_WITH_BAD_CODE(isNormal = false),
        OK(isNormal = true)
    }

    // 当前状态
    var status: OssClientStatus = OssClientStatus.INITIALIZING
        /**
         * Logs only real transitions, so assigning the current value again is silent.
         */
        private set(value) {
            if (field != value) {
                GL.i(TAG, "OssClient status change: $field => $value")
                field = value
            }
        }

    /**
     * These four are assigned only on the successful startup path, and before `status` becomes OK.
     * Reading them earlier throws. `multiUpload` avoids this through its status check.
     */
    internal lateinit var bucket: String
    internal lateinit var userTempDir: String
    internal lateinit var ossAccelerate: OSS
    internal lateinit var ossDirect: OSS

    init {

        // Startup runs asynchronously, so the constructor returns at once with status
        // INITIALIZING.
        GlobalScope.launch {
            try {
                // 设置 5 秒超时时间
                withTimeout(REMOTE_REQUEST_TIMEOUT) {

                    // On timeout `withTimeout` throws a TimeoutCancellationException. It is an
                    // Exception, so the catch below records UNKNOWN_INITIALIZE_FAILED.
                    status = OssClientStatus.GET_BASIC_OSS_PARAM

                    // `async` followed at once by `await` runs the request and suspends until it
                    // completes, still within the 5 s limit.
                    val result = async {
                        // 通过网络获取 OSS bucket 信息
                        HTTPRequest().getOssParam(ALL_ALBUMS_ID, ossAuthType.value)
                    }.await()

                    // 获取接口错误时的处理
                    if (result.code != FlashCoreError.SUCCESS.code) {
                        // For invalid-token or logout codes no failure status is set and nothing
                        // is logged, so `status` stays at GET_BASIC_OSS_PARAM, which counts as
                        // normal.
                        if (result.code != HttpResponseCode.INVALID_TOKEN.code && result.code != HttpResponseCode.LOGOUT_ERROR.code) {
                            status = OssClientStatus.GET_BASIC_OSS_PARAM_FAILED_WITH_BAD_CODE
                            GL.e(
                                TAG,
                                "Failed to initialize OssClient, errorCode:${result.code}, message:${result.msg}"
                            )
                        }
                        // Leaves only the timeout block; the coroutine then ends with `status` as
                        // last set.
                        return@withTimeout
                    }

                    // 数据为空时的处理（理论上不会在错误码为0时data空的情况）
                    val ossParam = result.data
                    // Covers both a missing payload and one that fails `isValid`.
                    if (ossParam == null || !ossParam.isValid()) {
                        status = OssClientStatus.GET_BASIC_OSS_PARAM_FAILED_WITH_BAD_DATA
                        GL.e(
                            TAG,
                            "Failed to initialize OssClient, getOssParam return success with null data."
                        )
                        return@withTimeout
                    }

                    // 初始化
                    bucket = ossParam.bucket
                    userTempDir = ossParam.key

                    // Only the exact string "true" enables acceleration. Any other value,
                    // including null, points the "accelerated" client at the plain bucket
                    // endpoint, the same one `ossDirect` uses.
                    val accEndpoint: String?
                    if (ossParam.accAvailable == "true") {
                        // "accAvailable": "true" 使用加速
                        accEndpoint = ossParam.accEndpoint
                    } else {
                        // 禁用加速
                        accEndpoint = ossParam.bucketEndpoint
                        GL.w(
                            TAG,
                            "Failed to initialize Accelerated OSS Client, ossParam.accAvailable=${ossParam.accAvailable}"
                        )
                    }

                    // Each client gets its own credential provider, so each one fetches its STS
                    // tokens independently.
                    ossAccelerate = OSSClient(
                        applicationContext,
                        accEndpoint,
                        createCredentialProvider(),
                        getDefaultConfiguration()
                    )

                    ossDirect = OSSClient(
                        applicationContext,
                        ossParam.bucketEndpoint,
                        createCredentialProvider(),
                        getDefaultConfiguration()
                    )

                    // OK is set last, after all four lateinit fields hold values.
                    status = OssClientStatus.OK
                    GL.i(TAG, "OssClient successfully initialized. status:${status}")
                }
            } catch (e: Exception) {
                // Reached on timeout or on any exception from the request or client construction.
                status = OssClientStatus.UNKNOWN_INITIALIZE_FAILED
                GL.e(TAG, "Exception throw while coroutine executing.", e)
            }
        }
    }

    /**
     * The SDK calls `getFederationToken` on its own thread when it needs credentials. Each call
     * blocks that thread for up to 5 s while it makes a new `getOssParam` request. Any failure
     * returns null instead of throwing.
     */
    private fun createCredentialProvider(): OSSCredentialProvider {
        return object : OSSFederationCredentialProvider() {

            override fun getFederationToken(): OSSFederationToken? {
                try {
                    // 获取STS服务签发的Token
                    GL.i(TAG, "Requesting STS token from server.")

                    // `runBlocking` bridges this synchronous SDK callback to the suspending
                    // request.
                    val result = runBlocking {

                        withTimeoutOrNull(REMOTE_REQUEST_TIMEOUT) {

                            async {
                                // 通过Http向服务端请求获得
                                HTTPRequest().getOssParam(ALL_ALBUMS_ID, ossAuthType.value)
                            }.await()
                        }
                    }

                    // `withTimeoutOrNull` yields null when the 5 s limit passes, so null here
                    // means the request timed out.
                    if (result == null) {
                        GL.e(TAG, "Requesting STS token timeout(${REMOTE_REQUEST_TIMEOUT}ms).", Throwable())
                        return null
                    }

                    // 返回 token 错误处理
                    if (result.code != 0) {
                        GL.e(
                            TAG,
                            "Requesting STS token with errorCode:${result.code} message:${result.msg}",
                            Throwable()
                        )
                        return null
                    }

                    val responseData = result.data
                    // Every field goes through a safe call, so a null `data` makes all four values
                    // null and hits the invalid-data branch.
                    val ak = responseData?.accessKeyId
                    val sk = responseData?.accessKeySecret
                    val token = responseData?.securityToken
                    val expiration = responseData?.expireTime

                    // If any one of the four values is missing, no token is returned.
                    return if (ak == null || sk == null || token == null || expiration == null) {
                        GL.e(TAG, "Requesting STS token with invalid data:${responseData}", Throwable())
                        null
                    } else {
                        GL.i(TAG, "Requesting STS token success, expiration: $expiration")
                        // 将获取的Token信息返回给OSS SDK
                        OSSFederationToken(ak, sk, token, expiration)
                    }
                } catch (e: Exception) {
                    // 请求失败时返回 null
                    GL.e(TAG, "Requesting STS token failed with exception:$e", e)
                }
                // Reached only after an exception has been caught and logged.
                return null
            }
        }
    }

    /**
     * Both connection and socket timeouts are 60,000 ms (1 × 60 × 1000). The SDK may run at most 5
     * requests at once and retry up to 5 times, with CRC64 checks on transferred data.
     */
    private fun getDefaultConfiguration(): ClientConfiguration {
        // 获得自定义的OSS的配置
        val conf = ClientConfiguration()
        conf.connectionTimeout = 1 * 60 * 1000 // set time out
        conf.socketTimeout = 1 * 60 * 1000
        conf.maxConcurrentRequest = 5
        conf.maxErrorRetry = 5 // set 5 retries
        conf.isCheckCRC64 = true
        return conf
    }

    /**
     * 构造 OSS Key
     */
    private fun constructOssKey(dir: String, uuid: String, type: String): String {
        // No separator is added, so `dir` must carry its own trailing one. For example, "tmp/u1/",
        // "abc" and "jpg" give "tmp/u1/abc.jpg".
        return dir + uuid + "." + type
    }

    /**
     * 分块上传
     */
    fun multiUpload(
        uploadFilePath: String,
        uuid: String,
        type: String,
        useAccelerate: Boolean,
        listener: IUploadListener
    ) {

        // Fails at once on the caller's thread, reporting the current status through a
        // ClientException subclass and passing no service exception.
        if (status != OssClientStatus.OK) {
            listener.onFail(ClientNotSuccessfullyInitializedException(status), null)
            return
        }

        // Start and 0% progress are reported before the SDK request exists, on the caller's
        // thread.
        listener.onStartUpload()
        listener.onProgress(0.0)
        val ossKey = constructOssKey(userTempDir, uuid, type)

        val request =
            MultipartUploadRequest<MultipartUploadRequest<*>>(bucket, ossKey, uploadFilePath).apply {

                progressCallback =
                    OSSProgressCallback { _, currentSize, totalSize ->
                        // 进度为保留两位小数的百分数
                           val r = (currentSize.toDouble() / totalSize.toDouble() * 10000).toInt()
                           // The ratio is scaled by 10,000, truncated to an Int, then divided by
                           // 100.0, giving a percentage with two decimals. For example, 1234 of
                           // 10000 bytes gives 0.1234 × 10000 = 1234, and 1234 / 100.0 = 12.34.
                           val progressCode = r / 100.toDouble()

                        listener.onProgress(progressCode)
                    }

                // Parts are 102,400 bytes, so a 1,048,576-byte file is split into 11 parts.
                partSize = 1024 * 100
            }

        // Both clients upload to the same bucket and key and differ only in endpoint. After
        // starting the task, `waitUntilFinished` blocks the calling thread until the upload ends.
        val multiUploadTask = if (useAccelerate) {
            ossAccelerate
        } else {
            ossDirect
        }.asyncMultipartUpload(request, object :
            OSSCompletedCallback<MultipartUploadRequest<*>, CompleteMultipartUploadResult> {
            override fun onSuccess(
                request: MultipartUploadRequest<*>,
                result: CompleteMultipartUploadResult
            ) {
                GL.d(
                    "OssClient",
                    "request： $request, result: $result url：" + userTempDir + uuid + "." + type + " " + result.serverCRC
                )
                // The CRC64 reported by the server is passed on for the caller to check or store.
                listener.onFinishUpload(result.serverCRC)
            }

            override fun onFailure(
                request: MultipartUploadRequest<*>,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                // Either exception may be null. The listener is notified before the failure is
                // logged.
                listener.onFail(clientException, serviceException)
                GL.e(
                    "OssClient",
                    "onFailure -> request： $request, clientException: ${clientException?.message}, $serviceException: ${serviceException?.errorCode}"
                )
            }
        })

        // 等待任务完成
        multiUploadTask.waitUntilFinished()
    }

    /**
     * 客户端未成功初始化时的异常
     */
    class ClientNotSuccessfullyInitializedException(
        val status: OssClientStatus
    ) : ClientException()

}
