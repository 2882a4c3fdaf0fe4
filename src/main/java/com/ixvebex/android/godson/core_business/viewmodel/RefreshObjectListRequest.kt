/*
 * Suspend callable that asks CoreAPIV2 to refresh the object list for one FlashFileTypeMode under
 * the chosen CacheMode, returning the CoreAPIResult unchanged.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.godson.core.CoreAPIResult
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode

class RefreshObjectListRequest(private val fileType: FlashFileTypeMode, private val cacheMode: CoreAPIV2.CacheMode) {
    suspend operator fun invoke(): CoreAPIResult = CoreAPIV2.refreshObjectList(fileType, cacheMode)
}
