/*
 * Gives each sync task kind its integer type code.
 */
package com.ixvebex.android.godson.core_business.constant

enum class SyncTaskType (val type: Int) {
    Photo(0), Video(1)
}
