/*
 * Empty marker class with no fields or behaviour.
 */
package com.ixvebex.android.godson.core_business.event

class VibrationReminderEvent
