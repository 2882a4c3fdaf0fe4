/*
 * Builds a modal dialog where the user picks either automatic detection or a manually typed IP
 * address, then reports the choice through PtpIpSettingDialogListener. All views and click
 * handlers are wired once in the init block; show() must then be called to display the dialog and
 * size its window. The starting choice comes from the stored string under
 * "ip_destination_set_by_user". The OK handler validates a manual address and keeps the dialog
 * open on failure, while Cancel closes it without notifying the listener.
 */
package com.ixvebex.android.godson.core_business.view.dialog

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.ixvebex.android.app_base.base.BaseActivity
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.util.ScreenSizeUtils
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.core.utils.HostIpDetectUtil
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.view.components.FlowRadioGroup

class PtpIpSettingDialog(context: BaseActivity, val listener: PtpIpSettingDialogListener) {
    companion object {
        private val TAG = PtpIpSettingDialog::class.java.simpleName
    }

    /**
     * Created once in init; show() and both button handlers act on this same instance.
     */
    private val dialog: AlertDialog
    private val radioGroup: FlowRadioGroup
    /**
     * Each id is also set as the view id of its radio button, so checkedRadioButtonId can be
     * compared with these values directly.
     */
    private enum class IpSettingTypeEnum(val id: Int) {
        AUTO_DETECTION(0),
        USER_DEFINE(1),
    }

    /**
     * onIpSet only receives a string that passed HostIpDetectUtil.isAValidIpAddress, and neither
     * method is called when the user presses Cancel.
     */
    interface PtpIpSettingDialogListener {
        fun onAutoDetectSet()
        fun onIpSet(ip: String)
    }

    /**
     * Computed in init and applied in show(); it is also the base for the radio button widths.
     */
    private val dialogWidth: Int
    init {
        val viewModal = LayoutInflater.from(context).inflate(R.layout.dialog_ip_setting, null, false)
        val dialogBuilder = AlertDialog.Builder(context).setView(viewModal)
        dialog = dialogBuilder.create()

        radioGroup = viewModal.findViewById(R.id.radio_group)
        val manualIp: EditText = viewModal.findViewById(R.id.edit_ip_input)

        val editInputLayout: LinearLayout = viewModal.findViewById(R.id.edit_ip_input_layout)
        // 84% of the screen width, truncated; a 1080-pixel-wide screen gives 907.
        dialogWidth = (0.84 * ScreenSizeUtils.getScreenWidth(context)).toInt()
        val contentPadding = context.resources.getDimensionPixelSize(R.dimen.padding_25dp)
        viewModal.findViewById<TextView>(R.id.dialog_title).let {
            it.text = context.resources.getString(R.string.ptp_ip_setting_dialog_title)
        }
        viewModal.findViewById<TextView>(R.id.dialog_msg).let {
            it.text = context.resources.getString(R.string.ptp_ip_setting_dialog_description)
        }
        // Two buttons share one row, so the width left after padding on both sides and the gap is
        // halved with integer division; with a 907 width, 75 padding and an 18 gap, (907 - 150 -
        // 18) / 2 = 369.
        val itemWidth = (dialogWidth - 2 * contentPadding - context.resources.getDimensionPixelSize(R.dimen.margin_6)) / 2
        val itemHeight: Int  = context.resources.getDimension(R.dimen.item_height).toInt()
        // Choosing auto detection only hides the input, so any typed text is still there when
        // switching back to manual.
        val autoDetectRadioButton = createRadioButton(context, IpSettingTypeEnum.AUTO_DETECTION.id, context.resources.getString(R.string.ptp_ip_setting_dialog_auto_detect), itemWidth, itemHeight).also {
            it.setOnClickListener {
                editInputLayout.visibility = View.GONE
            }
        }
        radioGroup.addView(autoDetectRadioButton)

        val userDefineRadioButton = createRadioButton(context, IpSettingTypeEnum.USER_DEFINE.id, context.resources.getString(R.string.ptp_ip_setting_dialog_manual_setting), itemWidth, itemHeight).also {
            it.setOnClickListener {
                editInputLayout.visibility = View.VISIBLE
            }
        }
        radioGroup.addView(userDefineRadioButton)
        // Any non-null stored value preselects manual mode and fills the input; with nothing
        // stored, auto detection is checked and the input hidden.
        SpUtil.getString("ip_destination_set_by_user")?.let {
            editInputLayout.visibility = View.VISIBLE
            manualIp.setText(it)
            radioGroup.check(IpSettingTypeEnum.USER_DEFINE.id)
        } ?: run{
            editInputLayout.visibility = View.GONE
            radioGroup.check(IpSettingTypeEnum.AUTO_DETECTION.id)
        }

        // With back and outside taps disabled, the dialog closes only through the OK or Cancel
        // handlers.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.window?.let {
            it.setBackgroundDrawableResource(R.drawable.shape_radius_eight)
        }
        val dialogCancelButton: Button =
            viewModal.findViewById(R.id.dialog_cancel_button)
        viewModal.findViewById<Button>(R.id.dialog_ok_button).also {
            it.setOnClickListener {
                // Any checked id other than the auto detection id takes the manual path.
                if(radioGroup.checkedRadioButtonId == IpSettingTypeEnum.AUTO_DETECTION.id) {
                    listener.onAutoDetectSet()
                } else {
                    val manualIpStr = manualIp.text.toString()
                    // Blank input gets its own message; other invalid text is echoed back inside
                    // the formatted message.
                    if(!HostIpDetectUtil.isAValidIpAddress(manualIpStr)) {
                        if(manualIpStr.isBlank()) {
                            ToastUtils.showLong(context.getString(R.string.ptp_ip_setting_dialog_ip_empty))
                        } else {
                            ToastUtils.showLong(String.format(context.getString(R.string.ptp_ip_setting_dialog_ip_not_valid), manualIpStr))
                        }
                        // Returning here skips dismiss(), leaving the dialog open for the user to
                        // correct the address.
                        return@setOnClickListener
                    }
                    listener.onIpSet(manualIpStr)
                }
                // Reached after either listener call, so the listener is notified before the
                // dialog closes.
                dialog.dismiss()
            }
        }
        dialogCancelButton.setOnClickListener {
            dialog.dismiss()
        }

    }

    /**
     * The width is set on the window after show(), so it applies to the displayed window; height
     * wraps the content.
     */
    fun show() {
        dialog.show()
        dialog.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun createRadioButton(context: BaseActivity, id: Int, label: String, width: Int, height: Int): RadioButton {
        return RadioButton(context).apply {
            // With the radio circle removed, the selector background and the color state list
            // alone show which option is checked.
            buttonDrawable = null
            setBackgroundResource(R.drawable.selector_camera_checkbox)
            setTextColor(context.getColorStateList(R.color.switch_color))
            setId(id)
            setWidth(width)
            setHeight(height)
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            text = label
        }
    }
}
