/*
 * Cancel handler for the upload-all dialog. It dismisses the dialog and queues an analytics event
 * tagged with the batch upload type code. It then asks the main view model to upload every image
 * not yet uploaded for that batch type.
 */
package com.ixvebex.android.godson.core_business.view

import android.app.Dialog

import com.ixvebex.android.godson.core_business.enums.BatchUploadTypeEnum
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialog
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.remote.LogConfig

class UploadAllDialogCancelListener(private val batchUploadTypeEnum: BatchUploadTypeEnum,
                                    private val mainActivity: MainActivity): CommonDialog.OnCancelListener {

    override fun onClick(dialog: Dialog) {
        dialog.dismiss()
        LogConfig.reportLater(UMengEventEnum.UPLOAD_ALL_UPLOAD,
            mapOf(LogName.batch_upload_type.name to batchUploadTypeEnum.code.toString()))
        mainActivity.viewModel.uploadAllNotUploadImage(batchUploadTypeEnum)
    }
}
