/*
 * Receives UploadConfirmer batch outcomes. On failure it gets a separate ConfirmErrorResult list
 * and the error code.
 */
package com.ixvebex.android.godson.core_business.service.brworker

import com.ixvebex.android.godson.model.enums.AppErrorCode

interface UploadConfirmerListener {
    fun onUploadConfirmerListenerBatchWorkSuccess(resultList: List<UploadConfirmer.ConfirmResult>)
    fun onUploadConfirmerListenerBatchWorkFailed(failedList: List<UploadConfirmer.ConfirmErrorResult>, error: AppErrorCode)
}
