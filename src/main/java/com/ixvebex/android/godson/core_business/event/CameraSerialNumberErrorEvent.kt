/*
 * Carries nothing but its type; no fields, methods or overrides.
 */
package com.ixvebex.android.godson.core_business.event

class CameraSerialNumberErrorEvent
