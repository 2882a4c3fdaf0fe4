/*
 * Field-less event type with no members.
 */
package com.ixvebex.android.godson.core_business.event

class ShowFirstTimeSettingEvent
