package com.ixvebex.android.godson.core_business.view

import android.app.Dialog

import com.ixvebex.android.godson.core_business.view.dialog.CommonDialog

/**
 * Cancelling ("I know") only closes the dialog.
 */
class AiRetouchWillEndCancelListener : CommonDialog.OnCancelListener {
    override fun onClick(dialog: Dialog) = dialog.dismiss()
}
