/*
 * Queue manager for DeduplicateTask items; it adds only one thing to UniqueTaskQueueManager, which
 * is creating a DeduplicateTaskExecutor that receives this manager and the DuplicateImageChecker
 * supplied at construction.
 */
package com.ixvebex.android.godson.core_business.manager

import com.ixvebex.android.godson.core_business.executor.DeduplicateTaskExecutor
import com.ixvebex.android.godson.core_business.executor.QueueTaskExecutor
import com.ixvebex.android.godson.core_business.model.task.DeduplicateTask
import com.ixvebex.android.godson.core_business.service.brworker.DuplicateImageChecker

class DeduplicateQueueManager<T : DeduplicateTask>(
    listener: QueueManagerListener,
    private val checker: DuplicateImageChecker) :
    UniqueTaskQueueManager<T>(listener) {

    override fun createExecutor(): QueueTaskExecutor<T> =
        DeduplicateTaskExecutor(this, checker)


}
