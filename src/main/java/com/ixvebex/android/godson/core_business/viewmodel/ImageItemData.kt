/*
 * Turns an image's upload status, priority, file type and metadata into display values for a list
 * row: strings, color ints, drawables and View visibility constants. Every member lives in the
 * companion object, so binding code calls them without an instance, and none keeps per-image
 * state. Most helpers take a raw status int or an ImageStatusEnum, map ints through
 * ImageStatusEnum.getEnumByStatus, and branch on the enum or its ImageStatusGroup. All resources
 * are resolved through AppContextUtil.applicationContext rather than a view's context. The only
 * shared mutable state is tipsDialog, which tipDialog fills and which the dialog's button or the
 * owning activity's destruction clears.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import android.app.AlertDialog
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.activity.ComponentActivity
import androidx.annotation.ColorRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.ixvebex.android.app_base.utils.AppContextUtil
import com.ixvebex.android.common_support.util.DisplayUtil
import com.ixvebex.android.common_support.util.NetWorkSpeedUtils
import com.ixvebex.android.common_support.util.ScreenSizeUtils
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.manager.AppLocalCategoryManager
import com.ixvebex.android.godson.core_business.util.AppLocalCategoryIconStyleUtil
import com.ixvebex.android.godson.model.data.Album
import com.ixvebex.android.godson.model.data.AppLocalCategory
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.enums.ImageStatusEnum
import com.ixvebex.android.godson.model.enums.ImageStatusGroup

/**
 * Has no instance members; callers use only the companion functions, so there is nothing to
 * construct or keep alive per row.
 */
class ImageItemData {

