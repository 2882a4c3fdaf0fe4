/*
 * A checkpoint of any kind that can rebuild the mission it stores.
 */
package com.ixvebex.android.godson.core_business.data.mission

abstract interface IMissionCheckpoint {
    fun restoreMission(): IMission
}
