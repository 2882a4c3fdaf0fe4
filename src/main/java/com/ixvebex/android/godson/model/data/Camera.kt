package com.ixvebex.android.godson.model.data

/**
 * @param changeCamera Boolean 是否正在更换相机操作
 * @param cameraInfo CameraInfo? 相机信息
 * @param activeStorageId Int?
 */
class Camera() {
    /**
     * True while the camera is being changed. cameraInfo and activeStorageId both start null.
     */
    var changeCamera = false
    var cameraInfo: CameraInfo? = null
    var activeStorageId: Int? = null

    override fun toString(): String {
        return "Camera(activeStorageId=$activeStorageId, changeCamera=$changeCamera, cameraInfo=$cameraInfo)"
    }


}
