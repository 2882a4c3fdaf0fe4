/*
 * Dismiss action for a CommonDialogV2 that first stores the initial load intro flag as true in
 * SpUtil, then closes the dialog.
 */
package com.ixvebex.android.godson.core_business.view

import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialogV2

internal object AutoSyncWarningDismiss : (CommonDialogV2) -> Unit {
    override fun invoke(dialog: CommonDialogV2) {
        SpUtil.putBoolean("has_initial_load_intro_shown", true)
        dialog.dismiss()
    }
}
