/*
 * Marker type with no data; receivers can only react to its class.
 */
package com.ixvebex.android.godson.core_business.event

class CameraMemoryBusyEvent
