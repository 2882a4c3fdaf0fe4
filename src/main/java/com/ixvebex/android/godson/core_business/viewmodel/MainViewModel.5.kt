package com.ixvebex.android.godson.core_business.viewmodel

import android.os.Handler
import android.os.Looper
import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.app_base.livedata.NonNullLiveData
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.IWebSocketListener
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.cameras.ICamera
import com.ixvebex.android.godson.core.cameras.PtpCamera
import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core.constants.PtpConstants
import com.ixvebex.android.godson.core.event.CameraChangedEvent
import com.ixvebex.android.godson.core.event.CameraStatusChangedEvent
import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.event.DeliverEncounterSomeProblemEvent
import com.ixvebex.android.godson.core_business.event.NikonMirrorLessCameraHelperEvent
import com.ixvebex.android.godson.core_business.event.RestoreAlbumUploadSettingEvent
import com.ixvebex.android.godson.core_business.event.ShowFirstTimeSettingEvent
import com.ixvebex.android.godson.core_business.manager.MissionManager
import com.ixvebex.android.godson.core_business.manager.MissionManagerListener
import com.ixvebex.android.godson.core_business.service.CameraConnectHistoryManager
import com.ixvebex.android.godson.model.data.ActivityAlbumData
import com.ixvebex.android.godson.model.data.Album
import com.ixvebex.android.godson.model.data.Camera
import com.ixvebex.android.godson.model.data.CameraInfo
import com.ixvebex.android.godson.model.data.DeliverRequirement
import com.ixvebex.android.godson.model.data.DeliverRequirementSummarize
import com.ixvebex.android.godson.model.data.UploadQuality
import com.ixvebex.android.godson.model.enums.SettingSourceEnum
import com.ixvebex.android.godson.model.enums.UploadMode
import com.ixvebex.android.godson.model.enums.UploadQualityEnum
import com.ixvebex.android.godson.model.enums.UploadTypeEnum
import com.ixvebex.android.godson.service.DeliverRequirementQuerier
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.async
import org.greenrobot.eventbus.EventBus
import org.litepal.LitePal

class MainViewModel : BaseViewModel(), IWebSocketListener, MissionManagerListener {

	companion object {
		private const val TAG = "MainViewModel"
	}

	/** 交片类型，对应的值为 0，1，2 */
	enum class DeliverType(val value: Int) {
		DISPLAYED_AND_RETOUCHED(0),

		DISPLAYED_ONLY(1),

		RETOUCHED_ONLY(2)
	}

	private var deliverType: DeliverType = DeliverType.DISPLAYED_AND_RETOUCHED

	private var camera = NonNullLiveData(Camera())

	/**
	 * 获取当前的相册信息.
	 */
	private val albumInfo = NonNullLiveData(Album())

	private var transportProtocolMode: NonNullLiveData<TransportProtocolMode> =
		NonNullLiveData(TransportProtocolMode.PTPMode)

	private var deliverRequirementSummarize: DeliverRequirementSummarize? = null

	/** 等待 Level 1 的 Image Req 队列，key 是 ImageKey，value 是对应的交片队列 */
	private lateinit var waitingForLevel1ThenDeliverImageKeyRequirementMap: MutableMap<String, LinkedBlockingDeque<DeliverRequirement>>

	/** 交片任务总数 */
	private lateinit var totalNumberOfDeliverRequirement: AtomicInteger
	/** 不在本卡中的交片需求数量 */
	private lateinit var deliverRequirementNotInThisCard: AtomicInteger
	/** 已完成交片的任务数量 */
	@Volatile
	private lateinit var completeDeliverMissionNumber: AtomicInteger
	/** 交片失败的任务数量 */
	@Volatile
	private lateinit var errorDeliverMissionNumber: AtomicInteger
	/** 还没有 Level 1 的交片任务数量 */
	@Volatile
	private lateinit var noLevel1RequirementNumber: AtomicInteger

