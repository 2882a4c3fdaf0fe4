/*
 * Names the IMissionCheckpoint subtype paired with an implementing mission.
 */
package com.ixvebex.android.godson.core_business.data.mission

import kotlin.reflect.KClass

interface CheckpointSavable {
    val checkPointKClass: KClass<out IMissionCheckpoint>
}
