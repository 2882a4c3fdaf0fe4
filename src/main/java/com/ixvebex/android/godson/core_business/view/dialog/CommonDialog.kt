/*
 * Builds a modal dialog from one fixed layout by choosing which of its views are shown and filling
 * them. The constructor inflates the layout and looks up each view into the public fields; the
 * nested Builder collects settings, and create() applies them to a new dialog and hooks its
 * buttons and checkbox to the caller's listeners. dismiss() calls the stored dismiss listener
 * before closing. Important-level dialogs switch to a second button pair, and
 * disabledImportantConfirmByCountdown can keep that confirm button disabled while a per-second
 * countdown runs. wrap() and wrapAndDisplay() pass the dialog on to the Dismissable and
 * DismissableManager types.
 */
package com.ixvebex.android.godson.core_business.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import com.ixvebex.android.app_base.utils.AppContextUtil
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core.utils.ThreadUtil
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.service.DismissableManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Touch-outside cancel is turned off in initView() and back-key cancel in Builder.create(), so a
 * dialog from create() closes only when a listener or other code calls dismiss().
 */
class CommonDialog(context: Context) : Dialog(context, R.style.common_dialog) {
    companion object {
        private val TAG = CommonDialog::class.java.simpleName
    }

    /**
     * Every view field starts null and is set by initView() during construction. A field stays
     * null if the layout has no view with that id, so every access uses a safe call.
     */
    var tvTitle: TextView? = null
    var tvDialogContent: TextView? = null

    var dialogContentTitleView: TextView? = null

    var btDialogConfirm: Button? = null

    var btDialogCancel: Button? = null

    var ibtDialogConfirm: Button? = null

    /**
     * Base label for the important confirm button, set by create() for Important dialogs. The
     * countdown adds the remaining seconds after it and restores it when time runs out.
     */
    var ibtDialogConfirmText: String? = null

    var ibtDialogCancel: Button? = null

    var remainderCheckBox: CheckBox? = null

    var remainderView: LinearLayout? = null

    var checkBoxTextView: TextView? = null

    /**
     * Follows the checkbox through the listener that create() registers. It stays false until the
     * user toggles the box, even when the box is hidden.
     */
    var checkBoxChecked: Boolean = false

    var btDialogSingleConfirm: Button? = null

    var ivImgSrc: ImageView? = null

    var secondLayout: LinearLayout? = null

    var secondTextView: TextView? = null

    var warningLayout: LinearLayout? = null

    var warningTextView: TextView? = null

    var dialogLightTitle: TextView? = null

    var dialogAddView: LinearLayout? = null

    var buttonView: LinearLayout? = null

    /**
     * Called from dismiss(). create() copies it from the Builder when the Builder has one.
     */
    var dismissListener: OnDismissListener? = null

    init {
        initView()
    }

    private fun initView() {
        // The content view must be set before the findViewById calls below, or none of them find a
        // view.
        setContentView(R.layout.dialog_normal_layout)

        setCanceledOnTouchOutside(false)

        tvDialogContent = findViewById(R.id.dialog_msg)

        btDialogConfirm = findViewById(R.id.dialog_cancel_button)

        btDialogCancel = findViewById(R.id.dialog_ok_button)
        ibtDialogConfirm = findViewById(R.id.dialog_cancel_button_important)
        ibtDialogCancel = findViewById(R.id.dialog_ok_button_important)

        tvTitle = findViewById(R.id.dialog_title)

        btDialogSingleConfirm = findViewById(R.id.dialog_ok_single_Button)

        ivImgSrc = findViewById(R.id.dialog_image)

        remainderCheckBox = findViewById(R.id.dialog_no_more_checkBox)

        remainderView = findViewById(R.id.dialog_no_more_reminders)

        checkBoxTextView = findViewById(R.id.dialog_no_more_checkBox_title)

        dialogContentTitleView = findViewById(R.id.dialog_msg_title)

        warningLayout = findViewById(R.id.common_dialog_warning)

        warningTextView = findViewById(R.id.common_dialog_warning_text)

        secondLayout = findViewById(R.id.dialog_second_layout)

        secondTextView = findViewById(R.id.dialog_second_content)

        dialogLightTitle = findViewById(R.id.dialog_light_title)

        dialogAddView = findViewById(R.id.dialog_add)

        buttonView = findViewById(R.id.dialog_btn_content)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val window: Window? = this.window
        if (hasFocus && window != null) {
            // 宽或高为 0 时视为布局异常，重新进行布局
            val decorView = window.decorView
            // A decor view with zero width or height after the window gains focus is taken as a
            // failed layout, so a new layout pass is requested. This check runs on each focus
            // gain.
            if (decorView.height == 0 || decorView.width == 0) {
                decorView.requestLayout()
                GL.e(javaClass.simpleName, "布局异常，重新布局")
            }
        }
    }

