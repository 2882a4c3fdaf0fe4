/*
 * Wraps a FileUploadableMission as an image queue task of type UPLOAD_IMAGE, with its retry limit
 * taken from TaskPreferences.uploadTaskRetryMaxTimes. The source path, filename, upload id and
 * size are copied from the mission at construction. Only uploadSuccessData is mutable, and
 * clearResults resets it.
 */
package com.ixvebex.android.godson.core_business.model.task

import com.ixvebex.android.godson.core_business.constant.TaskPreferences
import com.ixvebex.android.godson.core_business.data.mission.FileUploadableMission
import com.ixvebex.android.godson.core_business.manager.TaskType

open class UploadTask(mission: FileUploadableMission) :
    ImageQueueTask(
        missionId = mission.missionId,
        imageKey = mission.imageKey,
        imageRef = mission.objectRef,
        maxRetryTimes = TaskPreferences.uploadTaskRetryMaxTimes,
        type = TaskType.UPLOAD_IMAGE
    ) {
    val sourceUrl = mission.localUrl
    /**
     * Stays null until a caller stores the result of a successful upload.
     */
    var uploadSuccessData: FileUploadableMission.UploadSuccessData? = null
    val sourceFilename = mission.filename
    val uploadUuid = mission.uploadUuid
    val uploadSize = mission.uploadSize

    override fun clearResults() {
        uploadSuccessData = null
        super.clearResults()
    }
}
