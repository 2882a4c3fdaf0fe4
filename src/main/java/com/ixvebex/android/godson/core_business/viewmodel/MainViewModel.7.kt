package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.app_base.livedata.NonNullLiveData
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.IWebSocketListener
import com.ixvebex.android.godson.core.cameras.ICamera
import com.ixvebex.android.godson.core.cameras.PtpCamera
import com.ixvebex.android.godson.core.constants.enums.FlashFileTypeMode
import com.ixvebex.android.godson.core.dtos.PtpObjectDTO
import com.ixvebex.android.godson.core.event.CameraObjectChangedEvent
import com.ixvebex.android.godson.core.event.ObjectAddedEvent
import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core_business.data.mission.IMission
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.event.CameraTimeErrorEvent
import com.ixvebex.android.godson.core_business.manager.MissionManager
import com.ixvebex.android.godson.core_business.manager.MissionManagerListener
import com.ixvebex.android.godson.core_business.manager.StartMissionResult
import com.ixvebex.android.godson.core_business.manager.StartMissionResultCode
import com.ixvebex.android.godson.model.data.Album
import com.ixvebex.android.godson.model.data.Camera
import com.ixvebex.android.godson.model.data.DeliverRequirement
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.data.UploadQuality
import com.ixvebex.android.godson.model.enums.ImageStatusEnum
import com.ixvebex.android.godson.model.enums.UploadMissionStartReason
import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.model.enums.UploadQualityEnum
import com.ixvebex.android.godson.model.enums.UploadTypeEnum
import com.ixvebex.android.godson.model.remote.LogConfig

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

class MainViewModel : BaseViewModel(), IWebSocketListener, MissionManagerListener {

    companion object {
        private const val TAG = "MainViewModel"
    }

    /**
     * Holds objectRefs still waiting to reach level 1. An entry is removed once its object reports
     * level 1 or higher.
     */
    private val waitingForLevel1Set: MutableSet<Long> = Collections.synchronizedSet(HashSet<Long>())
    /**
     * Guarded by synchronizing on the set itself. It is filled only in AI-pick upload mode.
     */
    private val waitingForLevel1ThenAIPickRefSet: HashSet<Long> = HashSet()
    /**
     * Maps an image key to its queued deliver requirements. Every read or change is done while
     * holding this map's lock, and a key is removed as soon as its queue is empty.
     */
    private val waitingForLevel1ThenDeliverImageKeyRequirementMap: MutableMap<String, LinkedBlockingDeque<DeliverRequirement>> =
        HashMap()
    /**
     * Keeps only the last successfully started requirement per image key. A later success
     * overwrites an earlier one.
     */
    private val waitingForDeliverMap: MutableMap<String, DeliverRequirement> = HashMap()
    @Volatile
    private var noLevel1RequirementNumber: AtomicInteger = AtomicInteger(0)
    private val imageListLock = Object()
    internal val missionManager: MissionManager
    internal var launchMode: BusinessMode
    private var uploadMode: NonNullLiveData<UploadMode>
    private var camera: NonNullLiveData<Camera>
    private val albumInfo: NonNullLiveData<Album>
    private var businessProgress: NonNullLiveData<BusinessProgressEnum>
    private var transportProtocolMode: NonNullLiveData<TransportProtocolMode>
    private var uploadType: NonNullLiveData<UploadTypeEnum>

    enum class BusinessProgressEnum {
        NONE,
        STARTING_CAMERA,
        NO_CAMERA_CONNECT,
        CAMERA_ERROR,
        SETTING_ACTIVE_STORAGE_CARD,
        LOADING_STORAGE_CARD_LIST,
        LOADING_IMAGE_LIST,
        SHUTDOWN_CAMERA,
        INITIAL_SUCCESS,
        NO_STORAGE_CARD,
        START_INITIAL_LOADING,
        LOAD_END
    }

    enum class BusinessMode {
        UploadMode,
        DeliverMode
    }

