/*
 * An album-bound image mission that holds what an upload confirmation needs: the uploaded CRC-64,
 * dimensions, size and rotation, plus the file type, mode, quality, uuid and optional Exif.
 * ServerAlbumImage copies these values. confirmedIxvebexId stays null until a confirmation id is
 * stored.
 */
package com.ixvebex.android.godson.core_business.data.mission

import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.model.data.Exif
import com.ixvebex.android.godson.model.data.UploadQuality
import com.ixvebex.android.godson.model.enums.UploadMode

interface UploadConfirmableMission : IAlbumMission, IImageMission {

    val filename: String


    val uploadedCrc64Code: Long
    val fileType: FlashFileTypeMode
    val uploadMode: UploadMode
    val uploadUuid: String

    val uploadedHeight: Int
    val uploadedWidth: Int
    val uploadedSize: Long
    val exif: Exif?
    val compressQuality: UploadQuality
    val uploadedRotateDegree: Int

    /**
     * Kept as a String, like StatusSyncSuccessData.ixvebexId, not as a Long.
     */
    var confirmedIxvebexId: String?

}
