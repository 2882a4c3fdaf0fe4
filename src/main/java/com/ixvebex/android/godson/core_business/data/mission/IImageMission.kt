/*
 * Identifies the image a mission acts on: its object ref, device serial number and image key.
 */
package com.ixvebex.android.godson.core_business.data.mission

interface IImageMission : IMission {
    val objectRef: Long
    val deviceSerialNumber: String
    val imageKey: String
}
