/*
 * Queue manager for AiPickTask items; it adds only one thing to UniqueTaskQueueManager, which is
 * building an AiPickTaskExecutor.
 */
package com.ixvebex.android.godson.core_business.manager

import com.ixvebex.android.godson.core_business.executor.AiPickTaskExecutor
import com.ixvebex.android.godson.core_business.executor.QueueTaskExecutor
import com.ixvebex.android.godson.core_business.model.task.AiPickTask
import com.ixvebex.android.godson.core_business.service.brworker.AiPickImageChecker

class AiPickManager<T : AiPickTask>(
    listener: QueueManagerListener,
    private val aiPickImageChecker: AiPickImageChecker) :
    UniqueTaskQueueManager<T>(listener) {

    /**
     * The executor receives this manager and the image checker given at construction.
     */
    override fun createExecutor(): QueueTaskExecutor<T> = AiPickTaskExecutor(this, aiPickImageChecker)

}
