/*
 * Carries one Boolean that reports whether the log upload succeeded.
 */
package com.ixvebex.android.godson.core_business.event

class LogUploadedEvent(val success: Boolean)
