/*
 * Maps Int codes 0 to 5 to cloud storage states.
 */
package com.ixvebex.android.godson.model.enums

enum class CloudStorageStatus(val value: Int) {

    NORMAL(0),

    LESS_THAN_10G(1),

    NOT_ENOUGH_ROOM(2),

    OVERDRAWING(3),

    NOT_ENOUGH_OVERDRAW_AMOUNT(4),

    ACCOUNT_FROZEN(5);

    companion object {
        /**
         * Scans the entries in order; any unmatched value, such as 9 or -1, falls back to NORMAL.
         */
        fun getCloudStorageStatusByValue(value: Int): CloudStorageStatus {
            values().forEach {
                if (value == it.value) {
                    return it
                }
            }
            return NORMAL
        }
    }
}
