/*
 * Defines the common contract for every mission: identity, routine, stage, error, creation and
 * bring-to-top times, and priority. Callers drive the mission's lifecycle through initialize,
 * cancelGracefully, the shouldBeCancel and shouldUpdate checks, and clearModifiedTag. When
 * shouldUseCheckpoint allows it, a mission turns itself into a MissionCheckpoint, which can later
 * rebuild it through restoreMission.
 */
package com.ixvebex.android.godson.core_business.data.mission

import com.ixvebex.android.godson.core_business.model.mission.MissionRoutine
import com.ixvebex.android.godson.core_business.model.mission.MissionStage
import com.ixvebex.android.godson.model.enums.AppErrorCode
import kotlin.reflect.KClass

interface IMission {

    val missionId: String
    val missionName: String


    val routine: MissionRoutine


    var error: AppErrorCode?
    val createTime: Long
    val bringToTopTime: Long


    fun updateBringToTopTime()


    var stage: MissionStage


    fun initialize()

    fun clearModifiedTag()

    fun cancelGracefully() //在取消 Mission 时调用

    fun shouldBeCancel(): Boolean
    fun shouldUpdate(): Boolean

    enum class MissionPriority(val shortName: String, val value: Int) {
        USER_BRING_TO_TOP("⬆️UP⬆️", 100),
        USER_INTERACTIVE("UI", 80),
        OTHER_MISSION_S_DEPENDENCE("Depend", 60),
        NORMAL("Normal", 40),
        FOR_POSSIBLE_FUTURE_USE("Future", 20);

        companion object {
            /**
             * Scans the entries for an exact match on value. Any unknown value, for example 50 or
             * 0, falls back to FOR_POSSIBLE_FUTURE_USE instead of throwing.
             */
            fun getEnumByValue(value: Int): MissionPriority {
                var enumRes = FOR_POSSIBLE_FUTURE_USE
                for (enum in values()) {
                    if (value == enum.value) {
                        enumRes = enum
                        break
                    }
                }
                return enumRes
            }
        }
    }


    val priority: MissionPriority


    fun modifyCreateTime(newCreateTime: Long)
    fun modifyPriorityTo(priority: MissionPriority)

    fun shouldUseCheckpoint(): Boolean
    fun createMissionCheckpoint(): MissionCheckpoint
    /**
     * This is typed as MissionCheckpoint, while CheckpointSavable.checkPointKClass is typed as
     * IMissionCheckpoint.
     */
    val checkpointKClass: KClass<out MissionCheckpoint>

}
