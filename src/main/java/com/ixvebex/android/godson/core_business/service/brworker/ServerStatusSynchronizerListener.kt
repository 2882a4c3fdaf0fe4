/*
 * Receives ServerStatusSynchronizer batch outcomes: the sync results on success, or the failed
 * results together with the error code.
 */
package com.ixvebex.android.godson.core_business.service.brworker

import com.ixvebex.android.godson.model.enums.AppErrorCode

interface ServerStatusSynchronizerListener {
    fun onServerStatusSynchronizerBatchWorkSuccess(resultList: List<ServerStatusSynchronizer.SyncResult>)
    fun onServerStatusSynchronizerBatchWorkFailed(failedList: List<ServerStatusSynchronizer.SyncResult>, error: AppErrorCode)
}