    override fun show() {
        mainThreadCheck("show")

        super.show()
    }

    override fun dismiss() {
        // The listener runs on every dismiss() call and before the window is removed, so it can
        // still read the dialog's views and checkBoxChecked.
        dismissListener?.onDismiss(this)

        super.dismiss()
    }

    /**
     * Only reports through GL.w when ThreadUtil says the caller is off the main thread. The call
     * still goes ahead.
     */
    private fun mainThreadCheck(methodName: String) {
        if (!ThreadUtil.isRunningOnMainThread()) {
            GL.w(TAG, "不在主线程上调用CustomDialog.$methodName()会导致无法正确显示")
        }
    }

    /**
     * Example: with countdown 3 and label "OK", the button reads "OK 3" and is disabled. It then
     * reads "OK 2", "OK 1" and finally "OK" at one-second steps, and is enabled after the last
     * step. Returns this for chaining.
     */
    fun disabledImportantConfirmByCountdown(countdown: Int): CommonDialog {
        mainThreadCheck("disabledImportantConfirmByCountdown")

        ibtDialogConfirm?.isEnabled = false
        // the preliminary change text
        val countdownText = "$ibtDialogConfirmText $countdown"
        ibtDialogConfirm?.text = countdownText

        // The loop waits on an IO-dispatched scope and switches to Main for each view change,
        // because the button may only be changed on the main thread.
        val handler = CoroutineScope(Dispatchers.IO)

        handler.launch {
            // Step i shows countdown - i seconds. When that reaches 0, the plain label is shown
            // without a number.
            for (i in 1..countdown) {
                delay(1000)
                val sub = countdown - i
                val text = if (sub > 0) "$ibtDialogConfirmText $sub" else ibtDialogConfirmText
                withContext(Dispatchers.Main) {
                    ibtDialogConfirm?.text = text
                }
            }
            // For a countdown of zero or less the range is empty, so the button is enabled again
            // without any delay.
            withContext(Dispatchers.Main) {
                ibtDialogConfirm?.isEnabled = true
            }
        }

        return this
    }

    fun wrap(dismissableName: String) : Dismissable {
        // Each call creates a new wrapper around this dialog under the given name.
        return AutoDismissCommonDialogWrapper(this, dismissableName)
    }

    fun wrapAndDisplay(dismissableManager: DismissableManager, dismissableName: String) {
        // Hands the wrapped dialog to the given manager instead of calling show() directly.
        dismissableManager.showDismissable(wrap(dismissableName))
    }

