/*
 * Stores one album's upload settings as a LitePal row, keyed by albumId, with the quality, mode
 * and type defaults taken from their enums.
 */
package com.ixvebex.android.godson.model.data

import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.model.enums.UploadQualityEnum
import com.ixvebex.android.godson.model.enums.UploadTypeEnum

import org.litepal.crud.LitePalSupport

class ActivityAlbumData : LitePalSupport() {
    var albumId: Long = 0
    /**
     * Each setting holds the enum's value rather than the enum itself, so the row stores plain
     * values; quality starts at HD.
     */
    var uploadQualityEnum = UploadQualityEnum.UPLOAD_QUALITY_HD.value
    var uploadQualityLoggerEdge = 0
    var uploadQualityValue = 0
    var uploadMode = UploadMode.UPLOAD_MODE_SHOOT.value
    var uploadType = UploadTypeEnum.PHOTO.value
    override fun toString(): String {
        return "ActivityAlbumData(albumId=$albumId, uploadQualityEnum=$uploadQualityEnum, uploadQualityLoggerEdge=$uploadQualityLoggerEdge, uploadQualityValue=$uploadQualityValue, uploadMode=$uploadMode, uploadType=$uploadType)"
    }
}
