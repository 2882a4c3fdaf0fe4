/*
 * Direction for batch loading objects: newest first or oldest first.
 */
package com.ixvebex.android.godson.core.constants.enums

enum class BatchLoadObjectOrder {
    /**
     * 由新到老
     */
    NEW_TO_OLD,

    /**
     * 由老到新
     */
    OLD_TO_NEW
}
