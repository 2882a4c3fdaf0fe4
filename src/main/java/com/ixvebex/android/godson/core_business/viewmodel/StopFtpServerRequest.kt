/*
 * Suspend callable that stops the FTP server through CoreAPIV2 and returns its CoreAPIResult.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.godson.core.CoreAPIResult
import com.ixvebex.android.godson.core.CoreAPIV2

class StopFtpServerRequest {
    suspend operator fun invoke(): CoreAPIResult = CoreAPIV2.stopFtpServer()
}
