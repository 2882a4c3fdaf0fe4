/*
 * Marker type with an empty body and no constructor arguments.
 */
package com.ixvebex.android.godson.core_business.event

class InvalidImageListDataEvent
