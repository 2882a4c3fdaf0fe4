/*
 * Runs the AI pick image check for one queued task by passing its mission, album, image key,
 * source image and capture date to AiPickImageChecker.work. A true result reports success to the
 * listener; false goes to the inherited executeFailedWithRetry with an error code.
 */
package com.ixvebex.android.godson.core_business.executor

import com.ixvebex.android.godson.core_business.model.task.AiPickTask
import com.ixvebex.android.godson.core_business.service.brworker.AiPickImageChecker
import com.ixvebex.android.godson.model.enums.AppErrorCode

class AiPickTaskExecutor<T: AiPickTask>(
    listener: QueueTaskListener<T>,
    private val aiPickImageChecker: AiPickImageChecker
): QueueTaskExecutor<T>(listener) {
    companion object {
        private const val TAG = "ConfirmUploadTaskExecutor"
    }

    override fun execute(task: T) {
        // work is called synchronously, and its Boolean is the only outcome used.
        val result = aiPickImageChecker.work(
            AiPickImageChecker.AiPickImageCheckerInputData(
                missionId = task.missionId,
                albumId = task.albumId,
                key = task.imageKey,
                sourceImage = task.sourceImage,
                captureDate = task.captureDate
        ))

        if (result) {
            listener.executeSuccess(task)
        } else {
            executeFailedWithRetry(task, AppErrorCode.INVALID_DATA_ON_CONFIRM_UPLOAD_SUCCESS)
        }
    }
}
