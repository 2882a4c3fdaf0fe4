/*
 * Confirm handler for a CommonDialog that only dismisses the dialog and does nothing else.
 */
package com.ixvebex.android.godson.core_business.view

import android.app.Dialog

import com.ixvebex.android.godson.core_business.view.dialog.CommonDialog

class AiPickModeNotSupportedConfirmListener : CommonDialog.OnConfirmListener {
    override fun onClick(dialog: Dialog) = dialog.dismiss()
}
