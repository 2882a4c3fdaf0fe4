/*
 * An image mission identified by its filename, upload uuid, album and Long ixvebexId.
 */
package com.ixvebex.android.godson.core_business.data.mission

interface DeliverConfirmableMission : IImageMission {
    val filename: String
    val uploadUuid: String
    val albumId: Long
    val ixvebexId: Long
}
