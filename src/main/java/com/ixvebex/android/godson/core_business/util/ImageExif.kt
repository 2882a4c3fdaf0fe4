/*
 * Reads EXIF tags from the image at a file path into an Exif model. The orientation tag becomes a
 * rotation in degrees. GPS rationals become signed decimal degrees through score2dimensionality,
 * and the date tag becomes an epoch-millisecond string. Most fields are written only when their
 * tag is present, so otherwise they keep their Exif defaults. Any exception ends the filling, and
 * the partly filled object is still returned.
 */
package com.ixvebex.android.godson.core_business.util

import android.media.ExifInterface
import com.ixvebex.android.godson.model.data.Exif
import java.text.SimpleDateFormat
import kotlin.math.pow

object ImageExif {

    fun getImageExif(originalPath: String): Exif {
        val exif = Exif()
        val rotate: Int
        try {
            val exifInterface = ExifInterface(originalPath)
            val model = exifInterface.getAttribute(ExifInterface.TAG_MODEL)
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            // Only the three pure rotations are mapped. Every other orientation, including
            // mirrored ones and a missing tag, gives 0.
            rotate = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
            val exposure = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME)
            val gpsLat = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE)
            val gpsLon = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)
            val gpsLatRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)
            val gpsLonRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)
            val gpsAlt = exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE)
            val aperture = exifInterface.getAttribute(ExifInterface.TAG_APERTURE_VALUE)
            val focal = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH)
            val iso = exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS)
            val dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME)
            val icc = exifInterface.getAttribute(ExifInterface.TAG_COLOR_SPACE)
            val width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)
            val height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)

            // The EXIF date is parsed in the device's default time zone and stored as milliseconds
            // since the epoch. When the tag is missing, the timestamp is an empty string. Text
            // that doesn't match the pattern throws before any field is assigned.
            val timeStampStr = if (dateTime != null) {
                SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(dateTime).time.toString()
            } else {
                ""
            }

            // getAttributeInt returns 0 for a missing tag, so zero is treated as absent and leaves
            // the default in place.
            if (width != 0) exif.width = width
            if (height != 0) exif.height = height
            if (model != null) exif.model = model
            // The reference letter carries the hemisphere: "S" makes latitude negative and "W"
            // makes longitude negative. Any other value, or null, keeps the value positive.
            if (gpsLat != null) exif.lat = (if (gpsLatRef == "S") -score2dimensionality(gpsLat) else score2dimensionality(gpsLat)).toString()
            if (gpsLon != null) exif.lon = (if (gpsLonRef == "W") -score2dimensionality(gpsLon) else score2dimensionality(gpsLon)).toString()
            if (gpsAlt != null) exif.alt = gpsAlt
            exif.rotate = rotate
            if (aperture != null) exif.fnumber = aperture
            if (exposure != null) exif.exposure = exposure
            if (focal != null) exif.focal = focal
            if (iso != null) exif.iso = iso
            exif.timestamp = timeStampStr
            // Unlike the other tags, the colour-space value is assigned even when it is null.
            exif.icc = icc

        } catch (e: Exception) {
        }
        // Also reached after a caught exception, in which case any field not assigned before the
        // failure keeps its Exif default.
        return exif
    }

    /**
     * Converts an EXIF rational coordinate ("d/1,m/1,s/1") to decimal degrees.
     */
    private fun score2dimensionality(coordinate: String?): Double {
        // A null coordinate counts as zero degrees.
        if (coordinate == null) return 0.00
        val parts = coordinate.split(",")
        var result = 0.00
        var index = 0
        // Part i is divided by 60^i: for "30/1,15/1,36/1" that gives 30 + 15/60 + 36/3600 = 30.26.
        // Extra parts would add ever smaller terms.
        while (index < parts.size) {
            val rat = parts[index].split("/")
            // Each part must hold a '/'. Otherwise rat[1] throws, and the caller's catch ends the
            // whole read.
            result += rat[0].toDouble() / rat[1].toDouble() / 60.0.pow(index.toDouble())
            index++
        }
        return result
    }
}
