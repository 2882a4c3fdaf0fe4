/*
 * Queues UploadTask subclasses with default timing and runs them through an UploadTaskExecutor
 * that is given this manager.
 */
package com.ixvebex.android.godson.core_business.manager

import com.ixvebex.android.godson.core_business.executor.QueueTaskExecutor
import com.ixvebex.android.godson.core_business.executor.UploadTaskExecutor
import com.ixvebex.android.godson.core_business.model.task.UploadTask

class UploadQueueManager<T : UploadTask>(
    listener: QueueManagerListener
) : UniqueTaskQueueManager<T>(listener) {

    override fun createExecutor(): QueueTaskExecutor<T> {
        return UploadTaskExecutor(this)
    }
}
