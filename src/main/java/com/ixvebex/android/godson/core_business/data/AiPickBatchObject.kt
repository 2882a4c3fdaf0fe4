/*
 * Groups a HashSet of AiPickImageChecker inputs under one batch id with a mutable status; toString
 * prints the missions under the label imageRefs.
 */
package com.ixvebex.android.godson.core_business.data

import com.ixvebex.android.godson.core_business.service.brworker.AiPickImageChecker

class AiPickBatchObject(
        val batchId: Long,
        val missions: HashSet<AiPickImageChecker.AiPickImageCheckerInputData>,
        var status: AiPickBatchStatusEnum
) {

    override fun toString(): String {
        return "AiPickBatchObject(batchId=$batchId, imageRefs=$missions, status=$status)"
    }
}
