/*
 * Queue manager for GetImageThumbnailTask items; it builds a GetImageThumbnailTaskExecutor and
 * passes retryInterval = 0 to UniqueTaskQueueManager, unlike managers that leave that argument at
 * its default.
 */
package com.ixvebex.android.godson.core_business.manager

import com.ixvebex.android.godson.core_business.executor.GetImageThumbnailTaskExecutor
import com.ixvebex.android.godson.core_business.executor.QueueTaskExecutor
import com.ixvebex.android.godson.core_business.model.task.GetImageThumbnailTask

class GetImageInfoQueueManager<T : GetImageThumbnailTask>(listener: QueueManagerListener) :
    UniqueTaskQueueManager<T>(listener, retryInterval = 0L) {

    override fun createExecutor(): QueueTaskExecutor<T> = GetImageThumbnailTaskExecutor(this)

}
