/*
 * Reads the current camera status from CoreAPIV2 and returns the core result unchanged.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.godson.core.CoreAPIResult
import com.ixvebex.android.godson.core.CoreAPIV2

suspend fun onCameraChangeResult(): CoreAPIResult {
    return CoreAPIV2.getCameraStatus()
}
