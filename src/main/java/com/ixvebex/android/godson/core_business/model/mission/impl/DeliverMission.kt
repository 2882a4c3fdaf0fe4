/*
 * Delivers one image through the steps its routine lists. Each step result is stored through an
 * output property (retrieveOriginalImageOutputData, compressOutputData or uploadOutputData) and is
 * read back through derived getters such as sourceImageUrl, localUrl and uploadUuid. Several of
 * those getters throw if their step has not stored data yet. The fixed inputs (filename, album,
 * size, file type, quality and ixvebexId) arrive through the constructor and have no setters.
 */
package com.ixvebex.android.godson.core_business.model.mission.impl

import com.ixvebex.android.godson.core_business.data.mission.OriginalImageRetrievableMission.RetrieveOriginalSuccessData
import com.ixvebex.android.godson.core_business.data.mission.ImageCompressibleMission.CompressSuccessData
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager
import com.ixvebex.android.godson.core_business.data.mission.DeliverConfirmableMission
import com.ixvebex.android.godson.core_business.data.mission.FileUploadableMission
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.data.mission.ImageCompressibleMission
import com.ixvebex.android.godson.core_business.data.mission.OriginalImageRetrievableMission
import com.ixvebex.android.godson.core_business.manager.TaskType
import com.ixvebex.android.godson.core_business.model.mission.MissionRoutine
import com.ixvebex.android.godson.core_business.model.mission.MissionStage
import com.ixvebex.android.godson.core_business.model.mission.SingleSubRoutine
import com.ixvebex.android.godson.model.data.UploadQuality

