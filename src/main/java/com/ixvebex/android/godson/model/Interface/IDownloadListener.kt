/*
 * Callbacks that report download progress, the finished File, or a failure.
 */
package com.ixvebex.android.godson.model.Interface

import java.io.File

interface IDownloadListener {
    fun onDownloadSuccess(file: File)

    fun onDownloading(progress: Int)

    fun onDownloadFailed()
}
