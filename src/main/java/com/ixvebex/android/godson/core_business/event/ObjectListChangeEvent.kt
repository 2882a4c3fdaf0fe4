/*
 * Bundles two image counts, a source type string and a mode flag.
 */
package com.ixvebex.android.godson.core_business.event

class ObjectListChangeEvent(
    val numberOfImageInList: Int,
    val numberOfNewImage: Int,
    val sourceType: String,
    val isSonyMtpMode: Boolean
)
