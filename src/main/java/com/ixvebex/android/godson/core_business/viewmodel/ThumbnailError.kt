/*
 * Marks the image matching the thumbnail-failure event's object handle with the info-loading error
 * status and notifies observers, ignoring unmatched handles.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.godson.core.event.FailedToGetObjectThumbnailEvent
import com.ixvebex.android.godson.model.enums.ImageStatusEnum

fun MainViewModel.markThumbnailError(event: FailedToGetObjectThumbnailEvent) {
    val image = findImageFromListByObjectRef(event.objectHandle) ?: return
    image.localStatus = ImageStatusEnum.IMAGE_LOADING_INFO_ERROR
    notifyImageChange(image)
}
