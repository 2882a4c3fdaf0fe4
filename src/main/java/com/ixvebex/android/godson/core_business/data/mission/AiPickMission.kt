/*
 * An image mission that carries a source URL, an optional capture date and an album.
 */
package com.ixvebex.android.godson.core_business.data.mission

interface AiPickMission : IImageMission {
    val sourceImageUrl: String
    val captureDate: String?
    val albumId: Long
}
