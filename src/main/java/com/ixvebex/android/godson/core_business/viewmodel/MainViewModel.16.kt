package com.ixvebex.android.godson.core_business.viewmodel

import android.util.Log
import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.app_base.livedata.NonNullLiveData
import com.ixvebex.android.common_support.constants.HttpResponseCode
import com.ixvebex.android.common_support.enums.WebSocketControlMessageType
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.IWebSocketListener
import com.ixvebex.android.godson.core.cameras.ICamera
import com.ixvebex.android.godson.core.services.GodsonUsbManager
import com.ixvebex.android.godson.core_business.manager.AppLocalCategoryManager
import com.ixvebex.android.godson.core_business.manager.MissionManagerListener
import com.ixvebex.android.godson.core_business.model.data.adapter.BoolTypeAdapter
import com.ixvebex.android.godson.core_business.util.PreferenceSettingManager
import com.ixvebex.android.godson.model.data.Album
import com.ixvebex.android.godson.model.data.PreferenceSettings
import com.ixvebex.android.godson.model.data.Storage
import com.ixvebex.android.godson.model.enums.CloudStorageStatus
import com.ixvebex.android.godson.model.enums.ImageStatusEnum
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Receives web socket control and image status messages and decides when to show the connectivity
 * error dialog from the USB and camera states.
 */
class MainViewModel : BaseViewModel(), IWebSocketListener, MissionManagerListener {

    companion object {
        const val TAG = "MainViewModel"
    }

    /**
     * Keeps an image status message with the time it was received, so the queue can tell when its
     * handling delay has passed.
     */
    private class UnhandledImageStatusChangeWebSocketMessage(val messageBody: JSONObject, val receivedTime: Long)

    private val albumInfo: NonNullLiveData<Album>
    private var cameraStatus: NonNullLiveData<ICamera.CameraStateEnum>
    private var hasLastConnectivityErrorDialogFinished: NonNullLiveData<Boolean>
    private var usbStatus: GodsonUsbManager.UsbConnectionStatus

    /** Image status messages whose ixvebexId did not match the local image yet, kept to be handled later. */
    private val unhandledWebSocketMessageQueue = ConcurrentLinkedQueue<UnhandledImageStatusChangeWebSocketMessage>()

    /** Time in ms a queued image status message waits before it is handled again. */
    private val imageStatusChangeWebSocketMessageHandleDelay: Int

