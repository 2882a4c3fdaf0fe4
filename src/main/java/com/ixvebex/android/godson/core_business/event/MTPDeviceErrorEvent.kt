/*
 * Empty marker class; only its type tells receivers anything.
 */
package com.ixvebex.android.godson.core_business.event

class MTPDeviceErrorEvent
