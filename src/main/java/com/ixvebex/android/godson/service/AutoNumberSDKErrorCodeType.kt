/*
 * Two categories that decide whether a failing SDK code is shown to the user.
 */
package com.ixvebex.android.godson.service

enum class AutoNumberSDKErrorCodeType {
    NORMAL_EVENT,
    ERROR
}
