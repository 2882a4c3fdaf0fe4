/*
 * Describes a mission that fetches one thumbnail from a device. The public constructor derives the
 * missionId from the device serial and object ref and starts the mission in the INITIALIZED stage.
 * Its routine is a single GET_THUMBNAIL step, and the fetched result is stored through
 * thumbnailRetrieveOutputData.
 */
package com.ixvebex.android.godson.core_business.model.mission.impl

import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.data.mission.ThumbnailRetrievableMission
import com.ixvebex.android.godson.core_business.manager.TaskType
import com.ixvebex.android.godson.core_business.model.mission.MissionRoutine
import com.ixvebex.android.godson.core_business.model.mission.MissionStage
import com.ixvebex.android.godson.core_business.model.mission.SingleSubRoutine

class LoadThumbnailMission private constructor(
    missionId: String,
    imageKey: String,
    objectRef: Long,
    objectFormat: Int,
    deviceSerialNumber: String,
    priority: IMission.MissionPriority,
    stage: MissionStage,
) : AbstractImageMission(
    missionId,
    imageKey,
    objectRef,
    deviceSerialNumber,
    priority,
    stage
), ThumbnailRetrievableMission {

    companion object {
        private const val MISSION_TAG = "LTM"
        private const val TAG = "LoadThumbnailMission"

        /**
         * 根据获取缩略图时所需的必要信息，按照资源uid的确定方式，生成唯一确定的missionId
         */
        private fun generateMissionId(deviceSerialNumber: String, objectRef: Long) =
            "$MISSION_TAG=${deviceSerialNumber}-${objectRef}"
    }

    /**
     * The imageKey, objectFormat and priority do not enter the id, so serial "D1" with objectRef
     * 42 gives "LTM=D1-42" whatever format is requested.
     */
    constructor(
        imageKey: String,
        objectRef: Long,
        objectFormat: Int,
        deviceSerialNumber: String,
        priority: IMission.MissionPriority
    ) : this(
        generateMissionId(deviceSerialNumber, objectRef),
        imageKey, objectRef, objectFormat, deviceSerialNumber, priority, MissionStage.INITIALIZED
    )

    /**
     * 该任务获取的缩略图的文件格式
     */
    override val objectFormat = objectFormat
    /**
     * Starts null and changes only through the thumbnailRetrieveOutputData setter.
     */
    private var _retrieveThumbnailSuccessData: ThumbnailRetrievableMission.RetrieveThumbnailSuccessData? = null

    override fun initRoutine(): MissionRoutine = MissionRoutine().apply {
        // 获取缩略图
        addSubRoutine(SingleSubRoutine(TaskType.GET_THUMBNAIL))
    }

    /**
     * Unlike the missionId, the name leaves out the device serial, so objectRef 42 gives "LTM-42"
     * on any device.
     */
    override val missionName: String get() = "LTM-${objectRef}"

    override var thumbnailRetrieveOutputData: ThumbnailRetrievableMission.RetrieveThumbnailSuccessData?
        get() =
        _retrieveThumbnailSuccessData
        set(data) {
        _retrieveThumbnailSuccessData = data
    }
}
