/*
 * Pairs a start outcome code with its mission, which may be null.
 */
package com.ixvebex.android.godson.core_business.manager

import com.ixvebex.android.godson.core_business.data.mission.IMission

class StartMissionResult(
    val mission: IMission?,
    val code: StartMissionResultCode
)
