/*
 * Classifies socket messages by exact, case-sensitive match on the constant name; for example
 * "tag_photo", or any unmatched string, yields UNKNOWN.
 */
package com.ixvebex.android.common_support.enums

enum class WebSocketMessageType {
    TAG_PHOTO,
    TAG_CONTROL,
    UNKNOWN;

    companion object {
        fun getEnum(type: String): WebSocketMessageType {
            for (messageType in values()) {
                if (type == messageType.toString()) {
                    return messageType
                }
            }
            return UNKNOWN
        }
    }
}
