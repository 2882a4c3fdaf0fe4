/*
 * Downloads a file over HTTP with OkHttp into an "apk" folder under the app's external files
 * directory and reports progress, success or failure to an IDownloadListener. A volatile companion
 * flag is set under a lock before the request is enqueued and cleared on each completion path. A
 * call made while a download is still running returns at once without notifying its listener. The
 * listener is called from the thread OkHttp uses for enqueued calls, not from the caller's thread.
 */
package com.ixvebex.android.godson.viewmodel

import com.ixvebex.android.app_base.utils.AppContextUtil
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.model.Interface.IDownloadListener
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class DownloadUtil {
    companion object {
        /**
         * 默认保存在
         * context.getExternalFilesDir() + "apk/"
         */
        private val TAG = DownloadUtil::class.java.simpleName

        const val DEFAULT_APK_NAME = "app.apk"

        /**
         * True from the moment a download is accepted until its failure, success or exception path
         * finishes; shared by every caller because it lives in the companion object.
         */
        @Volatile
        private var isUpdate = false


        /**
         * 使用OkHttp下载
         */
        fun download(url: String, listener: IDownloadListener) {
            val okHttpClient = OkHttpClient()
            // Test and set happen inside one lock, so two threads calling together cannot both see
            // false and both start a download, which the volatile read alone would allow.
            synchronized(this) {
                if (isUpdate) return
                isUpdate = true
            }
            //创建Request
            val request: Request = Request.Builder().url(url).build()
            GL.v(TAG, "下载地址：$url")
            //请求
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    // The flag is cleared before the listener runs, so a retry started from inside
                    // onDownloadFailed is accepted.
                    isUpdate = false
                    listener.onDownloadFailed()
                    return
                }

                override fun onResponse(call: Call, response: Response) {
                    var len: Int
                    var fos: FileOutputStream? = null
                    val buf = ByteArray(2048)
                    var `is`: InputStream? = null
                    var sum: Long = 0

                    try {
                        `is` = response.body!!.byteStream()
                        // A non-2xx status is turned into an exception so it takes the same catch
                        // path: the listener gets onDownloadFailed and the flag is reset, while
                        // finally still closes the stream opened above.
                        if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                        // OkHttp reports -1 when the length is unknown, in which case the loop
                        // writes the data but never calls onDownloading.
                        val total = response.body!!.contentLength()
                        val file = File(
                            AppContextUtil.applicationContext.getExternalFilesDir(null)?.path,
                            "apk/"
                        )
                        if (!file.mkdirs()) {
                            file.createNewFile()
                        }
                        // Every download goes to the same fixed name, and FileOutputStream
                        // truncates an existing file, so each run replaces the previous APK.
                        val apkFile = File(file.absoluteFile, DEFAULT_APK_NAME)
                        GL.v(TAG, "最终路径：$apkFile")
                        fos = FileOutputStream(apkFile)
                        while (`is`.read(buf).also { len = it } != -1) {
                            fos.write(buf, 0, len)
                            sum += len.toLong()
                            if (total > 0) {
                                // Float arithmetic keeps small fractions from rounding to zero,
                                // for example sum 1024 of total 4096 gives 1024 * 1.0 / 4096 * 100
                                // = 25.
                                val progress = (sum * 1.0f / total * 100).toInt()
                                // 下载中
                                listener.onDownloading(progress)
                            }
                        }
                        fos.flush()
                        // 下载完成
                        listener.onDownloadSuccess(apkFile)
                        isUpdate = false
                    } catch (e: Exception) {
                        listener.onDownloadFailed()
                        isUpdate = false
                    } finally {
                        try {
                            `is`?.close()
                            fos?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            })
        }
    }
}
