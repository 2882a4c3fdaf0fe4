/*
 * Reacts to the core failing to fetch an image's data: it finds the image by handle and posts a
 * phone-memory or camera-busy alert event for those two errors, or marks the image
 * IMAGE_ORIGINAL_ERROR for any other error, then refreshes that image.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core.event.FailedToGetObjectDataEvent
import com.ixvebex.android.godson.core_business.event.CameraMemoryBusyEvent
import com.ixvebex.android.godson.core_business.event.PhoneNotEnoughMemoryAlertEvent
import com.ixvebex.android.godson.model.enums.ImageStatusEnum

import org.greenrobot.eventbus.EventBus

internal fun MainViewModel.handleFailedToGetObjectData(failedToGetObjectDataEvent: FailedToGetObjectDataEvent) {
    // Unknown handles return at once, so no alert is posted and nothing is refreshed.
    val image =
        findImageFromListByObjectRef(failedToGetObjectDataEvent.handle) ?: return

    when (failedToGetObjectDataEvent.error) {
        FlashCoreError.PHONE_MEMORY_NOT_ENOUGH -> {
            EventBus.getDefault().post(PhoneNotEnoughMemoryAlertEvent())
        }
        FlashCoreError.CAMERA_MEMORY_FULL_OR_BUSY -> {
            EventBus.getDefault().post(CameraMemoryBusyEvent())
        }
        else -> {
            image.localStatus = ImageStatusEnum.IMAGE_ORIGINAL_ERROR
        }
    }

    notifyImageChange(image)
}
