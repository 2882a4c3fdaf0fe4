/*
 * Asks CoreAPIV2 to refresh the storage list and returns the core result unchanged.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.godson.core.CoreAPIResult
import com.ixvebex.android.godson.core.CoreAPIV2

suspend fun getStorageListResult(): CoreAPIResult {
    return CoreAPIV2.refreshStorageList()
}
