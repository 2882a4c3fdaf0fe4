/*
 * Marker class carrying no data.
 */
package com.ixvebex.android.godson.core_business.event

class SonyDatabaseErrorEvent
