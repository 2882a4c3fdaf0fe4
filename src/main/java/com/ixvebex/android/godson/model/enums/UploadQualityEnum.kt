/*
 * Upload quality levels for photos (codes 1 to 6) and videos (codes 101 to 106), each with quality
 * and size values; only the two CUSTOMIZE entries have isPreset false.
 */
package com.ixvebex.android.godson.model.enums

enum class UploadQualityEnum(
    val value: Int,
    val quality: Int,
    val size: Int,
    val isVideo: Boolean,
    val isPreset: Boolean = true
) {
    UPLOAD_QUALITY_SD(1, 90, 2000, false),
    UPLOAD_QUALITY_HD(2, 90, 3000, false),
    UPLOAD_QUALITY_UHD(3, 95, 4000, false),
    UPLOAD_QUALITY_OD(4, 100, 0, false),
    UPLOAD_QUALITY_RAW(5, 100, 0, false),
    UPLOAD_QUALITY_CUSTOMIZE(6, 0, 0, false, false),

    UPLOAD_QUALITY_VIDEO_720P(101, 0, 1280, true),
    UPLOAD_QUALITY_VIDEO_1080P(102, 20, 1920, true),
    UPLOAD_QUALITY_VIDEO_2K(103, 50, 2560, true),
    UPLOAD_QUALITY_VIDEO_4K(104, 100, 4096, true),
    UPLOAD_QUALITY_VIDEO_FULL(105, 100, 0, true),
    UPLOAD_QUALITY_VIDEO_CUSTOMIZE(106, 0, 0, true, false);

    companion object {
        /**
         * Linear search by code; any code with no match, such as 0 or 7, gives UPLOAD_QUALITY_OD.
         */
        fun getEnumByValue(value: Int) = values().find { value == it.value } ?: UPLOAD_QUALITY_OD
    }
}
