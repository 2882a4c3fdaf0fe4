/*
 * Four method names, with a lookup by exact name.
 */
package com.ixvebex.android.godson.model.enums

enum class FlutterMethodEnum {
    LOGOUT,
    VERIFICATION,
    ON_RESUME,
    CLEAN_CACHE_DONE;

    companion object {
        /**
         * Matches the entry name exactly, case included; an unknown name returns null.
         */
        fun getEnumByName(name: String): FlutterMethodEnum? {
            for (value in values()) {
                if (value.name == name) return value
            }
            return null
        }
    }
}
