package com.ixvebex.android.godson.model.data

/**
 * ixvebexId is a Long here, unlike the String field in AlbumConnectPhoto.
 */
class DeliverConfirmResult {
    var uuid: String = ""
    var ixvebexId: Long = 0
    var key: String = ""
    var serialNumber: String = ""
    override fun toString(): String {
        return "DeliverConfirmResult(uuid='$uuid', ixvebexId=$ixvebexId, key='$key', serialNumber='$serialNumber')"
    }


}
