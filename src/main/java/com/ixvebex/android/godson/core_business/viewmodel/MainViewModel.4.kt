package com.ixvebex.android.godson.core_business.viewmodel

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.app_base.livedata.NonNullLiveData
import com.ixvebex.android.common_support.constants.HttpResponseCode
import com.ixvebex.android.common_support.model.data.BaseResponse
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.IWebSocketListener
import com.ixvebex.android.common_support.util.GodsonLogWriter
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.cameras.ICamera
import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core.services.GodsonIpManager
import com.ixvebex.android.godson.core.services.GodsonUsbManager
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.event.DeliverEncounterSomeProblemEvent
import com.ixvebex.android.godson.core_business.event.ShowConnectivityErrorDialogEvent
import com.ixvebex.android.godson.core_business.manager.MissionManagerListener
import com.ixvebex.android.godson.model.data.Storage
import com.ixvebex.android.godson.model.enums.CloudStorageStatus
import com.ixvebex.android.godson.model.enums.PhysicalConnectionStatus
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

class MainViewModel : BaseViewModel(), IWebSocketListener, MissionManagerListener {

    private var destinationIp: String? = null

    private var noConnectionTimer: Timer? = null

    private val isActivityInFrontStage: NonNullLiveData<Boolean> = NonNullLiveData(false)

    private var connectionStatus: NonNullLiveData<PhysicalConnectionStatus> =
        NonNullLiveData(PhysicalConnectionStatus.NOT_CONNECT)

    private var cameraStatus: NonNullLiveData<ICamera.CameraStateEnum> =
        NonNullLiveData(ICamera.CameraStateEnum.NOT_CREATED)

    private var hasLastConnectivityErrorDialogFinished: NonNullLiveData<Boolean> = NonNullLiveData(true)

    private var usbStatus: GodsonUsbManager.UsbConnectionStatus = GodsonUsbManager.UsbConnectionStatus.NOT_CONNECT

    private var ipStatus: GodsonIpManager.IpConnectionStatus? = null

    var transportProtocolMode: NonNullLiveData<TransportProtocolMode> = NonNullLiveData(TransportProtocolMode.PTPMode)
        private set

    private val connectivityChecker: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    private val usbStatusChecker: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    companion object {
        const val TAG = "MainViewModel"
        // Milliseconds: the no-connection timer fires once, 15 s after it is armed.
        private const val NO_CONNECTION_TIME_OUT = 15_000L
    }

    private fun startUsbStatusChecker() {
        // Runs 1 s after start, then 1 s after each run ends. An exception escaping this task
        // would cancel all later runs, so the body is wrapped in try/catch.
        usbStatusChecker.scheduleWithFixedDelay({
            if (transportProtocolMode.value != TransportProtocolMode.PTPMode) {
                return@scheduleWithFixedDelay
            }
            // While the activity is in the background, no USB status is queried, so no permission
            // prompt is raised.
            if (!isActivityInFrontStage.value) {
                GL.v(TAG, "$this App in backstage, do not ask for usb permission.")
                return@scheduleWithFixedDelay
            }
            try {
                val result = CoreAPIV2.getUsbStatus()
                GL.l(if (result.errorCode == FlashCoreError.SUCCESS.code) Log.VERBOSE else Log.ERROR, TAG, "getUsbStatus -> errorCode: ${result.errorCode}, data: ${result.data}, message: ${result.message}", null)
                if (result.errorCode == FlashCoreError.SUCCESS.code) {
                    // Unchecked cast. If data is not a Map, the ClassCastException is caught below
                    // and this cycle is skipped.
                    val usbStatusRaw = (result.data as Map<String, *>)["status"]
                    // Safe cast: a missing or foreign "status" value becomes null and is logged,
                    // not thrown.
                    val usbStatus = usbStatusRaw as? GodsonUsbManager.UsbConnectionStatus
                    if (usbStatus != null) {
                        // Logs at INFO only when the status differs from the last one, so the
                        // once-a-second poll stays at VERBOSE otherwise.
                        GL.l(if (this.usbStatus != usbStatus) Log.INFO else Log.VERBOSE, TAG, "usbStatus changed ${this.usbStatus} -> $usbStatus", null)
                        this.usbStatus = usbStatus
                        // postValue, because this runs on the scheduler thread, not the main
                        // thread.
                        connectionStatus.postValue(getPhysicalConnectionStatus(usbStatus))
                    } else {
                        GL.e(TAG, "Incorrect data from core.getUsbStatus data:${result.data}", Throwable())
                    }
                }
            } catch (exception: Exception) {
                GL.e(TAG, "USB status cycle encounter some problem.", exception)
            }
        }, 1, 1, TimeUnit.SECONDS)
    }

