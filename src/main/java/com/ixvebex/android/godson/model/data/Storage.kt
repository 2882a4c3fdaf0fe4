/*
 * Holds a cloud storage state code and a limit time. The raw Int state is translated through
 * CloudStorageStatus whenever a typed status is needed.
 */
package com.ixvebex.android.godson.model.data

import com.ixvebex.android.godson.model.enums.CloudStorageStatus

/**
 * state defaults to -1 when no value is supplied.
 */
class Storage(
    var state:Int = -1,
    var limitTime:Long =0
    ) {

    fun getStatus(): CloudStorageStatus {
        return CloudStorageStatus.getCloudStorageStatusByValue(state)
    }

    override fun toString(): String {
        // Shows the decoded status next to the raw code, and leaves limitTime out.
        return "Storage(state=${CloudStorageStatus.getCloudStorageStatusByValue(state)}(${state}))"
    }

}
