/*
 * Confirms an upload by passing the task's whole mission to UploadConfirmer.work; a true result
 * reports success to the listener, and false goes to the inherited executeFailedWithRetry with an
 * invalid-data error code.
 */
package com.ixvebex.android.godson.core_business.executor

import com.ixvebex.android.godson.core_business.model.task.ConfirmUploadTask
import com.ixvebex.android.godson.core_business.service.brworker.UploadConfirmer
import com.ixvebex.android.godson.model.enums.AppErrorCode

class ConfirmUploadTaskExecutor<T: ConfirmUploadTask>(
    listener: QueueTaskListener<T>,
    private val confirmer: UploadConfirmer
): QueueTaskExecutor<T>(listener) {
    companion object {
        private const val TAG = "ConfirmUploadTaskExecutor"
    }

    override fun execute(task: T) {
        val result = confirmer.work(UploadConfirmer.ConfirmUploadInputData(task.mission))

        if (result) {
            listener.executeSuccess(task)
        } else {
            executeFailedWithRetry(task, AppErrorCode.INVALID_DATA_ON_CONFIRM_UPLOAD_SUCCESS)
        }
    }
}
