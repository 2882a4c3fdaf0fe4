/*
 * Builds and shows a modal dialog made of an optional top icon, title, message, custom view, two
 * buttons and a checkbox row. Builder collects the values, and create() makes a CommonDialogV2
 * whose init has already found every view, then fills each part and hides any part whose value is
 * null. Button and checkbox callbacks receive the dialog itself, and dismiss() runs the stored
 * dismiss callback before closing. disabledImportantConfirmByCountdown reads the secondary label
 * that create() stores, so it belongs after create().
 */
package com.ixvebex.android.godson.core_business.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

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
 * Touching outside never closes it (set in init), and Builder.create also turns off cancel, so the
 * back key does not close it either.
 */
class CommonDialogV2 constructor(context: Context) : Dialog(context, R.style.common_dialog_v2), Dismissable {
    companion object {
        private val TAG = CommonDialogV2::class.java.simpleName
    }

    /**
     * Set only by Builder.create when a callback was given; dismiss() invokes it on every call,
     * even when the dialog is already closed.
     */
    private var onDismissCallback: ((CommonDialogV2) -> Unit)? = null

    /**
     * Defaults to the class's simple name until showByManager replaces it.
     */
    private var dismissableTag = TAG
    override fun getDismissbleTag(): String {
        return dismissableTag
    }

    private lateinit var ivTopIcon: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var customizeViewContainer: LinearLayout
    private lateinit var btnPrimary: Button

    /**
     * Stays empty unless create() copies secondaryButtonText here; the countdown builds its labels
     * from this value.
     */
    private var secondaryButtonOriginalText: String = ""

    /**
     * Not lateinit, so the compiler requires the assignment in init below.
     */
    private var btnSecondary: Button
    private lateinit var llBottomCheckBox: LinearLayout
    private lateinit var cbBottomCheckBox: CheckBox
    private lateinit var tvBottomCheckBox: TextView

    /**
     * setContentView must run before the findViewById calls, and all lookups happen here so
     * Builder.create can use the fields right after construction.
     */
    init {
        setContentView(R.layout.dialog_normal_v2_layout)
        setCanceledOnTouchOutside(false)
        ivTopIcon = findViewById(R.id.iv_common_dialog_v2_top_icon)
        tvTitle = findViewById(R.id.tv_common_dialog_v2_title)
        tvContent = findViewById(R.id.tv_common_dialog_v2_content)
        customizeViewContainer = findViewById(R.id.ll_common_dialog_v2_customize_view)
        btnPrimary = findViewById(R.id.btn_common_dialog_v2_primary)
        btnSecondary = findViewById(R.id.btn_common_dialog_v2_secondary)
        llBottomCheckBox = findViewById(R.id.ll_common_dialog_v2_checkb_box)
        cbBottomCheckBox = findViewById(R.id.cb_common_dialog_v2_checkb_box)
        tvBottomCheckBox = findViewById(R.id.tv_common_dialog_v2_checkb_box)
    }

    /**
     * Runs only when the window gains focus and exists; if the decor view measured 0 wide or 0
     * high it asks for one more layout pass and logs an error.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val window = this.window
        if (!hasFocus || window == null) {
            return
        }
        val decorView = window.decorView
        if (decorView.height == 0 || decorView.width == 0) {
            decorView.requestLayout()
            GL.e(javaClass.simpleName, "布局异常，重新布局")
        }
    }

    /**
     * The thread check only logs a warning; super.show() still runs either way.
     */
    override fun show() {
        mainThreadCheck("show")
        super.show()
    }

    /**
     * The callback runs before super.dismiss(), so it sees the dialog while it is still showing.
     */
    override fun dismiss() {
        onDismissCallback?.invoke(this)
        super.dismiss()
    }

    /**
     * The tag is stored first so the manager reads the new value through getDismissbleTag when it
     * receives the dialog.
     */
    fun showByManager(manager: DismissableManager, dismissableTag: String) {
        this.dismissableTag = dismissableTag
        manager.showDismissable(this)
    }

    private fun mainThreadCheck(methodName: String) {
        if (!ThreadUtil.isRunningOnMainThread()) {
            GL.w(TAG, "不在主线程上调用CustomDialog.$methodName()会导致无法正确显示")
        }
    }

