/*
 * Runs the duplicate-image check for one queued task by passing its mission, album, filename and
 * image key to DuplicateImageChecker.work. A true result reports success to the listener; false
 * goes to the inherited executeFailedWithRetry with CHECKING_DUPLICATE_START_FAILED.
 */
package com.ixvebex.android.godson.core_business.executor

import com.ixvebex.android.godson.core_business.model.task.DeduplicateTask
import com.ixvebex.android.godson.core_business.service.brworker.DuplicateImageChecker
import com.ixvebex.android.godson.model.enums.AppErrorCode

class DeduplicateTaskExecutor<T: DeduplicateTask>(
    listener: QueueTaskListener<T>,
    private val checker: DuplicateImageChecker
): QueueTaskExecutor<T>(listener) {
    companion object {
        private const val TAG = "DeduplicateTaskExecutor"
    }

    override fun execute(task: T) {
        val result = checker.work(
            DuplicateImageChecker.DuplicateCheckInputData(
                missionId = task.missionId,
                albumId = task.albumId,
                filename = task.filename,
                key = task.imageKey
            )
        )
        // Only the Boolean from work decides the outcome; nothing from the checker is stored on
        // the task.
        if (result) {
            listener.executeSuccess(task)
        } else {
            executeFailedWithRetry(task, AppErrorCode.CHECKING_DUPLICATE_START_FAILED)
        }
    }
}