    override fun onControlMessage(traceId: String, data: JSONObject) {
        // Any parse error is logged and not rethrown. In CONTROL_SETTING, a bad value stops the
        // remaining keys and skips saving and applying.
        try {
            val messageTypeName = data.getString("type")
            GL.d(TAG, "✉️ WS received a control message type:$messageTypeName")
            val messageTypeEnum = WebSocketControlMessageType.getEnum(messageTypeName)
            when (messageTypeEnum) {
                WebSocketControlMessageType.LOG_LEVEL -> {
                    val logLevel = data.getString("logLevel")
                    // A level name outside these five falls back to INFO.
                    val coreLogLevel = when (logLevel) {
                        "DEBUG" -> Log.DEBUG
                        "INFO" -> Log.INFO
                        "WARN" -> Log.WARN
                        "ERROR" -> Log.ERROR
                        "VERBOSE" -> Log.VERBOSE
                        else -> Log.INFO
                    }
                    setCoreLogLevel(coreLogLevel)
                    GL.d(TAG, "logLevel  -> $coreLogLevel")
                }
                WebSocketControlMessageType.UPLOAD_LOG -> {
                    uploadLog()
                }
                WebSocketControlMessageType.CLEAR_CACHE -> GL.w(TAG, "WebSocketControlMessageType.CLEAR_CACHE is Deprecated!")
                WebSocketControlMessageType.CONTROL_SETTING -> {
                    val settingBody = JSONObject(data.getString("body"))
                    val keys = settingBody.keys()

                    val ps = PreferenceSettingManager.current
                    while (keys.hasNext()) {
                        val key = keys.next()
                        when (key) {
                            PreferenceSettings.PreferencesEnum.AUTO_CLEAR_CACHE.settingName -> {
                                val value = settingBody.getString(key)
                                ps.cacheSetting = BoolTypeAdapter.toBool(value)
                            }
                            PreferenceSettings.PreferencesEnum.LOW_END_PHONE_MODE.settingName -> {
                                val value = settingBody.getString(key)
                                ps.sliceReading = BoolTypeAdapter.toBool(value)
                            }
                            PreferenceSettings.PreferencesEnum.RETRIEVE_MODE.settingName -> {
                                // This is the only setting read as an int. The others are strings
                                // turned into booleans.
                                val value = settingBody.getInt(key)
                                ps.commandInterval = value
                            }
                            PreferenceSettings.PreferencesEnum.IMPORTANT_UPDATE_ONLY.settingName -> {
                                val value = settingBody.getString(key)
                                ps.closeUpdateRemind = BoolTypeAdapter.toBool(value)
                            }
                            PreferenceSettings.PreferencesEnum.INITIAL_LOAD_ALL_AUTOMATICALLY.settingName -> {
                                val value = settingBody.getString(key)
                                ps.initialLoadAllAutomatically = BoolTypeAdapter.toBool(value)
                            }
                            PreferenceSettings.PreferencesEnum.DISCONNECT_ALERT.settingName -> {
                                val value = settingBody.getString(key)
                                ps.remindDisconnection = BoolTypeAdapter.toBool(value)
                            }
                            PreferenceSettings.PreferencesEnum.DUPLICATE_FILENAME_CHECK.settingName -> {
                                val value = settingBody.getString(key)
                                ps.checkRepeat = BoolTypeAdapter.toBool(value)
                            }
                            PreferenceSettings.PreferencesEnum.RETRIEVE_ALL_THE_WAY_TO_LEVEL3.settingName -> {
                                val value = settingBody.getString(key)
                                ps.retrieveAllTheWayToLevel3 = BoolTypeAdapter.toBool(value)
                            }
                            PreferenceSettings.PreferencesEnum.LOCAL_SYNC_MODE.settingName -> {
                                val value = settingBody.getString(key)
                                ps.localSyncMode = BoolTypeAdapter.toBool(value)
                            }
                            else -> {
                                // Unknown keys are skipped, so other settings in the same message
                                // still apply.
                                GL.w(TAG, "setting:$key will not be apply to current preference settings.")
                            }
                        }
                    }
                    GL.i(TAG, "WebSocket modify preference settings to : $ps")
                    // Settings are saved before they are applied.
                    PreferenceSettingManager.save(ps, true)
                    PreferenceSettingManager.apply(ps)
                }
                // CONNECT_CAMERA is not handled here and is logged like an unknown type.
                WebSocketControlMessageType.CONNECT_CAMERA,
                WebSocketControlMessageType.UNKNOWN -> GL.w(TAG, "Unknown control message type:$messageTypeName")
                else -> {
                }
            }
        } catch (e: Exception) {
            GL.e(TAG, "✉️ WS exception while parsing control message:$data", e)
        }
    }

    /**
     * 检查消息队列
     * 如果有任何未处理的消息需要处理，检测是否到达自定义延迟时间
     * 如果到达，则处理它，否则等它
     */
    private fun checkUnhandledMessageQueue(): Job
    = launchCoroutine {
        // Messages are queued in the order they arrive, so the head is the oldest. If the head is
        // not due yet, no later message is due either, and the loop stops.
        while (unhandledWebSocketMessageQueue.isNotEmpty()) {
            // Check the head of the queue without consuming it.
            val messageWrapper = unhandledWebSocketMessageQueue.firstOrNull()
                ?: return@launchCoroutine
            val now = System.currentTimeMillis()
            // With a delay of 3000 ms, a message received at 10000 is still waiting at 12000 (2000
            // < 3000) and is handled from 13000 on.
            if (now - messageWrapper.receivedTime < imageStatusChangeWebSocketMessageHandleDelay) {
                return@launchCoroutine
            }
            // Check passed, so now we can remove the message.
            val messageWrapperToExecute = unhandledWebSocketMessageQueue.poll()
                ?: return@launchCoroutine
            // Passing false means a message that still does not match is dropped instead of being
            // queued again forever.
            handleWebSocketImageStatusChangeMessage(messageWrapperToExecute.messageBody, false)
        }
    }

    /**
     *  处理远程消息
     */