    companion object {

        private const val TAG = "ImageItemData"

        /**
         * Static, so it outlives any one activity while set; null means no tips dialog is
         * currently tracked. The lifecycle observer added in tipDialog releases the dialog, and
         * its activity context, when that activity is destroyed.
         */
        var tipsDialog: AlertDialog? = null

        fun tipDialog(context: ComponentActivity) {
            // The dialog is held in a static field and never rebuilt while it is set, so only one
            // tips dialog exists at a time. Further calls return without showing anything until
            // the button, or the destruction of its activity, clears the field.
            if (tipsDialog != null) {
                return
            }
            // Inflated with no parent and attachToRoot false; the view is handed to the dialog
            // through setView below, and the button lookup later uses this same view.
            val view =
                LayoutInflater.from(context).inflate(R.layout.dialog_tips, null, false)
            // The field is assigned before any other setup, so the early-return check above
            // already sees a dialog for the whole rest of this call.
            tipsDialog = AlertDialog.Builder(context)
                .setView(view)
                .create()
            // Captures this call's dialog so the destroy observer can tell whether the static
            // field still holds it. Example: activity A shows D1, the user taps the button (field
            // becomes null), activity B shows D2; when A is destroyed, tipsDialog === D1 is false,
            // so D2 stays shown and stays tracked.
            val createdDialog = tipsDialog
            context.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    // Unregisters itself first, so the observer runs at most once and does not
                    // stay attached to a destroyed lifecycle.
                    owner.lifecycle.removeObserver(this)
                    if (tipsDialog === createdDialog) {
                        createdDialog?.dismiss()
                        tipsDialog = null
                    }
                }
            })
            // Back press and outside touches cannot dismiss the dialog. That matters because only
            // the button and onDestroy reset the static field; a dismissal by any other route
            // would leave it set and make every later tipDialog call return early.
            tipsDialog?.setCanceledOnTouchOutside(false)
            tipsDialog?.setCancelable(false)

            // The listener reads the static field at click time, then dismisses and clears it so
            // the next tipDialog call builds a fresh dialog.
            view.findViewById<Button>(R.id.dialog_tips_button).setOnClickListener {
                tipsDialog?.dismiss()
                tipsDialog = null
            }
            tipsDialog?.setCanceledOnTouchOutside(false)
            // Replaces the default window background with the rounded-corner shape drawable.
            tipsDialog?.window?.setBackgroundDrawableResource(R.drawable.shape_radius_eight)
            // Sets the window type to an ordinary application window before the dialog is shown.
            tipsDialog!!.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION)
            tipsDialog!!.show()
            // The width is applied after show(), so the dialog's own sizing during show() does not
            // override it. Example: a 1080 px wide screen gives 1080 * 0.84 = 907.2, truncated to
            // 907 px; the height wraps the content.
            tipsDialog!!.window?.setLayout(
                (ScreenSizeUtils.getScreenWidth(context) * 0.84).toInt(),
                WindowManager.LayoutParams.WRAP_CONTENT
            )

        }

        // 以下函数用于展示上传状态
        // ========================================
        private fun isFailStatus(status: ImageStatusEnum) =
            setOf(ImageStatusGroup.UPLOAD_ERROR, ImageStatusGroup.SERVER_ERROR, ImageStatusGroup.LOAD_ERROR).contains(status.group)

        /**
         * True only for a zero priority in the UPLOADING group, the same condition under which the
         * main button offers the priority action; getThreeBtnColor uses it so that button gets the
         * highlighted color.
         */
        private fun canBeBringToTopPriority(status: ImageStatusEnum, priority: Long) =
            priority == 0L && status.group == ImageStatusGroup.UPLOADING

        private fun isNotUploadStatus(status: ImageStatusEnum) = status.group == ImageStatusGroup.NOT_UPLOAD

        /**
         * Chooses a string resource by status group through the local getTextResId, whose when
         * covers every ImageStatusGroup, so a new group must be handled before this compiles. A
         * null resource id becomes "". Example: UPLOADING with priority 0 gives the priority text;
         * UPLOADING with priority 5 gives "", as do LOADING and LOAD_ERROR.
         */
        fun getMainOperationButtonText(image: Image): String {
            fun getTextResId() = when (image.status.group) {
                ImageStatusGroup.UPLOADED -> R.string.main_button_reupload
                ImageStatusGroup.NOT_UPLOAD -> R.string.main_button_upload
                ImageStatusGroup.UPLOAD_ERROR,
                ImageStatusGroup.SERVER_ERROR,
                ImageStatusGroup.OTHER_ERROR -> R.string.main_button_retry
                ImageStatusGroup.UPLOADING -> if (image.priority == 0L) R.string.main_button_priority else null
                ImageStatusGroup.LOADING,
                ImageStatusGroup.LOAD_ERROR -> null

            }
            return getTextResId()?.let { AppContextUtil.applicationContext.getString(it) } ?: ""
        }

        /**
         * Mirrors getMainOperationButtonText case by case: the button is VISIBLE exactly where
         * that function yields a string resource. INVISIBLE rather than GONE keeps the button's
         * space, so the row layout does not shift as the status changes.
         */
        fun isMainOperationButtonVisible(image: Image): Int {
            fun getIsVisible() = when (image.status.group) {
                ImageStatusGroup.UPLOADED,
                ImageStatusGroup.NOT_UPLOAD,
                ImageStatusGroup.UPLOAD_ERROR,
                ImageStatusGroup.SERVER_ERROR,
                ImageStatusGroup.OTHER_ERROR -> true
                ImageStatusGroup.UPLOADING -> image.priority == 0L
                ImageStatusGroup.LOADING,
                ImageStatusGroup.LOAD_ERROR -> false
            }
            return if (getIsVisible()) View.VISIBLE else View.INVISIBLE
        }

        /**
         * Returns true for every image; the argument is not read.
         */
        fun isMainOperationButtonEnable(image: Image): Boolean {
            return true
        }

        /**
         * Picks the blue background for UPLOADED and for any status whose group reports isError,
         * except IMAGE_LOADING_INFO_ERROR, which is excluded by name and gets the default
         * background. Everything else also gets the default background.
         */
        fun getMainOperationSecondStyleBackground(image: Image): Drawable? {
            val context = AppContextUtil.applicationContext
            val bg = if (image.status.group == ImageStatusGroup.UPLOADED
                || (image.status.group.isError && image.status != ImageStatusEnum.IMAGE_LOADING_INFO_ERROR)
            ) {
                R.drawable.button_blue_four_radius
            } else {
                R.drawable.button_default_four_radius
            }
            return AppCompatResources.getDrawable(context, bg)
        }

        /**
         * Takes the raw status int and converts it first. NOT_UPLOAD, and UPLOADING with priority
         * 0, get color_second_primary; every other status or priority gets white. Example: an
         * UPLOADING status with priority 3 returns white.
         */
        fun getThreeBtnColor(statusInt: Int, priority: Long): Int {
            val status = ImageStatusEnum.getEnumByStatus(statusInt)

            return if (status.group == ImageStatusGroup.NOT_UPLOAD || canBeBringToTopPriority(
                    status,
                    priority
                )
            ) {
                AppContextUtil.applicationContext.getColor(R.color.color_second_primary)
            } else {
                AppContextUtil.applicationContext.getColor(R.color.white)
            }
        }

        /**
         * The when covers every ImageStatusEnum value, so adding a status forces a new label here.
         * The three loading-info statuses return "" instead of a resource, leaving the label blank
         * while shouldShowLoadingStatusInfo and shouldShowLoadErrorStatusInfo drive their own
         * views.
         */
        fun getUploadStatus(status: Int): String {
            val imageStatusEnum = ImageStatusEnum.getEnumByStatus(status)

            return when (imageStatusEnum) {
                ImageStatusEnum.IMAGE_NOT_UPLOADED -> AppContextUtil.applicationContext.getString(R.string.image_status_unupload)
                ImageStatusEnum.IMAGE_WAIT_COMPRESSION -> AppContextUtil.applicationContext.getString(R.string.image_status_waiting_compress)
                ImageStatusEnum.IMAGE_SYNCHRONIZING_WITH_SERVER -> AppContextUtil.applicationContext.getString(R.string.image_status_waiting_sync)
                ImageStatusEnum.IMAGE_SYNCHRONIZE_WITH_SERVER_FAILED -> AppContextUtil.applicationContext.getString(R.string.image_status_waiting_sync_failed)
                ImageStatusEnum.IMAGE_GET_REPEAT -> AppContextUtil.applicationContext.getString(R.string.image_status_checking_duplicate)
                ImageStatusEnum.IMAGE_WAITING_FOR_START -> AppContextUtil.applicationContext.getString(R.string.image_status_waiting_for_start)
                ImageStatusEnum.IMAGE_WAIT_ORIGIN -> AppContextUtil.applicationContext.getString(R.string.image_status_waiting_origin)
                ImageStatusEnum.IMAGE_LOADING_ORIGIN -> AppContextUtil.applicationContext.getString(R.string.image_status_loading_origin)
                ImageStatusEnum.IMAGE_COMPRESSING -> AppContextUtil.applicationContext.getString(R.string.image_status_compressing)
                ImageStatusEnum.IMAGE_WAIT_UPLOAD -> AppContextUtil.applicationContext.getString(R.string.image_status_waiting_upload)
                ImageStatusEnum.IMAGE_UPLOADING -> AppContextUtil.applicationContext.getString(R.string.image_status_uploading)
                ImageStatusEnum.IMAGE_UPLOAD_SUCCESS -> AppContextUtil.applicationContext.getString(R.string.image_status_uploaded)
                ImageStatusEnum.IMAGE_UPLOAD_CANCELLING -> AppContextUtil.applicationContext.getString(R.string.image_status_cancelling)
                ImageStatusEnum.IMAGE_UPLOAD_CANCELLED -> AppContextUtil.applicationContext.getString(R.string.image_status_cancelled)
                ImageStatusEnum.IMAGE_PROCESSING -> AppContextUtil.applicationContext.getString(R.string.image_status_server_processing)
                ImageStatusEnum.IMAGE_RETOUCHING -> AppContextUtil.applicationContext.getString(R.string.image_status_retouching)
                ImageStatusEnum.IMAGE_UNDER_REVIEW -> AppContextUtil.applicationContext.getString(R.string.image_status_auditing)
                ImageStatusEnum.IMAGE_QUALITY_CONTROL -> AppContextUtil.applicationContext.getString(R.string.image_status_quality_control)
                ImageStatusEnum.IMAGE_DISPLAY -> AppContextUtil.applicationContext.getString(R.string.image_status_show)
                ImageStatusEnum.IMAGE_HIDING -> AppContextUtil.applicationContext.getString(R.string.image_status_hide)
                ImageStatusEnum.IMAGE_PROCESSING_ERROR -> AppContextUtil.applicationContext.getString(R.string.image_status_process_failed)
                ImageStatusEnum.IMAGE_CHECK_DUPLICATE_FAILED -> AppContextUtil.applicationContext.getString(R.string.check_duplicate_failed)
                ImageStatusEnum.IMAGE_AI_SELECTING -> AppContextUtil.applicationContext.getString(R.string.image_status_server_ai_picking)
                ImageStatusEnum.IMAGE_WAITING_FOR_RETRY_UPLOAD -> AppContextUtil.applicationContext.getString(R.string.image_status_upload_retrying)
                ImageStatusEnum.IMAGE_ORIGINAL_ERROR -> AppContextUtil.applicationContext.getString(R.string.image_status_load_origin_failed)
                ImageStatusEnum.IMAGE_ORIGINAL_ERROR_NOT_ENOUGH_MEMORY -> AppContextUtil.applicationContext.getString(R.string.image_status_load_origin_failed_not_enough_memory)
                ImageStatusEnum.IMAGE_UNKNOWN_SERVER_SIDE_STATUS -> AppContextUtil.applicationContext.getString(R.string.image_status_server_unknown)
                ImageStatusEnum.IMAGE_UNKNOWN_STATUS -> AppContextUtil.applicationContext.getString(R.string.image_status_unknown)
                ImageStatusEnum.IMAGE_DELETED_BY_USER_ON_SERVER -> AppContextUtil.applicationContext.getString(R.string.image_status_deleted_on_server)
                ImageStatusEnum.IMAGE_UPLOAD_BAD_NETWORK_TIMEOUT -> AppContextUtil.applicationContext.getString(R.string.image_status_upload_bad_network)
                ImageStatusEnum.IMAGE_COMPRESSION_FAILED -> AppContextUtil.applicationContext.getString(R.string.image_status_compression_failed)
                ImageStatusEnum.IMAGE_CONFIRM_FAILED -> AppContextUtil.applicationContext.getString(R.string.image_status_confirm_failed)
                ImageStatusEnum.IMAGE_CONFIRM_FAILED_NOT_ENOUGH_CLOUD_STORAGE_SPACE -> AppContextUtil.applicationContext.getString(
                    R.string.image_status_confirm_failed_with_not_enough_space_error
                )
                ImageStatusEnum.IMAGE_CONFIRM_FAILED_TOO_MANY_PHOTO_IN_ALBUM -> AppContextUtil.applicationContext.getString(
                    R.string.image_status_confirm_failed_with_too_many_photo_in_album
                )
                ImageStatusEnum.IMAGE_CONFIRM_FAILED_TOO_MANY_PHOTO_IN_CATEGORY -> AppContextUtil.applicationContext.getString(
                    R.string.image_status_confirm_failed_with_too_many_photo_in_category
                )
                ImageStatusEnum.IMAGE_CONFIRMING -> AppContextUtil.applicationContext.getString(R.string.image_status_confirming)
                ImageStatusEnum.IMAGE_WAIT_AI_PICK -> AppContextUtil.applicationContext.getString(R.string.image_status_ai_select_wait)
                ImageStatusEnum.IMAGE_AI_PICKING -> AppContextUtil.applicationContext.getString(R.string.image_status_ai_selecting)
                ImageStatusEnum.IMAGE_AI_PICK_PASS -> AppContextUtil.applicationContext.getString(R.string.image_status_ai_selected)
                ImageStatusEnum.IMAGE_AI_PICK_NOT_PASS -> AppContextUtil.applicationContext.getString(R.string.image_status_ai_unselected)
                ImageStatusEnum.IMAGE_AI_PICK_FAIL -> AppContextUtil.applicationContext.getString(R.string.image_status_ai_select_failed)
                ImageStatusEnum.VIDEO_WAIT_RESAMPLE -> AppContextUtil.applicationContext.getString(R.string.image_status_video_wait_resample)
                ImageStatusEnum.VIDEO_RESAMPLING -> AppContextUtil.applicationContext.getString(R.string.image_status_video_resampling)
                ImageStatusEnum.VIDEO_RESAMPLE_FAILED -> AppContextUtil.applicationContext.getString(R.string.image_status_video_resample_fail)
                ImageStatusEnum.VIDEO_UPLOADED -> AppContextUtil.applicationContext.getString(R.string.video_uploaded)
                ImageStatusEnum.IMAGE_LOADING_INFO -> ""
                ImageStatusEnum.IMAGE_LOADING_INFO_ERROR -> ""
                ImageStatusEnum.IMAGE_LOADING_INFO_FOR_OBJECT_ADDED -> ""
            }
        }

        /**
         * Branches are tested top to bottom and the first match wins. The named success and
         * AI-pick statuses, and the UPLOAD_ERROR and SERVER_ERROR groups, get color_second_primary
         * on a light background and white otherwise. Example: IMAGE_UPLOAD_SUCCESS with
         * onPureLightBackground true yields color_second_primary; with false it yields white.
         */
        fun getStatusColor(statusInt: Int, onPureLightBackground: Boolean): Int {
            val status = ImageStatusEnum.getEnumByStatus(statusInt)
            val context = AppContextUtil.applicationContext
            @ColorRes val colorId = when {
                status in setOf(
                    ImageStatusEnum.IMAGE_UPLOAD_SUCCESS,
                    ImageStatusEnum.IMAGE_UPLOAD_CANCELLING,
                    ImageStatusEnum.IMAGE_PROCESSING,
                    ImageStatusEnum.IMAGE_WAIT_AI_PICK,
                    ImageStatusEnum.IMAGE_AI_PICKING,
                    ImageStatusEnum.IMAGE_AI_PICK_NOT_PASS,
                    ImageStatusEnum.IMAGE_AI_PICK_PASS
                ) ->
                    if (onPureLightBackground)
                        R.color.color_second_primary
                    else R.color.white
                // Tested before the group branch below, so these two statuses always get the
                // warning pair, whatever group they belong to: button_warning_color on a light
                // background, category_color_0_start otherwise.
                status == ImageStatusEnum.IMAGE_SYNCHRONIZE_WITH_SERVER_FAILED || status == ImageStatusEnum.IMAGE_WAITING_FOR_RETRY_UPLOAD ->
                    if (onPureLightBackground)
                        R.color.button_warning_color
                    else
                        R.color.category_color_0_start
                status.group in setOf(ImageStatusGroup.UPLOAD_ERROR, ImageStatusGroup.SERVER_ERROR) ->
                    if (onPureLightBackground)
                        R.color.color_second_primary
                    else R.color.white
                status.group in setOf(ImageStatusGroup.LOAD_ERROR, ImageStatusGroup.UPLOAD_ERROR, ImageStatusGroup.SERVER_ERROR) ->
                    R.color.white
                else -> R.color.white
            }
            // Resolves the chosen color resource to an ARGB int through the application context.
            return context.getColor(colorId)
        }

        /**
         * Despite its name it sets nothing; it returns a drawable for the status badge. The when
         * covers every ImageStatusEnum value, and each call loads the drawable again through
         * getDrawable. Pending, ongoing and loading-info statuses share the white background,
         * failure statuses share the fail background, and review, show, hide, sync, retouch,
         * AI-select and video-uploaded states each get their own shape.
         */
        fun setStatusBgColor(status: Int): Drawable? {
            return ImageStatusEnum.getEnumByStatus(status).let { statusMode ->
                when (statusMode) {
                    ImageStatusEnum.IMAGE_NOT_UPLOADED,
                    ImageStatusEnum.IMAGE_WAIT_COMPRESSION,
                    ImageStatusEnum.IMAGE_SYNCHRONIZE_WITH_SERVER_FAILED,
                    ImageStatusEnum.IMAGE_GET_REPEAT,
                    ImageStatusEnum.IMAGE_WAITING_FOR_START,
                    ImageStatusEnum.IMAGE_WAIT_ORIGIN,
                    ImageStatusEnum.IMAGE_LOADING_ORIGIN,
                    ImageStatusEnum.IMAGE_COMPRESSING,
                    ImageStatusEnum.IMAGE_WAIT_UPLOAD,
                    ImageStatusEnum.IMAGE_UPLOADING,
                    ImageStatusEnum.IMAGE_UPLOAD_SUCCESS,
                    ImageStatusEnum.IMAGE_UPLOAD_CANCELLING,
                    ImageStatusEnum.IMAGE_UPLOAD_CANCELLED,
                    ImageStatusEnum.IMAGE_PROCESSING,
                    ImageStatusEnum.IMAGE_WAITING_FOR_RETRY_UPLOAD,
                    ImageStatusEnum.IMAGE_UNKNOWN_STATUS,
                    ImageStatusEnum.IMAGE_CONFIRMING,
                    ImageStatusEnum.IMAGE_WAIT_AI_PICK,
                    ImageStatusEnum.IMAGE_AI_PICKING,
                    ImageStatusEnum.IMAGE_AI_PICK_PASS,
                    ImageStatusEnum.VIDEO_WAIT_RESAMPLE,
                    ImageStatusEnum.IMAGE_AI_PICK_NOT_PASS,
                    ImageStatusEnum.VIDEO_RESAMPLING,
                    ImageStatusEnum.IMAGE_LOADING_INFO,
                    ImageStatusEnum.IMAGE_LOADING_INFO_ERROR,
                    ImageStatusEnum.IMAGE_LOADING_INFO_FOR_OBJECT_ADDED ->
                        AppContextUtil.applicationContext.getDrawable(R.drawable.shape_status_bg_white)
                    ImageStatusEnum.IMAGE_SYNCHRONIZING_WITH_SERVER -> AppContextUtil.applicationContext.getDrawable(
                        R.drawable.shape_status_sync
                    )
                    ImageStatusEnum.IMAGE_RETOUCHING,
                    ImageStatusEnum.IMAGE_UNKNOWN_SERVER_SIDE_STATUS ->
                        AppContextUtil.applicationContext.getDrawable(R.drawable.shape_status_bg_retouch)
                    ImageStatusEnum.IMAGE_UNDER_REVIEW -> AppContextUtil.applicationContext.getDrawable(R.drawable.shape_status_bg_audit)
                    ImageStatusEnum.IMAGE_QUALITY_CONTROL -> AppContextUtil.applicationContext.getDrawable(
                        R.drawable.shape_status_bg_quality_control
                    )
                    ImageStatusEnum.IMAGE_DISPLAY -> AppContextUtil.applicationContext.getDrawable(R.drawable.shape_status_bg_show)
                    ImageStatusEnum.IMAGE_HIDING,
                    ImageStatusEnum.IMAGE_DELETED_BY_USER_ON_SERVER ->
                        AppContextUtil.applicationContext.getDrawable(R.drawable.shape_status_bg_hide)
                    ImageStatusEnum.IMAGE_PROCESSING_ERROR,
                    ImageStatusEnum.IMAGE_CHECK_DUPLICATE_FAILED,
                    ImageStatusEnum.IMAGE_ORIGINAL_ERROR,
                    ImageStatusEnum.IMAGE_ORIGINAL_ERROR_NOT_ENOUGH_MEMORY,
                    ImageStatusEnum.IMAGE_UPLOAD_BAD_NETWORK_TIMEOUT,
                    ImageStatusEnum.IMAGE_COMPRESSION_FAILED,
                    ImageStatusEnum.IMAGE_CONFIRM_FAILED,
                    ImageStatusEnum.IMAGE_CONFIRM_FAILED_NOT_ENOUGH_CLOUD_STORAGE_SPACE,
                    ImageStatusEnum.IMAGE_CONFIRM_FAILED_TOO_MANY_PHOTO_IN_ALBUM,
                    ImageStatusEnum.IMAGE_CONFIRM_FAILED_TOO_MANY_PHOTO_IN_CATEGORY,
                    ImageStatusEnum.IMAGE_AI_PICK_FAIL,
                    ImageStatusEnum.VIDEO_RESAMPLE_FAILED ->
                        AppContextUtil.applicationContext.getDrawable(R.drawable.shape_status_bg_fail)

                    ImageStatusEnum.IMAGE_AI_SELECTING -> AppContextUtil.applicationContext.getDrawable(
                        R.drawable.shape_status_bg_ai_select
                    )

                    ImageStatusEnum.VIDEO_UPLOADED -> AppContextUtil.applicationContext.getDrawable(
                        R.drawable.shape_status_bg_video_uploaded
                    )
                }
            }
        }

        /**
         * Passes category?.appLocalIndex, which is null when the image has no category, so
         * AppLocalCategoryIconStyleUtil decides the style for that case. The first member of the
         * returned pair is the start color resource; getCategoryIconEndColor reads the second.
         */
        fun getCategoryIconStartColor(category: AppLocalCategory?) =
            AppContextUtil.applicationContext.getColor(AppLocalCategoryIconStyleUtil.getCategoryColor(category?.appLocalIndex).first)

        fun getCategoryIconEndColor(category: AppLocalCategory?) =
            AppContextUtil.applicationContext.getColor(AppLocalCategoryIconStyleUtil.getCategoryColor(category?.appLocalIndex).second)

        /**
         * Resolves the icon string resource chosen by AppLocalCategoryIconStyleUtil for the
         * category's local index, or for a null index when there is no category.
         */
        fun getCategoryIcon(category: AppLocalCategory?) =
            AppContextUtil.applicationContext.getString(AppLocalCategoryIconStyleUtil.getCategoryIcon(category?.appLocalIndex))

        /**
         * Returns "" when the image has no category. When the category belongs to a different
         * album (albumId differs from currentAlbum.idN), the text is a fixed label followed by the
         * category's album name; otherwise it is just the category name.
         */
        fun getCategoryDisplayString(image: Image, currentAlbum: Album): String {
            return image.category?.let { category ->
                if (currentAlbum.idN != category.albumId) {
                    "【其他相册】:${image.category?.albumName}"
                } else {
                    category.categoryName
                }
            } ?: ""
        }

        /**
         * Checks run in order and the first rule that hides wins. Videos never show a category.
         * Outside local sync mode, the category is hidden when at most one category is in use.
         * Example: localSyncMode false, getUsedCount() returns 1, status UPLOADED: the result is
         * GONE before the group is even looked at.
         */
        fun isCategoryVisible(image: Image): Int {
            if (image.fileType == FlashFileTypeMode.VIDEO.type) {
                return View.GONE
            }
            if (!CorePreferences.localSyncMode && AppLocalCategoryManager.getUsedCount() <= 1)
                return View.GONE

            return when (image.status.group) {
                ImageStatusGroup.NOT_UPLOAD,
                ImageStatusGroup.OTHER_ERROR,
                ImageStatusGroup.LOADING,
                ImageStatusGroup.LOAD_ERROR -> View.GONE

                ImageStatusGroup.UPLOADED,
                ImageStatusGroup.UPLOAD_ERROR,
                ImageStatusGroup.SERVER_ERROR,
                ImageStatusGroup.UPLOADING -> View.VISIBLE
            }
        }

        /**
         * Compares the raw int against enum values without calling getEnumByStatus. Together with
         * shouldShowLoadErrorStatusInfo and shouldShowNormalStatusInfo it splits every status so
         * that exactly one of the three returns VISIBLE: loading, load error, or normal.
         */
        fun shouldShowLoadingStatusInfo(status: Int): Int {
            return if (
                setOf(
                    ImageStatusEnum.IMAGE_LOADING_INFO.value,
                    ImageStatusEnum.IMAGE_LOADING_INFO_FOR_OBJECT_ADDED.value
                ).contains(status)
            ) View.VISIBLE else View.GONE
        }

        /**
         * VISIBLE only for IMAGE_LOADING_INFO_ERROR, so the error view replaces the normal info
         * while that status lasts.
         */
        fun shouldShowLoadErrorStatusInfo(status: Int): Int {
            return if (
                ImageStatusEnum.IMAGE_LOADING_INFO_ERROR.value == status
            ) View.VISIBLE else View.GONE
        }

        /**
         * Other row elements (cached tag, ixvebex id) call this, so they hide automatically while
         * an item's info is still loading or failed to load.
         */
        fun shouldShowNormalStatusInfo(status: Int): Int {
            return if (
                setOf(
                    ImageStatusEnum.IMAGE_LOADING_INFO_ERROR.value,
                    ImageStatusEnum.IMAGE_LOADING_INFO.value,
                    ImageStatusEnum.IMAGE_LOADING_INFO_FOR_OBJECT_ADDED.value
                ).contains(status)
            ) View.GONE else View.VISIBLE
        }

        /**
         * UPLOADED shows the bar, and getProgress reports 100 for those statuses. Inside the
         * UPLOADING group only the four named statuses show it; every other group hides it.
         * Example: IMAGE_WAIT_UPLOAD shows the bar while getProgress reports 0 for it.
         */
        fun isUploadProgressVisible(status: Int): Int {
            val imageStatusEnum = ImageStatusEnum.getEnumByStatus(status)
            return when (imageStatusEnum.group) {
                ImageStatusGroup.UPLOADED -> View.VISIBLE
                ImageStatusGroup.NOT_UPLOAD,
                ImageStatusGroup.UPLOAD_ERROR,
                ImageStatusGroup.SERVER_ERROR,
                ImageStatusGroup.OTHER_ERROR,
                ImageStatusGroup.LOADING,
                ImageStatusGroup.LOAD_ERROR -> View.GONE
                ImageStatusGroup.UPLOADING -> {
                    if (imageStatusEnum !in setOf(
                            ImageStatusEnum.IMAGE_UPLOADING,
                            ImageStatusEnum.IMAGE_CONFIRMING,
                            ImageStatusEnum.IMAGE_WAIT_UPLOAD,
                            ImageStatusEnum.IMAGE_WAITING_FOR_RETRY_UPLOAD
                        )
                    ) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
            }
        }

        // 以下函數用於展示上傳進度百分比
        // ========================================

        fun getProgress(status: ImageStatusEnum, progress: Double): Int {
            // Covers every ImageStatusEnum value. Only IMAGE_UPLOADING and
            // IMAGE_WAITING_FOR_RETRY_UPLOAD use the caller's value, truncated toward zero and not
            // clamped, so 57.9 becomes 57. Pre-upload, AI-pick, video-resample and several failure
            // statuses are 0. Server-side and finished statuses, including IMAGE_CONFIRM_FAILED
            // and IMAGE_PROCESSING_ERROR, are fixed at 100.
            return when (status) {
                ImageStatusEnum.IMAGE_NOT_UPLOADED,
                ImageStatusEnum.IMAGE_WAIT_COMPRESSION,
                ImageStatusEnum.IMAGE_SYNCHRONIZING_WITH_SERVER,
                ImageStatusEnum.IMAGE_SYNCHRONIZE_WITH_SERVER_FAILED,
                ImageStatusEnum.IMAGE_GET_REPEAT,
                ImageStatusEnum.IMAGE_WAITING_FOR_START,
                ImageStatusEnum.IMAGE_WAIT_ORIGIN,
                ImageStatusEnum.IMAGE_LOADING_ORIGIN,
                ImageStatusEnum.IMAGE_COMPRESSING,
                ImageStatusEnum.IMAGE_WAIT_UPLOAD,
                ImageStatusEnum.IMAGE_UPLOAD_CANCELLING,
                ImageStatusEnum.IMAGE_UPLOAD_CANCELLED,
                ImageStatusEnum.IMAGE_CHECK_DUPLICATE_FAILED,
                ImageStatusEnum.IMAGE_ORIGINAL_ERROR,
                ImageStatusEnum.IMAGE_ORIGINAL_ERROR_NOT_ENOUGH_MEMORY,
                ImageStatusEnum.IMAGE_UNKNOWN_STATUS,
                ImageStatusEnum.IMAGE_UPLOAD_BAD_NETWORK_TIMEOUT,
                ImageStatusEnum.IMAGE_COMPRESSION_FAILED,
                ImageStatusEnum.IMAGE_CONFIRM_FAILED_NOT_ENOUGH_CLOUD_STORAGE_SPACE,
                ImageStatusEnum.IMAGE_CONFIRM_FAILED_TOO_MANY_PHOTO_IN_ALBUM,
                ImageStatusEnum.IMAGE_CONFIRM_FAILED_TOO_MANY_PHOTO_IN_CATEGORY,
                ImageStatusEnum.IMAGE_WAIT_AI_PICK,
                ImageStatusEnum.IMAGE_AI_PICKING,
                ImageStatusEnum.IMAGE_AI_PICK_PASS,
                ImageStatusEnum.IMAGE_AI_PICK_NOT_PASS,
                ImageStatusEnum.IMAGE_AI_PICK_FAIL,
                ImageStatusEnum.VIDEO_WAIT_RESAMPLE,
                ImageStatusEnum.VIDEO_RESAMPLING,
                ImageStatusEnum.VIDEO_RESAMPLE_FAILED,
                ImageStatusEnum.IMAGE_LOADING_INFO,
                ImageStatusEnum.IMAGE_LOADING_INFO_ERROR,
                ImageStatusEnum.IMAGE_LOADING_INFO_FOR_OBJECT_ADDED -> 0
                ImageStatusEnum.IMAGE_UPLOADING,
                ImageStatusEnum.IMAGE_WAITING_FOR_RETRY_UPLOAD -> progress.toInt()
                ImageStatusEnum.IMAGE_UPLOAD_SUCCESS,
                ImageStatusEnum.IMAGE_PROCESSING,
                ImageStatusEnum.IMAGE_RETOUCHING,
                ImageStatusEnum.IMAGE_UNDER_REVIEW,
                ImageStatusEnum.IMAGE_QUALITY_CONTROL,
                ImageStatusEnum.IMAGE_DISPLAY,
                ImageStatusEnum.IMAGE_HIDING,
                ImageStatusEnum.IMAGE_PROCESSING_ERROR,
                ImageStatusEnum.IMAGE_AI_SELECTING,
                ImageStatusEnum.IMAGE_UNKNOWN_SERVER_SIDE_STATUS,
                ImageStatusEnum.IMAGE_DELETED_BY_USER_ON_SERVER,
                ImageStatusEnum.IMAGE_CONFIRM_FAILED,
                ImageStatusEnum.IMAGE_CONFIRMING,
                ImageStatusEnum.VIDEO_UPLOADED -> 100
            }
        }

        /**
         * Only the UPLOADING group shows a percentage, taken from getProgress; every other group,
         * errors included, shows the upload-complete text. IMAGE_UPLOADING also gets the current
         * network speed and two spaces in front. Example: IMAGE_UPLOADING with 42.7 gives the
         * speed text followed by "  42%"; IMAGE_WAIT_UPLOAD gives "0%".
         */
        fun getProgressDisplayString(status: ImageStatusEnum, progress: Double): String {
            return if (status.group == ImageStatusGroup.UPLOADING) {
                val proCess = getProgress(status, progress)
                if (status == ImageStatusEnum.IMAGE_UPLOADING) {
                    "${NetWorkSpeedUtils.getNetSpeed(true)}  $proCess%"
                } else {
                    "$proCess%"
                }
            } else {
                AppContextUtil.applicationContext.getString(R.string.image_list_item_upload_complete_text)
            }
        }

        /**
         * VISIBLE only when the status is one of the three video resample statuses and its group
         * is UPLOADING; all other groups and statuses hide the processing bar.
         */
        fun isProcessProgressVisible(status: ImageStatusEnum): Int {
            return when (status.group) {
                ImageStatusGroup.NOT_UPLOAD,
                ImageStatusGroup.UPLOAD_ERROR,
                ImageStatusGroup.SERVER_ERROR,
                ImageStatusGroup.OTHER_ERROR,
                ImageStatusGroup.UPLOADED,
                ImageStatusGroup.LOADING,
                ImageStatusGroup.LOAD_ERROR -> View.GONE
                ImageStatusGroup.UPLOADING -> {
                    if (status !in setOf(
                            ImageStatusEnum.VIDEO_WAIT_RESAMPLE,
                            ImageStatusEnum.VIDEO_RESAMPLING,
                            ImageStatusEnum.VIDEO_RESAMPLE_FAILED
                        )
                    ) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
            }
        }

        /**
         * Works by group rather than by status. UPLOAD_ERROR and UPLOADING pass the caller's value
         * through, truncated (33.6 gives 33); UPLOADED and SERVER_ERROR show a full bar; the
         * remaining groups show 0.
         */
        fun getProcessProgress(status: ImageStatusEnum, processProgress: Double): Int {
            return when (status.group) {
                ImageStatusGroup.NOT_UPLOAD,
                ImageStatusGroup.OTHER_ERROR,
                ImageStatusGroup.LOADING,
                ImageStatusGroup.LOAD_ERROR -> 0
                ImageStatusGroup.UPLOAD_ERROR,
                ImageStatusGroup.UPLOADING -> processProgress.toInt()
                ImageStatusGroup.UPLOADED,
                ImageStatusGroup.SERVER_ERROR -> 100
            }
        }

        /**
         * While a video is resampling or waiting to resample, shows elapsed time and a
         * whole-number percentage, and the string ends with a space. Every other status,
         * VIDEO_RESAMPLE_FAILED included, gets the process-complete text.
         */
        fun getProcessProgressDisplayString(status: ImageStatusEnum, progress: Double, timeConsumed: Long): String {
            return if(status == ImageStatusEnum.VIDEO_RESAMPLING || status == ImageStatusEnum.VIDEO_WAIT_RESAMPLE) {
                "${DisplayUtil.toPrettyTimeElapse(timeConsumed)}  ${DisplayUtil.toPrettyPercentage(progress, 0)} "
            } else  {
                AppContextUtil.applicationContext.getString(R.string.image_list_item_process_complete_text)
            }
        }
        // ================================

        fun isCachedTagVisibility(originalPath: String?, status: Int): Int {
            // Needs a non-null, non-empty path and a status that shows normal info, so the tag
            // stays hidden during info loading even when a path exists.
            return if (originalPath != null && originalPath != "" && shouldShowNormalStatusInfo(status) == View.VISIBLE) View.VISIBLE else View.GONE
        }

        /**
         * The counterpart of the main button's priority action: the tag appears once priority is
         * non-zero, and only in the UPLOADING or UPLOAD_ERROR groups. Example: priority 2 with an
         * UPLOADED status returns GONE.
         */
        fun isPriorityTagVisible(image: Image) =
            if (image.priority != 0L && setOf(
                    ImageStatusGroup.UPLOADING,
                    ImageStatusGroup.UPLOAD_ERROR
                ).contains(
                    image.status.group
                )
            ) View.VISIBLE else View.GONE

        fun isRawTagVisible(type: Int) =
            if (type == FlashFileTypeMode.RAW.type) View.VISIBLE else View.GONE

        /**
         * Any positive protectedStatus shows the tag; zero or negative hides it.
         */
        fun isProtectionTagVisible(protectedStatus: Int) =
            if (protectedStatus > 0) View.VISIBLE else View.GONE

        /**
         * Hidden only when the file is unprotected and of JPEG type. Example: protectedStatus 0
         * with RAW type returns VISIBLE, and so does protectedStatus 1 with JPEG.
         */
        fun showTopShade(protectedStatus: Int, type: Int) =
            if (protectedStatus == 0 && type == FlashFileTypeMode.JPEG.type) View.GONE else View.VISIBLE

        /**
         * An empty id, or a status that hides normal info, hides the id.
         */
        fun isIxvebexIdVisible(ixvebexId: String, status: Int): Int {
            return if (ixvebexId != "" && shouldShowNormalStatusInfo(status) == View.VISIBLE) View.VISIBLE else View.GONE
        }

        /**
         * Picks the full or short label resource, then appends ": " and the id unchanged.
         */
        fun getIxvebexIdDisplayString(ixvebexId: String, withFullTitle: Boolean): String {
            return if (withFullTitle)
                "${AppContextUtil.applicationContext.getString(R.string.image_list_item_ixvebex_id)}: $ixvebexId"
            else
                "${AppContextUtil.applicationContext.getString(R.string.image_list_item_ixvebex_id_short)}: $ixvebexId"
        }

        /**
         * isBlank also hides names made only of whitespace. Loading and load-error groups hide the
         * filename as well.
         */
        fun isFilenameVisible(filename: String, statusInt: Int): Int {
            val status = ImageStatusEnum.getEnumByStatus(statusInt)

            return if (filename.isBlank() || setOf(
                    ImageStatusGroup.LOADING,
                    ImageStatusGroup.LOAD_ERROR
                ).contains(status.group)
            )
                View.GONE else View.VISIBLE
        }

        /**
         * Without a title the filename comes back unchanged; with one it gets the localized label
         * and ": " in front.
         */
        fun getFilenameDisplayString(filename: String, withTitle: Boolean = false): String {
            return if (withTitle)
                "${AppContextUtil.applicationContext.getString(R.string.image_list_item_filename)}: $filename"
            else
                filename
        }

        /**
         * Hidden only for the LOADING and LOAD_ERROR groups; every other status shows the size.
         */
        fun isFileSizeVisible(statusInt: Int): Int {
            val status = ImageStatusEnum.getEnumByStatus(statusInt)

            return if (setOf(
                    ImageStatusGroup.LOADING,
                    ImageStatusGroup.LOAD_ERROR
                ).contains(status.group)
            )
                View.GONE else View.VISIBLE
        }

        /**
         * Decides whether size and dimension text shows original values (true) or the current
         * local ones (false). The named upload-error statuses (bad-network timeout and the confirm
         * failures) and the three named uploading statuses count as after. UPLOADED, SERVER_ERROR
         * and OTHER_ERROR fall to false. Example: IMAGE_UPLOADING returns false, so the current
         * size is shown.
         */
        private fun isStatusBeforeCompressOrResample(imageStatusEnum: ImageStatusEnum): Boolean {
            return when (imageStatusEnum.group) {
                ImageStatusGroup.NOT_UPLOAD,
                ImageStatusGroup.LOADING,
                ImageStatusGroup.LOAD_ERROR -> true
                ImageStatusGroup.UPLOAD_ERROR -> {
                    imageStatusEnum !in setOf(
                        ImageStatusEnum.IMAGE_UPLOAD_BAD_NETWORK_TIMEOUT,
                        ImageStatusEnum.IMAGE_CONFIRM_FAILED,
                        ImageStatusEnum.IMAGE_CONFIRM_FAILED_NOT_ENOUGH_CLOUD_STORAGE_SPACE,
                        ImageStatusEnum.IMAGE_CONFIRM_FAILED_TOO_MANY_PHOTO_IN_ALBUM,
                        ImageStatusEnum.IMAGE_CONFIRM_FAILED_TOO_MANY_PHOTO_IN_CATEGORY
                    )
                }
                ImageStatusGroup.UPLOADING -> {
                    imageStatusEnum !in setOf(
                        ImageStatusEnum.IMAGE_WAITING_FOR_RETRY_UPLOAD,
                        ImageStatusEnum.IMAGE_UPLOADING,
                        ImageStatusEnum.IMAGE_CONFIRMING
                    )
                }
                else -> false
            }
        }

        /**
         * Uses originSize with the original-size label before compression or resampling, and
         * currentSize with the uploaded-size label after, as decided by
         * isStatusBeforeCompressOrResample. The byte count is formatted by DisplayUtil with 1
         * passed as its second argument.
         */
        fun getFileSizeDisplayString(image: Image, withTitle: Boolean = false): String {
            var sizeInfoRes: Int
            var byteLength: Long

            if(isStatusBeforeCompressOrResample(image.status)) {
                sizeInfoRes = R.string.image_list_item_original_size
                byteLength = image.originSize
            } else {
                sizeInfoRes = R.string.image_list_item_uploaded_size
                byteLength = image.currentSize
            }

            var displayString = DisplayUtil.byteLengthToAutoDisplayString(byteLength, 1)

            if (withTitle)
                displayString = AppContextUtil.applicationContext.getString(sizeInfoRes) + ": " + displayString

            return displayString
        }

        /**
         * Same rule as isFileSizeVisible: only the LOADING and LOAD_ERROR groups hide the
         * dimensions.
         */
        fun isWidthAndHeightVisible(statusInt: Int): Int {
            val status = ImageStatusEnum.getEnumByStatus(statusInt)

            return when (status.group) {
                ImageStatusGroup.LOADING,
                ImageStatusGroup.LOAD_ERROR ->
                    View.GONE
                else ->
                    View.VISIBLE
            }
        }

        /**
         * Any file type other than JPEG, RAW or VIDEO returns "", even when withTitle is true.
         * Values are printed width first, as "width x height".
         */
        fun getWidthAndHeightDisplayString(image: Image, withTitle: Boolean = false): String {

            // JPEG/RAW/VIDEO：压缩或重采样前显示原始宽高，之后显示本地当前宽高
            if (
                image.fileType == FlashFileTypeMode.JPEG.type
                || image.fileType == FlashFileTypeMode.RAW.type
                || image.fileType == FlashFileTypeMode.VIDEO.type
            ) {
                var sizeInfoRes: Int
                var width: Int
                var height: Int
                if (isStatusBeforeCompressOrResample(image.status)) {
                    sizeInfoRes = R.string.image_list_item_original_width_and_height
                    width = image.width
                    height = image.height
                } else {
                    sizeInfoRes = R.string.image_list_item_uploaded_width_and_height
                    width = image.currentWidth
                    height = image.currentHeight
                }

                return if (withTitle)
                    "${AppContextUtil.applicationContext.getString(sizeInfoRes)}: $width x $height"
                else
                    "$width x $height"
            }


            return ""
        }


        /**
         * Only videos expose extraInfo; every other type returns "".
         */
        fun getDetailExtraDisplayString(image: Image): String {
            return if (image.fileType == FlashFileTypeMode.VIDEO.type) {
                image.extraInfo
            } else {
                ""
            }
        }

        /**
         * Every non-video type returns INVISIBLE, keeping the row's space; the JPEG and RAW checks
         * give the same result as the general non-video check. For videos, loading or load-error
         * groups return GONE and everything else VISIBLE.
         */
        fun isDetailExtraVisible(image: Image): Int {
            if (image.fileType == FlashFileTypeMode.JPEG.type) {
                return View.INVISIBLE
            }

            if (image.fileType == FlashFileTypeMode.RAW.type) {
                return View.INVISIBLE
            }

            if (image.fileType != FlashFileTypeMode.VIDEO.type) {
                return View.INVISIBLE
            }

            return when (image.status.group) {
                ImageStatusGroup.LOADING,
                ImageStatusGroup.LOAD_ERROR ->
                    View.GONE
                else ->
                    View.VISIBLE
            }
        }

    }

}
