/*
 * Adapts an existing CommonDialog to Dismissable: show and dismiss pass straight through, and the
 * tag is the one the caller supplies.
 */
package com.ixvebex.android.godson.core_business.view.dialog

class AutoDismissCommonDialogWrapper(
    val dialog: CommonDialog,
    val tag: String
    ) : Dismissable{

    override fun getDismissbleTag(): String = tag

    override fun show() {
        dialog.show()
    }

    override fun dismiss() {
        dialog.dismiss()
    }
}
