package com.ixvebex.android.common_support.util

import android.content.Context
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core_business.service.IUploadListener
import com.ixvebex.android.godson.core_business.service.OssClient
import com.ixvebex.android.godson.model.local.Token
import java.io.File
import kotlin.concurrent.thread

/**
 * Puts single files into the object storage through the app's OssClient, under the user's upload
 * folder.
 */
object OSSFastUploadUtil {
    private const val TAG = "OSSFastUploadUtil"
    private const val CLIENT_READY_TIMEOUT_MS = 10_000L
    private const val CLIENT_READY_POLL_MS = 100L

    /**
     * Puts json as the object named path (e.g. "M/X-12/1.0-<millis>-<random>.json") on a background
     * thread.
     */
    fun uploadDeviceInfo(context: Context, path: String, json: String) {
        thread(name = TAG) {
            val file = File.createTempFile("device_info", ".json", context.cacheDir)
            try {
                file.writeText(json)
                upload(context, file, path.substringBeforeLast('.'), path.substringAfterLast('.'))
            } finally {
                file.delete()
            }
        }
    }

    /**
     * Puts file as the object "<name>.<type>" and waits for the upload to finish. False when the
     * client cannot be made ready or the upload fails.
     */
    fun upload(context: Context, file: File, name: String, type: String): Boolean {
        val client = readyClient(context) ?: run {
            GL.e(TAG, "OssClient not ready, $name.$type not uploaded. status:${OssClient.getInstance()?.status}")
            return false
        }
        var success = false
        client.multiUpload(file.path, name, type, false, object : IUploadListener {
            override fun onStartUpload() {}

            override fun onProgress(progress: Double) {}

            override fun onFinishUpload(crc64: Long) {
                success = true
            }

            override fun onFail(clientException: ClientException?, serviceException: ServiceException?) {
                GL.e(TAG, "Failed to upload $name.$type: ${clientException?.message} ${serviceException?.errorCode}")
            }
        })
        GL.i(TAG, "Upload $name.$type (${file.length()} bytes) success:$success")
        return success
    }

    private fun readyClient(context: Context): OssClient? {
        OssClient.prepare(context, Token.getToken())
        val deadline = System.currentTimeMillis() + CLIENT_READY_TIMEOUT_MS
        while (System.currentTimeMillis() < deadline) {
            val client = OssClient.getInstance() ?: return null
            if (client.status == OssClient.OssClientStatus.OK) return client
            if (!client.status.isNormal) return null
            Thread.sleep(CLIENT_READY_POLL_MS)
        }
        return null
    }
}
