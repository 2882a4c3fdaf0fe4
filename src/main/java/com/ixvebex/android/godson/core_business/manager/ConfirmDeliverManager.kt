/*
 * Queue manager for ConfirmDeliverTask items; it adds only one thing to UniqueTaskQueueManager,
 * which is creating a ConfirmDeliverTaskExecutor that receives this manager and the
 * DeliverConfirmer supplied at construction.
 */
package com.ixvebex.android.godson.core_business.manager

import com.ixvebex.android.godson.core_business.executor.ConfirmDeliverTaskExecutor
import com.ixvebex.android.godson.core_business.executor.QueueTaskExecutor
import com.ixvebex.android.godson.core_business.model.task.ConfirmDeliverTask
import com.ixvebex.android.godson.core_business.service.brworker.DeliverConfirmer

class ConfirmDeliverManager<T : ConfirmDeliverTask>(
    listener: QueueManagerListener,
    private val checker: DeliverConfirmer) :
    UniqueTaskQueueManager<T>(listener) {

    override fun createExecutor(): QueueTaskExecutor<T> =
        ConfirmDeliverTaskExecutor(this, checker)

}
