/*
 * An image mission that retrieves the original file of the given fileType. When set,
 * retrieveOriginalImageOutputData carries the path, CRC-64 and Exif, plus an optional thumbnail
 * path, source and extra info. customizeTimeout is nullable.
 */
package com.ixvebex.android.godson.core_business.data.mission

import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager
import com.ixvebex.android.godson.model.data.Exif

interface OriginalImageRetrievableMission : IImageMission {
    class RetrieveOriginalSuccessData(
        val originalPath: String,
        val crc64Code: Long,
        val exif: Exif,
        val thumbnailPath: String?,
        val retrieveSource: ObjectCacheManager.ObjectDataSource?,
        val extraInfo: String?
    )

    val fileType: FlashFileTypeMode

    var retrieveOriginalImageOutputData: RetrieveOriginalSuccessData?
    val customizeTimeout: Long?

}
