/*
 * Carries two Long time values, one labelled phone and one camera.
 */
package com.ixvebex.android.godson.core_business.event

class CameraTimeErrorEvent(val phoneTime: Long, val cameraTime: Long)
