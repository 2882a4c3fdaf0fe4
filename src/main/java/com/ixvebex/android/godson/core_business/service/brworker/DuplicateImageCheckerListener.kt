/*
 * Receives DuplicateImageChecker batch outcomes: the checked results on success, or the failed
 * results together with the error code.
 */
package com.ixvebex.android.godson.core_business.service.brworker

import com.ixvebex.android.godson.model.enums.AppErrorCode

interface DuplicateImageCheckerListener {
    fun onDuplicateImageCheckerBatchWorkSuccess(resultList: List<DuplicateImageChecker.CheckedResult>)
    fun onDuplicateImageCheckerBatchWorkFailed(failedList: List<DuplicateImageChecker.CheckedResult>, error: AppErrorCode)
}
