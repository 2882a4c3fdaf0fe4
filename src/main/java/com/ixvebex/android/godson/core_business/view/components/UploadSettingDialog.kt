/*
 * Shows a bottom sheet where the user picks an upload type (photo or video), an upload quality, an
 * upload mode and, when storage cards were supplied, a card, then hands the choice to an
 * UploadSettingDialogListener. Callers build the dialog and may pass card items through
 * setStorageCardList. They then call popup, which loads the previous choices, rebuilds the quality
 * and mode lists for the transport protocol and app variant, and shows the sheet. Each grid tap
 * updates one current-selection field and re-checks the confirm button, which is enabled only when
 * both a quality and a mode are set. Confirm builds an UploadQuality and dismisses only if the
 * listener accepts it; some choices first show one-time or optional intro dialogs whose seen state
 * is kept in SpUtil preferences.
 */
package com.ixvebex.android.godson.core_business.view.components

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvebex.android.app_base.utils.AppContextUtil
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.enums.App
import com.ixvebex.android.common_support.util.ScreenSizeUtils
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.constant.CoreConfig
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.view.HelpActivity
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialog
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialogV2
import com.ixvebex.android.godson.core_business.view.item.SettingItem
import com.ixvebex.android.godson.core_business.viewmodel.adapter.DialogSettingModeAdapter
import com.ixvebex.android.godson.core_business.viewmodel.adapter.SettingItemClick
import com.ixvebex.android.godson.model.data.UploadQuality
import com.ixvebex.android.godson.model.enums.HelpManualOpenSource
import com.ixvebex.android.godson.model.enums.HelpTopicEnum
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.model.enums.UploadQualityEnum
import com.ixvebex.android.godson.model.enums.UploadTypeEnum
import com.ixvebex.android.godson.model.remote.LogConfig
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class UploadSettingDialog(context: Context, themeResId: Int, val listener: UploadSettingDialogListener) : BottomSheetDialog(context, themeResId), DialogInterface.OnKeyListener {
    /**
     * Has no initializer here; the init block sets it to PHOTO. popup later replaces it with the
     * caller's type, or PHOTO when that is null.
     */
    private var currentSelectedType: UploadTypeEnum
    /**
     * A null mode or a null quality keeps the confirm button disabled (see isInputValid). A null
     * card id is allowed and is passed to the listener as is.
     */
    private var currentSelectedMode: UploadMode? = null
    private var currentSelectedCardId: Int? = null
    /**
     * Read only by the type click handler to block the video entry. It is set from popup's
     * isVipMember, so it stays false until popup runs.
     */
    private var currentUserIsVip = false
    private var currentSelectedQualityEnum: UploadQualityEnum? = null

    /**
     * Property initializers run top to bottom, so the lists must be created before the adapters
     * below that receive them, and contentView before the views looked up from it.
     */
    private val typeSelections: List<SettingItem> = initUploadTypeSelections()
    /**
     * These three lists start empty. popup and setUploadType reassign the fields, and because the
     * adapters keep their own data, each reassignment is followed by giving the adapter a copy of
     * the new list. Field and adapter data must keep the same order, since click handlers index
     * the field with the adapter position.
     */
    private var qualitySelections: List<SettingItem> = mutableListOf()
    private var modeSelections: List<SettingItem> = mutableListOf()
    private var cardSelections: List<SettingItem> = mutableListOf()
    private val typeSettingAdapter =
        DialogSettingModeAdapter(R.layout.layout_setting_dialog_type, typeSelections)
    private val qualitySettingAdapter =
        DialogSettingModeAdapter(R.layout.layout_setting_dialog_size, qualitySelections)
    private val modeSettingAdapter =
        DialogSettingModeAdapter(R.layout.layout_setting_dialog_mode, modeSelections)
    private val cardSettingAdapter =
        DialogSettingModeAdapter(R.layout.layout_setting_dialog_card, cardSelections)
    /**
     * Decides which quality items appear, because FTPMode leaves out RAW. popup replaces it before
     * the lists are rebuilt.
     */
    private var currentTransportProtocolMode = TransportProtocolMode.PTPMode
    /**
     * The custom longer edge and quality are used only when a non-preset quality is confirmed.
     * popup loads them from a saved non-preset quality and resets them to 4000 and 90 when no
     * quality is passed.
     */
    private var currentCustomizeLongerEdge = DEFAULT_CUSTOMIZE_LONGER_EDGE
    private var currentCustomizeQuality = DEFAULT_CUSTOMIZE_QUALITY
    private val contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_setting_layout, null)

    private val confirmBtn: Button = contentView.findViewById(R.id.btn_dialog_setting)
    private val cardSettingGroup: Group = contentView.findViewById(R.id.card_setting_group)

    init {
        this.currentSelectedType = UploadTypeEnum.PHOTO
        this.setContentView(contentView)
        val qualitySettingRecyclerView: RecyclerView =
            contentView.findViewById(R.id.setting_size_recyclerView)
        val modeSettingRecyclerView: RecyclerView =
            contentView.findViewById(R.id.setting_mode_recyclerView)
        val typeSettingRecyclerView: RecyclerView =
            contentView.findViewById(R.id.setting_type_recyclerView)
        val cardSettingRecyclerView: RecyclerView =
            contentView.findViewById(R.id.setting_card_recyclerView)
        val typeSettingGroup: Group = contentView.findViewById(R.id.type_setting_group)

        // With outside touches and cancel both disabled, the sheet closes only through confirm or
        // through whatever the listener does in onKey.
        this.setCanceledOnTouchOutside(false)
        this.setOnKeyListener(this)
        this.setCancelable(false)

        typeSettingRecyclerView.layoutManager = GridLayoutManager(this.context, 2)
        typeSettingRecyclerView.adapter = typeSettingAdapter
        // The type row is hidden unless CoreConfig.ALLOW_VIDEO_UPLOAD is true; while hidden,
        // currentSelectedType stays at PHOTO or at popup's value.
        typeSettingGroup.visibility =
            CoreConfig.ALLOW_VIDEO_UPLOAD.let { if (it) View.VISIBLE else View.GONE }

        qualitySettingRecyclerView.layoutManager = GridLayoutManager(this.context, 2)
        qualitySettingRecyclerView.adapter = qualitySettingAdapter
        modeSettingRecyclerView.layoutManager = GridLayoutManager(this.context, 1)
        modeSettingRecyclerView.adapter = modeSettingAdapter
        // Storage cards are laid out three per row. Card items come only from setStorageCardList
        // and reach this adapter in popup.
        cardSettingRecyclerView.layoutManager = GridLayoutManager(this.context, 3)
        cardSettingRecyclerView.adapter = cardSettingAdapter
        // Measure specs of 0 mean an unspecified size, so the content is measured at its natural
        // size before the dialog is shown.
        contentView.measure(0, 0)
        // No mode or quality is chosen yet, so this starts the confirm button disabled.
        this.updateConfirmButtonStyle()
        typeSettingAdapter.setOnItemClickListener(object : SettingItemClick {
            override fun settingItemClick(v: View, item: SettingItem, p: Int) {
                // Looks up the tapped id in typeSelections by position, so the PHOTO-then-VIDEO
                // order must match the adapter.
                val selected = UploadTypeEnum.getEnumByValue(typeSelections[p].id)
                // Video upload is reserved for VIP members; fall back to the photo entry
                if (selected == UploadTypeEnum.VIDEO && !currentUserIsVip) {
                    // Index 0 is the PHOTO item built in initUploadTypeSelections;
                    // currentSelectedType is left unchanged in this branch.
                    typeSettingAdapter.setSelectedPosition(0)
                    CommonDialogV2.Builder(context).setTitle(getString(R.string.upload_video_is_vip_privilege_title))
                        .setContent(getString(R.string.upload_video_is_vip_privilege_content))
                        .setPrimaryButtonText(R.string.ok)
                        .onPrimaryButtonClick { commonDialog: CommonDialogV2 -> commonDialog.dismiss() }
                        .create().show()
                    return
                }
                // Rebuilds the quality grid for the new type and notifies the listener.
                setUploadType(selected)
                this@UploadSettingDialog.currentSelectedType = selected
                // The old quality belongs to the other type's list, so it is cleared and confirm
                // stays disabled until a quality from the new list is tapped. The custom longer
                // edge and quality values are kept.
                this@UploadSettingDialog.currentSelectedQualityEnum = null
                this@UploadSettingDialog.updateConfirmButtonStyle()
            }
        })
        qualitySettingAdapter.setOnItemClickListener(object : SettingItemClick {
            override fun settingItemClick(v: View, item: SettingItem, p: Int) {
                val selected = UploadQualityEnum.getEnumByValue(qualitySelections[p].id)
                when (selected) {
                    UploadQualityEnum.UPLOAD_QUALITY_RAW -> {
                        // The RAW explanation shows only the first time; the selection below is
                        // stored either way.
                        showRawFormatAlertDialog(context)
                    }
                    else -> {}
                }
                this@UploadSettingDialog.currentSelectedQualityEnum = selected
                updateConfirmButtonStyle()
            }
        })
        cardSettingAdapter.setOnItemClickListener(object : SettingItemClick {
            override fun settingItemClick(v: View, item: SettingItem, p: Int) {
                // Uses the tapped item's id directly, unlike the other handlers, which index the
                // field list by position.
                this@UploadSettingDialog.currentSelectedCardId = item.id
                updateConfirmButtonStyle()
            }
        })
        modeSettingAdapter.setOnItemClickListener(object : SettingItemClick {
            override fun settingItemClick(v: View, item: SettingItem, p: Int) {
                val selected = UploadMode.getEnumByValue(modeSelections[p].id)
                when (selected) {
                    // The intro dialogs don't block the choice: the mode is stored right after
                    // they are shown.
                    UploadMode.UPLOAD_MODE_ALL -> showSyncAllModeIntroductionDialog(context)
                    UploadMode.UPLOAD_AI_PICK -> showAiPickModeIntroductionDialog(context)
                    else -> {}
                }
                this@UploadSettingDialog.currentSelectedMode = selected
                updateConfirmButtonStyle()
            }
        })
        confirmBtn.setOnClickListener { confirm() }
    }

    /**
     * Shows the RAW notice at most once per stored preferences. The flag is written before the
     * dialog appears, so dismissing it in any way still counts as seen. Both buttons only dismiss,
     * and the cancel button is given no text.
     */
    private fun showRawFormatAlertDialog(context: Context) {
        val hasShown = SpUtil.getBoolean("has_raw_format_alert_dialog_shown", false)
        if (!hasShown) {
            SpUtil.putBoolean("has_raw_format_alert_dialog_shown", true)
            CommonDialog.Builder(context).setContent(getString(R.string.raw_dialog_msg))
                .setConfirmText(getString(R.string.i_know))
                .setCancelText(null)
                .setOnConfirmListener { dialog: Dialog -> dialog.dismiss() }
                .setOnCancelListener { dialog: Dialog -> dialog.dismiss() }
                .create().show()
        }
    }

    /**
     * Same show-once pattern as the RAW notice, keyed by its own preference. The image is added
     * only when the drawable resolves.
     */
    private fun showAiPickModeIntroductionDialog(context: Context) {
        val hasShown = SpUtil.getBoolean("has_upload_mode_ai_pick_shown", false)
        if (!hasShown) {
            SpUtil.putBoolean("has_upload_mode_ai_pick_shown", true)
            val builder =
                CommonDialog.Builder(context).setTitleText(getString(R.string.ai_pick_dialog_title))
                    .setLightTitle(getString(R.string.ai_pick_dialog_light_title))
                    .setContent(getString(R.string.ai_pick_dialog_info))
                    .setSecondContent(getString(R.string.ai_pick_dialog_second_info))
                    .setConfirmText(getString(R.string.i_know))
                    .setOnConfirmListener { dialog: Dialog -> dialog.dismiss() }
            val drawable = AppCompatResources.getDrawable(context!!, R.drawable.dialog_blue)
            if (drawable != null) {
                builder.setImageSrc(drawable)
            }
            builder.create().show()
        }
    }

    /**
     * Unlike the other intros, this one shows on every tap of the sync-all mode until the user
     * confirms with the "do not show" box checked; the preference defaults to true. It never shows
     * in the Piufoto app.
     */
    private fun showSyncAllModeIntroductionDialog(context: Context) {
        if (AppConfig.getApp() == App.Piufoto) return
        val shouldShow =
            SpUtil.getBoolean("should_show_upload_mode_all_intro", true)
        if (shouldShow) {
            val builder =
                CommonDialog.Builder(context).setTitleText(getString(R.string.setting_mode_all_warning_title))
                    .addCustomizeView(R.layout.dialog_upload_mode_all_introduction_layout)
                    .setConfirmText(getString(R.string.i_know))
                    .setOnConfirmListener { dialog: Dialog ->
                        if ((dialog as CommonDialog).checkBoxChecked) {
                            // Only the confirm button reads the checkbox; leaving through the
                            // detail button stores nothing.
                            SpUtil.putBoolean(
                                "should_show_upload_mode_all_intro",
                                false
                            )
                        }
                        dialog.dismiss()
                    }
                    .setCancelText(getString(R.string.get_me_more_detail))
                    .setOnCancelListener { dialog: Dialog ->
                        LogConfig.reportLater(
                            UMengEventEnum.OPEN_MANUAL, mapOf(
                                LogName.help_topic.name to HelpTopicEnum.UploadModeHelper.topicPath,
                                LogName.help_src.name to HelpManualOpenSource.UploadSettingDialogUploadModeIntroduction.value
                            )
                        )
                        // The detail button logs an OPEN_MANUAL event with the help topic and
                        // source, then opens HelpActivity on the upload mode topic with "topic"
                        // and "title" extras and closes this intro.
                        val intent = Intent(context, HelpActivity::class.java)
                        intent.putExtra("topic", HelpTopicEnum.UploadModeHelper.topicPath)
                        intent.putExtra("title", getString(R.string.help_center_upload_mode))
                        context?.startActivity(intent)
                        dialog.dismiss()
                    }
                    .setCheckBoxTitle(getString(R.string.do_not_show_this_next_time))
                    .setShowCheckBox(true)
            val drawable = AppCompatResources.getDrawable(context!!, R.drawable.warning_dialog)
            if (drawable != null) {
                builder.setImageSrc(drawable)
            }
            builder.create().show()
        }
    }

    /**
     * Loads the caller's saved choices and shows the sheet. Call setStorageCardList first, because
     * card items are copied into the adapter only here. A null means nothing chosen: a null type
     * still sets currentSelectedType to PHOTO but marks no type item, and a null quality or mode
     * leaves confirm disabled. Example: a Godson FTPMode call with UPLOAD_MODE_FTP and
     * UPLOAD_QUALITY_HD shows four qualities and two modes, marks HD and FTP, and enables confirm.
     */
    fun popup(
        transportProtocolMode: TransportProtocolMode,
        isAlbumAdmin: Boolean,
        isVipMember: Boolean,
        selectedUploadType: UploadTypeEnum?,
        selectedUploadQuality: UploadQuality?,
        selectedUploadMode: UploadMode?,
        selectedCardId: Int?
    ) {
        currentTransportProtocolMode = transportProtocolMode
        currentSelectedType = selectedUploadType ?: UploadTypeEnum.PHOTO
        updateSelectedItem(selectedUploadType?.value, typeSelections)
        typeSettingAdapter.notifyDataSetChanged()

        currentUserIsVip = isVipMember

        // Built from currentSelectedType, so a saved video type gives the video quality list.
        qualitySelections = getUploadQualityByUploadType(currentTransportProtocolMode, currentSelectedType)
        qualitySettingAdapter.data = qualitySelections.toMutableList()
        // With no saved quality the custom values return to their defaults. With a preset quality
        // they keep whatever an earlier popup call left.
        if (selectedUploadQuality == null) {
            currentSelectedQualityEnum = null
            currentCustomizeLongerEdge = DEFAULT_CUSTOMIZE_LONGER_EDGE
            currentCustomizeQuality = DEFAULT_CUSTOMIZE_QUALITY
        } else {
            currentSelectedQualityEnum = selectedUploadQuality.uploadQualityEnum
            if (!selectedUploadQuality.uploadQualityEnum.isPreset) {
                currentCustomizeLongerEdge = selectedUploadQuality.longerEdge
                currentCustomizeQuality = selectedUploadQuality.quality
            }
        }
        // A saved quality missing from the rebuilt list, such as RAW under FTPMode, marks no item
        // but still stays in currentSelectedQualityEnum.
        updateSelectedItem(selectedUploadQuality?.uploadQualityEnum?.value, qualitySelections)
        qualitySettingAdapter.notifyDataSetChanged()

        modeSelections = initUploadModeSelections(transportProtocolMode, isAlbumAdmin)
        modeSettingAdapter.data = modeSelections.toMutableList()
        // Likewise, a saved mode missing from the list, for example any mode when tpMode is
        // UNKNOWN, still counts as chosen for isInputValid.
        currentSelectedMode = selectedUploadMode
        updateSelectedItem(selectedUploadMode?.value, modeSelections)
        modeSettingAdapter.notifyDataSetChanged()

        currentSelectedCardId = selectedCardId
        cardSettingAdapter.data = cardSelections.toMutableList()
        updateSelectedItem(selectedCardId, cardSelections)
        cardSettingAdapter.notifyDataSetChanged()
        // The card row is shown only when at least one card item was set.
        cardSettingGroup.visibility = if (0 < cardSelections.size) View.VISIBLE else View.GONE
        updateConfirmButtonStyle()

        val behavior: BottomSheetBehavior<FrameLayout> = getBehavior()
        // A peek height equal to the screen height lets the sheet open at its full content height
        // instead of a partial peek.
        behavior.peekHeight = ScreenSizeUtils.getScreenHeight(context)
        this.show()
    }

    /**
     * Returns the listener's result, so the listener decides whether each key, including back, is
     * consumed.
     */
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return listener.onKey(dialog, keyCode, event)
    }

    /**
     * Called after every selection change and from popup, so the button always follows
     * isInputValid.
     */
    private fun updateConfirmButtonStyle() {
        this.confirmBtn.isEnabled = this.isInputValid
    }

    /**
     * True only when both a mode and a quality are set; type and card are never required.
     */
    private val isInputValid: Boolean
        get() = if (this.currentSelectedMode == null) false else this.currentSelectedQualityEnum != null

    /**
     * Reads the fields into locals so the null checks smart-cast. Preset qualities come from
     * UploadQuality.getPresetUploadQualityByEnum, and custom ones carry currentCustomizeLongerEdge
     * and currentCustomizeQuality, which are 4000 and 90 by default. The dialog stays open when
     * the listener returns false.
     */
    private fun confirm() {
        val type: UploadTypeEnum = this.currentSelectedType
        val uploadQualityEnum: UploadQualityEnum? = this.currentSelectedQualityEnum
        val uploadMode: UploadMode? = this.currentSelectedMode
        if (null != uploadQualityEnum && null != uploadMode) {
            val quality = if (uploadQualityEnum.isPreset) UploadQuality.getPresetUploadQualityByEnum(uploadQualityEnum) else UploadQuality(uploadQualityEnum, currentCustomizeLongerEdge, currentCustomizeQuality)
            if (listener.onConfirmButtonClick(type, quality, uploadMode, this.currentSelectedCardId)) {
                dismiss()
            }
        } else {
            // The button is disabled in this state, but if this branch is reached with both
            // missing, both toasts are shown, mode first.
            if (null == uploadMode) {
                ToastUtils.show(getString(R.string.not_choose_uploadMode))
            }
            if (null == uploadQualityEnum) {
                ToastUtils.show(getString(R.string.not_choose_uploadSize))
            }
        }
    }

    /**
     * Sets each item's selected flag in place, so the marks show through the adapters' copies,
     * which hold the same item objects. A null value, or one matching no id, clears every flag;
     * duplicate ids would all be marked.
     */
    private fun updateSelectedItem(value: Int?, selections: List<SettingItem>) {
        if (selections.isNotEmpty()) {
            for (i in selections.indices) {
                selections[i].selected = value != null && (value == selections[i].id)
            }
        }
    }

    /**
     * Only stores the list; it reaches the card grid and the card row's visibility on the next
     * popup call.
     */
    fun setStorageCardList(storageCardList: List<SettingItem>) {
        cardSelections = storageCardList
    }

    /**
     * The quality items are built fresh, so no quality is marked after a type switch.
     */
    private fun setUploadType(uploadType: UploadTypeEnum) {
        qualitySelections = getUploadQualityByUploadType(currentTransportProtocolMode, uploadType)
        qualitySettingAdapter.data = qualitySelections.toMutableList()
        qualitySettingAdapter.notifyDataSetChanged()
        listener.onUploadTypeSet(uploadType)
    }

    private fun getUploadQualityByUploadType(
        mTransportProtocolMode: TransportProtocolMode,
        type: UploadTypeEnum
    ): List<SettingItem> {
        return when (type) {
            UploadTypeEnum.PHOTO -> getUploadQualityListForPhoto(mTransportProtocolMode)
            UploadTypeEnum.VIDEO -> getUploadQualityListForVideo()
        }
    }

    /**
     * Strings come from the application context, unlike getString, which uses the dialog's
     * context. PHOTO is created selected and listed first, which the VIP fallback's index 0 relies
     * on.
     */
    private fun initUploadTypeSelections(): MutableList<SettingItem> {
        return mutableListOf<SettingItem>(
            SettingItem(
                UploadTypeEnum.PHOTO.value,
                AppContextUtil.getApplicationContext().getString(R.string.setting_upload_type_photo),
                null,
                true,
                null
            ),
            SettingItem(
                UploadTypeEnum.VIDEO.value,
                AppContextUtil.getApplicationContext().getString(R.string.setting_upload_type_video),
                null,
                false,
                null
            )
        )

    }

    /**
     * Five video qualities, none preselected, offered the same way for every transport mode.
     */
    private fun getUploadQualityListForVideo(): MutableList<SettingItem> {
        return mutableListOf<SettingItem>(
            SettingItem(
                UploadQualityEnum.UPLOAD_QUALITY_VIDEO_720P.value,
                AppContextUtil.getApplicationContext().getString(R.string.video_720p),
                null,
                false,
                null
            ),
            SettingItem(
                UploadQualityEnum.UPLOAD_QUALITY_VIDEO_1080P.value,
                AppContextUtil.getApplicationContext().getString(R.string.video_1080p),
                null,
                false,
                null
            ),
            SettingItem(
                UploadQualityEnum.UPLOAD_QUALITY_VIDEO_2K.value,
                AppContextUtil.getApplicationContext().getString(R.string.video_2k),
                null,
                false,
                null
            ),
            SettingItem(
                UploadQualityEnum.UPLOAD_QUALITY_VIDEO_4K.value,
                AppContextUtil.getApplicationContext().getString(R.string.video_4k),
                null,
                false,
                null
            ),
            SettingItem(
                UploadQualityEnum.UPLOAD_QUALITY_VIDEO_FULL.value,
                AppContextUtil.getApplicationContext().getString(R.string.video_full),
                null,
                false,
                null
            ),
        )
    }

    /**
     * SD, HD, UHD and original JPEG items are always offered. RAW is added for every transport
     * mode except FTPMode, so PTP and UNKNOWN get five items and FTP gets four.
     */
    private fun getUploadQualityListForPhoto(tpMode: TransportProtocolMode): MutableList<SettingItem> {
        val sd = SettingItem(
            UploadQualityEnum.UPLOAD_QUALITY_SD.value,
            AppContextUtil.getApplicationContext().getString(R.string.jpg_2000px),
            AppContextUtil.getApplicationContext().getString(R.string.jpg_2000px_intro),
            false,
            null
        )
        val hd = SettingItem(
            UploadQualityEnum.UPLOAD_QUALITY_HD.value,
            AppContextUtil.getApplicationContext().getString(R.string.jpg_3000px),
            AppContextUtil.getApplicationContext().getString(R.string.jpg_3000px_intro),
            false,
            null
        )
        val uhd = SettingItem(
            UploadQualityEnum.UPLOAD_QUALITY_UHD.value,
            AppContextUtil.getApplicationContext().getString(R.string.jpg_4000px),
            AppContextUtil.getApplicationContext().getString(R.string.jpg_4000px_intro),
            false,
            null
        )
        val od = SettingItem(
            UploadQualityEnum.UPLOAD_QUALITY_OD.value,
            AppContextUtil.getApplicationContext().getString(R.string.jpg_origin),
            AppContextUtil.getApplicationContext().getString(R.string.jpg_origin_intro),
            false,
            null
        )
        val raw = SettingItem(
            UploadQualityEnum.UPLOAD_QUALITY_RAW.value,
            AppContextUtil.getApplicationContext().getString(R.string.raw_origin),
            AppContextUtil.getApplicationContext().getString(R.string.raw_origin_intro),
            false,
            null
        )
        return when (tpMode) {
            TransportProtocolMode.FTPMode -> mutableListOf<SettingItem>(
                sd,
                hd,
                uhd,
                od
            )

            else -> mutableListOf<SettingItem>(sd, hd, uhd, od, raw)
        }

    }

    /**
     * Builds all six mode items, then picks a list by app variant and transport mode. Piufoto
     * lists are the same for admins and others and never include shoot or AI pick. In Godson, AI
     * pick is inserted second only for album admins: an admin in PTPMode gets shoot, AI pick,
     * choose, star and sync-all, and a non-admin gets the same without AI pick. FTPMode gives FTP
     * then choose in both branches, and UNKNOWN gives an empty list.
     */
    private fun initUploadModeSelections(
        tpMode: TransportProtocolMode,
        isAlbumAdmin: Boolean
    ): List<SettingItem> {
        val shootMode = SettingItem(
            UploadMode.UPLOAD_MODE_SHOOT.value,
            AppContextUtil.getApplicationContext().getString(R.string.setting_mode_automatic),
            AppContextUtil.getApplicationContext().getString(R.string.setting_mode_automatic_intro),
            false,
            null
        )
        // The only item that passes a fifth argument, a tips string.
        val aiMode = SettingItem(
            UploadMode.UPLOAD_AI_PICK.value,
            AppContextUtil.getApplicationContext().getString(R.string.setting_mode_ai_select),
            AppContextUtil.getApplicationContext().getString(R.string.setting_mode_ai_select_intro),
            false,
            AppContextUtil.getApplicationContext().getString(R.string.setting_mode_ai_select_tips)
        )
        val chooseMode = SettingItem(
            UploadMode.UPLOAD_MODE_CHOOSE.value,
            AppContextUtil.getApplicationContext().getString(R.string.setting_mode_manual),
            AppContextUtil.getApplicationContext().getString(R.string.setting_mode_manual_intro),
            false,
            null
        )
        val starMode = SettingItem(
            UploadMode.UPLOAD_MODE_STAR.value,
            AppContextUtil.getApplicationContext().getString(R.string.setting_mode_star),
            AppContextUtil.getApplicationContext().getString(R.string.setting_mode_star_intro),
            false,
            null
        )
        val ftpMode = SettingItem(
            UploadMode.UPLOAD_MODE_FTP.value,
            AppContextUtil.getApplicationContext().getString(R.string.setting_mode_ftp),
            AppContextUtil.getApplicationContext().getString(R.string.setting_mode_ftp_intro),
            false,
            null
        )
        val syncAllMode = SettingItem(
            UploadMode.UPLOAD_MODE_ALL.value,
            AppContextUtil.getApplicationContext().getString(R.string.setting_mode_all),
            AppContextUtil.getApplicationContext().getString(R.string.setting_mode_all_intro),
            false,
            null
        )
        return when (AppConfig.getApp()) {
            // Wireless PTP lists leave out the star mode in both app branches.
            App.Piufoto -> when (tpMode) {
                TransportProtocolMode.PTPWirelessMode -> if (isAlbumAdmin) mutableListOf<SettingItem>(
                    chooseMode,
                    syncAllMode
                ) else mutableListOf<SettingItem>(
                    chooseMode,
                    syncAllMode
                )

                TransportProtocolMode.PTPMode -> if (isAlbumAdmin) mutableListOf<SettingItem>(
                    chooseMode,
                    starMode,
                    syncAllMode
                ) else mutableListOf<SettingItem>(
                    chooseMode,
                    starMode,
                    syncAllMode
                )

                TransportProtocolMode.FTPMode -> mutableListOf<SettingItem>(
                    ftpMode,
                    chooseMode
                )

                TransportProtocolMode.UNKNOWN -> mutableListOf()
            }

            App.Godson -> when (tpMode) {
                TransportProtocolMode.PTPWirelessMode -> if (isAlbumAdmin) mutableListOf<SettingItem>(
                    shootMode,
                    aiMode,
                    chooseMode,
                    syncAllMode
                ) else mutableListOf<SettingItem>(
                    shootMode,
                    chooseMode,
                    syncAllMode
                )

                TransportProtocolMode.PTPMode -> if (isAlbumAdmin) mutableListOf<SettingItem>(
                    shootMode,
                    aiMode,
                    chooseMode,
                    starMode,
                    syncAllMode
                ) else mutableListOf<SettingItem>(
                    shootMode,
                    chooseMode,
                    starMode,
                    syncAllMode
                )

                TransportProtocolMode.FTPMode -> mutableListOf<SettingItem>(
                    ftpMode,
                    chooseMode
                )

                TransportProtocolMode.UNKNOWN -> mutableListOf()
            }
        }

    }

    /**
     * Uses the dialog's own context, so dialog texts follow that context's resources.
     */
    private fun getString(stringResourceId: Int): String {
        return context.getString(stringResourceId)
    }

    companion object {
        /**
         * Fallback custom values, used when popup gets no saved quality; they go into an
         * UploadQuality only for non-preset qualities.
         */
        private const val DEFAULT_CUSTOMIZE_LONGER_EDGE = 4000
        private const val DEFAULT_CUSTOMIZE_QUALITY = 90
    }
}
