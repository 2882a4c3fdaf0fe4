/*
 * An image mission whose source image, read through retrieveSource, is compressed at
 * compressQuality. The source width, height, CRC-64 and rotation describe the input.
 * compressOutputData holds the compressed size, rotation, URL and uuid, and stays null until it is
 * set.
 */
package com.ixvebex.android.godson.core_business.data.mission

import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager
import com.ixvebex.android.godson.model.data.UploadQuality

interface ImageCompressibleMission : IImageMission {

    class CompressSuccessData(
        var compressedWidth: Int,
        var compressedHeight: Int,
        var compressedSize: Long,
        var compressedRotateDegree: Int,
        var compressedImageUrl: String,
        var uuid: String
    )

    val sourceImageUrl: String
    val sourceWidth: Int
    val sourceHeight: Int
    val sourceCrc64Code: Long
    val sourceRotate: Int
    val compressQuality: UploadQuality
    val retrieveSource: ObjectCacheManager.ObjectDataSource

    var compressOutputData: CompressSuccessData?

}