class DeliverMission : AbstractImageMission, DeliverConfirmableMission,
    OriginalImageRetrievableMission, FileUploadableMission, ImageCompressibleMission {

    /**
     * New deliveries always start at INITIALIZED. The id depends only on albumId, imageKey and
     * ixvebexId, so the same image for the same album and ixvebexId yields an equal id.
     */
    constructor(
        imageKey: String,
        objectRef: Long,
        filename: String,
        imageWidth: Int,
        imageHeight: Int,
        albumId: Long,
        ixvebexId: Long,
        fileTypeMode: FlashFileTypeMode,
        deviceSerialNumber: String,
        uploadQuality: UploadQuality,
        priority: IMission.MissionPriority
    ) : this(
        generateMissionId(albumId, imageKey, ixvebexId),
        imageKey,
        objectRef,
        filename,
        imageWidth,
        imageHeight,
        albumId,
        ixvebexId,
        fileTypeMode,
        deviceSerialNumber,
        uploadQuality,
        priority,
        MissionStage.INITIALIZED
    )

    /**
     * This body runs after the field initializers further down, so the values assigned here
     * replace their 0 and empty defaults. _uploadQuality and _fileTypeMode have no defaults and
     * depend on this body to set them.
     */
    private constructor(
        missionId: String,
        imageKey: String,
        objectRef: Long,
        filename: String,
        imageWidth: Int,
        imageHeight: Int,
        albumId: Long,
        ixvebexId: Long,
        fileTypeMode: FlashFileTypeMode,
        deviceSerialNumber: String,
        uploadQuality: UploadQuality,
        priority: IMission.MissionPriority,
        stage: MissionStage
    ) : super(missionId, imageKey, objectRef, deviceSerialNumber, priority, stage) {
        this._filename = filename
        this._albumId = albumId
        this._imageWidth = imageWidth
        this._imageHeight = imageHeight
        this._fileTypeMode = fileTypeMode
        this._uploadQuality = uploadQuality
        this._ixvebexId = ixvebexId
    }

    /**
     * The order of addSubRoutine calls sets the step order: detail, compress, upload, then confirm
     * delivery.
     */
    override fun initRoutine(): MissionRoutine {
        val missionRoutine = MissionRoutine()
        missionRoutine
            .addSubRoutine(SingleSubRoutine(TaskType.GET_DETAIL))
            .addSubRoutine(SingleSubRoutine(TaskType.COMPRESS_IMAGE))
            .addSubRoutine(SingleSubRoutine(TaskType.UPLOAD_IMAGE))
            .addSubRoutine(SingleSubRoutine(TaskType.CONFIRM_DELIVER))
        return missionRoutine
    }

    /**
     * For example, objectRef 5 and filename a.jpg give DM-5-a.jpg. The name puts a dash after DM,
     * while the mission id uses an equals sign.
     */
    override val missionName: String
        get() = "DM-" + objectRef + "-" + filename


    /*
        override variables
     */
    override val filename: String
        get() = _filename
    override val albumId: Long
        get() = _albumId
    override val sourceWidth: Int
        get() = _imageWidth
    override val sourceHeight: Int
        get() = _imageHeight
    override val fileType: FlashFileTypeMode
        get() = _fileTypeMode
    /**
     * Throws a NullPointerException until compressOutputData is set, and so does localUrl further
     * down. uploadSize instead falls back to 0.
     */
    override val uploadUuid: String
        get() = _compressedImageData!!.uuid
    override val uploadSize: Long
        get() = _compressedImageData?.compressedSize ?: 0

    /*
        override functions
     */
    override var retrieveOriginalImageOutputData: RetrieveOriginalSuccessData?
        get() {
        return _retrieveOriginalImageData
    }
        set(data) {
        _retrieveOriginalImageData = data
    }

    /**
     * Falls back to 0 degrees when no retrieve data or EXIF rotate is set. retrieveSource likewise
     * falls back to CACHE.
     */
    override val sourceRotate: Int
        get() = _retrieveOriginalImageData?.exif?.rotate ?: 0
    /**
     * Like sourceCrc64Code below, this throws until retrieveOriginalImageOutputData has been set.
     */
    override val sourceImageUrl: String
        get() = _retrieveOriginalImageData!!.originalPath
    override val sourceCrc64Code: Long
        get() = _retrieveOriginalImageData!!.crc64Code
    override val retrieveSource: ObjectCacheManager.ObjectDataSource
        get() = _retrieveOriginalImageData?.retrieveSource ?: ObjectCacheManager.ObjectDataSource.CACHE

    /*
        override variables
     */
    override val localUrl: String
        get() = _compressedImageData!!.compressedImageUrl
    override val compressQuality: UploadQuality
        get() = _uploadQuality

    /*
        override functions
     */
    override var compressOutputData: CompressSuccessData?
        set(data) {
        _compressedImageData = data
    }
        get() {
        return _compressedImageData
    }

    /*
        Upload task
    */

    override var uploadOutputData: FileUploadableMission.UploadSuccessData?
        set(data) {
        _uploadedFileData = data
    }
        get() {
        return _uploadedFileData
    }


    /*
        Variables and functions for mission itself
     */

    private var _ixvebexId: Long = 0

    override val ixvebexId: Long
        get() = _ixvebexId

    /**
     * This field is not private, so other code can read or replace the retrieve result directly.
     * It is the same storage that retrieveOriginalImageOutputData and the source getters use.
     */
    var _retrieveOriginalImageData: RetrieveOriginalSuccessData? = null
    private var _uploadedFileData: FileUploadableMission.UploadSuccessData? = null
    private var _compressedImageData: CompressSuccessData? = null
    private var _filename: String = ""
    private var _albumId: Long = 0
    private var _imageWidth: Int = 0
    private var _imageHeight: Int = 0
    private var _uploadQuality: UploadQuality
    private var _fileTypeMode: FlashFileTypeMode

    /**
     * Null for every delivery mission.
     */
    override val customizeTimeout: Long?
        get() = null

    companion object {
        private const val TAG = "DeliverMission"

        private const val MISSION_TAG = "DM"

        private fun generateMissionId(
            albumId: Long,
            imageKey: String,
            ixvebexId: Long
        ): String {
            // For example, albumId 12, imageKey k1 and ixvebexId 7 give DM=12-k1-7.
            return MISSION_TAG + "=" + albumId + "-" + imageKey + "-" + ixvebexId
        }
    }

}
