/*
 * Holds no state; the class itself is the signal.
 */
package com.ixvebex.android.godson.core_business.event

class NoSettingCanBeLoadedEvent
