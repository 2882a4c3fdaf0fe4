/*
 * Callbacks for one upload: it starts, reports progress, finishes with a CRC-64 checksum, or fails
 * with either or both OSS exceptions possibly null.
 */
package com.ixvebex.android.godson.core_business.service

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException

interface IUploadListener{
    fun onStartUpload();
    fun onProgress(progress : Double);
    fun onFinishUpload(crc64 : Long);
    fun onFail(clientException: ClientException?, serviceException: ServiceException?);
}
