/*
 * Suspend callable that runs CoreAPIV2.initialBatchLoad on the given object references with the
 * order fixed to OLD_TO_NEW, so callers cannot pick it.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.godson.core.CoreAPIResult
import com.ixvebex.android.godson.core.CoreAPIV2

class InitialLoadAllLevel1ResultDeliverMode(private val initialLoadObjectRefList: List<Long>) {
    suspend operator fun invoke(): CoreAPIResult = CoreAPIV2.initialBatchLoad(initialLoadObjectRefList, CoreAPIV2.InitialLoadOrder.OLD_TO_NEW)

}
