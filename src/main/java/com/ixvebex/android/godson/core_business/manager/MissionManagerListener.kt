/*
 * Callbacks a mission manager raises for per-image changes (ids, category, size and progress), for
 * mission stage and priority events, for batch failures, and for its loop. updateMissionsForever
 * calls inJustBetweenTwoUpdateMissionsInterval at most once per 1000 ms of wall-clock time.
 */
package com.ixvebex.android.godson.core_business.manager

import com.ixvebex.android.godson.core_business.data.mission.IImageMission
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.model.enums.AppErrorCode

interface MissionManagerListener {

    fun onImageIxvebexIdChange(imageKey: String, ixvebexId: String)
    fun onImageUploadedCategoryChange(imageKey: String, categoryId: Long)
    fun onImageUploadedInfoChange(imageKey: String, width: Int, height: Int, size: Long)

    fun onUploadingImageChange(imageKey: String, progress: Double, timeConsumed: Long)
    fun onProcessingProgressChange(imageKey: String, progress: Double, timeConsumed: Long)
    fun onMediaExtraChange(imageKey: String, extra: String)

    fun onMissionUpdaterWorking(work: String)
    fun onMissionBroughtToTop(mission: IImageMission)
    fun onMissionStageChange(mission: IMission)


    fun onImportantMissionEvent(mission: IMission, eventName: String)
    fun onBatchRequestFailedTerminatedAlarm(tag: String, error: AppErrorCode)

    /**
     * Low Frequency
     */
    fun inJustBetweenTwoUpdateMissionsInterval()
    /**
     * Raised on each loop pass that finds no missions and no queued starts, just before a 200 ms
     * pause.
     */
    fun onManagerIdle()
}
