/*
 * Queue manager for GetImageDetailTask items; it builds a GetImageDetailTaskExecutor and passes
 * retryInterval = 0 to UniqueTaskQueueManager, unlike managers that leave that argument at its
 * default.
 */
package com.ixvebex.android.godson.core_business.manager

import com.ixvebex.android.godson.core_business.executor.GetImageDetailTaskExecutor
import com.ixvebex.android.godson.core_business.executor.QueueTaskExecutor
import com.ixvebex.android.godson.core_business.model.task.GetImageDetailTask

class GetImageDetailQueueManager<T : GetImageDetailTask>(listener: QueueManagerListener) :
    UniqueTaskQueueManager<T>(listener, retryInterval = 0L) {

    override fun createExecutor(): QueueTaskExecutor<T> = GetImageDetailTaskExecutor(this)

}
