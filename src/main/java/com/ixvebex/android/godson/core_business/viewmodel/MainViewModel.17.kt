package com.ixvebex.android.godson.core_business.viewmodel

import android.os.Handler
import android.os.Looper
import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.app_base.livedata.NonNullLiveData
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.IWebSocketListener
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.event.UnknownMainOperationEvent
import com.ixvebex.android.godson.core_business.event.UploadQualityNotSupportedEvent
import com.ixvebex.android.godson.core_business.manager.MissionManager
import com.ixvebex.android.godson.core_business.manager.MissionManagerListener
import com.ixvebex.android.godson.model.data.ActivityAlbumData
import com.ixvebex.android.godson.model.data.Album
import com.ixvebex.android.godson.model.data.Camera
import com.ixvebex.android.godson.model.data.Category
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.data.SelectPhotoStrategy
import com.ixvebex.android.godson.model.data.UploadQuality
import com.ixvebex.android.godson.model.enums.AppErrorCode
import com.ixvebex.android.godson.model.enums.ImageStatusEnum
import com.ixvebex.android.godson.model.enums.ImageStatusGroup
import com.ixvebex.android.godson.model.enums.SettingSourceEnum
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.enums.UploadAllStrategyNameEnum
import com.ixvebex.android.godson.model.enums.UploadMissionStartReason
import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.model.enums.UploadQualityEnum
import com.ixvebex.android.godson.model.enums.UploadTypeEnum
import com.ixvebex.android.godson.model.remote.LogConfig
import java.util.TimeZone
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class MainViewModel : BaseViewModel(), IWebSocketListener, MissionManagerListener {

    companion object {
        private const val TAG = "MainViewModel"
    }

    internal lateinit var missionManager: MissionManager

    /**
     图片列表
     */
    val imageList: NonNullLiveData<List<Image>> = NonNullLiveData(listOf())

    /**
     上传质量
     */
    lateinit var uploadQuality: NonNullLiveData<UploadQuality>

    /**
     上传模式
     */
    lateinit var uploadMode: NonNullLiveData<UploadMode>

    /**
     当前相机的一些配置数据
     */
    lateinit var camera: NonNullLiveData<Camera>

    /**
     当前活动相册
     */
    lateinit var albumInfo: NonNullLiveData<Album>

    /**
     传输协议模式
     */
    lateinit var transportProtocolMode: NonNullLiveData<TransportProtocolMode>

    /**
     上传类型
     */
    lateinit var uploadType: NonNullLiveData<UploadTypeEnum>

    /**
     主操作的触发位置
     */
    enum class MainOperationFromWhere(val title: String) {

        // This title is written into the main-operation log lines.
        IMAGE_LIST("图片列表"),

        LARGE_PHOTO_VIEWER("大图浏览")
    }

    /**
     根据图片状态执行图片的主操作：上传、优先、重传或重试
     */
    fun doMainActionByImageStatus(image: Image, where: MainOperationFromWhere) {
        // Error states get the same retry path as uploaded images, and both map to the "again"
        // start reasons.
        when (image.status.group) {
            ImageStatusGroup.NOT_UPLOAD -> {
                GL.i(TAG, "👆 用户在【${where.title}】点击图片(${image.key}-${image.filename}-${image.status})的主操作按钮 执行操作: [上传]")
                // The start reason records where the action came from, so list and large-viewer
                // uploads are reported separately.
                startToUploadImageWithKey(image.key, when (where) {
                    MainOperationFromWhere.IMAGE_LIST -> UploadMissionStartReason.UPLOAD_ONE
                    MainOperationFromWhere.LARGE_PHOTO_VIEWER -> UploadMissionStartReason.UPLOAD_ONE_LARGE
                })
            }
            ImageStatusGroup.UPLOADING -> {
                GL.i(TAG, "👆 用户在【${where.title}】点击图片(${image.key}-${image.filename}-${image.status})的主操作按钮 执行操作: [优先]")
                bringToTopPriorityByUser(image.key)
                LogConfig.reportLater(UMengEventEnum.IMAGE_OPERATION_SET_TOP_PRIORITY_BUTTON_CLICK)
            }
            ImageStatusGroup.UPLOADED -> {
                GL.i(TAG, "👆 用户在【${where.title}】点击图片(${image.key}-${image.filename}-${image.status})的主操作按钮 执行操作: [重传]")
                startToUploadImageWithKey(image.key, when (where) {
                    MainOperationFromWhere.IMAGE_LIST -> UploadMissionStartReason.UPLOAD_AGAIN
                    MainOperationFromWhere.LARGE_PHOTO_VIEWER -> UploadMissionStartReason.UPLOAD_AGAIN_LARGE
                })
            }
            ImageStatusGroup.UPLOAD_ERROR, ImageStatusGroup.SERVER_ERROR -> {
                GL.i(TAG, "👆 用户在【${where.title}】点击图片(${image.key}-${image.filename}-${image.status})的主操作按钮 执行操作: [重试]")
                startToUploadImageWithKey(image.key, when (where) {
                    MainOperationFromWhere.IMAGE_LIST -> UploadMissionStartReason.UPLOAD_AGAIN
                    MainOperationFromWhere.LARGE_PHOTO_VIEWER -> UploadMissionStartReason.UPLOAD_AGAIN_LARGE
                })
            }
            else -> {
                // Any other status group has no main action; observers are told through the event
                // bus instead.
                GL.e(TAG, "👆 用户在【${where.title}】点击图片(${image.key}-${image.filename}-${image.status})的主操作按钮 执行操作: [未知]")
                EventBus.getDefault().post(UnknownMainOperationEvent(image))
            }
        }
    }

    /**
     更改上传设置，先写入数据库，再在主线程更新界面数据

     @return 来自弹窗的设置不被支持时返回false，否则返回true
     */
    fun changeUploadSettings(
            source: SettingSourceEnum,
            newUploadType: UploadTypeEnum? = null,
            newUploadQuality: UploadQuality? = null,
            newUploadMode: UploadMode? = null,
            newActiveCardSlotIndex: Int? = null
    ): Boolean {
        // An unsupported mode rejects a dialog change outright. For other sources it falls back to
        // choose mode so the saved settings stay valid.
        var nUploadMode = newUploadMode ?: uploadMode.value
        // 不支持的上传模式：弹窗来源直接失败，其他来源回退为选择上传
        if (!checkUploadModeSupported(nUploadMode, camera.value.cameraInfo?.usbMode, camera.value.cameraInfo?.vendorId)) {
            if (source == SettingSourceEnum.POPUP_DIALOG) {
                return false
            }
            nUploadMode = UploadMode.UPLOAD_MODE_CHOOSE
        }

        var nUploadQuality = newUploadQuality ?: uploadQuality.value
        // FTP模式不支持上传RAW
        if (transportProtocolMode.value == TransportProtocolMode.FTPMode
                && nUploadQuality.uploadQualityEnum == UploadQualityEnum.UPLOAD_QUALITY_RAW) {
            // The event is posted for every source, even when a non-dialog source then falls back
            // to the default quality.
            EventBus.getDefault().post(UploadQualityNotSupportedEvent(transportProtocolMode.value, nUploadQuality.uploadQualityEnum))
            if (source == SettingSourceEnum.POPUP_DIALOG) {
                return false
            }
            nUploadQuality = UploadQuality.getDefault()
        }

        // The stored values are the ones after the fallbacks above, so the database and the UI
        // receive the same settings.
        val activityAlbumData = ActivityAlbumData()
        activityAlbumData.uploadType = (newUploadType ?: uploadType.value).value
        activityAlbumData.uploadMode = nUploadMode.value
        activityAlbumData.uploadQualityEnum = nUploadQuality.uploadQualityEnum.value
        activityAlbumData.uploadQualityLoggerEdge = nUploadQuality.longerEdge
        activityAlbumData.uploadQualityValue = nUploadQuality.quality
        activityAlbumData.albumId = albumInfo.value.idN

        val result = activityAlbumData.save()
        GL.v(TAG, "相册上传信息写入存储数据库(result:$result)：$activityAlbumData")

        // The database write above has already finished, but the LiveData updates run later on the
        // main thread. The method returns true before they are applied, and the block reads the
        // current values only when it runs.
        Handler(Looper.getMainLooper()).post {
            var needRefresh = false
            // The upload type changes only when one is passed in. Mode and quality are compared
            // even when not passed, because the checks above may have replaced them.
            if (newUploadType != null && newUploadType != uploadType.value) {
                uploadType.value = newUploadType
                reportSettingOperation(UMengEventEnum.UPLOAD_TYPE_SET, source, newUploadType.toString())
                needRefresh = true
            }
            if (nUploadMode != uploadMode.value) {
                uploadMode.value = nUploadMode
                reportSettingOperation(UMengEventEnum.UPLOAD_MODE_SET, source, uploadMode.value.toString())
            }
            if (nUploadQuality != uploadQuality.value) {
                reportSettingOperation(UMengEventEnum.UPLOAD_QUALITY_SET, source, nUploadQuality.toString())
                // 切换到RAW或从RAW切换走时需要刷新图片列表
                if (nUploadQuality.uploadQualityEnum == UploadQualityEnum.UPLOAD_QUALITY_RAW
                        || uploadQuality.value.uploadQualityEnum == UploadQualityEnum.UPLOAD_QUALITY_RAW) {
                    needRefresh = true
                }
                uploadQuality.value = nUploadQuality
                // The mission manager's confirm type follows whether the new quality is a video
                // quality.
                missionManager.setConfirmType(nUploadQuality.uploadQualityEnum.isVideo())
            }
            // Changing the active card slot always triggers a list reload.
            if (newActiveCardSlotIndex != null && newActiveCardSlotIndex != camera.value.activeStorageId) {
                setActiveStorageCard(newActiveCardSlotIndex)
                needRefresh = true
            }
            if (needRefresh) {
                // The list is emptied before the reload, so observers see no images rather than
                // ones filtered by the old settings.
                imageList.value = ArrayList()
                refreshImageList()
            }
        }
        return true
    }

    /**
     * Left empty; this view model does nothing between two update missions.
     */
    override fun inJustBetweenTwoUpdateMissionsInterval() {}

    /**
     部署模式
     */
    enum class BusinessMode {

        /**
         上传模式
         */
        UploadMode,

        /**
         交付模式
         */
        DeliverMode
    }

    /**
     部署类型
     */
    enum class DeliverType(val value: Int) {

        /**
         点评已点评和修图后的图片
         */
        DISPLAYED_AND_RETOUCHED(0),

        /**
         只点评已点评的图片
         */
        DISPLAYED_ONLY(1),

        /**
         只点评修图后图片
         */
        RETOUCHED_ONLY(2)
    }

    /**
     业务流程
     */
    enum class BusinessProgressEnum {

        NONE,

        /**
         正在启动相机
         */
        STARTING_CAMERA,

        /**
         没有相机连接
         */
        NO_CAMERA_CONNECT,

        /**
         相机故障
         */
        CAMERA_ERROR,

        /**
         设置取景SD卡
         */
        SETTING_ACTIVE_STORAGE_CARD,

        /**
         加载SD卡列表
         */
        LOADING_STORAGE_CARD_LIST,

        /**
         加载图片列表
         */
        LOADING_IMAGE_LIST,

        /**
         关闭相机
         */
        SHUTDOWN_CAMERA,

        /**
         首次登录相机初始化成功
         */
        INITIAL_SUCCESS,

        /**
         OSD无相机SD卡
         */
        NO_STORAGE_CARD,

        /**
         进入相机页初始化参数
         */
        START_INITIAL_LOADING,

        /**
         初始化流程结束
         */
        LOAD_END
    }

    /**
     USB设备是否接入
     */
    enum class UsbDeviceAttached(val value: String) {

        /**
         * Carried as the strings "1" and "0" rather than a boolean.
         */
        YES("1"),

        NO("0")
    }

    /**
     今日全部图片筛选器
     */
    object SelectTodayStrategy : SelectPhotoStrategy(UploadAllStrategyNameEnum.ALL_TODAY) {

        /**
         * Midnight comes from the raw offset: with an offset of 28800000 and a current time of
         * 100000000, the result is 1 * 86400000 - 28800000 = 57600000.
         */
        override fun filter(image: Image, statusMatcher: Set<ImageStatusEnum>?): Boolean {

            // 获取 0:00
            val zeroStamp = (System.currentTimeMillis() + TimeZone.getDefault().rawOffset) / 86400000 * 86400000 - TimeZone.getDefault().rawOffset

            // Keeps an image only if its status is in the set and its capture time is strictly
            // after local midnight and under 24 hours later. A null set or a null captureDate
            // never matches, and an image taken exactly at midnight is excluded.
            return statusMatcher?.contains(image.status) ?: false &&
                    ((image.captureDate ?: zeroStamp) - zeroStamp) > 0 &&
                    ((image.captureDate ?: 0L) - zeroStamp) < 86400000
        }
    }

    /**
     未上传图片筛选器
     */
    object SelectNotUploadStrategy : SelectPhotoStrategy(UploadAllStrategyNameEnum.ALL) {

        override fun filter(image: Image, statusMatcher: Set<ImageStatusEnum>?): Boolean {
            // With a null status set nothing matches. Which images are "not uploaded" depends
            // entirely on the set the caller passes.
            return statusMatcher?.contains(image.status) ?: false
        }
    }

    /**
     已上传图片筛选器
     */
    object SelectUploadedStrategy : SelectPhotoStrategy(UploadAllStrategyNameEnum.ALL) {

        override fun filter(image: Image, statusMatcher: Set<ImageStatusEnum>?): Boolean {
            // Same logic as the not-uploaded filter; only the caller's status set tells them
            // apart.
            return statusMatcher?.contains(image.status) ?: false
        }
    }

    /**
     受保护图片筛选器
     */
    object SelectProtectedStrategy : SelectPhotoStrategy(UploadAllStrategyNameEnum.ALL_PROTECTED) {

        override fun filter(image: Image, statusMatcher: Set<ImageStatusEnum>?): Boolean {
            // Also requires a non-zero protectedStatus; the status set alone is not enough.
            return statusMatcher?.contains(image.status) ?: false && (image.protectedStatus != 0)
        }
    }

    /**
     等待启动的上传任务
     */
    inner class WaitingForStartMission(
            val imageRef: Long,
            val strategy: SelectPhotoStrategy,
            val statusMatcher: Set<ImageStatusEnum>,
            val reason: UploadMissionStartReason,
            val uploadBatchId: Long?
    )

    interface LoadAllCategoriesCallback {

        fun callback(error: AppErrorCode?, categoryList: List<Category>)
    }

    /**
     从服务器获得图片列表后，但还没更新到数据库中时收到的一些关于这个图片的通知
     */
    private class UnhandledImageStatusChangeWebSocketMessage(val messageBody: JSONObject,
                                                             val receivedTime: Long)

}
