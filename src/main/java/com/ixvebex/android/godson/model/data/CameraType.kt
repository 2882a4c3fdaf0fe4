/*
 * String constants for the camera brands canon, nikon and sony.
 */
package com.ixvebex.android.godson.model.data

class CameraType {
    companion object {
        const val CANON = "canon"
        const val NIKON = "nikon"
        const val SONY = "sony"
    }
}
