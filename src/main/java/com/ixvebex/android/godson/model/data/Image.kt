/*
 * Tracks one image's upload and processing state on top of Media, reconciling a locally set status
 * with timestamped status updates from the server. Callers set localStatus, which also becomes the
 * visible status. updateServerSideStatus drops updates older than the last one applied. A newer
 * update is always recorded in serverSideStatus, but it replaces the visible status only while the
 * local status is outside the uploading and upload-error groups. Instances come only from
 * constructNewInstance, start with the placeholder filename, and sort by descending priority.
 */
package com.ixvebex.android.godson.model.data

import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.model.enums.ImageStatusEnum
import com.ixvebex.android.godson.model.enums.ImageStatusGroup

class Image private constructor(serialNumber: String, level: Int, objectRef: Long) :Media(serialNumber, level, objectRef), Comparable<Image> {

    var category: AppLocalCategory? = null


    var objectFormat: Int = 0

    var protectedStatus = 0
    val objectHandle : Int = 0
    var originSize: Long = 0
    var captureDate: Long? = null
    var objectAddTime: Long? = null
    var fileType = 0
    var processingTime : Long = 0
    var progress = 0.0
    var processingProgress = 0.0
    /**
     * Time of the last applied server status. It starts at 0, so any first update with a
     * non-negative timestamp is accepted.
     */
    private var serverSideStatusTimestamp: Long = 0
    var extraInfo = ""

    var serverSideStatus: ImageStatusEnum? = null
        private set

    var thumbnailPath : String = ""



    var status: ImageStatusEnum = ImageStatusEnum.IMAGE_LOADING_INFO
        get() = field
        /**
         * The setter is private, so the visible status changes only through localStatus or
         * updateServerSideStatus.
         */
        private set(status) {
            field = status
        }

    var localStatus: ImageStatusEnum = ImageStatusEnum.IMAGE_LOADING_INFO
        set(localStatus) {
            status = localStatus
            field = localStatus
        }


    var filename: String


    var originalPath: String = ""

    var currentSize: Long = 0
    var currentWidth: Int = 0

    var currentHeight: Int = 0

    var width: Int = 0
    var height: Int = 0
    var thumbnailWidth : Int? = null
    var thumbnailHeight : Int? = null
    var hasThumbnailSizeFixedByOrientation: Boolean = false

    fun updateServerSideStatus(statusToUpdate: ImageStatusEnum, updateTimestamp: Long) {
        // Equal timestamps pass this check, so a second update carrying the same time replaces the
        // first.
        if (updateTimestamp >= serverSideStatusTimestamp) {
            serverSideStatusTimestamp = updateTimestamp
            serverSideStatus = statusToUpdate
            // A local upload state takes precedence over the server side status
            if (setOf(ImageStatusGroup.UPLOADING, ImageStatusGroup.UPLOAD_ERROR).contains(localStatus.group)) return
            status = statusToUpdate
        } else {
            GL.v(TAG, "Receiving an out-date server side status.")
        }
    }

    override operator fun compareTo(other: Image): Int {
        // The order is reversed: an image with priority 5 compares as less than one with priority
        // 2, so sorting puts the higher priority first.
        return if (priority > other.priority) -1 else if (priority == other.priority) 0 else 1
    }

    override fun toString(): String {
        return "I(objectRef: $objectRef, key: $key, filename: $filename, level: $level, status：$status"
    }

    fun getDescription(): String {
        return "I(objectRef: $objectRef, key: $key, filename: $filename, currentSize: $currentSize, width:$width, height:$height, level: $level, status：$status"
    }

    init {
        filename = DEFAULT_FILENAME
    }

    companion object {
        const val DEFAULT_FILENAME = "???"


        private const val TAG = "Image"



        fun constructNewInstance(serialNumber: String, objectRef: Long, objectLevel: Int): Image {
            return Image(serialNumber, objectLevel, objectRef)
        }
    }
}
