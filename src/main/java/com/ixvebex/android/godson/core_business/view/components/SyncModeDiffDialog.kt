/*
 * A bottom sheet dialog that inflates its own layout when built, sends confirm clicks to the
 * listener and dismisses itself from the close control. Every key event goes to the listener, and
 * its return value decides whether the key is consumed. Open it with popup, which sets the peek
 * height to the screen height before showing, so the collapsed sheet can be as tall as the screen.
 */
package com.ixvebex.android.godson.core_business.view.components

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.Button
import com.ixvebex.android.common_support.util.ScreenSizeUtils
import com.ixvebex.android.godson.core_business.R
import com.google.android.material.bottomsheet.BottomSheetDialog

class SyncModeDiffDialog(
    context: Context,
    style: Int,
    val listener: SyncModeDiffDialogListener
): BottomSheetDialog(context, style), DialogInterface.OnKeyListener {
    private val contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_sync_mode_diff, null)
    private val confirmBtn = contentView.findViewById<Button>(R.id.btn_i_know)
    private val closeBtn = contentView.findViewById<FontTextView>(R.id.ftv_dialog_sync_mode_diff_close)

    init {
        setContentView(contentView)
        setCanceledOnTouchOutside(true)
        // Back and other keys reach the listener first; only when it returns false can the
        // cancelable dialog close on back.
        setOnKeyListener(this)
        setCancelable(true)
        // Confirm does not dismiss the dialog, so the listener must do that if it wants it closed.
        confirmBtn.setOnClickListener {
            listener.onConfirmButtonClick()
        }
        closeBtn.setOnClickListener {
            dismiss()
        }
    }


    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return listener.onKey(dialog, keyCode, event)
    }

    fun popup(){
        behavior.peekHeight = ScreenSizeUtils.getScreenHeight(context)
        show()
    }
}
