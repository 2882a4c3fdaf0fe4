/*
 * Asks the user how many camera photos or videos to sync and reports the answer through a
 * listener. The whole dialog is built in init. One radio button is created per
 * SelectLoadingQuantityEnum value, and the choice made last time is restored from SpUtil. The
 * custom-count field is shown for custom choices. The OK handler checks the field, saves the
 * choice and calls onDecideMade, while Cancel calls onCancelled. Callers then drive it only
 * through the Dismissable show and dismiss methods, which wrap the inner AlertDialog.
 */
package com.ixvebex.android.godson.core_business.view.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.util.ScreenSizeUtils
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.enums.SelectLoadingQuantityEnum
import com.ixvebex.android.godson.core_business.view.components.FlowRadioGroup
import com.ixvebex.android.godson.model.enums.UploadTypeEnum

/**
 * numberOfNewImage appears in both the title and the SELECT_NEW button label, numberOfImageInList
 * only in the title, and isSonyMtpMode decides whether picking SELECT_NEW can raise the warning
 * dialog.
 */
class InitialLoadCameraPhotoDialog(context: Context, numberOfNewImage: Int, numberOfImageInList: Int, isSonyMtpMode: Boolean, uploadType: UploadTypeEnum, listener: InitialLoadCameraPhotoDialogListener): Dismissable {
    private val dismissableName : String = InitialLoadCameraPhotoDialog::class.java.simpleName
    private val contentView: View
    private val dialog: AlertDialog
    private val dialogWidth: Int
    /**
     * Mirrors the optional "no more" checkbox through its change listener; callers can read it but
     * only the dialog writes it.
     */
    var checkBoxChecked = false
        private set

    init {
        // Holds the current choice. It is reassigned by the video fallback below and by each radio
        // click, and read by the OK handler, so all three share this one captured variable.
        var selectLoadingQuantityEnum =
            SelectLoadingQuantityEnum.getEnumById(SpUtil.getInt("synchronize_type_chosen_last_time", SelectLoadingQuantityEnum.SELECT_NEW.id))

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_loading_quantity, null, false)
        dialog = AlertDialog.Builder(context).setView(contentView).create()

        val radioGroup: FlowRadioGroup = contentView.findViewById(R.id.radio_group)
        val editNumberLayout:LinearLayout = contentView.findViewById(R.id.edit_number_layout)
        val editNumber :EditText = contentView.findViewById(R.id.edit_number)
        val checkBox: CheckBox? = contentView.findViewById(R.id.dialog_no_more_checkBox)
        // The dialog takes 84% of the screen width; on a 1080 px wide screen that is (0.84 *
        // 1080).toInt() = 907 px, applied in show().
        dialogWidth = (0.84 * ScreenSizeUtils.getScreenWidth(context)).toInt()
        val margin = context.resources.getDimensionPixelSize(R.dimen.padding_25dp)
        // The title string gets the number already in the list first and the number of new items
        // second.
        contentView.findViewById<TextView>(R.id.dialog_title).text =
            String.format(
                context.resources
                    .getString(when (uploadType) {
                        UploadTypeEnum.PHOTO -> R.string.dialog_content_image_synchronize
                        UploadTypeEnum.VIDEO -> R.string.dialog_content_video_synchronize
                    }), numberOfImageInList, numberOfNewImage
            )

        contentView.findViewById<TextView>(R.id.dialog_msg).text = when (uploadType) {
            UploadTypeEnum.PHOTO -> context.resources.getString(R.string.dialog_content_image_synchronize_desc)
            UploadTypeEnum.VIDEO -> context.resources.getString(R.string.dialog_content_video_synchronize_desc)
        }

        // A restored custom choice opens the count field and fills it with the last saved manual
        // count, or leaves it empty if none was saved.
        if (selectLoadingQuantityEnum.custom) {
            editNumberLayout.visibility = View.VISIBLE
            editNumber.setText(SpUtil.getString("manual_synchronize_count", ""))
        }