    private fun reportDeviceConnectivityToServer(status: ICamera.CameraStateEnum) {
        // only the active and error states are reported
        val isConnect = when (status) {
            ICamera.CameraStateEnum.ACTIVE -> true
            ICamera.CameraStateEnum.ERROR -> false
            else -> null
        } ?: return
        // The model falls back to "UNKNOWN" when no camera info is available.
        LogConfig.connect_status = status.toString()
        LogConfig.camera_mode = camera.value.cameraInfo?.model ?: "UNKNOWN"
        launchCoroutine {
            withContext(Dispatchers.Default) {
                isConnect
            }
        }
    }

    /**
     * Levels are cumulative: each level fills in the fields of every level at or below it. Objects
     * not in the image list are ignored, and any exception is logged and swallowed.
     */
    fun onObjectChangeEvent(event: CameraObjectChangedEvent) {
        val ptpObjectDTO = event.ptpObjectDTO
        try {
            val image = findImageFromListByObjectRef(ptpObjectDTO.objectRef, false)
            if (image == null)
                return

            image.level = ptpObjectDTO.level.level
            if (ptpObjectDTO.level == null) {
                return
            }

            // IMAGE_LOADING_INFO should equals IMAGE_COMPARING
            if (ptpObjectDTO.level == PtpObjectDTO.ObjectLevel.LEVEL_0) {
                image.localStatus =
                    ImageStatusEnum.IMAGE_LOADING_INFO
            }
            if (ptpObjectDTO.level.isHigherThanOrEqualTo(PtpObjectDTO.ObjectLevel.LEVEL_0)) {
                image.apply {
                    key = ptpObjectDTO.key.toString()
                }
                image.objectRef = ptpObjectDTO.objectRef
            }
            if (ptpObjectDTO.level.isHigherThanOrEqualTo(PtpObjectDTO.ObjectLevel.LEVEL_1)) {
                image.apply {
                    filename = ptpObjectDTO.filename.toString()
                    width = ptpObjectDTO.imageWidth
                    height = ptpObjectDTO.imageHeight
                    thumbnailWidth = ptpObjectDTO.thumbnailWidth
                    thumbnailHeight = ptpObjectDTO.thumbnailHeight
                    fileType = ptpObjectDTO.objectType
                    objectFormat = ptpObjectDTO.objectFormat
                    protectedStatus = ptpObjectDTO.protectionStatus
                    originSize = ptpObjectDTO.originalSize
                    // Unparseable or absent dates leave captureDate null.
                    captureDate = parseCaptureDate(ptpObjectDTO.captureDate)
                    extraInfo = ptpObjectDTO.extraInfo
                }
            }
            if (ptpObjectDTO.level.isHigherThanOrEqualTo(PtpObjectDTO.ObjectLevel.LEVEL_2)) {
                image.thumbnailPath = ptpObjectDTO.thumbnailPath.toString()
                if (ptpObjectDTO.isHasFixThumbnailSize)
                    image.hasThumbnailSizeFixedByOrientation = true
            }
            if (ptpObjectDTO.level.isHigherThanOrEqualTo(PtpObjectDTO.ObjectLevel.LEVEL_3)) {
                image.originalPath = ptpObjectDTO.originalPath.toString()
                image.crc64Code = ptpObjectDTO.crc64Code
            }

            // In deliver mode, no image change notification is sent from here.
            if (image.level >= 1) {
                // stop to listening this object
                if (waitingForLevel1Set.contains(image.objectRef)) {
                    synchronized(waitingForLevel1Set) {
                        waitingForLevel1Set.remove(image.objectRef)
                    }
                }
                when (launchMode) {
                    BusinessMode.UploadMode -> {
                        this.onObjectChangeToHigherThanLevel1InUploadMode(image)
                        // update the view
                        notifyImageChange(image)
                    }
                    BusinessMode.DeliverMode -> {
                        this.onObjectChangeToHigherThanLevel1InDeliverMode(image)
                    }
                }
            }

        } catch (exp: java.lang.Exception) {
            GL.e(
                TAG,
                "change Object " + exp,
                exp
            )
        }
    }