    /**
     * The when is exhaustive, so a new UsbConnectionStatus value fails to compile until it is
     * mapped. POWER_OFF is reported as NOT_CONNECT.
     */
    private fun getPhysicalConnectionStatus(usbConnectionStatus: GodsonUsbManager.UsbConnectionStatus): PhysicalConnectionStatus {
        return when (usbConnectionStatus) {
            GodsonUsbManager.UsbConnectionStatus.CONNECTING -> PhysicalConnectionStatus.CONNECTING
            GodsonUsbManager.UsbConnectionStatus.NOT_CONNECT -> PhysicalConnectionStatus.NOT_CONNECT
            GodsonUsbManager.UsbConnectionStatus.DISCONNECTED -> PhysicalConnectionStatus.DISCONNECTED
            GodsonUsbManager.UsbConnectionStatus.REQUESTING_PERMISSION -> PhysicalConnectionStatus.REQUESTING_PERMISSION
            GodsonUsbManager.UsbConnectionStatus.PERMISSION_GRANTED -> PhysicalConnectionStatus.PERMISSION_GRANTED
            GodsonUsbManager.UsbConnectionStatus.PERMISSION_REJECTED -> PhysicalConnectionStatus.PERMISSION_REJECTED
            GodsonUsbManager.UsbConnectionStatus.POWER_OFF -> PhysicalConnectionStatus.NOT_CONNECT
            GodsonUsbManager.UsbConnectionStatus.OK -> PhysicalConnectionStatus.OK
            GodsonUsbManager.UsbConnectionStatus.CONNECT_FAILED -> PhysicalConnectionStatus.CONNECT_FAILED
            GodsonUsbManager.UsbConnectionStatus.ERROR -> PhysicalConnectionStatus.ERROR
        }
    }

    private fun startConnectivityChecker() {

        connectivityChecker.scheduleWithFixedDelay({ checkCameraConnectivity() }, 1, 1, TimeUnit.SECONDS)
    }

    private fun checkCameraConnectivity() {
        when (transportProtocolMode.value) {
            TransportProtocolMode.PTPMode -> checkUsbConnectivity()
            TransportProtocolMode.PTPWirelessMode -> checkIpConnectivity()
            else -> {}
        }
    }

    private fun checkUsbConnectivity() {

        // With PERMISSION_GRANTED, the camera is (re)started from any idle or failed state. With
        // OK, it starts only if it was never created.
        if (usbStatus == GodsonUsbManager.UsbConnectionStatus.PERMISSION_GRANTED && cameraStatus.value in setOf(
                ICamera.CameraStateEnum.NOT_CREATED,
                ICamera.CameraStateEnum.STOPPED,
                ICamera.CameraStateEnum.ERROR,
                ICamera.CameraStateEnum.FATAL,
                ICamera.CameraStateEnum.PAUSE
            )
        ) {
            startCameraWithUsb()
        } else if (usbStatus == GodsonUsbManager.UsbConnectionStatus.OK && cameraStatus.value == ICamera.CameraStateEnum.NOT_CREATED) {
            startCameraWithUsb()
        }
        // Evaluated on every tick, whether or not a start was attempted above.
        if (shouldPopUpErrorConnectDialog(usbStatus, cameraStatus.value)) {
            // The flag is read and written on the main thread, which LiveData.value assignment
            // requires. This also keeps the check-then-set from racing. While the flag is false,
            // no further dialog event is posted.
            Handler(Looper.getMainLooper()).post {
                if (hasLastConnectivityErrorDialogFinished.value) {
                    hasLastConnectivityErrorDialogFinished.value = false
                    EventBus.getDefault().post(ShowConnectivityErrorDialogEvent())
                }
            }
        }
    }

