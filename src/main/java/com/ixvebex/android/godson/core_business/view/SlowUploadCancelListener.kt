/*
 * Cancel handler that switches the main view model's upload mode to AI-pick upload, with the
 * reset-when-AI-picking-ends source, and then dismisses the dialog.
 */
package com.ixvebex.android.godson.core_business.view

import android.app.Dialog

import com.ixvebex.android.godson.core_business.view.dialog.CommonDialog
import com.ixvebex.android.godson.model.enums.SettingSourceEnum
import com.ixvebex.android.godson.model.enums.UploadMode

class SlowUploadCancelListener(private val mainActivity: MainActivity): CommonDialog.OnCancelListener {
    override fun onClick(dialog: Dialog) {
        mainActivity.viewModel.changeUploadSettings(SettingSourceEnum.RESET_WHEN_AI_PICKING_END,
            newUploadMode = UploadMode.UPLOAD_AI_PICK)
        dialog.dismiss()
    }
}
