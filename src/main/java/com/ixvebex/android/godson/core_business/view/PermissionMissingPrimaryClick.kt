package com.ixvebex.android.godson.core_business.view

import com.ixvebex.android.godson.core_business.view.dialog.CommonDialogV2

/**
 * The OK button only acknowledges the notice and closes the dialog.
 */
internal object PermissionMissingPrimaryClick : (CommonDialogV2) -> Unit {
    override fun invoke(dialog: CommonDialogV2) = dialog.dismiss()
}
