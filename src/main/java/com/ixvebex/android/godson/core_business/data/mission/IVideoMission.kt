/*
 * Identifies the video a mission acts on: its object ref, device serial number and video key.
 */
package com.ixvebex.android.godson.core_business.data.mission

interface IVideoMission : IMission {
    val objectRef: Long
    val deviceSerialNumber: String
    val videoKey: String
}
