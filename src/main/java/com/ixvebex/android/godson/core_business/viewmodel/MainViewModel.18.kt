package com.ixvebex.android.godson.core_business.viewmodel

import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.app_base.livedata.NonNullLiveData
import com.ixvebex.android.common_support.service.IWebSocketListener
import com.ixvebex.android.godson.core.cameras.ICamera
import com.ixvebex.android.godson.core.services.GodsonUsbManager
import com.ixvebex.android.godson.core_business.manager.MissionManagerListener

class MainViewModel : BaseViewModel(), IWebSocketListener, MissionManagerListener {

    /**
     * 当前的相机状态
     */
    private var cameraStatus: NonNullLiveData<ICamera.CameraStateEnum> = NonNullLiveData<ICamera.CameraStateEnum>(ICamera.CameraStateEnum.NOT_CREATED)

    /**
     * 当前 USB 连接状态
     */
    private var usbStatus: GodsonUsbManager.UsbConnectionStatus = GodsonUsbManager.UsbConnectionStatus.NOT_CONNECT

    /**
     * 相机和 USB 连接情况的数据记录
     */
    private class ConnectivityRecord(var usbStatus: GodsonUsbManager.UsbConnectionStatus, var cameraStatus: ICamera.CameraStateEnum) {
        var connectivityErrorTimes = 0

        /**
         * An identical usb and camera pair counts as one more repeat; any change adopts the new
         * pair and restarts the count at zero.
         */
        fun update(newRecord: ConnectivityRecord) {
            if (cameraStatus == newRecord.cameraStatus
                && usbStatus == newRecord.usbStatus
            ) {
                connectivityErrorTimes++
            } else {
                cameraStatus = newRecord.cameraStatus
                usbStatus = newRecord.usbStatus
                connectivityErrorTimes = 0
            }
        }

        /**
         * Uses equality, not >=, so this is true only once per unchanged streak: after three
         * identical updates the count is 3, and further repeats move past the gate.
         */
        fun isJustOverGate(): Boolean {
            return connectivityErrorTimes == CONNECTIVITY_ERROR_DIALOG_POPUP_GATE
        }

        companion object {
            const val CONNECTIVITY_ERROR_DIALOG_POPUP_GATE = 3
        }
    }

    companion object {}

    enum class BusinessMode {
        UploadMode,
        DeliverMode
    }

    enum class MainOperationFromWhere(val title: String) {
        IMAGE_LIST("图片列表"),
        LARGE_PHOTO_VIEWER("大图浏览")
    }

}
