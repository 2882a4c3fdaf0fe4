/*
 * Builds a snapshot of an UploadMission made only of plain values, and can turn that snapshot back
 * into a mission. The no-argument constructor leaves every field at an empty string or zero. The
 * mission constructor copies the mission's properties in: enum values become their numeric codes
 * and booleans become 1 or 0. Several fields, such as missionId, imageKey, objectRef,
 * deviceSerialNumber, createTime and stage, are inherited from ImageMissionCheckpoint.
 * restoreMission rebuilds the mission by passing this snapshot to UploadMission's constructor.
 */
package com.ixvebex.android.godson.core_business.data.mission.impl

import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.data.mission.IMissionCheckpoint
import com.ixvebex.android.godson.core_business.model.mission.impl.AbstractImageMission

class UploadMissionCheckpoint : AbstractImageMission.ImageMissionCheckpoint, IMissionCheckpoint {

    var filename: String = ""
    /**
     * Starts as FOR_POSSIBLE_FUTURE_USE and is replaced by the mission's own priority when built
     * from a mission.
     */
    var priorityValue: Int = IMission.MissionPriority.FOR_POSSIBLE_FUTURE_USE.value
    var originalPath: String = ""
    var thumbnailPath: String = ""
    var crc64Code: Long = 0
    var exif: String = ""
    var extraInfo: String = ""
    var fileTypeValue: Int = 0
    var objectFormat: Int = 0
    var imageWidth: Int = 0
    var imageHeight: Int = 0
    var albumId: Long = 0
    var categoryId: Long = 0

    var uploadQualityEnum: Int = 0
    var uploadQualityValue: Int = 0
    var uploadQualityLongerEdge: Int = 0
    var uploadModeValue: Int = 0

    var shouldCheckDuplicate: Int = 0
    var shouldAIPick: Int = 0
    var skipRetrieveOriginalObject:Int =0
    var tpMode : Int = 0

    constructor() : super()

    /**
     * Enum properties are stored by their numeric code, for example uploadMode becomes
     * uploadMode.value.
     */
    constructor(mission: UploadMission): super(mission) {
        missionId = mission.missionId
        imageKey = mission.imageKey
        objectRef = mission.objectRef
        filename = mission.filename
        fileTypeValue = mission.fileType.type
        objectFormat = mission.objectFormat
        imageWidth = mission.sourceWidth
        imageHeight = mission.sourceHeight
        albumId = mission.albumId
        categoryId = mission.categoryId
        deviceSerialNumber = mission.deviceSerialNumber
        uploadQualityEnum = mission.uploadQuality.uploadQualityEnum.value
        uploadQualityValue = mission.uploadQuality.quality
        uploadQualityLongerEdge = mission.uploadQuality.longerEdge
        uploadModeValue = mission.uploadMode.value
        createTime = mission.createTime
        priorityValue = mission.priority.value
        stage = mission.stage.stageNumber
        // Booleans are stored as Int, 1 for true and 0 for false.
        shouldCheckDuplicate = if (mission.shouldCheckDuplicate) 1 else 0
        shouldAIPick = if (mission.shouldAIPick) 1 else 0
        skipRetrieveOriginalObject = if (mission.skipRetrieveOriginalObject) 1 else 0
        tpMode = mission.tpMode.value

        // If the mission has no retrieve output, originalPath, thumbnailPath, crc64Code, exif and
        // extraInfo keep their "" or 0 defaults. A null thumbnailPath or extraInfo is stored as
        // "".
        mission.retrieveOriginalImageOutputData?.let {
            originalPath = it.originalPath
            thumbnailPath = it.thumbnailPath ?: ""
            crc64Code = it.crc64Code
            // The exif object is stored as its JSON string.
            exif = it.exif.toJson()
            extraInfo = it.extraInfo ?: ""
        }
    }

    /**
     * Rebuilds the mission by passing this checkpoint to UploadMission's constructor.
     */
    override fun restoreMission(): UploadMission {
        return UploadMission(this)
    }
}