        SelectLoadingQuantityEnum.values().forEach {

            // Videos get no SELECT_NEW button; if that was the restored choice it becomes
            // SELECT_ALL so the check call below still selects an existing button.
            if (uploadType == UploadTypeEnum.VIDEO && it == SelectLoadingQuantityEnum.SELECT_NEW) {
                if (selectLoadingQuantityEnum == SelectLoadingQuantityEnum.SELECT_NEW) {
                    selectLoadingQuantityEnum = SelectLoadingQuantityEnum.SELECT_ALL
                }
                return@forEach
            }
            val radio = RadioButton(context)
            radio.setButtonDrawable(0)
            radio.setBackgroundResource(R.drawable.selector_camera_checkbox)
            radio.setTextColor(context.getColorStateList(R.color.switch_color))
            // Using the enum id as the view id lets radioGroup.check(selectLoadingQuantityEnum.id)
            // select the button that matches the restored choice.
            radio.id = it.id
            // Each button gets half of the dialog width left after both side margins and one gap;
            // with dialogWidth 907, a 75 px margin and an 18 px gap that is (907 - 150 - 18) / 2 =
            // 369 px.
            radio.width =  (dialogWidth - margin * 2 - context.resources.getDimensionPixelSize(R.dimen.margin_6)) / 2
            radio.height = context.resources.getDimension(R.dimen.item_height).toInt()
            radio.textAlignment = View.TEXT_ALIGNMENT_CENTER
            radio.text = getRadioButtonText(context, uploadType, it, numberOfNewImage)
            radioGroup.addView(radio)

            // A click updates the shared choice and shows the count field only for a custom value;
            // it does not save anything until OK is pressed.
            radio.setOnClickListener { _ ->
                selectLoadingQuantityEnum = it;
                if (it.custom) {
                    editNumberLayout.visibility = View.VISIBLE
                } else {
                    editNumberLayout.visibility = View.GONE
                }

                // Warn Sony MTP users about incremental loading
                if (it == SelectLoadingQuantityEnum.SELECT_NEW && isSonyMtpMode && SpUtil.getBoolean("should_show_sony_mtp_incremental_load_warning", true)) {
                    // The warning opens each time SELECT_NEW is clicked in Sony MTP mode until the
                    // user closes it with its checkbox ticked, which clears the preference for
                    // good.
                    CommonDialogV2.Builder(context)
                        .setTitle(R.string.incremental_load_sony_mtp_warning_title)
                        .setContent(R.string.incremental_load_sony_mtp_warning_content)
                        .setPrimaryButtonText(R.string.i_know)
                        .onPrimaryButtonClick { dialogV2 ->
                            if (dialogV2.isCheckBoxChecked()) {
                                SpUtil.putBoolean("should_show_sony_mtp_incremental_load_warning", false)
                            }
                            dialogV2.dismiss()
                        }
                        .setCheckBoxText(R.string.do_not_show_this_next_time)
                        .create().show()
                }
            }
        }

        // Runs after all buttons are added, because check needs a button with this id to already
        // be in the group.
        radioGroup.check(selectLoadingQuantityEnum.id)

        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val cancelButton: Button = contentView.findViewById(R.id.dialog_cancel_button)

        contentView.findViewById<Button>(
            R.id.dialog_ok_button)
            .setOnClickListener {
                // The choice is saved before the count is checked, so it is remembered even when
                // the empty-field case below keeps the dialog open.
                SpUtil.putInt("synchronize_type_chosen_last_time",  selectLoadingQuantityEnum.id)
                // A custom choice with an empty field shows a toast and returns without dismissing
                // or calling the listener; any non-empty text is saved as the new manual count.
                if (editNumber.text.toString() == "" && selectLoadingQuantityEnum.custom) {
                    val content = context.resources.getString(R.string.please_enter_the_number_you_need_to_sync)
                    ToastUtils.show(content)
                    return@setOnClickListener
                } else if (selectLoadingQuantityEnum.custom) {
                    SpUtil.putString("manual_synchronize_count", editNumber.text.toString())
                }
                // customizeQuantity is the field parsed with toIntOrNull, so it is null when the
                // field is empty or not a whole number, and it is passed for non-custom choices
                // too if the field still holds text.
                listener.onDecideMade(this, selectLoadingQuantityEnum, editNumber.text.toString().toIntOrNull())
                dialog.dismiss()
            }

