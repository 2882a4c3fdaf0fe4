/*
 * Every instance equals every other and hashes alike, so duplicates collapse in hash-based
 * collections.
 */
package com.ixvebex.android.godson.core_business.event

class ShowConnectivityErrorDialogEvent : CacheableEvent() {

    override fun equals(other: Any?): Boolean {
        return other is ShowConnectivityErrorDialogEvent
    }

    override fun hashCode() = javaClass.hashCode()
}
