/*
 * Models one media upload job that runs as an ordered chain of tasks: an optional duplicate check,
 * optional fetch of the original object, optional AI pick, compression for JPEG/RAW or resampling
 * for video, then upload and confirmation. Each task's interface is backed by a private nullable
 * field. Tasks write their output through the matching setter, and later getters such as localUrl,
 * uploadUuid and sourceCrc64Code read it back. Several of those getters use `!!`, so they throw if
 * read before the earlier step has stored its data. Missions can be saved to an
 * UploadMissionCheckpoint and rebuilt from one.
 */
package com.ixvebex.android.godson.core_business.data.mission.impl

import android.util.Log
import com.ixvebex.android.common_support.util.GodsonLogWriter
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.core.infrastructure.ObjectCacheManager
import com.ixvebex.android.godson.core_business.data.mission.AiPickMission
import com.ixvebex.android.godson.core_business.data.mission.CheckpointSavable
import com.ixvebex.android.godson.core_business.data.mission.DuplicateCheckableMission
import com.ixvebex.android.godson.core_business.data.mission.FileUploadableMission
import com.ixvebex.android.godson.core_business.data.mission.IImageMission
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.data.mission.ImageCompressibleMission
import com.ixvebex.android.godson.core_business.data.mission.MissionCheckpoint
import com.ixvebex.android.godson.core_business.data.mission.OriginalImageRetrievableMission
import com.ixvebex.android.godson.core_business.data.mission.UploadConfirmableMission
import com.ixvebex.android.godson.core_business.data.mission.VideoResamplableMission
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.manager.TaskType
import com.ixvebex.android.godson.core_business.model.mission.MissionRoutine
import com.ixvebex.android.godson.core_business.model.mission.MissionStage
import com.ixvebex.android.godson.core_business.model.mission.SingleSubRoutine
import com.ixvebex.android.godson.core_business.model.mission.impl.AbstractImageMission
import com.ixvebex.android.godson.core_business.service.brworker.DuplicateCheckStatus
import com.ixvebex.android.godson.model.data.Exif
import com.ixvebex.android.godson.model.data.UploadQuality
import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.model.enums.UploadQualityEnum
import kotlin.reflect.KClass

/**
 * Exposes one property pair for each mission interface it implements. Retrieve, compress, resample
 * and upload output all start as null and are filled in as the routine runs.
 */
