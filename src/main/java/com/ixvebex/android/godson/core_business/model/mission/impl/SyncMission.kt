/*
 * Describes a mission that synchronizes one image's status under a given SyncTaskType. The public
 * constructor derives the missionId from album, category and object ref and starts the mission at
 * INITIALIZED. Its routine is a single SYNCHRONIZE_STATUS step, and the result lands in
 * statusSyncOutputData.
 */
package com.ixvebex.android.godson.core_business.model.mission.impl

import com.ixvebex.android.godson.core_business.constant.SyncTaskType
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.data.mission.StatusSyncableMission
import com.ixvebex.android.godson.core_business.manager.TaskType
import com.ixvebex.android.godson.core_business.model.mission.MissionRoutine
import com.ixvebex.android.godson.core_business.model.mission.MissionStage
import com.ixvebex.android.godson.core_business.model.mission.SingleSubRoutine

class SyncMission private constructor(
    missionId: String,
    type: SyncTaskType,
    override val albumId: Long,
    override val categoryId: Long,
    override val imageKey: String,
    override val objectRef: Long,
    override val filename: String,
    override val deviceSerialNumber: String,
    priority: IMission.MissionPriority,
    stage: MissionStage
) : AbstractBaseMission(missionId, stage, priority), StatusSyncableMission {

    companion object {
        private const val MISSION_TAG = "SM"
        private const val TAG = "SyncMission"

        /**
         * 根据在设备中已经获取到上传结果信息时所必要的那些信息，按照资源uid的确定方式，生成唯一确定的missionId
         */
        private fun generateMissionId(albumId: Long, categoryId: Long, objectRef: Long) =
            "$MISSION_TAG=${albumId}-${categoryId}-${objectRef}"
    }

    /**
     * The id ignores sync type, device serial, filename and imageKey, so album 3, category 7 and
     * objectRef 42 give "SM=3-7-42" for every SyncTaskType.
     */
    constructor(
        syncTaskType: SyncTaskType,
        albumId: Long,
        categoryId: Long,
        imageKey: String,
        objectRef: Long,
        filename: String,
        deviceSerialNumber: String,
        priority: IMission.MissionPriority
    ) : this(
        generateMissionId(albumId, categoryId, objectRef),
        syncTaskType, albumId, categoryId,
        imageKey, objectRef, filename, deviceSerialNumber,
        priority, MissionStage.INITIALIZED
    )

    /**
     * Keeps only the Int code read from the SyncTaskType argument; the argument itself is not
     * stored.
     */
    override val type: Int = type.type

    override fun initRoutine(): MissionRoutine = MissionRoutine().apply {
        // 将图片相关信息上报云端
        addSubRoutine(SingleSubRoutine(TaskType.SYNCHRONIZE_STATUS))
    }

    /**
     * 状态同步的结果数据，构造状态同步信息时无需填充，任务完成后填充
     */
    override var statusSyncOutputData: StatusSyncableMission.StatusSyncSuccessData? = null

    /**
     * Unlike the id, the name uses objectRef and filename and leaves out album and category, so
     * objectRef 42 with "a.jpg" gives "SM-42-a.jpg".
     */
    override val missionName: String get() = "SM-$objectRef-$filename"
}