	internal lateinit var missionManager: MissionManager

	/*
	 * 恢复相册上次退出的上传设置，如果数据库中为空，则弹出默认的对话框。
	 */
	private fun restoreSettingsAndPopupSettingDialog(albumId: Long) {
		// If several rows share the album id, the last one found wins.
		val setting = LitePal.where("albumId=?", "$albumId")
			.findLast(ActivityAlbumData::class.java)
		if (setting == null) {
			EventBus.getDefault().post(ShowFirstTimeSettingEvent())
		} else {
			val uploadQualityEnum = UploadQualityEnum.getEnumByValue(setting.uploadQualityEnum)
			val uploadQuality: UploadQuality
			// Preset qualities use the enum's own size and quality. Custom ones use the stored
			// edge and value.
			if (uploadQualityEnum.isPreset) {
				uploadQuality = UploadQuality(
					uploadQualityEnum,
					uploadQualityEnum.size,
					uploadQualityEnum.quality
				)
			} else {
				uploadQuality = UploadQuality(
					uploadQualityEnum,
					setting.uploadQualityLoggerEdge,
					setting.uploadQualityValue
				)
			}
			val uploadTypeEnum = UploadTypeEnum.getEnumByValue(setting.uploadType)
			val uploadMode = UploadMode.getEnumByValue(setting.uploadMode)
			// Settings are applied before the event is posted, so listeners see them already in
			// effect.
			changeUploadSettings(
				SettingSourceEnum.RESTORE_FROM_DB,
				uploadTypeEnum,
				uploadQuality,
				uploadMode
			)
			EventBus.getDefault().post(
				RestoreAlbumUploadSettingEvent(
					uploadTypeEnum,
					uploadQuality,
					uploadMode
				)
			)
		}
	}

	private fun onCameraChange(event: CameraChangedEvent) {
		// Pending tasks belong to the previous camera, so they are cancelled before the new status
		// is read.
		missionManager.cancelAllTasks()
		launchCoroutine {
			var connectionMode = PtpCamera.ConnectionMode.PTP_USB
			when (val coreApiResult = callCoreAPIFunctionWithCoroutine("getCameraStatus") {
				CoreAPIV2.getCameraStatus()
			}) {
				else -> {
					if (coreApiResult.errorCode == FlashCoreError.SUCCESS.code) {
						// Cast without "?", so a missing vendorId or productId throws. The other
						// fields may be absent.
						val vendorId = coreApiResult.data["vendorId"] as Int
						val modelId = coreApiResult.data["productId"] as Int
						val deviceSerial = coreApiResult.data["deviceSerial"] as? String
						val deviceVersion = coreApiResult.data["deviceVersion"] as? String
						val model = coreApiResult.data["productName"] as? String ?: "unknown-device"
						// Keeps PTP_USB unless the data holds a ConnectionMode.
						if (coreApiResult.data["usbMode"] is PtpCamera.ConnectionMode) {
							connectionMode = coreApiResult.data["usbMode"] as PtpCamera.ConnectionMode
						}
						val cameraInfo = CameraInfo(
							vendorId = vendorId,
							modelId = modelId,
							deviceSerial = deviceSerial,
							deviceVersion = deviceVersion,
							model = model,
							usbMode = connectionMode.value
						)
						val camera = Camera()
						camera.cameraInfo = cameraInfo
						// make the live data always post an update
						camera.changeCamera = !(getCamera().value.changeCamera)
						// LiveData values must be set on the main thread. The storage list is
						// emptied until the new camera's slots are read.
						Handler(Looper.getMainLooper()).post {
							getCamera().value = camera
							getCameraStorageList().value = ArrayList()
							updateImageListAndUpdateUI()
							changeUploadSettings(SettingSourceEnum.RESET_CURRENT_SETTING)
						}
						// These run right after posting, so they may run before the main-thread
						// block.
						adjustCorePreferencesByCameraVendor(cameraInfo.vendorId, cameraInfo.modelId)
						// History records the model from the event, not the productName read
						// above.
						putCameraListToSharedPreference(event.newCamera.model)
						showModelHelper(cameraInfo.vendorId, cameraInfo.modelId)
					}
				}
			}
		}
	}

