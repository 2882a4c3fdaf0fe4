/*
 * Empty class whose instances carry no state at all.
 */
package com.ixvebex.android.godson.core_business.event

class InvalidImageDataEvent
