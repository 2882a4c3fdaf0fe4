/*
 * Confirm handler that dismisses the dialog first, then starts the Flutter activity with false as
 * its argument.
 */
package com.ixvebex.android.godson.view

import android.app.Dialog
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialog

internal class LoginSsoTokenDialogListener(val activity: FirstActivity) :
    CommonDialog.OnConfirmListener {
    override fun onClick(dialog: Dialog) {
        dialog.dismiss()
        activity.startFlutterActivity(false)
    }
}
