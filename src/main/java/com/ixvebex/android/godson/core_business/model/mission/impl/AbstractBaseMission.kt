/*
 * Holds the state that every mission shares: stage, priority, error, cancel flag, creation and
 * bring-to-top times, and a routine that the subclass builds. Call initialize() before reading
 * routine, because it is what fills the lateinit routine from initRoutine(). A stage change writes
 * a log line and raises the modified flag, which shouldUpdate() reports until clearModifiedTag()
 * clears it. compareTo orders missions by priority, then by bring-to-top time or creation time.
 * Checkpoint support stays off unless a subclass overrides the three checkpoint members.
 */
package com.ixvebex.android.godson.core_business.model.mission.impl

import android.util.Log
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.util.GodsonLogWriter
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.data.mission.MissionCheckpoint
import com.ixvebex.android.godson.core_business.model.mission.MissionRoutine
import com.ixvebex.android.godson.core_business.model.mission.MissionStage
import com.ixvebex.android.godson.model.enums.AppErrorCode
import kotlin.reflect.KClass

abstract class AbstractBaseMission(
    missionId: String,
    stage: MissionStage,
    priority: IMission.MissionPriority) : IMission, Comparable<IMission> {

    private var _bringToTopTime: Long = 0
    private var _error: AppErrorCode? = null
    private var _shouldBeCancel: Boolean = false
    /**
     * Reading routine before initialize() throws, because this lateinit field is only assigned
     * there.
     */
    private lateinit var missionRoutine: MissionRoutine
    private var _stage: MissionStage = stage
    private var _priority: IMission.MissionPriority = priority

    override var stage: MissionStage
        get() = _stage
        set(newStage) {
        // Logs before assigning, so the log still sees the old value in _stage. It then marks the
        // mission modified, so shouldUpdate() returns true.
        writeLogAfterStageSet(_stage, newStage)
        modified = true
        _stage = newStage
    }

    override val priority: IMission.MissionPriority
        get() = _priority

    override fun shouldUseCheckpoint(): Boolean {
        return false
    }

    /**
     * Throws on read. A subclass that returns true from shouldUseCheckpoint must override this and
     * createMissionCheckpoint.
     */
    override val checkpointKClass: KClass<out MissionCheckpoint>
        get() = throw Exception("${this::class.simpleName} hasn't been configure to use Checkpoint.")

    override fun createMissionCheckpoint(): MissionCheckpoint {
        throw Exception("${this::class.simpleName} hasn't been configure to use Checkpoint.")
    }

    override val missionId: String = missionId

    abstract fun initRoutine(): MissionRoutine

    override fun initialize() {
        missionRoutine = initRoutine()
    }

    override val routine: MissionRoutine
        get() = missionRoutine

    private var _createTime: Long = System.currentTimeMillis()

    override val createTime: Long
        get() = _createTime

    override fun modifyCreateTime(newCreateTime: Long) {
        this._createTime = newCreateTime
    }

    override fun shouldBeCancel(): Boolean {
        return _shouldBeCancel
    }

    /**
     * Only sets a flag: running code has to poll shouldBeCancel() to stop, and nothing in this
     * class clears the flag again.
     */
    override fun cancelGracefully() {
        _shouldBeCancel = true
    }

    override var error: AppErrorCode?
        get() = _error
        set(error) {
        // Logs at error level on every assignment, null included.
        GL.e(
            TAG,
            "Mission(${missionId}) failed with error(${error?.code}):${error?.message}"
        )
        _error = error
    }

    /**
     * Starts true, so a new mission reports that it needs an update until the first
     * clearModifiedTag().
     */
    private var modified = true

    override fun shouldUpdate(): Boolean {
        return modified
    }

    override fun clearModifiedTag() {
        modified = false
    }

    override val missionName: String
        get() = "A Mission"

    open fun writeLogAfterStageSet(oldStage: MissionStage, newStage: MissionStage) {
        // Final stages log at DEBUG and other stages at VERBOSE, so only final-stage changes show
        // up at a DEBUG threshold.
        GodsonLogWriter.writeLog(
            if (newStage.isFinalStage) Log.DEBUG else Log.VERBOSE,
            STAGE_UPDATE_TAG,
            "🔵 ${newStage.displayName} [Mission[${priority.shortName}](${missionId}) stage change from ${oldStage}]",
            null
        )
    }


    override fun modifyPriorityTo(priority: IMission.MissionPriority) {
        this._priority = priority
    }

    override fun updateBringToTopTime() {
        _bringToTopTime = System.currentTimeMillis()
    }

    override val bringToTopTime: Long get() {
        return _bringToTopTime
    }

    /**
     * Returns -1 for the mission whose priority compares greater, so it sorts first. At equal
     * USER_BRING_TO_TOP priority, the later bringToTopTime comes first. At any other equal
     * priority, the earlier createTime comes first, so createTime 100 sorts before 200. Returns 0
     * only when priority and the chosen time both match.
     */
    override fun compareTo(other: IMission): Int {
        return if (this.priority != other.priority) {
            if (this.priority.compareTo(other.priority) > 0) {
                -1
            } else {
                1
            }
        } else if (this.priority == IMission.MissionPriority.USER_BRING_TO_TOP) {
            if (bringToTopTime > other.bringToTopTime) {
                -1
            } else if (bringToTopTime < other.bringToTopTime) {
                1
            } else {
                0
            }
        } else {
            if (createTime < other.createTime) {
                -1
            } else if (createTime > other.createTime) {
                1
            } else {
                0
            }
        }
    }

    /**
     * The no-argument constructor keeps the empty defaults. The other copies the id, the stage
     * number and the creation time from a mission.
     */
    abstract class BaseMissionCheckpoint : MissionCheckpoint {
        var missionId: String = ""
        var stage: Int = 0
        var createTime: Long = 0

        constructor() {}

        constructor(mission: AbstractBaseMission) {
            missionId = mission.missionId
            stage = mission.stage.stageNumber
            createTime = mission.createTime
        }
    }

    companion object {
        private val TAG = AbstractBaseMission::class.java.simpleName

        const val STAGE_UPDATE_TAG = "StageUpdate"
    }
}
