/*
 * Updates a status-sync task either from the local database or by running the server synchronizer,
 * depending on CorePreferences.localSyncMode. The mode is read on every execute call, so a change
 * affects the next task. In local mode the loaded record is copied into the task and success
 * follows unconditionally. In server mode the task succeeds only when synchronizer.work returns
 * true, and otherwise it is reported with STATUS_SYNCHRONIZE_START_FAILED through
 * executeFailedWithRetry.
 */
package com.ixvebex.android.godson.core_business.executor

import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core_business.model.task.SyncStatusTask
import com.ixvebex.android.godson.core_business.service.brworker.LocalStatusSynchronizer
import com.ixvebex.android.godson.core_business.service.brworker.ServerStatusSynchronizer
import com.ixvebex.android.godson.model.enums.AppErrorCode

/**
 * Synchronizes image status: from the local DB in local sync mode, otherwise with the server.
 */
class SyncStatusTaskExecutor<T: SyncStatusTask>(listener: QueueTaskListener<T>, private val synchronizer: ServerStatusSynchronizer)
    : QueueTaskExecutor<T>(listener){

    companion object{
        private const val TAG = "SyncStatusTaskExecutor"
    }

    override fun execute(task: T) {
        if (CorePreferences.localSyncMode) {
            val localInfoItem = LocalStatusSynchronizer.loadStatusFromLocalDB(task.imageKey)
            task.updateLocalDbImageRecord(localInfoItem)
            listener.executeSuccess(task)
        } else {
            val inputData = ServerStatusSynchronizer.ServerStatusSyncInputData(
                task.missionId, task.syncType, task.albumId, task.categoryId, task.deviceSerialNumber, task.imageKey
            )
            if (synchronizer.work(inputData)) {
                listener.executeSuccess(task)
            } else {
                executeFailedWithRetry(task, AppErrorCode.STATUS_SYNCHRONIZE_START_FAILED)
            }
        }
    }

}
