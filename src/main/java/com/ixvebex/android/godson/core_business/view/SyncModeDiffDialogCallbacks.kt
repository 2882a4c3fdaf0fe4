/*
 * Handles the sync mode difference dialog. Confirming reports an OPEN_MANUAL event and opens
 * HelpActivity on the sync mode help topic. Key events are passed on to the activity's onKey.
 */
package com.ixvebex.android.godson.core_business.view

import android.content.Intent
import android.content.DialogInterface
import android.view.KeyEvent

import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.view.components.SyncModeDiffDialogListener
import com.ixvebex.android.godson.model.enums.HelpManualOpenSource
import com.ixvebex.android.godson.model.enums.HelpTopicEnum
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.remote.LogConfig

class SyncModeDiffDialogCallbacks(private val context: MainActivity, private val mainActivity: MainActivity) :
    SyncModeDiffDialogListener {
    override fun onConfirmButtonClick() {
        // The event map uses LogName names as keys for the help topic path and the opening source
        // value.
        LogConfig.reportLater(
            UMengEventEnum.OPEN_MANUAL, mapOf(
                LogName.help_topic.name to HelpTopicEnum.CurrentVersionBrief.topicPath,
                LogName.help_src.name to HelpManualOpenSource.MainPageWhatIsStatusSyncMode.value
            )
        )
        // The intent is built from context but started from mainActivity, and both are
        // MainActivity instances.
        val mIntent = Intent(context, HelpActivity::class.java)
        // HelpActivity gets the SyncModeHelper topic path under "topic" and a localized title
        // string under "title".
        mIntent.putExtra("topic", HelpTopicEnum.SyncModeHelper.topicPath)
        mIntent.putExtra("title", mainActivity.getString(R.string.what_is_new_in_this_version))
        mainActivity.startActivity(mIntent)
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Returns the activity's result unchanged, so the dialog handles keys exactly as the
        // activity's onKey decides.
        return mainActivity.onKey(dialog, keyCode, event)
    }

}
