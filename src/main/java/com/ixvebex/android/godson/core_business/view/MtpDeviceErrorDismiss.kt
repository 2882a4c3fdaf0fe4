/*
 * Dismiss action for a CommonDialogV2 that only closes the dialog and does nothing else.
 */
package com.ixvebex.android.godson.core_business.view

import com.ixvebex.android.godson.core_business.view.dialog.CommonDialogV2

internal object MtpDeviceErrorDismiss : (CommonDialogV2) -> Unit {
    override fun invoke(dialog: CommonDialogV2) = dialog.dismiss()
}
