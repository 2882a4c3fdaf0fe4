/*
 * Suspend callable that sets the FTP file type mode in CoreAPIV2 to the given FlashFileTypeMode
 * and returns the CoreAPIResult.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.godson.core.CoreAPIResult
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode

class SetFtpFileTypeModeRequest(private val fileType: FlashFileTypeMode) {
    suspend operator fun invoke(): CoreAPIResult = CoreAPIV2.setFtpFileTypeMode(fileType)
}