	private fun showModelHelper(vendorId: Int, modelId: Int) {
		when (transportProtocolMode.value) {
			TransportProtocolMode.PTPMode -> {
				// 1200 (0x04B0)：Nikon 的 USB vendor id
				if (vendorId == 1200) {
					val productName = PtpConstants.constantToName(PtpConstants.Product::class.java, modelId)
					// Z-series bodies are detected by the constant name's prefix.
					if (productName.startsWith("NikonZ")) {
						EventBus.getDefault().post(NikonMirrorLessCameraHelperEvent())
					}
				}
			}
			else -> {
				// DO NOTHING
			}
		}
	}

	private fun adjustCorePreferencesByCameraVendor(vendorId: Int, modelId: Int) {
		when (vendorId) {
			// 1356 (0x054C)：Sony 的 USB vendor id
			1356 -> {
				// Sony cameras do not retrieve Level 1 first. All other vendors do. This is reset
				// on every camera change.
				CorePreferences.retrieveLevel1First = false
			}
			else -> {
				CorePreferences.retrieveLevel1First = true
			}
		}
	}

	/**
	 * 将当前的 Camera 添加到，连接过的历史记录之中
	 */
	private fun putCameraListToSharedPreference(cameraModel: String) {
		CameraConnectHistoryManager.addANewHistoryEntry(cameraModel)
	}

	/**
	 * 从 Core 刷新获取到当前的 Camera 信息
	 */
	private fun refreshCameraInfo(event: CameraStatusChangedEvent) {
		// This call is synchronous and blocks the calling thread.
		val getCameraResult = CoreAPIV2.getCameraStatus()
		GL.v(
			TAG, "getCameraStatus -> errorCode: ${getCameraResult.errorCode}, " +
					"data: ${getCameraResult.data}, " +
					"message: ${getCameraResult.message}"
		)
		when (getCameraResult.errorCode) {
			FlashCoreError.SUCCESS.code -> {
				val cameraData = getCameraResult.data
				// 在主线程更新当前 Camera 的信息
				Handler(Looper.getMainLooper()).post {
					// Updates the existing Camera in place rather than posting a new instance.
					camera.value.apply {
						val vendorId = cameraData["vendorId"] as Int
						val modelId = cameraData["productId"] as Int
						val deviceSerial = cameraData["deviceSerial"] as? String
						val deviceVersion = cameraData["deviceVersion"] as? String
						val model = cameraData["productName"] as? String ?: "unknown-device"
						val usbMode = (cameraData["usbMode"]
								as? PtpCamera.ConnectionMode) ?: PtpCamera.ConnectionMode.PTP_USB
						cameraInfo = CameraInfo(
							vendorId = vendorId,
							modelId = modelId,
							deviceSerial = deviceSerial,
							deviceVersion = deviceVersion,
							model = model,
							usbMode = usbMode.value
						)
						refreshCameraUI()
					}
				}
				// These run on the calling thread, so they can run before the posted camera update
				// above.
				if (event.newStatus == ICamera.CameraStateEnum.ACTIVE) {
					// 相机激活时，将相机设置复原
					changeUploadSettings(SettingSourceEnum.RESET_CURRENT_SETTING)
					// 获得相机的卡槽
					getStorageList()
				}
			}
			// A busy Core is retried after 1000 ms on a new Timer thread. Every busy reply
			// schedules another retry, with no upper count. Other error codes are ignored.
			FlashCoreError.CORE_BUSY.code -> {
				// 1s 后再次更新Camera的信息
				Timer().schedule(object : TimerTask() {
					override fun run() {
						onCameraStatusChanged(event)
					}
				}, 1000)
			}
		}
	} // refreshCameraInfo

