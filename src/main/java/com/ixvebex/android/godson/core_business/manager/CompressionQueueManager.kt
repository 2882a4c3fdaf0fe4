/*
 * Queue manager for CompressionTask items; it plugs a CompressionTaskExecutor, built with this
 * manager and no other collaborator, into UniqueTaskQueueManager.
 */
package com.ixvebex.android.godson.core_business.manager

import com.ixvebex.android.godson.core_business.executor.CompressionTaskExecutor
import com.ixvebex.android.godson.core_business.executor.QueueTaskExecutor
import com.ixvebex.android.godson.core_business.model.task.CompressionTask

class CompressionQueueManager<T : CompressionTask>(listener: QueueManagerListener) :
    UniqueTaskQueueManager<T>(listener) {

    override fun createExecutor(): QueueTaskExecutor<T> = CompressionTaskExecutor(this)

}