    private fun checkIpConnectivity() {
        if (ipStatus == GodsonIpManager.IpConnectionStatus.OK && cameraStatus.value in setOf(
                ICamera.CameraStateEnum.NOT_CREATED,
                ICamera.CameraStateEnum.STOPPED,
                ICamera.CameraStateEnum.ERROR,
                ICamera.CameraStateEnum.FATAL,
                ICamera.CameraStateEnum.PAUSE
            )
        ) {
            // No start is attempted while destinationIp is null.
            destinationIp?.let { startCameraWithIp(it) }
        }
    }

    fun triggerRequestPermission() = launchCoroutine {
        callCoreAPIFunctionWithCoroutine("requestPermission") {
            requestPermissionFunction()
        }
    }

    private fun startNoUsbConnectionCheckingTimer() {
        // Armed only if USB is NOT_CONNECT at the moment of the call. It fires once, with no
        // repeat.
        if (usbStatus == GodsonUsbManager.UsbConnectionStatus.NOT_CONNECT) {
            noConnectionTimer = Timer()
            noConnectionTimer?.schedule(object : TimerTask() {
                override fun run() {
                    // The mode is re-read when the timer fires, because it may have left PTP mode
                    // during the 15 s wait.
                    if (transportProtocolMode.value == TransportProtocolMode.PTPMode) {
                        launchCoroutine {
                            noUsbConnectionCheckingFunction()
                        }
                    }
                }
            }, NO_CONNECTION_TIME_OUT)
        }
    }

    private fun setCoreLogLevel(logLevel: Int) {
        GodsonLogWriter.setLogLevel(logLevel)
        GL.d(TAG, "logLevel  -> $logLevel")
    }

    /**
     * Returns null for NORMAL storage, a success response with no data, or any unlisted response
     * code. The Boolean passed to the event is true exactly for the cases whose message says
     * delivery cannot proceed, and false where it only may fail.
     */
    private fun isCloudStorageStatusValidForDeliver(getStorageResult: BaseResponse<Storage>): DeliverEncounterSomeProblemEvent? {
        val emptyData = getStorageResult.data
        val httpResponseCode = getStorageResult.code
        when (httpResponseCode) {
            HttpResponseCode.SUCCESS.code -> {
                val result = emptyData
                return if (result == null) {
                    GL.e(
                        TAG, "query owner's cloud storage status failed with httpResponseCode:" +
                                "${getStorageResult.code}:${getStorageResult.msg} and emptyData:$emptyData"
                    )
                    // This return leaves the whole function, not just the if branch.
                    return null
                } else {
                    when (result.status) {
                        CloudStorageStatus.LESS_THAN_10G -> {
                            DeliverEncounterSomeProblemEvent(
                                "云存储空间即将不足(小于10G），可能导致交片失败",
                                false
                            )
                        }

                        CloudStorageStatus.NOT_ENOUGH_ROOM -> {
                            DeliverEncounterSomeProblemEvent(
                                "云存储空间不足，可能无法完成交片",
                                false
                            )
                        }

                        CloudStorageStatus.OVERDRAWING -> {
                            DeliverEncounterSomeProblemEvent(
                                "云存储透支中，可能导致交片失败",
                                false
                            )
                        }

                        CloudStorageStatus.NOT_ENOUGH_OVERDRAW_AMOUNT -> {
                            DeliverEncounterSomeProblemEvent(
                                "云存储透支额不足，无法交片",
                                true
                            )
                        }

                        CloudStorageStatus.ACCOUNT_FROZEN -> {
                            DeliverEncounterSomeProblemEvent(
                                "云存储空间不足，账户已冻结，无法交片",
                                true
                            )
                        }

                        CloudStorageStatus.NORMAL -> {
                            null
                        }
                    }
                }
            }
            HttpResponseCode.ALBUM_DELETED.code -> {
                // 相册不存在或已被删除，无法交片
                return DeliverEncounterSomeProblemEvent(
                    "相册不存在或已被删除，无法交片",
                    true
                )
            }

            else -> {
                // Any other response code is logged and treated as no problem to report.
                GL.e(
                    TAG, "query owner's cloud storage status failed with httpResponseCode:" +
                            "${getStorageResult.code}:${getStorageResult.msg}"
                )
                return null
            }
        }
    }

    fun triggerCapture() = launchCoroutine {
        callCoreAPIFunctionWithCoroutine("triggerCapture") {
            triggerCaptureFunction()
        }
    }
}