    private fun onObjectChangeToHigherThanLevel1InUploadMode(image: Image) {
        // Progress updates keep being posted for each object until loading has ended.
        if (businessProgress.value != BusinessProgressEnum.LOAD_END) {
            postInitialLoadingProgressUpdateEvent()
        }
        // handle filter the uninterested types here
        when (uploadType.value) {
            UploadTypeEnum.PHOTO -> {
                // PHOTO keeps only JPEG and RAW, VIDEO keeps only video, and every other upload
                // type keeps all files.
                if (!setOf(FlashFileTypeMode.JPEG.type, FlashFileTypeMode.RAW.type)
                        .contains(image.fileType)
                ) {
                    // skip type not support
                    removeObjectFromList(image, false)
                    return
                }
            }

            UploadTypeEnum.VIDEO -> {
                if (image.fileType != FlashFileTypeMode.VIDEO.type) {
                    // skip type not support
                    removeObjectFromList(image, false)
                    return
                }
            }

            else -> {
            }
        }

        // Images found while loading the list go to server sync. Images added while shooting
        // become NOT_UPLOADED.
        if (image.status == ImageStatusEnum.IMAGE_LOADING_INFO) {
            image.localStatus =
                ImageStatusEnum.IMAGE_SYNCHRONIZING_WITH_SERVER
            restoreUploadCheckpointOrStartSyncMission(image)
        } else if (image.status == ImageStatusEnum.IMAGE_LOADING_INFO_FOR_OBJECT_ADDED) {
            image.localStatus = ImageStatusEnum.IMAGE_NOT_UPLOADED
        }

        // to downloading thumbnail
        val mayBeCause39:StartMissionResult? = if ( !CorePreferences.retrieveAllTheWayToLevel3 && camera.value.cameraInfo?.usbMode != PtpCamera.ConnectionMode.MASSIVE_STORAGE.value ) {
            // Only a thumbnail is fetched, and only if the image has not reached level 2 yet.
            if( image.level < 2 ) {
                missionManager.startANewLoadThumbnailMission(
                    image,
                    IMission.MissionPriority.FOR_POSSIBLE_FUTURE_USE
                )
            } else null
        } else {
            // Full retrieval or mass-storage mode loads the large photo unless level 3 is already
            // reached.
            if( image.level != 3 ) {
                val startResult = missionManager.startANewLoadLargePhotoMission(
                    image,
                    IMission.MissionPriority.FOR_POSSIBLE_FUTURE_USE
                )
                startResult
            }else null
        }
        // Only an unsupported file type drops the image. Other failure codes leave it in the list.
        mayBeCause39?.let {
            if (it.code == StartMissionResultCode.NOT_SUPPORT_FILE_TYPE) {
                removeObjectFromList(image, false)
            }
        }
    }

    /**
     * The pending counter drops by the whole queue size before draining starts. With three queued
     * requirements it falls by 3 and the loop below runs three times, whether or not each start
     * succeeds.
     */
    private fun onObjectChangeToHigherThanLevel1InDeliverMode(image: Image) {
        try {
            val albumId = albumInfo.value.idN
            synchronized(waitingForLevel1ThenDeliverImageKeyRequirementMap) {
                val lastDeliverRequirement =
                    waitingForLevel1ThenDeliverImageKeyRequirementMap[image.key]
                if (lastDeliverRequirement != null) {
                    // The count is read under the map lock, but each poll below takes the lock
                    // again separately.
                    noLevel1RequirementNumber.addAndGet(-lastDeliverRequirement.size)
                }
            }

            var numberOfMissionStarted = 0
            while (true) {
                val requirement = getNextDeliverRequirementByImageKey(image.key) ?: break

                numberOfMissionStarted++

                if (startANewDeliverMission(albumId, image, requirement)) {
                    GL.i(
                        TAG,
                        "Deliver($numberOfMissionStarted): start success ${image.key}"
                    )
                    synchronized(waitingForDeliverMap) {
                        // Only started missions are recorded, so a failed requirement is dropped
                        // after logging.
                        waitingForDeliverMap[image.key] = requirement
                    }
                } else {
                    GL.e(
                        TAG,
                        "Deliver($numberOfMissionStarted): start failed ${image.key}"
                    )
                }
            }
            // Zero means no requirement was queued for this key.
            if (numberOfMissionStarted == 0) {
                // no requirement for the image
                GL.i(
                    TAG,
                    "Deliver: no requirement for ${image.key}"
                 )
            }

        } catch (exp: Exception) {
            GL.e(
                TAG,
                "Skip image(${image.key}) in deliver (exception throw)",
                exp
            )
        }
    }

