/*
 * Passes the reference list and upload batch id straight to the CoreAPIV2 protection status check
 * and returns its result unchanged.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.godson.core.CoreAPIResult
import com.ixvebex.android.godson.core.CoreAPIV2

suspend fun checkProtectionStatusForAllImageInListForUpdate(refList: List<Long>, uploadBatchId: Long): CoreAPIResult {
    return CoreAPIV2.checkProtectionStatus(refList, uploadBatchId)
}
