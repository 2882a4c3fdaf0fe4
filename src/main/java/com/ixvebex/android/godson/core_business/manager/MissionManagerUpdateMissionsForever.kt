package com.ixvebex.android.godson.core_business.manager

import kotlinx.coroutines.delay
import kotlinx.coroutines.yield

/**
 * One turn of the mission update loop; the caller repeats it.
 */
internal suspend fun MissionManager.updateMissionsOneTurn() {

    updateMissions()

    // Limit Interval
    // System.currentTimeMillis 不是单调递增的，而是直接使用系统时间，用户可以手动调整系统时间
    val turnTimeMillis = System.currentTimeMillis()
    // The listener runs at most about once per second. If the clock is set back, it waits until
    // time passes the stored mark.
    if (turnTimeMillis - lastTimeHandOutBackToListener > 1000L ) {
        lastTimeHandOutBackToListener = turnTimeMillis

        listener.inJustBetweenTwoUpdateMissionsInterval()
    }

    // Wait for all mission finished at last and cool down for 200 milliseconds.
    if (missionMap.isEmpty() &&
        lowPriorityMissionStartingQueue.isEmpty() &&
        normalMissionStartingQueue.isEmpty()) {
        listener.onManagerIdle()
        // When idle, sleep 200 ms. When busy, only yield so the next turn is not delayed.
        delay(200L)
    } else {
        yield()
    }
}
