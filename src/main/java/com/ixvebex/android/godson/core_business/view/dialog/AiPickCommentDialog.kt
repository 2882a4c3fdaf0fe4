/*
 * Builds a non-cancelable feedback dialog and fills a FlowRadioGroup with one styled RadioButton
 * per AiPickFeedBackEnum value. A click records the choice in a local selectType that the click
 * lambdas share, and shows the free-text row only for custom entries. The send button builds a
 * comment string from that choice, passes it to the listener and dismisses. A checkbox stores a
 * skip flag through SpUtil. Use show() to display the dialog, because it also sets the transparent
 * background and the window width.
 */
package com.ixvebex.android.godson.core_business.view.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.util.ScreenSizeUtils
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.constant.AiPickFeedBackEnum
import com.ixvebex.android.godson.core_business.view.components.FlowRadioGroup

class AiPickCommentDialog (context:Context, listener: AiPickCommentDialogListener): Dismissable {
    private val dismissableName = AiPickCommentDialog::class.java.simpleName
    private val dialog: AlertDialog
    /**
     * Window width in pixels is the screen width times DIALOG_SIZE_RATIO, truncated, so 1080 *
     * 0.84 = 907.2 becomes 907. The radio button widths and show() both use it.
     */
    private val dialogWidth: Int
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_ai_feed_back, null, false)
        dialog = AlertDialog.Builder(context).setView(view).create()

        val radioGroup = view.findViewById<FlowRadioGroup>(R.id.radio_group)

        val input_number_layout = view.findViewById<LinearLayout>(R.id.edit_number_layout)
        val input_number = view.findViewById<EditText>(R.id.edit_info)

        val iv_title = view.findViewById<ImageView>(R.id.dialog_image)
        dialogWidth = (ScreenSizeUtils.getScreenWidth(context) * DIALOG_SIZE_RATIO).toInt()

        val customHorizontalMargin =
            context.resources.getDimensionPixelSize(R.dimen.padding_25dp)

        val tvTitle = view.findViewById<TextView>(R.id.dialog_title)
        tvTitle.text = context.resources.getString(R.string.thanks_for_using_ai)

        val tvMsg = view.findViewById<TextView>(R.id.dialog_msg)
        tvMsg.text = context.resources.getString(R.string.thanks_for_using_ai_content)
        iv_title.setImageResource(R.drawable.happy)

        input_number.visibility = View.VISIBLE
        // Stays null until a radio button is clicked. Every click listener and the send handler
        // share this one captured variable.
        var selectType: AiPickFeedBackEnum? = null
        for (feedBackEnum in AiPickFeedBackEnum.values()) {
            val radioButton = RadioButton(context)
            // With the button drawable cleared there is no radio circle, so only the selector
            // background and the color state list show the selection.
            radioButton.setButtonDrawable(0)
            radioButton.setBackgroundResource(R.drawable.selector_camera_checkbox)
            radioButton.setTextColor(
                context.getColorStateList(
                    R.color.switch_color
                ))
            // The enum id becomes the view id, so checking the group by that id selects this
            // button.
            radioButton.id = feedBackEnum.id
            // Two buttons fit per row: the dialog width minus both side margins and one gap,
            // halved. With 907, a 75-pixel margin and an 18-pixel gap, (907 - 150 - 18) / 2 = 369.
            radioButton.width =
                (dialogWidth - customHorizontalMargin * 2 -  context.resources.getDimensionPixelSize(R.dimen.margin_6)) /2
            radioButton.height =
                context.resources.getDimension(R.dimen.item_height).toInt()
            radioButton.textAlignment = View.TEXT_ALIGNMENT_CENTER
            radioButton.text = feedBackEnum.str
            radioGroup.addView(radioButton)
            radioButton.setOnClickListener {
                selectType = feedBackEnum
                // Only custom entries need typed text, so any other choice hides the input row
                // again.
                if (feedBackEnum.custom) {
                    input_number_layout.visibility = View.VISIBLE
                } else {
                    input_number_layout.visibility = View.GONE
                }
            }
        }

        selectType?.let {
            radioGroup.check(it.id)
        }
        dialog.setCanceledOnTouchOutside(false)
        // Neither back nor an outside touch closes the dialog. Within this class, only a send with
        // a choice calls dismiss().
        dialog.setCancelable(false)

        val negativeButton = view.findViewById<Button>(R.id.dialog_ok_button)
        val noMoreReminderLayout = view.findViewById<LinearLayout>(R.id.dialog_no_more_reminders)

        noMoreReminderLayout.visibility = View.VISIBLE
        negativeButton.text = context.resources.getText(R.string.send_feed_back)

        val noMoreCheckBox: CheckBox = view.findViewById<CheckBox>(R.id.dialog_no_more_checkBox)
        negativeButton.setOnClickListener {
            GL.e("MainActivity","selectType $selectType")
            // With no choice made, a toast asks for one and the dialog stays open.
            if( selectType == null ) {
                ToastUtils.show(context.resources.getString(R.string.choose_question))
            }else {
                var typeStr = selectType!!.str
                // Custom entries append the typed text, so str "Other" with input "blur" becomes
                // "Other: blur".
                if ( selectType!!.custom ) {
                    typeStr += ": ${input_number.text}"
                }
                listener.onAiPickCommentDone(typeStr)
                dismiss()
            }
        }

        noMoreCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            GL.e("MainActivity", "isChecked  $isChecked")
            if (isChecked) {
                // Only the checked state is written; unchecking writes nothing.
                SpUtil.putBoolean("should_skip_ai_pick_feedback", true)
            }
        }

        dialog.setCanceledOnTouchOutside(false)
    }

    override fun getDismissbleTag(): String {
        return dismissableName
    }

    override fun show() {
        dialog.window?.setBackgroundDrawableResource(R.color.transparent_color)
        dialog.show()
        // The width is applied after show(), on the shown window. The height follows the content.
        dialog.window?.setLayout(
            dialogWidth,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    override fun dismiss() {
        dialog.dismiss()
    }

    interface AiPickCommentDialogListener {
        fun onAiPickCommentDone(comment: String)
    }

    companion object {
        private const val DIALOG_SIZE_RATIO = 0.84
    }

}
