/*
 * Queue manager for ConfirmUploadTask items; it adds only one thing to UniqueTaskQueueManager,
 * which is creating a ConfirmUploadTaskExecutor that receives this manager and the UploadConfirmer
 * supplied at construction.
 */
package com.ixvebex.android.godson.core_business.manager

import com.ixvebex.android.godson.core_business.executor.ConfirmUploadTaskExecutor
import com.ixvebex.android.godson.core_business.executor.QueueTaskExecutor
import com.ixvebex.android.godson.core_business.model.task.ConfirmUploadTask
import com.ixvebex.android.godson.core_business.service.brworker.UploadConfirmer

class ConfirmUploadManager<T : ConfirmUploadTask>(
    listener: QueueManagerListener,
    private val confirmer: UploadConfirmer) :
    UniqueTaskQueueManager<T>(listener) {

    override fun createExecutor(): QueueTaskExecutor<T> =
        ConfirmUploadTaskExecutor(this, confirmer)

}
