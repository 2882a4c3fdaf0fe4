/*
 * Cancel handler for the re-upload double-check dialog that only dismisses the dialog.
 */
package com.ixvebex.android.godson.core_business.view

import android.app.Dialog

import com.ixvebex.android.godson.core_business.view.dialog.CommonDialog

class ReuploadDoubleCheckCancelListener: CommonDialog.OnCancelListener {
    override fun onClick(dialog: Dialog) {
        dialog.dismiss()
    }
}