    /**
     * Holds settings only; no dialog exists until create(), and every create() call builds a new
     * dialog from the current values.
     */
    class Builder(
            val context: Context,
    ) {
        var title: String? = null
        var content: String? = null
        var confirmListener: OnConfirmListener? = null
        var cancelListener: OnCancelListener? = null
        var checkBoxChangeListener: OnCheckBoxChangeListener? = null
        var dismissListener: OnDismissListener? = null
        var ivImageSrc: Drawable? = null
        var btConfirmText: String? = null
        var btCancelText: String? = null
        var showCheckBox: Boolean = false
        var checkBoxTitle: String? = null
        var level: DialogLevel = DialogLevel.Common
        var contentTitle: String? = null
        var warningText: String? = null
        var secondText: String? = null
        var lightText: String? = null
        var addView: View? = null
        var customizeContentViewId: Int? = null

        /**
         * set confirm listener
         */
        fun setOnConfirmListener(confirmListener: OnConfirmListener): Builder {
            this.confirmListener = confirmListener
            return this
        }

        /**
         * set cancel listener
         */
        fun setOnCancelListener(cancelListener: OnCancelListener): Builder {
            this.cancelListener = cancelListener
            return this
        }

        /**
         * set checkbox listener
         */
        fun setOnCheckBoxChangeListener(checkBoxChangeListener: OnCheckBoxChangeListener): Builder {
            this.checkBoxChangeListener = checkBoxChangeListener
            return this
        }

        /**
         * set dismiss listener
         */
        fun setOnDismissListener(dismissListener: OnDismissListener): Builder {
            this.dismissListener = dismissListener
            return this
        }

        /**
         * set dialog content
         */
        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        /**
         * set dialog title
         */
        fun setTitleText(title: String): Builder {
            this.title = title
            return this
        }

        /**
         * set dialog image
         */
        fun setImageSrc(src: Drawable?): Builder {
            // Null is accepted and clears any earlier image, so create() hides the image view.
            this.ivImageSrc = src
            return this
        }

        /**
         * set dialog image
         */
        fun setOptionalImageSrc(src: Drawable?): Builder {
            // Same effect as setImageSrc, including clearing the image on null.
            this.ivImageSrc = src
            return this
        }

        /**
         * set dialog image by resource id
         */
        fun setImageId(srcId: Int): Builder {
            // If the resource does not resolve to a drawable, any image set earlier is kept.
            AppCompatResources.getDrawable(context, srcId)?.let {
                this.ivImageSrc = it
            }
            return this
        }

        /**
         * set dialog confirm text
         */
        fun setConfirmText(btConfirmText: String): Builder {
            this.btConfirmText = btConfirmText
            return this
        }

        /**
         * set dialog cancel text
         */
        fun setCancelText(btCancelText: String?): Builder {
            this.btCancelText = btCancelText
            return this
        }

        /**
         * set whether the checkbox is shown
         */
        fun setShowCheckBox(show: Boolean): Builder {
            this.showCheckBox = show
            return this
        }

        /**
         * set checkbox title
         */
        fun setCheckBoxTitle(text: String?): Builder {
            this.checkBoxTitle = text
            return this
        }

        /**
         * set dialog level
         */
        fun setLevel(level: DialogLevel): Builder {
            this.level = level
            return this
        }

        /**
         * set content title
         */
        fun setContentTitle(text: String?): Builder {
            text?.let {
                // A null argument is ignored, so an earlier value survives. setWarningText and
                // setLightTitle work the same way.
                this.contentTitle = it
            }
            return this
        }

        /**
         * set warning text
         */
        fun setWarningText(text: String?): Builder {
            text?.let {
                this.warningText = it
            }
            return this
        }

        /**
         * set dialog second content
         */
        fun setSecondContent(text: String): Builder {
            this.secondText = text
            return this
        }

        /**
         * set light title
         */
        fun setLightTitle(text: String?): Builder {
            text?.let {
                this.lightText = it
            }
            return this
        }

        /**
         * add view to CommonDialog
         */
        fun addCustomizeView(view: View?): Builder {
            // A view set here takes precedence over a layout id; create() inflates the id only
            // when no view was given.
            view?.let { addView = view }
            return this

        }

        /**
         * add view to CommonDialog
         */
        fun addCustomizeView(viewLayoutId: Int): Builder {
            customizeContentViewId = viewLayoutId
            return this
        }

        fun create(): CommonDialog {
            val dialog = CommonDialog(context)
            // With back-key cancel off as well, only a button listener or other code calling
            // dismiss() closes the dialog.
            dialog.setCancelable(false)
            dialog.tvDialogContent?.text = content
            // A null title hides the title view, so no empty header takes up space.
            if (title == null) {
                dialog.tvTitle?.visibility = View.GONE
            } else {
                dialog.tvTitle?.visibility = View.VISIBLE
                dialog.tvTitle?.text = title
            }

            if (ivImageSrc == null) {
                dialog.ivImgSrc?.visibility = View.GONE
            } else {
                dialog.ivImgSrc?.visibility = View.VISIBLE
                dialog.ivImgSrc?.setImageDrawable(ivImageSrc)
            }
            // With no cancel text the dialog uses one centered confirm button and hides the
            // two-button pair. Any cancel text, even empty, shows both buttons.
            if (btCancelText == null) {
                dialog.btDialogCancel?.visibility = View.GONE
                dialog.btDialogConfirm?.visibility = View.GONE
                dialog.btDialogSingleConfirm?.visibility = View.VISIBLE
                dialog.btDialogSingleConfirm?.text = btConfirmText
                dialog.buttonView?.gravity = Gravity.CENTER_HORIZONTAL
            } else {
                dialog.btDialogCancel?.visibility = View.VISIBLE
                dialog.btDialogConfirm?.visibility = View.VISIBLE
                dialog.btDialogSingleConfirm?.visibility = View.GONE
                dialog.btDialogCancel?.text = btCancelText
                dialog.btDialogConfirm?.text = btConfirmText
            }
            // These handlers only forward the dialog and never close it, so the listener must call
            // dismiss() if the dialog should close. Without a cancel listener the cancel buttons
            // get no handler.
            if (cancelListener != null) {
                dialog.btDialogCancel?.setOnClickListener {
                    cancelListener!!.onClick(dialog)
                }
                dialog.ibtDialogCancel?.setOnClickListener {
                    cancelListener!!.onClick(dialog)
                }
            }

            // One confirm listener serves the normal, important and single confirm buttons alike.
            if (confirmListener != null) {
                dialog.btDialogConfirm?.setOnClickListener {
                    confirmListener!!.onClick(dialog)
                }
                dialog.ibtDialogConfirm?.setOnClickListener {
                    confirmListener!!.onClick(dialog)
                }
                dialog.btDialogSingleConfirm?.setOnClickListener {
                    confirmListener!!.onClick(dialog)
                }
            }

            dismissListener?.let {
                dialog.dismissListener = it
            }

            // A content title shows the title view and recolors the body text with a color from
            // the application context's resources.
            contentTitle?.let {
                dialog.tvDialogContent?.setTextColor(
                        AppContextUtil.getApplicationContext().resources.getColor(R.color.normal_eighty_text_color))
                dialog.dialogContentTitleView?.visibility = View.VISIBLE
                dialog.dialogContentTitleView?.text = it
            }

            if (warningText == null) {
                dialog.warningLayout?.visibility = View.GONE
            } else {
                dialog.warningLayout?.visibility = View.VISIBLE
                dialog.warningTextView?.text = warningText
            }

            // Both paths add the extra view to the same container and make it visible. The layout
            // id path inflates with no parent.
            if (addView != null) {
                dialog.dialogAddView?.visibility = View.VISIBLE
                dialog.dialogAddView?.addView(addView)
            } else {
                customizeContentViewId?.let {
                    dialog.dialogAddView?.visibility = View.VISIBLE

                    val layoutInflater = LayoutInflater.from(context)
                    val customizeContentView = layoutInflater.inflate(it, null)

                    dialog.dialogAddView?.addView(customizeContentView)
                }
            }

            secondText?.let {
                dialog.secondLayout?.visibility = View.VISIBLE
                dialog.secondTextView?.text = it
            }

            lightText?.let {
                dialog.dialogLightTitle?.visibility = View.VISIBLE
                dialog.dialogLightTitle?.text = it
            }

            // Runs after the button setup above, so it overrides that setup: the normal pair is
            // hidden and the important pair is shown. The confirm label is kept in
            // ibtDialogConfirmText for the countdown.
            if (level == DialogLevel.Important) {
                dialog.btDialogCancel?.visibility = View.GONE
                dialog.btDialogConfirm?.visibility = View.GONE
                dialog.ibtDialogCancel?.visibility = View.VISIBLE
                dialog.ibtDialogConfirm?.visibility = View.VISIBLE
                dialog.ibtDialogCancel?.text = btCancelText
                dialog.ibtDialogConfirmText = btConfirmText
                dialog.ibtDialogConfirm?.text = dialog.ibtDialogConfirmText
            }
            // Registered whether or not the checkbox is shown. It keeps checkBoxChecked current
            // and then notifies the optional listener.
            dialog.remainderCheckBox?.setOnCheckedChangeListener { _, isChecked ->
                dialog.checkBoxChecked = isChecked
                checkBoxChangeListener?.onClick(isChecked)
            }
            // The checkbox row shows only when requested. A null checkbox title leaves the
            // layout's own text.
            if (showCheckBox) {
                dialog.remainderView?.visibility = View.VISIBLE
                checkBoxTitle?.let {
                    dialog.checkBoxTextView?.text = it
                }
            } else {
                dialog.remainderView?.visibility = View.GONE
            }

            return dialog
        }
    }

    /**
     * As a fun interface it can be passed as a Kotlin lambda. The dialog passed in is the
     * CommonDialog whose button was clicked.
     */
    fun interface OnConfirmListener {
        /**
         * on click
         */
        abstract fun onClick(dialog: Dialog)
    }

    /**
     * A plain interface, so Kotlin callers need an object expression. It receives the new checked
     * state on every toggle.
     */
    interface OnCheckBoxChangeListener {
        /**
         * on click
         */
        abstract fun onClick(isChecked: Boolean)
    }

    fun interface OnCancelListener {
        /**
         * on click
         */
        abstract fun onClick(dialog: Dialog)
    }

    /**
     * Receives the dialog before it closes.
     */
    interface OnDismissListener {
        /**
         * on dismiss
         */
        abstract fun onDismiss(dialog: Dialog)
    }

    /**
     * Common is the Builder's default. Important switches create() to the second button pair,
     * which is the one the countdown works on.
     */
    enum class DialogLevel {
        Common,
        Important,
    }
}
