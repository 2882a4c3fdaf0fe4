/*
 * Dismiss action for a CommonDialogV2 that turns off the saved Nikon power warning flag only when
 * the checkbox is ticked, then closes the dialog.
 */
package com.ixvebex.android.godson.core_business.view

import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialogV2

internal object NikonSavePowerWarningDismiss : (CommonDialogV2) -> Unit {
    override fun invoke(dialog: CommonDialogV2) {
        if (dialog.isCheckBoxChecked()) {
            SpUtil.putBoolean("should_show_nikon_save_power_warning", false)
        }
        dialog.dismiss()
    }
}
