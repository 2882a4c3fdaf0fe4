/*
 * Wraps one of the two CameraInfoError values, chosen at construction.
 */
package com.ixvebex.android.godson.core_business.event

class CameraInfoErrorEvent(val error: CameraInfoError) {

    enum class CameraInfoError {
        SerialNumberError, NoValidCameraError
    }
}