	/**
	 * 从网络端查询交付片的信息
	 */
	fun getDeliverRequirements() {
		// 获取所有 image requirement，将其存入 BlockingQueue
		try {
			val album = albumInfo.value.idN
			// An album id of 0 is rejected. The exception is caught below and only logged.
			if (album == 0L) {
				throw Exception("Invalid album id: $album")
			}
			launchCoroutine {
				// 首先，获取 Storage 的信息，判断云上的卡是否可以交片
				val getStorageResultAsync = async { getStorageResultDeferred(album) }
				val getStorageResult = getStorageResultAsync.await()
				val validationResult = isCloudStorageStatusValidForDeliver(getStorageResult)
				// Only a fatal validation result stops delivery. A null result carries on.
				val canDownloadImage = validationResult?.fatal
				if (canDownloadImage == true) {
					return@launchCoroutine
				}
				// 获取云上交片整体信息，最多尝试 3 次
				var summarize: DeliverRequirementSummarize? = null
				// Up to three attempts, made back to back with no delay.
				for (i in 0 until 3) {
					summarize = DeliverRequirementQuerier.querySummarize(album, deliverType)
					if (summarize != null) {
						break
					}
				}
				if (summarize == null) {
					val message = "无法获取交片信息，请检查网络，稍后重试。"
					val deliverEncounterSomeProblemEvent = DeliverEncounterSomeProblemEvent(message, true)
					EventBus.getDefault().post(deliverEncounterSomeProblemEvent)
					return@launchCoroutine
				}
				deliverRequirementSummarize = summarize
				// The total is first set to the cloud-wide unGiveCount so progress can be shown at
				// once. It is then narrowed to this card's list at 310. For example, with
				// unGiveCount 10 and 7 requirements returned, notInThisCard becomes 3 and the
				// total becomes 7.
				totalNumberOfDeliverRequirement.set(summarize.unGiveCount)
				postDeliverProgressUpdateEvent()
				// 获取交片需求列表
				val deliverRequirementsThisVersion =
					DeliverRequirementQuerier.query(album, "DEFAULT_SN", deliverType)
				deliverRequirementNotInThisCard.set(
					summarize.unGiveCount - deliverRequirementsThisVersion.size
				)
				totalNumberOfDeliverRequirement.set(deliverRequirementsThisVersion.size)
				// 重置
				completeDeliverMissionNumber.set(0)
				errorDeliverMissionNumber.set(0)
				postDeliverProgressUpdateEvent()
				if (deliverRequirementsThisVersion.isEmpty()) {
					GL.i(TAG, "No deliver requirement at all.")
					return@launchCoroutine
				}
				// Existing entries are not cleared. A requirement whose imageKey is already queued
				// is appended to that key's deque, so one key can carry several deliveries.
				synchronized(waitingForLevel1ThenDeliverImageKeyRequirementMap) {
					// This counts requirements, not distinct image keys.
					noLevel1RequirementNumber.set(deliverRequirementsThisVersion.size)
					// 重新配置 Requirement Status Map
					deliverRequirementsThisVersion.forEach { requirement ->
						waitingForLevel1ThenDeliverImageKeyRequirementMap[requirement.imageKey]?.apply {
							add(requirement)
							GL.i(
								TAG,
								"Deliver Required ($size): ${requirement.imageKey}"
							)
						} ?: run {
							val requirementQueue = LinkedBlockingDeque<DeliverRequirement>()
							requirementQueue.add(requirement)
							waitingForLevel1ThenDeliverImageKeyRequirementMap[requirement.imageKey] = requirementQueue
							GL.i(
								TAG,
								"Deliver Required (1): ${requirement.imageKey}"
							)
						}
					}
				}
				// image list from Core
				synchronizeImageListFromCore()
			}
		} catch (e: Exception) {
			GL.e(
				TAG,
				"Failed to query for all deliver status.",
				e
			)
		}
	}

}
