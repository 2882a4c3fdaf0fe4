package com.ixvebex.android.godson.core_business.data.task

/**
 * Common view of tasks that belong to a mission.
 */
interface ProcessingTask {

    /**
     * Mission id of the task
     */
    val taskMissionId: String

}
