package com.ixvebex.android.godson.model.data

/**
 * @param vendorId  Int
 * @param modelId   Int
 * @param model     String
 * @param usbMode   Int
 * @param serialNumber String?
 * @param deviceVersion String?
 */
class CameraInfo(
    val vendorId: Int,
    val modelId: Int,
    val serialNumber: String?,
    val deviceVersion: String?,
    val model: String,
    val usbMode: Int
) {
    /**
     * serialNumber and deviceVersion are nullable and appear as "null" here. The other fields are
     * always set.
     */
    override fun toString(): String {
        return "CameraInfo(vendorId=$vendorId, modelId=$modelId, serialNumber=$serialNumber, deviceVersion=$deviceVersion, model='$model', usbMode=$usbMode)"
    }
}
