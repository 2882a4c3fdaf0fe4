/*
 * Shows a blocking notice dialog with an optional title, a message, a picture picked by severity
 * level and one confirm button. Builder gathers the texts, level and listener. Its create() then
 * builds the dialog. The dialog's constructor has already inflated the layout and looked up the
 * views, so create() fills them directly. Back presses and outside touches cannot close the
 * dialog, so closing it is left to the confirm listener, which receives the dialog. On gaining
 * focus, the dialog also forces a new layout pass if its window came up with zero size.
 */
package com.ixvebex.android.godson.core_business.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core_business.R

/**
 * 通知用对话框
 */
class ImportantDialog (context: Context) : Dialog(context,R.style.common_dialog) {

    /**
     * These view fields are filled by initView during construction and stay null only if the
     * layout has no view with that id, which is why every later access uses ?.
     */
    var titleTextView: TextView? = null

    var contentTextView: TextView? = null

    var imageView : ImageView? = null

    /**
     * 确认按钮
     */
    var btDialogConfirm: Button? = null


    /**
     * Runs initView from the constructor so the views exist before Builder.create writes texts,
     * images and listeners into them.
     */
    init {
        initView()
    }

    private fun initView() {
        setContentView(R.layout.dialog_error_remind)
        // This blocks only outside touches; create() also calls setCancelable(false), and the two
        // together block back presses as well.
        setCanceledOnTouchOutside(false)

        titleTextView = findViewById(R.id.dialog_error_remind_title)
        contentTextView = findViewById(R.id.dialog_error_remind_info)
        imageView = findViewById(R.id.image_view)
        btDialogConfirm = findViewById(R.id.dialog_main_button)
    }

    /**
     * When the window gains focus, a decor view with zero width or zero height gets a new layout
     * request and a log line, so a dialog that was measured as empty is laid out again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val window = window
        if (hasFocus && window != null) {
            val v = window.decorView
            if (v.height == 0 || v.width == 0) {
                v.requestLayout()
                GL.d(javaClass.simpleName, "布局异常，重新布局")
            }
        }
    }

    /**
     * 回调接口
     */
    interface OnConfirmListener {
        fun onClick(dialog: Dialog)
    }

    enum class ImportantDialogLevel {
        Common,      // 蔫的
        Important,   // 惊讶的
        Urgent       // 紧急
    }

    /**
     * Plain holder for the values that create() copies into a new ImportantDialog; level defaults
     * to Common, so a builder without setLevel shows the Common picture.
     */
    class Builder(val context: Context) {

        var title : String? = null

        var content: String? = null

        var btConfirmText: String? = null

        var confirmListener: OnConfirmListener? = null

        var btCancelText: String? = null

        var level: ImportantDialogLevel = ImportantDialogLevel.Common

        var checkBoxTitle: String? = null

        fun setOnConfirmListener(confirmListener: OnConfirmListener) :Builder {
            this.confirmListener = confirmListener
            return this
        }

        fun setContent(content: String) : Builder {
            this.content = content
            return this
        }

        fun setTitleText(title: String) : Builder {
            this.title = title
            return this
        }

        fun setConfirmText(btConfirmText: String) : Builder {
            this.btConfirmText = btConfirmText
            return this
        }

        fun setLevel(level: ImportantDialogLevel) : Builder {
            this.level = level
            return this
        }

        /**
         * Each call builds a new dialog instance, so one Builder can produce several dialogs with
         * the same settings.
         */
        fun create() : ImportantDialog {
            val dialog = ImportantDialog(context)
            dialog.setCancelable(false)
            dialog.contentTextView?.text = content

            // 如果不需要 title 的话可以隐藏
            if (title == null ) {
                // Only null hides the title view; an empty string still leaves it visible, with
                // empty bold text.
                dialog.titleTextView?.visibility = View.GONE
            } else {
                dialog.titleTextView?.visibility = View.VISIBLE
                dialog.titleTextView?.text = title
                dialog.titleTextView?.paint?.isFakeBoldText = true
            }

            // 设置图片
            when (level) {
                ImportantDialogLevel.Common -> dialog.imageView?.setImageResource(R.drawable.boring)
                ImportantDialogLevel.Important -> dialog.imageView?.setImageResource(R.drawable.shock)
                ImportantDialogLevel.Urgent ->  dialog.imageView?.setImageResource(R.drawable.cry)
            }


            // With no confirm text set, the button keeps whatever text the layout gives it.
            btConfirmText?.let { dialog.btDialogConfirm?.text = it }

            // The click passes the dialog to the listener and does not dismiss it itself, and
            // setOnConfirmListener must have been called before create() because the listener is
            // read with !!.
            dialog.btDialogConfirm?.setOnClickListener {
                confirmListener!!.onClick(dialog)
            }

            return dialog
        }


    }

}
