/*
 * Callback for the results of a DeliverConfirmer batch, with a success list and a failure list
 * plus its error code.
 */
package com.ixvebex.android.godson.core_business.service.brworker

import com.ixvebex.android.godson.model.enums.AppErrorCode

interface DeliverConfirmerListener {
    fun onDeliverConfirmerBatchWorkSuccess(resultList: List<DeliverConfirmer.ConfirmResult>)
    fun onDeliverConfirmerBatchWorkFailed(failedList: List<DeliverConfirmer.ConfirmResult>, error: AppErrorCode)
}
