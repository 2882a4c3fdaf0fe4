/*
 * Carries no payload; each instance is interchangeable with any other.
 */
package com.ixvebex.android.godson.core_business.event

class KeepAliveEvent
