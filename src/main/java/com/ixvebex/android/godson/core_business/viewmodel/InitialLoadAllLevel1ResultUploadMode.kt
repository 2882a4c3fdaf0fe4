/*
 * Suspend callable that runs CoreAPIV2.initialBatchLoad on the given object references in whatever
 * InitialLoadOrder the caller passed to the constructor.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.godson.core.CoreAPIResult
import com.ixvebex.android.godson.core.CoreAPIV2

class InitialLoadAllLevel1ResultUploadMode(private val initialLoadObjectRefList: List<Long>, private val order: CoreAPIV2.InitialLoadOrder) {
    suspend operator fun invoke(): CoreAPIResult = CoreAPIV2.initialBatchLoad(initialLoadObjectRefList, order)
}
