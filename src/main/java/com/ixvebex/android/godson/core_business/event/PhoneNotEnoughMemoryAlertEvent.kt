/*
 * Marker class with an empty body and no payload.
 */
package com.ixvebex.android.godson.core_business.event

class PhoneNotEnoughMemoryAlertEvent
