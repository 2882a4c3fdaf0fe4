/*
 * Marks the image matching the failed event's object handle as an info-loading error and notifies
 * observers, ignoring unmatched handles.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.godson.core.event.FailedToGetObjectInfoEvent
import com.ixvebex.android.godson.model.enums.ImageStatusEnum

fun MainViewModel.markObjectInfoError(event: FailedToGetObjectInfoEvent) {
    val image = findImageFromListByObjectRef(event.objectHandle) ?: return
    image.localStatus = ImageStatusEnum.IMAGE_LOADING_INFO_ERROR
    notifyImageChange(image)
}
