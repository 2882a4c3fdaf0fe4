/*
 * Callbacks for SyncModeDiffDialog: key events, returning true to consume them, and confirm
 * clicks.
 */
package com.ixvebex.android.godson.core_business.view.components

import android.content.DialogInterface
import android.view.KeyEvent

interface SyncModeDiffDialogListener {

    fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean

    fun onConfirmButtonClick()
}