    /**
     * With label "Delete" and countdown 3 the button shows "Delete 3" disabled, then "Delete 2"
     * and "Delete 1" at one-second steps, then "Delete" and becomes enabled. With countdown 0 or
     * less the range is empty, so "Delete 0" stays but the button is enabled at once.
     */
    fun disabledImportantConfirmByCountdown(countdown: Int) : CommonDialogV2 {
        mainThreadCheck("disabledImportantConfirmByCountdown")
        btnSecondary.isEnabled = false
        btnSecondary.text = "${secondaryButtonOriginalText} ${countdown}"
        // Delays run on the IO dispatcher while every view change switches to Main, because views
        // may only be changed on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            for (i in 1..countdown) {
                delay(1000)
                val remainingTime = countdown - i
                val newText = if (remainingTime > 0) {
                    "${secondaryButtonOriginalText} ${remainingTime}"
                } else {
                    secondaryButtonOriginalText
                }
                withContext(Dispatchers.Main) {
                    btnSecondary.text = newText
                }
            }
            withContext(Dispatchers.Main) {
                btnSecondary.isEnabled = true
            }
        }
        return this
    }

    /**
     * Reads the live checkbox state, which stays false unless the user ticks it; the row is hidden
     * when no checkbox text was set.
     */
    fun isCheckBoxChecked(): Boolean {
        return cbBottomCheckBox.isChecked
    }

    /**
     * Each setter returns the builder for chaining, and the public vars can also be assigned
     * directly. Resource-id overloads resolve the text or drawable at once through the builder's
     * context.
     */
    class Builder(private val context: Context) {
        var topImage: Drawable? = null
        var title: String? = null
        var content: String? = null

        var customizeView: View? = null

        var primaryButtonText: String? = null
        var onPrimaryButtonClickCallback: ((CommonDialogV2) -> Unit)? = null

        var secondaryButtonText: String? = null
        var onSecondaryButtonClickCallback: ((CommonDialogV2) -> Unit)? = null

        var checkBoxText: String? = null
        var onCheckCallback: ((CommonDialogV2, Boolean) -> Unit)? = null

        var onDismissCallback: ((CommonDialogV2) -> Unit)? = null

        /**
         * Unless changed, the primary button is solid and the secondary is ghost, both in the
         * normal style.
         */
        private var _primaryButtonType: ButtonType = ButtonType.SOLID_NORMAL
        private var _secondaryButtonType: ButtonType = ButtonType.GHOST_NORMAL

        fun setTopImage(src: Drawable?): Builder {
            topImage = src
            return this
        }

        /**
         * If the resource resolves to null, any image set earlier is kept.
         */
        fun setTopImage(resourceId: Int): Builder {
            val src = getDrawable(resourceId)
            if (src != null) {
                topImage = src
            }
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setTitle(resourceId: Int): Builder {
            this.title = getString(resourceId)
            return this
        }

        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        fun setContent(resourceId: Int): Builder {
            this.content = getString(resourceId)
            return this
        }

        fun setCustomizeView(view: View): Builder {
            this.customizeView = view
            return this
        }

        /**
         * Inflated with no parent, so the root's layout_ attributes from XML are dropped and the
         * container's default params apply when it is added.
         */
        fun setCustomizeView(viewLayoutId: Int): Builder {
            this.customizeView = LayoutInflater.from(context).inflate(viewLayoutId, null)
            return this
        }

        fun setPrimaryButtonText(text: String): Builder {
            this.primaryButtonText = text
            return this
        }

        fun setPrimaryButtonText(resourceId: Int): Builder {
            this.primaryButtonText = getString(resourceId)
            return this
        }

        fun onPrimaryButtonClick(callback: (CommonDialogV2) -> Unit): Builder {
            this.onPrimaryButtonClickCallback = callback
            return this
        }

        fun setPrimaryButtonType(type: ButtonType): Builder {
            _primaryButtonType = type
            return this
        }

        fun setSecondaryButtonText(text: String): Builder {
            this.secondaryButtonText = text
            return this
        }

        fun setSecondaryButtonText(resourceId: Int): Builder {
            this.secondaryButtonText = getString(resourceId)
            return this
        }

        fun onSecondaryButtonClick(callback: (CommonDialogV2) -> Unit): Builder {
            this.onSecondaryButtonClickCallback = callback
            return this
        }

        fun setSecondaryButtonType(type: ButtonType): Builder {
            _secondaryButtonType = type
            return this
        }

        fun setCheckBoxText(text: String): Builder {
            this.checkBoxText = text
            return this
        }

        fun setCheckBoxText(resourceId: Int): Builder {
            this.checkBoxText = getString(resourceId)
            return this
        }

        fun onCheck(callback: (CommonDialogV2, Boolean) -> Unit): Builder {
            this.onCheckCallback = callback
            return this
        }

        fun onDismiss(callback: (CommonDialogV2) -> Unit): Builder {
            this.onDismissCallback = callback
            return this
        }

        /**
         * Each optional part is shown only when its value is non-null, so an empty string title
         * still shows an empty, visible title. The message text is always assigned and its
         * visibility never changes. Button clicks only invoke their callbacks; the dialog closes
         * only if a callback calls dismiss().
         */
        fun create(): CommonDialogV2 {
            val dialog = CommonDialogV2(context)
            dialog.setCancelable(false)

            val ivTopIcon = dialog.ivTopIcon
            topImage?.let {
                dialog.ivTopIcon.setImageDrawable(it)
            }
            ivTopIcon.visibility = if (topImage == null) View.GONE else View.VISIBLE

            val tvTitle = dialog.tvTitle
            title?.let {
                dialog.tvTitle.text = it
            }
            tvTitle.visibility = if (title == null) View.GONE else View.VISIBLE

            val tvContent = dialog.tvContent
            tvContent.text = content

            val customizeViewContainer = dialog.customizeViewContainer
            customizeView?.let {
                // A View can have only one parent, so a builder holding one custom view instance
                // cannot be used for two create() calls.
                dialog.customizeViewContainer.addView(it)
            }
            customizeViewContainer.visibility = if (customizeView == null) View.GONE else View.VISIBLE

            val btnPrimary = dialog.btnPrimary
            primaryButtonText?.let {
                btnPrimary.text = it
            }
            btnPrimary.visibility = if (primaryButtonText == null) View.GONE else View.VISIBLE
            // The listener is attached even when the button is hidden, and it does nothing if no
            // callback was given.
            btnPrimary.setOnClickListener {
                onPrimaryButtonClickCallback?.invoke(dialog)
            }
            val primaryButtonBackground = getDrawableByButtonType(_primaryButtonType)
            val primaryButtonTextColor = getTextColorByButtonType(_primaryButtonType)
            btnPrimary.background = primaryButtonBackground
            btnPrimary.setTextColor(primaryButtonTextColor)

            val btnSecondary = dialog.btnSecondary
            secondaryButtonText?.let {
                btnSecondary.text = it
                // The only place the countdown's base label is set.
                dialog.secondaryButtonOriginalText = it
            }
            btnSecondary.visibility =
                if (secondaryButtonText == null) View.GONE else View.VISIBLE
            btnSecondary.setOnClickListener {
                onSecondaryButtonClickCallback?.invoke(dialog)
            }
            val secondaryButtonBackground = getDrawableByButtonType(_secondaryButtonType)
            val secondaryButtonTextColor = getTextColorByButtonType(_secondaryButtonType)
            btnSecondary.background = secondaryButtonBackground
            btnSecondary.setTextColor(secondaryButtonTextColor)

            val llBottomCheckBox = dialog.llBottomCheckBox
            checkBoxText?.let {
                dialog.tvBottomCheckBox.text = it
            }
            llBottomCheckBox.visibility = if (checkBoxText == null) View.GONE else View.VISIBLE
            // The listener is attached only when a callback exists, but isCheckBoxChecked works
            // without it.
            onCheckCallback?.let {
                dialog.cbBottomCheckBox.setOnCheckedChangeListener { _, isChecked ->
                    it.invoke(dialog, isChecked)
                }
            }

            // Leaving a null here keeps the dialog's own null, so dismiss() then calls nothing
            // extra.
            if (onDismissCallback != null) {
                dialog.onDismissCallback = onDismissCallback
            }

            return dialog
        }

        /**
         * Both ghost types share the cancel selector and differ only in text color; only
         * SOLID_DANGER uses the error background.
         */
        private fun getDrawableByButtonType(type: ButtonType): Drawable? {
            val bgResId: Int = when (type) {
                ButtonType.GHOST_NORMAL -> R.drawable.selector_btn_cancel
                ButtonType.SOLID_NORMAL -> R.drawable.selector_btn_ok
                ButtonType.GHOST_DANGER -> R.drawable.selector_btn_cancel
                ButtonType.SOLID_DANGER -> R.drawable.button_error_four_radius
            }
            return getDrawable(bgResId)
        }

        private fun getTextColorByButtonType(type: ButtonType): Int {
            val textColorResId: Int = when (type) {
                ButtonType.GHOST_NORMAL -> R.color.color_dialog_btn_border
                ButtonType.SOLID_NORMAL -> R.color.white
                ButtonType.GHOST_DANGER -> R.color.color_negative
                ButtonType.SOLID_DANGER -> R.color.white
            }
            // Returns the resolved color value, not the resource id, since setTextColor expects a
            // color.
            return context.getColor(textColorResId)
        }

        enum class ButtonType {
            GHOST_NORMAL,
            SOLID_NORMAL,
            GHOST_DANGER,
            SOLID_DANGER,
        }

        fun getString(stringId: Int): String {
            return context.getString(stringId)
        }

        /**
         * May return null; setTopImage(resourceId) checks for that, while button backgrounds take
         * the result as is.
         */
        fun getDrawable(drawableId: Int): Drawable? {
            return AppCompatResources.getDrawable(context, drawableId)
        }
    }
}
