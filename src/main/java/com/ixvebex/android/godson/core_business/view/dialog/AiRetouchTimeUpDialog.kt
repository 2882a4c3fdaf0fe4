/*
 * Shows an important-level CommonDialog saying the AI retouch period has ended, with the end time
 * formatted into the message. The dialog is built on the top activity from ActivityUtils. The
 * passed context only supplies strings and the drawable. Each of the two buttons calls one
 * listener method and then closes the dialog.
 */
package com.ixvebex.android.godson.core_business.view.dialog

import android.app.Dialog
import android.content.Context
import androidx.core.content.res.ResourcesCompat
import com.ixvebex.android.godson.core_business.R
import com.blankj.utilcode.util.ActivityUtils
import java.text.SimpleDateFormat

class AiRetouchTimeUpDialog(
    context: Context,
    aiRetouchEndTime: Long,
    listener: AiRetouchTimeUpDialogListener
) : Dismissable {
    private val dialog: CommonDialog
    private val dismissableName = AiRetouchTimeUpDialog::class.java.simpleName

    interface AiRetouchTimeUpDialogListener {
        fun onIKnowButtonClick()
        fun onGotoIxvebexAppButtonClick()
    }
    init {
        // The pattern uses the default locale and time zone. The Long is read as epoch
        // milliseconds, so 0 prints 1970.01.01 00:00:00 in UTC.
        val dateFormat = SimpleDateFormat("yyyy.MM.dd HH:mm:ss")
        val dateStr = dateFormat.format(aiRetouchEndTime).toString()
        val contentInfo = context.getString(R.string.ai_retouch_end_info,dateStr)
        dialog = CommonDialog.Builder(ActivityUtils.getTopActivity())
            .setOptionalImageSrc(ResourcesCompat.getDrawable(context.resources, R.drawable.warning_dialog, null))
            .setTitleText(context.resources.getString(R.string.ai_retouch_end_title))
            .setContent(contentInfo)
            .setConfirmText(context.resources.getString(R.string.i_know))
            .setCancelText(context.resources.getString(R.string.restart_retouch))
            .setLevel(CommonDialog.DialogLevel.Important)
            .setOnConfirmListener(object : CommonDialog.OnConfirmListener{
                // The listener is told first, then the dialog handed to the callback is dismissed.
                override fun onClick(dialog: Dialog) {
                    listener.onIKnowButtonClick()
                    dialog.dismiss()
                }
            }).setOnCancelListener(object : CommonDialog.OnCancelListener {
                // The cancel-side button, labelled with restart_retouch, calls the second listener
                // method.
                override fun onClick(dialog: Dialog) {
                    listener.onGotoIxvebexAppButtonClick()
                    dialog.dismiss()
                }
            }).create()
    }

    override fun getDismissbleTag(): String {
        return dismissableName
    }

    override fun show() {
        dialog.show()
    }

    override fun dismiss() {
        dialog.dismiss()
    }
}
