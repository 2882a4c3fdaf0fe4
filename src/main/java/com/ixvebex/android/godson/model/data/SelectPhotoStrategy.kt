/*
 * Base for photo-selection strategies: each one carries its name and decides, per image, whether
 * it matches the given statuses.
 */
package com.ixvebex.android.godson.model.data

import com.ixvebex.android.godson.model.enums.ImageStatusEnum
import com.ixvebex.android.godson.model.enums.UploadAllStrategyNameEnum

abstract class SelectPhotoStrategy(
    val strategyName: UploadAllStrategyNameEnum
) {
    /**
     * Returns true when the subclass's rule selects this image for the given set of statuses.
     */
    abstract fun filter(image: Image, statusMatcher: Set<ImageStatusEnum>): Boolean
}
