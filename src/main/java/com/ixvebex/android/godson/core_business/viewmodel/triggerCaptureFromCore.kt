/*
 * Triggers a camera capture through the core and returns the core's result unchanged.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.godson.core.CoreAPIResult
import com.ixvebex.android.godson.core.CoreAPIV2

internal fun triggerCaptureFromCore(): CoreAPIResult {
    val triggerCaptureApiResult = CoreAPIV2.triggerCapture()
    return triggerCaptureApiResult
}
