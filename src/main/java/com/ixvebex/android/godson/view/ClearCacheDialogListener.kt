/*
 * Dialog button handler that clears cache through the activity's view model. It toasts either the
 * freed size or a failure message, then records completion and dismisses.
 */
package com.ixvebex.android.godson.view

import android.app.Dialog
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.godson.R
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialog
import kotlin.jvm.internal.Ref

internal class ClearCacheDialogListener(
    private val activity: FirstActivity,
    private val clearDone: Ref.ObjectRef<Boolean>
) : CommonDialog.OnCancelListener {
    override fun onClick(dialog: Dialog) {
        val clearOutCache = activity.viewModel.manuallyClearCache()
        if (clearOutCache) {
            val clear_done_hint = String.format(
                activity.getResources().getString(R.string.clear_out_date_cache_toast),
                activity.viewModel.lastManualClearCacheSizeString ?: ""
            )
            ToastUtils.showLong(clear_done_hint)
        } else {
            ToastUtils.showLong(
                activity.getString(R.string.clear_out_data_cache_failed_toast)
            )
        }
        // Set on both outcomes, so the caller sees completion even when clearing failed.
        clearDone.element = true
        dialog.dismiss()
    }
}
