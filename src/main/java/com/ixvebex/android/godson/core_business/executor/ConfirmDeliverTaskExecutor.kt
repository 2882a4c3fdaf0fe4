/*
 * Confirms a delivered image for one queued task by handing its mission, album, ixvebex id, uuid,
 * device serial number, image key and file extension to DeliverConfirmer.work. A true result
 * reports success to the listener; false goes to the inherited executeFailedWithRetry with an
 * error code.
 */
package com.ixvebex.android.godson.core_business.executor

import com.ixvebex.android.godson.core.utils.FilePathUtil
import com.ixvebex.android.godson.core_business.model.task.ConfirmDeliverTask
import com.ixvebex.android.godson.core_business.service.brworker.DeliverConfirmer
import com.ixvebex.android.godson.model.enums.AppErrorCode
import java.util.Locale

class ConfirmDeliverTaskExecutor<T: ConfirmDeliverTask>(
    listener: QueueTaskListener<T>,
    private val checker: DeliverConfirmer
): QueueTaskExecutor<T>(listener) {
    companion object {
        private const val TAG = "ConfirmDeliverTaskExecutor"
    }

    override fun execute(task: T) {
        // The extension is cut from the task's filename and upper-cased with Locale.ROOT, so the
        // device locale cannot change the case mapping, as a Turkish locale would for i.
        val result = checker.work(
            DeliverConfirmer.ConfirmDeliverInputData(
                missionId = task.missionId,
                albumId = task.albumId,
                ixvebexId = task.ixvebexId,
                uuid = task.uuid,
                deviceSerialNumber = task.deviceSerialNumber,
                imageKey = task.imageKey,
                extension = FilePathUtil.getExtensionFromFilename(task.filename).uppercase(Locale.ROOT)
            )
        )
        if (result) {
            listener.executeSuccess(task)
        } else {
            executeFailedWithRetry(task, AppErrorCode.INVALID_DATA_ON_CONFIRM_DELIVER_SUCCESS)
        }
    }
}