open class UploadMission : AbstractImageMission,
    IImageMission,
    DuplicateCheckableMission,
    OriginalImageRetrievableMission,
    ImageCompressibleMission,
    VideoResamplableMission,
    FileUploadableMission,
    UploadConfirmableMission,
    AiPickMission {

    // Restores a mission from its saved checkpoint
    constructor(checkPoint: UploadMissionCheckpoint) : this(
        checkPoint.missionId,
        checkPoint.imageKey,
        checkPoint.objectRef,
        checkPoint.filename,
        FlashFileTypeMode.getByValue(checkPoint.fileTypeValue),
        checkPoint.objectFormat,
        checkPoint.imageWidth,
        checkPoint.imageHeight,
        checkPoint.albumId,
        checkPoint.categoryId,
        checkPoint.deviceSerialNumber,
        UploadQuality(
            UploadQualityEnum.getEnumByValue(checkPoint.uploadQualityEnum),
            checkPoint.uploadQualityLongerEdge,
            checkPoint.uploadQualityValue
        ),
        UploadMode.getEnumByValue(checkPoint.uploadModeValue),
        IMission.MissionPriority.getEnumByValue(checkPoint.priorityValue),
        MissionStage.getStageByStageNumber(checkPoint.stage),
        checkPoint.shouldCheckDuplicate == 1,
        checkPoint.shouldAIPick == 1,
        checkPoint.skipRetrieveOriginalObject == 1,
        TransportProtocolMode.getEnumByValue(checkPoint.tpMode),
        CHECKPOINT_RESTORE_BATCH_ID
    ) {
        // Retrieved-original data is rebuilt only when the checkpoint holds a non-empty path.
        // Otherwise it stays null, and the IImageMission getters return their fallbacks.
        if (checkPoint.originalPath != "") {
            // Marked as coming from CACHE because the data is restored from a checkpoint, not
            // fetched live.
            _retrieveOriginalImageData = OriginalImageRetrievableMission.RetrieveOriginalSuccessData(
                checkPoint.originalPath,
                checkPoint.crc64Code,
                Exif.parseFromJson(checkPoint.exif),
                checkPoint.thumbnailPath,
                ObjectCacheManager.ObjectDataSource.CACHE,
                checkPoint.extraInfo
            )
        }
        // Runs after the delegated constructor has finished, so the checkpoint's creation time is
        // applied last.
        modifyCreateTime(checkPoint.createTime)
    }

    /**
     * Both public constructors delegate here. The id and stage are explicit parameters so a
     * checkpoint can restore them, while a new mission gets a generated id and INITIALIZED.
     */
    private constructor(
        missionId: String,
        imageKey: String,
        objectRef: Long,
        filename: String,
        fileType: FlashFileTypeMode,
        objectFormat: Int,
        imageWidth: Int,
        imageHeight: Int,
        albumId: Long,
        categoryId: Long,
        deviceSerialNumber: String,
        uploadQuality: UploadQuality,
        uploadMode: UploadMode,
        priority: IMission.MissionPriority,
        stage: MissionStage,
        shouldCheckDuplicate: Boolean,
        shouldAIPick: Boolean,
        skipRetrieveOriginalObject: Boolean,
        tpMode: TransportProtocolMode,
        uploadBatchId: Long?
    ) : super(missionId, imageKey, objectRef, deviceSerialNumber, priority, stage) {
        _filename = filename
        _fileType = fileType
        this.objectFormat = objectFormat
        this.imageWidth = imageWidth
        this.imageHeight = imageHeight
        _albumId = albumId
        _categoryId = categoryId
        this.uploadQuality = uploadQuality
        _uploadMode = uploadMode
        this.shouldCheckDuplicate = shouldCheckDuplicate
        this.shouldAIPick = shouldAIPick
        this.skipRetrieveOriginalObject = skipRetrieveOriginalObject
        this.tpMode = tpMode
        _uploadBatchId = uploadBatchId
    }

    /**
     * For a new mission, the id is derived from album, category and key. For example, albumId 5,
     * categoryId 7 and imageKey "abc" give "UM=5-7-abc", so the same image in the same album and
     * category always gets the same id.
     */
    constructor(
        imageKey: String,
        objectRef: Long,
        filename: String,
        fileType: FlashFileTypeMode,
        objectFormat: Int,
        imageWidth: Int,
        imageHeight: Int,
        albumId: Long,
        categoryId: Long,
        deviceSerialNumber: String,
        uploadQuality: UploadQuality,
        uploadMode: UploadMode,
        priority: IMission.MissionPriority,
        shouldCheckDuplicate: Boolean,
        shouldAIPick: Boolean,
        skipRetrieveOriginalObject: Boolean,
        tpMode: TransportProtocolMode,
        uploadBatchId: Long?
    ) : this(
        generateMissionId(albumId, categoryId, imageKey),
        imageKey,
        objectRef,
        filename,
        fileType,
        objectFormat,
        imageWidth,
        imageHeight,
        albumId,
        categoryId,
        deviceSerialNumber,
        uploadQuality,
        uploadMode,
        priority,
        MissionStage.INITIALIZED,
        shouldCheckDuplicate,
        shouldAIPick,
        skipRetrieveOriginalObject,
        tpMode,
        uploadBatchId
    )

    /**
     * Making the companion CheckpointSavable lets callers find the checkpoint class without having
     * a mission instance.
     */
    companion object : CheckpointSavable {
        override val checkPointKClass = UploadMissionCheckpoint::class

        // Every mission rebuilt from a checkpoint gets this batch id instead of the one it was
        // created with.
        private const val CHECKPOINT_RESTORE_BATCH_ID = 1L

        // 3,600,000 ms is one hour; customizeTimeout returns it for video missions.
        private const val MILLISECOND_IN_ONE_HOUR = 3_600_000L

        private fun generateMissionId(albumId: Long, categoryId: Long, key: String): String =
            "${MISSION_TAG}=${albumId}-${categoryId}-${key}"

        private const val MISSION_TAG = "UM"
    }

    /**
     * Builds the task list in a fixed order. For a JPEG with duplicate checking on, original
     * retrieval not skipped and AI pick off, the order is CHECK_DUPLICATE, GET_DETAIL,
     * COMPRESS_IMAGE, UPLOAD_IMAGE, CONFIRM_UPLOAD.
     */
    override fun initRoutine(): MissionRoutine {
        val routine = MissionRoutine()
        if (shouldCheckDuplicate) {
            routine.addSubRoutine(SingleSubRoutine(TaskType.CHECK_DUPLICATE))
        }
        if (!skipRetrieveOriginalObject) {
            routine.addSubRoutine(SingleSubRoutine(TaskType.GET_DETAIL))
        }
        if (shouldAIPick) {
            routine.addSubRoutine(SingleSubRoutine(TaskType.AI_PICK))
        }
        // Only JPEG and RAW are compressed and only VIDEO is resampled. Any other file type gets
        // neither step, so neither compress nor resample output is ever set for it.
        if (_fileType == FlashFileTypeMode.JPEG || _fileType == FlashFileTypeMode.RAW) {
            routine.addSubRoutine(SingleSubRoutine(TaskType.COMPRESS_IMAGE))
        } else if (_fileType == FlashFileTypeMode.VIDEO) {
            routine.addSubRoutine(SingleSubRoutine(TaskType.RESAMPLE_VIDEO))
        }
        // Upload and confirmation are added for every file type, and always last, because they
        // consume the output of the earlier steps.
        routine.addSubRoutine(SingleSubRoutine(TaskType.UPLOAD_IMAGE))
            .addSubRoutine(SingleSubRoutine(TaskType.CONFIRM_UPLOAD))
        return routine
    }

    //==========================================================
    //                  DuplicateCheckableMission
    //==========================================================
    override var duplicateCheckedStatus: DuplicateCheckStatus
        get() = _duplicateCheckedStatus
        set(status) {
        _duplicateCheckedStatus = status
    }

    /**
     * Stays null until a duplicate-handling step sets it. Being nullable means "not decided" can
     * be told apart from true or false.
     */
    override var isDuplicateButForceContinue: Boolean?
        get() {
        return _duplicateButForceContinue
    }
        set(force) {
        _duplicateButForceContinue = force
    }

    override var duplicateImageUrl: String?
        get() = _duplicateImageUrl
        set(url) {
        _duplicateImageUrl = url
    }

    val shouldCheckDuplicate: Boolean
    private var _duplicateButForceContinue: Boolean? = null
    private var _duplicateImageUrl: String? = null
    /**
     * Starts as NOT_CHECK; only the setter above changes it.
     */
    private var _duplicateCheckedStatus: DuplicateCheckStatus = DuplicateCheckStatus.NOT_CHECK

    //==========================================================
    //                  FileUploadableMission
    //==========================================================
    private var _uploadedFileData: FileUploadableMission.UploadSuccessData? = null

    /**
     * Passes through the extraInfo from the retrieved original, or returns an empty string when
     * nothing has been retrieved yet.
     */
    override val extraInfo: String
        get() = (_retrieveOriginalImageData?.extraInfo ?: "")

    override var uploadOutputData: FileUploadableMission.UploadSuccessData?
        get() = _uploadedFileData
        set(data) {
        _uploadedFileData = data
    }

    //==========================================================
    //              UploadConfirmableMission
    //==========================================================
    private var _confirmedIxvebexId: String? = null

    /**
     * Throws if read before confirmedIxvebexId has been set.
     */
    override var confirmedIxvebexId: String?
        get() = _confirmedIxvebexId!!
        set(ixvebexId) {
        _confirmedIxvebexId = ixvebexId
    }

    //==========================================================
    //              ImageCompressibleMission
    //==========================================================
    private var _compressedImageData: ImageCompressibleMission.CompressSuccessData? = null

    /**
     * This one value drives both image compression and video resampling: the longer edge becomes
     * targetWidth, the quality value becomes resampleQuality, and the enum name becomes
     * targetResolutionName.
     */
    open val uploadQuality: UploadQuality

    override val compressQuality: UploadQuality get() = uploadQuality

    override var compressOutputData: ImageCompressibleMission.CompressSuccessData?
        get() = _compressedImageData
        set(data) {
        _compressedImageData = data
    }

    //==========================================================
    //              VideoResamplableMission
    //==========================================================
    private val imageWidth: Int
    /**
     * The source dimensions given at construction are also the fallback for uploadedWidth and
     * uploadedHeight when no compression output exists.
     */
    private val imageHeight: Int
    val objectFormat: Int
    private var _resampledVideoData: VideoResamplableMission.ResampledSuccessData? = null

    override var resampleOutputData: VideoResamplableMission.ResampledSuccessData?
        get() = _resampledVideoData
        set(data) {
        _resampledVideoData = data
    }

    //==========================================================
    //              OriginalImageRetrievableMission
    //==========================================================
    val skipRetrieveOriginalObject: Boolean

    /**
     * Shared source for sourceImageUrl, exif, captureDate, retrieveSource, sourceCrc64Code,
     * sourceRotate and extraInfo. It is set either by the checkpoint constructor or through
     * retrieveOriginalImageOutputData.
     */
    private var _retrieveOriginalImageData: OriginalImageRetrievableMission.RetrieveOriginalSuccessData? = null

    override var retrieveOriginalImageOutputData: OriginalImageRetrievableMission.RetrieveOriginalSuccessData?
        get() = _retrieveOriginalImageData
        set(data) {
        _retrieveOriginalImageData = data
    }

    //==========================================================
    //              AiPickMission
    //==========================================================
    val shouldAIPick: Boolean

    //==========================================================
    //              IImageMission
    //==========================================================
    override val sourceWidth: Int get() = imageWidth

    override val sourceHeight: Int get() = imageHeight

    /**
     * Empty until the original is retrieved; sourceVideoUrl returns this same value.
     */
    override val sourceImageUrl: String get() = _retrieveOriginalImageData?.originalPath ?: ""

    /**
     * Without retrieved EXIF, the timestamp comes from a freshly constructed Exif.
     */
    override val captureDate: String? get() = _retrieveOriginalImageData?.exif?.timestamp ?: Exif().timestamp

    override val exif: Exif get() = _retrieveOriginalImageData?.exif ?: Exif()

    /**
     * Defaults to MEMORY while nothing has been retrieved, whereas data restored from a checkpoint
     * reports CACHE.
     */
    override val retrieveSource: ObjectCacheManager.ObjectDataSource get() =
        _retrieveOriginalImageData?.retrieveSource ?: ObjectCacheManager.ObjectDataSource.MEMORY

    /**
     * Throws if read before the original has been retrieved or restored.
     */
    override val sourceCrc64Code: Long get() = _retrieveOriginalImageData!!.crc64Code

    /**
     * Without retrieved EXIF this defaults to 0 degrees, as getUploadedRotateDegree does.
     */
    override val sourceRotate: Int get() = _retrieveOriginalImageData?.exif?.rotate ?: 0

    //==========================================================
    //           common properties
    //==========================================================
    private var _filename: String

    private var _fileType: FlashFileTypeMode

    private var _albumId: Long

    private var _categoryId: Long

    private var _uploadMode: UploadMode

    private var _uploadBatchId: Long?

    val tpMode: TransportProtocolMode

    /**
     * Uses a different shape from missionId: objectRef 42 with filename "a.jpg" gives
     * "UM-42-a.jpg".
     */
    override val missionName: String get() = "UM-${objectRef}-${filename}"

    override val filename: String get() = _filename

    override val fileType: FlashFileTypeMode get() = _fileType

    override val albumId: Long get() = _albumId

    override val categoryId: Long get() = _categoryId

    override val uploadMode: UploadMode get() = _uploadMode

    override val localUrl: String get() {
        // Prefers the compressed image path. If there is none, it falls back to the resampled
        // video path, and throws if neither output has been set.
        return _compressedImageData?.compressedImageUrl ?: _resampledVideoData!!.resampledVideoUrl
    }

    override val uploadBatchId: Long? get() = _uploadBatchId

    override val uploadSize: Long get() {
        // Counts only compressed image size, so a video returns 0 here, while uploadedSize reports
        // the resampled size.
        return _compressedImageData?.compressedSize ?: 0L
    }

    override val uploadUuid: String get() {
        // Uses the same preference as localUrl: the compressed image's uuid first, then the
        // resampled video's, and throws if neither exists.
        return _compressedImageData?.uuid ?: _resampledVideoData!!.uuid
    }

    /**
     * Video uploads get a one-hour timeout; every other file type returns null.
     */
    override val customizeTimeout: Long? get() {
        if (_fileType == FlashFileTypeMode.VIDEO) {
            return MILLISECOND_IN_ONE_HOUR
        }
        return null
    }

    /**
     * Builds the checkpoint from this instance; the checkpoint constructor reverses it.
     */
    override fun createMissionCheckpoint(): MissionCheckpoint {
        return UploadMissionCheckpoint(this)
    }

    /**
     * Returns the same class that the companion exposes as checkPointKClass.
     */
    override val checkpointKClass: KClass<out MissionCheckpoint> get() {
        return UploadMissionCheckpoint::class
    }

    /**
     * Every UploadMission is checkpointed, whatever its file type or options.
     */
    override fun shouldUseCheckpoint(): Boolean {
        return true
    }

    //==========================================================
    //           VideoResamplableMission override
    //==========================================================
    override val videoKey: String get() {
        // Videos reuse the image key as their identity.
        return imageKey
    }

    override val sourceVideoUrl: String get() {
        return sourceImageUrl
    }

    /**
     * Named width, but this is the quality's longer edge, whichever side that turns out to be.
     */
    override val targetWidth: Int get() {
        return uploadQuality.longerEdge
    }

    override val resampleQuality: Int get() {
        return uploadQuality.quality
    }

    override val targetResolutionName: String get() {
        return uploadQuality.uploadQualityEnum.name
    }

    /**
     * Falls back to the source height for videos, or before compression has finished.
     */
    override val uploadedHeight: Int get() =
        _compressedImageData?.compressedHeight ?: imageHeight

    override val uploadedWidth: Int get() =
        _compressedImageData?.compressedWidth ?: imageWidth

    override val uploadedSize: Long get() {
        // Prefers the compressed size, then the resampled size, and throws if neither step has
        // produced output.
        return _compressedImageData?.compressedSize ?: _resampledVideoData!!.resampledSize
    }

    override val uploadedCrc64Code: Long get() {
        // Available only after upload output has been stored; throws before that.
        return _uploadedFileData!!.uploadedCrc64Code
    }

    override val uploadedRotateDegree: Int get() {
        // Defaults to 0 when nothing has been compressed, matching the sourceRotate fallback.
        return _compressedImageData?.compressedRotateDegree ?: 0
    }

    /**
     * Marks error stages red and others green, and logs final stages at INFO and all others at
     * VERBOSE. For example, a move to a final stage that is not an error is logged at INFO with a
     * green mark, the stage's display name, the priority short name, the mission id and the
     * previous stage.
     */
    override fun writeLogAfterStageSet(oldStage: MissionStage, newStage: MissionStage) {
        val emoji = if (newStage.error) "🔴" else "🟢"
        val level = if (newStage.isFinalStage) Log.INFO else Log.VERBOSE
        GodsonLogWriter.writeLog(
            level, "StageUpdate",
            "$emoji ${newStage.displayName} " +
                    "[Mission[${priority.shortName}](${missionId}) stage change from $oldStage]",
            null
        )
    }
}
