/*
 * Suspend callable that fetches the FTP cache objects by delegating to
 * CoreAPIV2.getFtpCacheObjects and returning its result.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.godson.core.CoreAPIResult
import com.ixvebex.android.godson.core.CoreAPIV2

class FtpCacheObjectsRequest {
    suspend operator fun invoke(): CoreAPIResult = CoreAPIV2.getFtpCacheObjects()
}
