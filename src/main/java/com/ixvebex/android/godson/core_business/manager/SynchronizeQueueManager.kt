/*
 * Queue manager for SyncStatusTask items; it adds only one thing to UniqueTaskQueueManager, which
 * is creating a SyncStatusTaskExecutor that receives this manager and the ServerStatusSynchronizer
 * supplied at construction.
 */
package com.ixvebex.android.godson.core_business.manager

import com.ixvebex.android.godson.core_business.executor.QueueTaskExecutor
import com.ixvebex.android.godson.core_business.executor.SyncStatusTaskExecutor
import com.ixvebex.android.godson.core_business.model.task.SyncStatusTask
import com.ixvebex.android.godson.core_business.service.brworker.ServerStatusSynchronizer

class SynchronizeQueueManager<T : SyncStatusTask>(
    listener: QueueManagerListener,
    private val synchronizer: ServerStatusSynchronizer) :
    UniqueTaskQueueManager<T>(listener) {

    override fun createExecutor(): QueueTaskExecutor<T> = SyncStatusTaskExecutor(this, synchronizer)

}
