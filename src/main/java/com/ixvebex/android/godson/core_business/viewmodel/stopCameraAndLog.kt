/*
 * Asks the core to stop the camera and only logs the outcome. Success is logged as info, and
 * failure as an error with its code and message. Failures are neither thrown nor returned to the
 * caller.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.constants.FlashCoreError

internal suspend fun stopCameraAndLog() {
    val stopCameraApiResult = CoreAPIV2.stopCamera()
    if (stopCameraApiResult.errorCode != FlashCoreError.SUCCESS.code) {
        GL.e(
            "MainViewModel",
            "Stop camera failed with error:(${stopCameraApiResult.errorCode}) msg:${stopCameraApiResult.message}"
        )
    } else {
        GL.i("MainViewModel", "Stop camera success.")
    }
}
