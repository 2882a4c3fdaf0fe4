/*
 * Lists control message types; getEnum matches input against constant names rather than the value
 * strings, so "CONNECT_CAMERA" resolves, and any unmatched string becomes UNKNOWN.
 */
package com.ixvebex.android.common_support.enums

enum class WebSocketControlMessageType(val value: String) {
    CONTROL_SETTING("CONTROL_SETTING"),
    CLEAR_CACHE("CLEAR_CACHE"),
    UPLOAD_LOG("UPLOAD_LOG"),
    LOG_LEVEL("LOG_LEVEL"),
    CONNECT_CAMERA("CANNECT_CAMERA"),
    UNKNOWN("UNKNOWN");

    companion object {
        fun getEnum(value: String): WebSocketControlMessageType {
            for (type in values()) {
                if (value == type.toString()) {
                    return type
                }
            }
            return UNKNOWN
        }
    }
}
