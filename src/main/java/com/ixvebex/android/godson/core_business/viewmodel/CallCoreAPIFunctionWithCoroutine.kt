/*
 * Calls a core function, then calls it again once a second for as long as its error code is one of
 * three busy codes. It logs the final result and returns it.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core.CoreAPIResult
import com.ixvebex.android.godson.core.constants.FlashCoreError
import kotlinx.coroutines.delay

suspend fun callCoreAPIFunctionWithCoroutine(coreFunction: suspend () -> CoreAPIResult, viewModel: MainViewModel, functionName: String): CoreAPIResult {

    // The first call runs before any check, so a result that is not busy returns with no delay.
    var result = coreFunction()
    // Retry once a second while the core reports a busy state
    while (setOf(
            FlashCoreError.CAMERA_BUSY.code,
            FlashCoreError.CORE_BUSY.code,
            FlashCoreError.SERVICES_RESTARTING.code
        ).contains(result.errorCode)
    ) {
        delay(1000)
        result = coreFunction()
    }

    // Success goes to the verbose log and every other final code to the error log, each tagged
    // with the caller name from the view model.
    if (result.errorCode == FlashCoreError.SUCCESS.code) {
        GL.v("MainViewModel", "\u2622\ufe0f\ufe0f" + viewModel.getCallerName(coreFunction) + " call CoreAPIV2.${functionName} -> $result")
    } else {
        GL.e("MainViewModel", "\u2622\ufe0f" + viewModel.getCallerName(coreFunction) + " call CoreAPIV2.${functionName} -> $result")
    }
    return result
}
