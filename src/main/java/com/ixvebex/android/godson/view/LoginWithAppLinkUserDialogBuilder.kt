/*
 * Confirm callback for a CommonDialogV2 that requires the checkbox first. Unchecked shows a
 * read-first toast and keeps the dialog open. Checked sets loginWithAppLinkUser to true and
 * dismisses.
 */
package com.ixvebex.android.godson.view

import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.godson.R
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialogV2
import kotlin.jvm.internal.Ref

internal class LoginWithAppLinkUserDialogBuilder(
    private val checkboxChecked: Ref.BooleanRef,
    private val activity: FirstActivity,
    private val loginWithAppLinkUser: Ref.ObjectRef<Boolean>
) : Function1<CommonDialogV2, Unit> {
    override fun invoke(t: CommonDialogV2) {
        // The checkbox state is read through a Ref, so changes made after construction are seen
        // here.
        if (!checkboxChecked.element) {
            ToastUtils.show(activity.getString(R.string.wake_up_auth_dialog_read_first))
            return
        }
        loginWithAppLinkUser.element = true
        t.dismiss()
    }
}
