/*
 * Flattens an UploadConfirmableMission and its optional Exif into the fields of an upload
 * confirmation. Every value is copied once, at construction, so later changes to the mission are
 * not reflected.
 */
package com.ixvebex.android.godson.core_business.data

import com.ixvebex.android.godson.core_business.data.mission.UploadConfirmableMission
import com.ixvebex.android.godson.model.data.Exif
import java.util.Locale

class ServerAlbumImage(mission: UploadConfirmableMission, exif: Exif?) {
    companion object {
        private const val CONFIRM_API_VERSION = 1

        /**
         * Takes the text after the last dot and upper-cases it with Locale.ROOT, so the result
         * does not depend on the device language. For example, "a.b.jpg" with uuid "u1" gives
         * "u1.JPG". A name with no dot uses the whole name, so "raw" gives "u1.RAW".
         */
        fun getUuidWithExtension(filename: String, uuid: String): String {
            return uuid + "." + filename.split('.')[filename.split('.').size - 1].uppercase(Locale.ROOT)
        }
    }

    /**
     * The CRC-64 and the rotation are sent as decimal strings, while height, width and size keep
     * their numeric types.
     */
    val crc64Code = mission.uploadedCrc64Code.toString()
    val fileType = mission.fileType.type
    val uuid = getUuidWithExtension(mission.filename, mission.uploadUuid)
    val rotate = mission.uploadedRotateDegree.toString()
    val serialNumber = mission.deviceSerialNumber
    val filename = mission.filename
    val key = mission.imageKey
    val chooseMode = mission.uploadMode.value
    val compressMode = mission.compressQuality.uploadQualityEnum.value
    val currentHeight = mission.uploadedHeight
    val currentWidth = mission.uploadedWidth
    val currentSize = mission.uploadedSize
    val isFrameCut = 1
    var isTranscode = 0
        private set // 是否转码
    /**
     * All Exif-derived fields are null when no Exif was given.
     */
    val timestamp = exif?.timestamp
    val model = exif?.model
    val quality = mission.compressQuality.quality
    val fnumber = exif?.fnumber
    val exposure = exif?.exposure
    val focal = exif?.focal
    val iso = exif?.iso
    val lat = exif?.lat
    val lon = exif?.lon
    val alt = exif?.alt
    val pathVersion = CONFIRM_API_VERSION

}
