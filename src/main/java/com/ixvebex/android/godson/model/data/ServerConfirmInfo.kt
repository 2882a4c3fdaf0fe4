/*
 * Plain holder for a server confirmation, with five string fields that all start empty; toString
 * lists them all for logging.
 */
package com.ixvebex.android.godson.model.data

class ServerConfirmInfo {

    var uuid: String = ""
    var ixvebexId: String = ""
    var ownerState: String = ""
    var limitTime: String = ""
    var degree: String = ""

    override fun toString(): String {
        return "ServerConfirmInfo(uuid='$uuid', ixvebexId='$ixvebexId', ownerState=$ownerState, limitTime='$limitTime', degree='$degree')"
    }

}
