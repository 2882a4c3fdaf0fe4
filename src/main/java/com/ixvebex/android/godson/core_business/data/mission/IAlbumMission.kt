/*
 * Album and category ids shared by album-bound missions.
 */
package com.ixvebex.android.godson.core_business.data.mission

interface IAlbumMission {
    val albumId: Long
    val categoryId: Long
}
