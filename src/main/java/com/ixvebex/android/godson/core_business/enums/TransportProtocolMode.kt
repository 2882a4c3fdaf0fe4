/*
 * Gives each transport protocol mode a numeric code.
 */
package com.ixvebex.android.godson.core_business.enums

enum class TransportProtocolMode(val value:Int) {

    PTPMode(1),
    FTPMode(2),
    PTPWirelessMode(3),
    UNKNOWN(0);

    companion object{
        /**
         * A value with no match, such as 5, returns PTPMode, not UNKNOWN.
         */
        fun getEnumByValue(value: Int): TransportProtocolMode {
            return values().firstOrNull { it.value == value } ?: PTPMode
        }
    }
}
