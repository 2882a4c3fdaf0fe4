/*
 * Keeps at most one dismissable per tag and makes sure a new one replaces any already showing
 * under the same tag. Both methods post their work to the main looper, so they can be called from
 * any thread, and the map is only touched on the main thread. The constants are tag strings used
 * as map keys. dismissAll hides everything registered, but it leaves the entries in the map.
 */
package com.ixvebex.android.godson.core_business.service

import android.os.Handler
import android.os.Looper
import com.ixvebex.android.godson.core_business.view.dialog.Dismissable

class DismissableManager {
    companion object {
        const val SHOW_SYNCING_IN_PROGRESS_DIALOG = "ShowSyncingInProgressDialog"
        const val SHOW_TOO_MANY_PHOTO_IN_CARD_DIALOG = "ShowTooManyPhotoInCardDialog"
        const val SHOW_NIKON_MIRRORLESS_CAMERA_HELPER_DIALOG =
            "ShowNikonMirrorlessCameraHelperDialog"
        const val WHAT_IS_ALL_CACHED_DIALOG = "WhatIsAllCachedDialog"
        const val SHOW_SCREEN_OUT_DIALOG = "ShowScreenOutDialog"
        const val SHOW_AI_RETOUCH_WILL_END_SOON_DIALOG = "ShowAiRetouchWillEndSoonDialog"
        const val SHOW_AI_PICK_MODE_NOT_SUPPORT_DIALOG = "ShowAiPickModeNotSupportDialog"
        const val SHOW_MTP_DEVICE_ERROR_DIALOG="ShowDeviceErrorEventDialog"
        const val SHOW_REUPLOAD_ALL_UPLOADED_DOUBLE_CHECK_DIALOG="ShowReuploadAllUploadedDoubleCheckDialog"
        const val SHOW_REUPLOAD_ALL_UPLOADED_DIALOG="ShowReuploadAllUploadedDialog"
        const val SHOW_TERMINATE_ALL_UPLOADING_DIALOG="ShowTerminateAllUploadingDialog"
        const val SHOW_RETRY_ALL_FAILED_DIALOG="ShowRetryAllFailedDialog"
        const val SHOW_UPLOAD_ALL_DIALOG="ShowUploadAllDialog"
        const val SHOW_DUPLICATE_DECIDE_DIALOG="ShowDuplicateDecideDialog"
        const val SHOW_SLOW_NETWORK_SPEED_DIALOG="ShowSlowNetworkSpeedDialog"
        const val SHOW_PERMISSION_MISSING_DIALOG="ShowPermissionMissingDialog"
    }

    /**
     * Keyed by getDismissbleTag; holds the most recent dismissable shown for each tag.
     */
    private val dismissableMap: MutableMap<String, Dismissable> = mutableMapOf()

    fun showDismissable(dismissable: Dismissable) {
        // The show runs later, on the main thread, not during this call.
        Handler(Looper.getMainLooper()).post {
            (dismissableMap[dismissable.getDismissbleTag()])?.dismiss()
            dismissableMap[dismissable.getDismissbleTag()] = dismissable
            dismissable.show()
        }
    }

    fun dismissAll() {
        Handler(Looper.getMainLooper()).post {
            // Entries are not removed, so a later show with the same tag calls dismiss again on
            // the old one.
            dismissableMap.values.forEach {
                it.dismiss()
            }
        }
    }
}
