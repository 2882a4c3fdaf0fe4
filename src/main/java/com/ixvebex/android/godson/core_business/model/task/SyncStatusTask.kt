/*
 * Wraps a StatusSyncableMission as an image queue task of type SYNCHRONIZE_STATUS, with its retry
 * limit taken from TaskPreferences.deduplicateTaskRetryMaxTimes. The album, category, serial
 * number and sync type are copied from the mission once, at construction. The local DB record
 * starts as null and changes only through updateLocalDbImageRecord.
 */
package com.ixvebex.android.godson.core_business.model.task

import com.ixvebex.android.godson.core_business.constant.TaskPreferences
import com.ixvebex.android.godson.core_business.data.mission.StatusSyncableMission
import com.ixvebex.android.godson.core_business.manager.TaskType
import com.ixvebex.android.godson.model.data.LocalDbImageRecord

open class SyncStatusTask(mission: StatusSyncableMission) : ImageQueueTask(
    missionId = mission.missionId,
    imageKey = mission.imageKey,
    imageRef = mission.objectRef,
    maxRetryTimes = TaskPreferences.deduplicateTaskRetryMaxTimes,
    type = TaskType.SYNCHRONIZE_STATUS
) {
    val albumId = mission.albumId
    val categoryId = mission.categoryId
    val deviceSerialNumber = mission.deviceSerialNumber
    val syncType = mission.type
    var localDbImageRecord: LocalDbImageRecord? = null
        private set

    /**
     * Passing null clears a record that was set earlier.
     */
    fun updateLocalDbImageRecord(record: LocalDbImageRecord?) {
        localDbImageRecord = record
    }
}