    /**
     * Parse the capture date from string to timestamp
     * @param captureDateString capture date as string. Both timestamp string, and YYYYMMDDhhmmss are supported
     * @return null if parse failed
     */
    private fun parseCaptureDate(captureDateString: String?): Long? {
        if (captureDateString == null) {
            return null
        }

        // check if is already timestamp
        val captureDateLong = captureDateString.toLongOrNull()
        // Any string that is entirely digits is returned as is, without unit conversion.
        if (captureDateLong != null) {
            return captureDateLong
        }

        // parser by formatter
        val firstFormatter =
            SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.CHINA)
        val secondFormatter =
            SimpleDateFormat("yyyyMMddHHmmss.S", Locale.CHINA)
        //20190917T025608.0
        val thirdFormatter =
            SimpleDateFormat("yyyyMMdd'T'hhmmss.S", Locale.CHINA)
        val fourthFormatter =
            SimpleDateFormat("yyyyMMdd'T'hhmmss.SSS", Locale.CHINA)
        val fifthFormatter =
            SimpleDateFormat("yyyyMMdd'T'hhmmss", Locale.CHINA)
        val sixthFormatter=
            SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
        try {
            firstFormatter.parse(captureDateString)?.let { return it.time }
        } catch (e: ParseException) {
        }
        try {

            secondFormatter.parse(captureDateString)?.let { return it.time }
        } catch (e: ParseException) {
        }
        try {

            thirdFormatter.parse(captureDateString)?.let { return it.time }
        } catch (e: ParseException) {
        }
        try {

            fourthFormatter.parse(captureDateString)?.let { return it.time }
        } catch (e: ParseException) {
        }
        try {

            fifthFormatter.parse(captureDateString)?.let { return it.time }
        } catch (e: ParseException) {
        }
        try {

            sixthFormatter.parse(captureDateString)?.let { return it.time }
        } catch (e: ParseException) {
        }

