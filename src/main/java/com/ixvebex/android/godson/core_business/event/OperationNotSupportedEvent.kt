/*
 * Wraps a NotSupportOperation value; that enum holds one constant.
 */
package com.ixvebex.android.godson.core_business.event

class OperationNotSupportedEvent(val operation: NotSupportOperation) {

    enum class NotSupportOperation {
        UploadAllProtectedObject
    }
}
