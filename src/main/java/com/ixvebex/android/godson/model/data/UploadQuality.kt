/*
 * Pairs an upload quality preset with the longer-edge size and quality number used for it.
 */
package com.ixvebex.android.godson.model.data

import com.ixvebex.android.godson.model.enums.UploadQualityEnum

data class UploadQuality(
    val uploadQualityEnum: UploadQualityEnum,
    val longerEdge: Int,
    val quality: Int
) {
    companion object {
        /**
         * Copies size and quality straight from the enum constant, so each preset's numbers are
         * defined only in UploadQualityEnum.
         */
        fun getPresetUploadQualityByEnum(uploadQualityEnum: UploadQualityEnum): UploadQuality =
            UploadQuality(
                uploadQualityEnum,
                uploadQualityEnum.size,
                uploadQualityEnum.quality
            )

        /**
         * A getter rather than a stored value, so each access builds a new HD preset; data-class
         * equality still makes every result equal.
         */
        val default get() = getPresetUploadQualityByEnum(UploadQualityEnum.UPLOAD_QUALITY_HD)
    }
}