        // Cancel closes the dialog, logs, then tells the listener, and does not save any choice.
        cancelButton.setOnClickListener {
                dialog.dismiss()
                GL.i("MainActivity", "\uD83D\uDC1F 用户选择暂不同步图片")
                listener.onCancelled()
            }

        // The checkbox lookup may return null, so this listener is attached only when the layout
        // contains it.
        checkBox?.setOnCheckedChangeListener { _, b ->
            checkBoxChecked = b
        }
        dialog.setCanceledOnTouchOutside(false)
    }

    /**
     * Chooses the label for one button from the upload type and the choice; only SELECT_NEW
     * formats in numberOfNewImage, and SELECT_CUSTOM shares one string for both types.
     */
    private fun getRadioButtonText(context: Context, uploadType: UploadTypeEnum, select: SelectLoadingQuantityEnum, numberOfNewImage: Int) : String {
        return when (uploadType) {
            UploadTypeEnum.PHOTO -> {
                when (select) {
                    SelectLoadingQuantityEnum.SELECT_50 -> context.getString(R.string.synchronization_50)
                    SelectLoadingQuantityEnum.SELECT_100 -> context.getString(R.string.synchronization_100)
                    SelectLoadingQuantityEnum.SELECT_200 -> context.getString(R.string.synchronization_200)
                    SelectLoadingQuantityEnum.SELECT_ALL -> context.getString(R.string.synchronization_all)
                    SelectLoadingQuantityEnum.SELECT_NEW -> String.format(context.getString(R.string.synchronization_new), numberOfNewImage)
                    SelectLoadingQuantityEnum.SELECT_CUSTOM -> context.getString(R.string.custom)
                }
            }
            UploadTypeEnum.VIDEO -> {
                when (select) {
                    SelectLoadingQuantityEnum.SELECT_50 -> context.getString(R.string.synchronization_50_video)
                    SelectLoadingQuantityEnum.SELECT_100 -> context.getString(R.string.synchronization_100_video)
                    SelectLoadingQuantityEnum.SELECT_200 -> context.getString(R.string.synchronization_200_video)
                    SelectLoadingQuantityEnum.SELECT_ALL -> context.getString(R.string.synchronization_all_video)
                    SelectLoadingQuantityEnum.SELECT_NEW -> String.format(context.getString(R.string.synchronization_new_video), numberOfNewImage)
                    SelectLoadingQuantityEnum.SELECT_CUSTOM -> context.getString(R.string.custom)
                }
            }
        }
    }

    /**
     * The simple class name serves as the tag, so all instances of this dialog share one tag.
     */
    override fun getDismissbleTag(): String {
        return dismissableName
    }

    /**
     * The background is set before show(), while the width is set after show() so it takes effect
     * on the window the dialog has just set up.
     */
    override fun show(){
        dialog.window?.setBackgroundDrawableResource(R.drawable.shape_radius_eight)
        dialog.show()
        dialog.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun dismiss(){
        dialog.dismiss()
    }

    /**
     * Exactly one of these is called per closing through the dialog's own buttons: onCancelled
     * from Cancel, or onDecideMade from OK once the count check passes.
     */
    interface InitialLoadCameraPhotoDialogListener {
        fun onCancelled()
        fun onDecideMade(dialog: InitialLoadCameraPhotoDialog, userDecision: SelectLoadingQuantityEnum, customizeQuantity: Int?)
    }
}
