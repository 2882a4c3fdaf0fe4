/*
 * Confirm handler for the duplicate image dialog that forces the mission to continue, closes the
 * dialog, may remember UPLOAD_ANYWAY for the batch, then calls repeatDialog.
 */
package com.ixvebex.android.godson.core_business.view

import android.app.Dialog

import com.ixvebex.android.godson.core_business.data.mission.DuplicateCheckableMission
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialog
import com.ixvebex.android.godson.model.enums.DuplicateFileStrategyEnum

class DuplicateUploadAnywayListener(
    private val mainActivity: MainActivity,
    private val mission: DuplicateCheckableMission,
    private val uploadBatchId: Long?,
) : CommonDialog.OnConfirmListener {
    override fun onClick(dialog: Dialog) {
        mainActivity.viewModel.forceContinueDuplicateImageMission(mission)
        dialog.dismiss()
        // The cast requires a CommonDialog; only a checked box stores UPLOAD_ANYWAY for
        // uploadBatchId, which may be null.
        if ((dialog as CommonDialog).checkBoxChecked) {
            mainActivity.viewModel.setDuplicateStrategyDecision(
                uploadBatchId,
                DuplicateFileStrategyEnum.UPLOAD_ANYWAY
            )
        }
        // Runs on both branches, after the mission is resumed and any decision is stored.
        mainActivity.repeatDialog()
    }

}