        return null
    }

    /**
     * check if the time of camera is as same as the phone
     *
     * @param exifCaptureTime: time read from picture exif data
     */
    private fun checkCameraTime(image: Image, exifCaptureTime: Long) {
        // FTP transfers skip the clock comparison entirely.
        if(transportProtocolMode.value == TransportProtocolMode.FTPMode){
            return
        }
        val objectAddTime = image.objectAddTime
        if (objectAddTime != null) {
            val dateCurrent = objectAddTime.toLong()
            val diffBetweenTwo = abs(dateCurrent - exifCaptureTime)
            // camera is behind or ahead for more than 10 min
            val takeTenMinInMilliSec = 60 * 1000 * 10
            // The threshold is 600000 ms. A difference of 700000 ms posts CameraTimeErrorEvent and
            // logs a diff of 700.0 s.
            if (diffBetweenTwo > takeTenMinInMilliSec) {
                GL.w(
                    TAG,
                    "Camera time err phoneTime:$dateCurrent(ms) <-> cameraTime:$exifCaptureTime(ms), diff:${diffBetweenTwo.toDouble() / 1000}(s)"
                )

                EventBus.getDefault().post(
                    CameraTimeErrorEvent(
                        dateCurrent,
                        exifCaptureTime
                    )
                )
            }
        }
    }

    private fun startANewDeliverMission(
        albumId: Long,
        image: Image,
        requirement: DeliverRequirement
    ): Boolean {
        // Deliver always uses the preset OD quality and user-interactive priority.
        val result = missionManager.startANewDeliverMission(
            image,
            albumId,
            requirement.ixvebexId,
            UploadQuality.getPresetUploadQualityByEnum(
                UploadQualityEnum.UPLOAD_QUALITY_OD
            ),
            IMission.MissionPriority.USER_INTERACTIVE
        )
        // Any code other than SUCCESS counts as failure, including cases where a mission object is
        // returned.
        if (result.code != StartMissionResultCode.SUCCESS){
            val mission = result.mission
            GL.e(
                TAG,
                "Skip image(${image.key}) in deliver (exception throw)",
                Throwable("start mission failed with code:${result.code} for mission:${mission?.missionId}")
            )
            return false
        }
        GL.i(
            TAG,
            "Successfully start deliver mission for image:${image.key}, ixvebexId:${requirement.ixvebexId}"
        )
        return true
    }

    /**
     * get next requirement for image with key `imageKey`
     *
     * @param imageKey
     * @return null if no more requirement for the image
     */
    private fun getNextDeliverRequirementByImageKey(imageKey: String): DeliverRequirement? {
        // lock the map, get the next requirement
        synchronized(waitingForLevel1ThenDeliverImageKeyRequirementMap) {
            val deliverRequirementList = waitingForLevel1ThenDeliverImageKeyRequirementMap[imageKey]
            if (deliverRequirementList != null) {
                if (deliverRequirementList.isEmpty()) {
                    // remove the empty list
                    waitingForLevel1ThenDeliverImageKeyRequirementMap.remove(imageKey)

                    // no requirement for the imageKey
                    return null
                } else {
                    // Not null here, because the queue was checked non-empty under the same lock.
                    val requirement = deliverRequirementList.poll()

                    // Removing the key once the last entry is taken makes the next call return
                    // null without an empty queue left behind.
                    if (deliverRequirementList.isEmpty()) {
                        // remove the empty list
                        waitingForLevel1ThenDeliverImageKeyRequirementMap.remove(imageKey)
                    }

                    return requirement
                }
            }
        }
        return null
    }

    fun onObjectAddedEvent(event: ObjectAddedEvent) {
        // Duplicate objectRefs are rejected, so a repeated add event creates no second entry.
        val exist = findImageFromListByObjectRef(event.objectRef, false)
        if (exist != null) {
            GL.e(
                TAG,
                "objectAdd() add an exist object compare by objectRef:${event.objectRef}"
            )
            return
        }
        val image = Image.constructNewInstance("DEFAULT_SN", event.objectRef, 0)
        image.objectAddTime = event.objectAddedTimestamp
        // This status routes the image to NOT_UPLOADED when it later reaches level 1.
        image.localStatus= ImageStatusEnum.IMAGE_LOADING_INFO_FOR_OBJECT_ADDED

        when (uploadMode.value) {
            UploadMode.UPLOAD_MODE_SHOOT,
            UploadMode.UPLOAD_MODE_ALL -> {
                startUploadMission(
                    image, IMission.MissionPriority.USER_INTERACTIVE,
                    if (uploadMode.value == UploadMode.UPLOAD_MODE_SHOOT)
                        UploadMissionStartReason.UPLOAD_WHEN_SHOOT
                    else
                        UploadMissionStartReason.UPLOAD_ALL_SYNC,
                    null
                )
            }

            UploadMode.UPLOAD_AI_PICK -> {
                // Recording the object and adding its ref happen under one lock, so they are seen
                // together.
                synchronized(waitingForLevel1ThenAIPickRefSet) {
                    missionManager.recordedTheNewObject()
                    waitingForLevel1ThenAIPickRefSet.add(image.objectRef)
                }
            }

            else -> {
                // load big size jpeg file
                if(CorePreferences.retrieveAllTheWayToLevel3) missionManager.startANewLoadLargePhotoMission(image, IMission.MissionPriority.USER_INTERACTIVE)
            }
        }
        // add the image to list and refresh the list view
        synchronized(imageListLock) {
            // Inserted at the front, so the newest object shows first.
            imageList.value.add(0, image)
        }

        refreshImageListUI()
    }
}
