/*
 * A common contract for dialogs that carry a tag and can be shown or dismissed.
 */
package com.ixvebex.android.godson.core_business.view.dialog

interface Dismissable {

    fun getDismissbleTag(): String

    fun show()

    fun dismiss()
}
