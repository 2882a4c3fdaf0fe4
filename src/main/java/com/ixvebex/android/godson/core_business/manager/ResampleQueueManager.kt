/*
 * Queue manager for ResampleTask items; it creates a ResampleTaskExecutor given this manager.
 * ResampleTask comes from the data.task package, not model.task.
 */
package com.ixvebex.android.godson.core_business.manager

import com.ixvebex.android.godson.core_business.data.task.ResampleTask
import com.ixvebex.android.godson.core_business.executor.QueueTaskExecutor
import com.ixvebex.android.godson.core_business.executor.ResampleTaskExecutor

class ResampleQueueManager<T : ResampleTask>(
    listener: QueueManagerListener) :
    UniqueTaskQueueManager<T>(listener) {

    override fun createExecutor(): QueueTaskExecutor<T> =
        ResampleTaskExecutor(this)

}
