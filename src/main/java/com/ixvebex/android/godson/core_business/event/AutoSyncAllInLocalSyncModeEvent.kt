/*
 * Field-less event type; a receiver learns nothing beyond its class.
 */
package com.ixvebex.android.godson.core_business.event

class AutoSyncAllInLocalSyncModeEvent
