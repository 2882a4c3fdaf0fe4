/*
 * Returns the core API's USB status result unchanged, without the coroutine wrapper.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.godson.core.CoreAPIResult
import com.ixvebex.android.godson.core.CoreAPIV2

fun MainViewModel.usbStatus(): CoreAPIResult {
    return CoreAPIV2.getUsbStatus()
}