    private fun handleWebSocketImageStatusChangeMessage(message: JSONObject, enqueueIfUnhandled: Boolean = true) {
        // Every field is read before the image lookup, so a message missing any of them throws
        // here and changes nothing.
        val ixvebexID = message.getString("a")
        val statusCode = message.getInt("s")
        val sn = message.getString("n")
        val key = message.getString("k")
        val messageTimestamp = message.getString("t").toLong()
        val categoryServerId = message.getString("sid")
        // A message whose key matches no local image is dropped and never queued.
        val imageFromLocalList = findImageFromListByKey(key) ?: return
        // An empty ixvebexId means the image has no server id yet and is accepted. Only a
        // different, non-empty id puts the message in the queue.
        if (imageFromLocalList.ixvebexId != "" && imageFromLocalList.ixvebexId != ixvebexID
        ) {
            if (enqueueIfUnhandled) {
                unhandledWebSocketMessageQueue.add(
                    UnhandledImageStatusChangeWebSocketMessage(
                        message,
                        System.currentTimeMillis()
                    )
                )
            }
            return
        }
        // A message about an image from another device is ignored, even if its key matches.
        if (imageFromLocalList.serialNumber != sn) {
            GL.w(
                TAG,
                "Ignore WebSocket message about an image not in this device (sn:${imageFromLocalList.serialNumber} ? $sn) "
            )
            return
        }
        imageFromLocalList.updateServerSideStatus(
            ImageStatusEnum.mapServerImageStatusToImageStatusEnum(statusCode),
            messageTimestamp
        )
        // Associate the image with a category.
        val albumAppLocalId = albumInfo.value.idN
        val albumServerId = albumInfo.value.title
        imageFromLocalList.category = AppLocalCategoryManager.getAppLocalCategoryOrCreate(
                albumAppLocalId,
                albumServerId,
                categoryServerId.toLong()
        )
        notifyImageChange(imageFromLocalList)
    }

    private var connectivityRecord: ConnectivityRecord

    /**
     * 是否需要显示connectivityError的dialog ，根据USB和Camera的逻辑一起判断
     */

    private fun shouldPopUpErrorConnectDialog(
        uStatus: GodsonUsbManager.UsbConnectionStatus,
        cStatus: ICamera.CameraStateEnum
    ): Boolean {
        // No new dialog is offered while the previous one is still open.
        if (!hasLastConnectivityErrorDialogFinished.value) {
            return false
        }
        /** USB and Camera status have a number of connection statuses.
        The user needs to be reminded about the connection only in some cases. */
        val shouldRemind = when (uStatus) {
            GodsonUsbManager.UsbConnectionStatus.NOT_CONNECT,
            GodsonUsbManager.UsbConnectionStatus.DISCONNECTED,
            GodsonUsbManager.UsbConnectionStatus.OK ->
                cStatus == ICamera.CameraStateEnum.ERROR
            GodsonUsbManager.UsbConnectionStatus.CONNECT_FAILED,
            GodsonUsbManager.UsbConnectionStatus.ERROR,
            GodsonUsbManager.UsbConnectionStatus.PERMISSION_REJECTED -> true
            GodsonUsbManager.UsbConnectionStatus.PERMISSION_GRANTED ->
                cStatus == ICamera.CameraStateEnum.ACTIVE
            GodsonUsbManager.UsbConnectionStatus.REQUESTING_PERMISSION,
            GodsonUsbManager.UsbConnectionStatus.CONNECTING,
            GodsonUsbManager.UsbConnectionStatus.POWER_OFF -> false
        }
        if (!shouldRemind) {
            return false
        }
        connectivityRecord.update(
            ConnectivityRecord(
                this.usbStatus,
                this.cameraStatus.value
            )
        )
        // The record is updated only for states that need a reminder. Whether the dialog shows
        // depends on the record crossing its gate.
        return connectivityRecord.isJustOverGate()
    }

    /**
     * Returns false when the owner's cloud storage has no room left and its limit time has passed.
     */
    private fun checkCloudStorageForUpload(storageInfo: Storage): Boolean {
        // Upload is refused only when room has run out and the limit time has passed.
        // NOT_ENOUGH_ROOM with a future limitTime still allows upload.
        return storageInfo.status != CloudStorageStatus.NOT_ENOUGH_ROOM || storageInfo.limitTime >= System.currentTimeMillis()
    }

    /** Get cloud storage space information */
    private fun getAlbumStorageInfo(albumId: Long) {
        launchCoroutine {
            // The request runs on Dispatchers.Default, and the result is handled back on the
            // coroutine's own dispatcher.
            val response = withContext(Dispatchers.Default) { fetchAlbumStorage(albumId) }
            if (response.code != HttpResponseCode.SUCCESS.code) {
                GL.e(
                    TAG,
                    "Failed to query Owner's cloud storage information for album:${albumId}, code:${response.code}"
                )
                return@launchCoroutine
            }
            // A successful response with no data leaves the storage state unchanged.
            response.data?.let {
                onCloudStorageInfoChange(it)
            }
        }
    }

    fun postAiPickComment(str: String) {
        launchCoroutine {
            // The result is awaited at once and only logged. Nothing else reads it.
            val response = async { requestAiPickComment(str) }.await()
            GL.i(
                TAG,
                "getAlbumInfo -> errorCode: ${response.code}, data: ${response.data}, message: ${response.msg}"
            )
        }
    }
}
