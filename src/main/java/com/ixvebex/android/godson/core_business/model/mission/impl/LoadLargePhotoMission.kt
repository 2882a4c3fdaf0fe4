/*
 * Loads one large photo with a routine of a single GET_DETAIL step, and keeps the retrieved
 * original-image result and the file type it was built with. The retrieve result lives in one
 * public field that retrieveOriginalImageOutputData and retrieveSource both read. Checkpoints stay
 * off, as inherited from the base mission.
 */
package com.ixvebex.android.godson.core_business.model.mission.impl

import com.ixvebex.android.godson.core_business.data.mission.OriginalImageRetrievableMission.RetrieveOriginalSuccessData
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.data.mission.OriginalImageRetrievableMission
import com.ixvebex.android.godson.core_business.manager.TaskType
import com.ixvebex.android.godson.core_business.model.mission.MissionRoutine
import com.ixvebex.android.godson.core_business.model.mission.MissionStage
import com.ixvebex.android.godson.core_business.model.mission.SingleSubRoutine

class LoadLargePhotoMission : AbstractImageMission, OriginalImageRetrievableMission {
    /**
     * Public, so it can be set directly or through retrieveOriginalImageOutputData, which reads
     * and writes this same field.
     */
    var retrieveOriginalImageData: RetrieveOriginalSuccessData? = null
    private var _fileTypeMode: FlashFileTypeMode

    /**
     * 构造大图加载Mission
     *
     * @param imageKey
     * @param objectRef
     * @param fileType
     * @param deviceSerialNumber
     * @param priority
     */
    constructor(
        imageKey: String,
        objectRef: Long,
        fileType: FlashFileTypeMode,
        deviceSerialNumber: String,
        priority: IMission.MissionPriority
    ) : this(
        generateMissionId(deviceSerialNumber, objectRef),
        imageKey, objectRef, fileType,
        deviceSerialNumber, priority, MissionStage.INITIALIZED
    )


    private constructor(
        missionId: String,
        imageKey: String,
        objectRef: Long,
        fileType: FlashFileTypeMode,
        deviceSerialNumber: String,
        priority: IMission.MissionPriority,
        stage: MissionStage
    ) : super(missionId, imageKey, objectRef, deviceSerialNumber, priority, stage) {
        this._fileTypeMode = fileType
    }

    /**
     * Only GET_DETAIL runs, so the mission is done once the original image is retrieved.
     */
    override fun initRoutine(): MissionRoutine {
        val missionRoutine = MissionRoutine()
        missionRoutine.addSubRoutine(SingleSubRoutine(TaskType.GET_DETAIL))
        return missionRoutine
    }

    /**
     * For example, objectRef 42 gives LLPM-42. The device serial is left out of the name.
     */
    override val missionName: String
        get() = "LLPM-" + objectRef


    /*
        Retrieve large image task (大图)
    */
    override var retrieveOriginalImageOutputData: RetrieveOriginalSuccessData?
        get() {
        return retrieveOriginalImageData
    }
        set(data) {
        retrieveOriginalImageData = data
    }

    /**
     * This is not an override here. It falls back to CACHE until a retrieve result carrying a
     * source is stored.
     */
    val retrieveSource: ObjectCacheManager.ObjectDataSource
        get() = retrieveOriginalImageData?.retrieveSource ?: ObjectCacheManager.ObjectDataSource.CACHE

    override val fileType: FlashFileTypeMode
        get() = _fileTypeMode

    companion object {
        private const val TAG = "LoadLargePhotoMission"

        private const val MISSION_TAG = "LLPM"

        /**
         * Only deviceSerialNumber and objectRef go into the id, so serial SN1 and objectRef 42
         * give LLPM=SN1-42 whatever the imageKey. Two missions for the same object on the same
         * device therefore get equal ids.
         */
        private fun generateMissionId(deviceSerialNumber: String, objectRef: Long): String {
            return MISSION_TAG + "=" + deviceSerialNumber + "-" + objectRef
        }
    }

    /**
     * Null for every large-photo mission.
     */
    override val customizeTimeout: Long?
        get() = null

}
