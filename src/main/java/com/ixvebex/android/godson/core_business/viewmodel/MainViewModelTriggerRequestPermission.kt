/*
 * Forwards a permission request from MainViewModel to CoreAPIV2 and returns its CoreAPIResult
 * unchanged.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.godson.core.CoreAPIResult
import com.ixvebex.android.godson.core.CoreAPIV2

internal suspend fun MainViewModel.triggerRequestPermissionAction(): CoreAPIResult {
    return CoreAPIV2.requestPermission()
}
