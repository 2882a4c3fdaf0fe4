/*
 * Adds the image identity shared by image missions (imageKey, objectRef and deviceSerialNumber) as
 * fixed values on top of the base mission state, plus a checkpoint type that carries the same
 * three fields.
 */
package com.ixvebex.android.godson.core_business.model.mission.impl

import com.ixvebex.android.godson.core_business.data.mission.IImageMission
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.model.mission.MissionStage

abstract class AbstractImageMission(
    missionId: String,
    imageKey: String,
    objectRef: Long,
    deviceSerialNumber: String,
    priority: IMission.MissionPriority,
    stage: MissionStage
) : AbstractBaseMission(missionId, stage, priority), IImageMission {
    override val imageKey: String = imageKey
    override val objectRef: Long = objectRef
    override val deviceSerialNumber: String = deviceSerialNumber

    abstract class ImageMissionCheckpoint : BaseMissionCheckpoint {
        var imageKey: String = ""
        var deviceSerialNumber: String = ""
        var objectRef: Long = 0

        constructor() {}

        /**
         * Copies the three image fields from the mission. The no-argument constructor leaves them
         * at their empty defaults.
         */
        constructor(mission: AbstractImageMission) {
            imageKey = mission.imageKey
            objectRef = mission.objectRef
            deviceSerialNumber = mission.deviceSerialNumber
        }
    }

    companion object {
        private const val TAG = "ImageMission"
    }

}
