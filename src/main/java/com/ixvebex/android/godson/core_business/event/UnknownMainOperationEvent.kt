/*
 * Open class wrapping one Image, so subclasses can extend it.
 */
package com.ixvebex.android.godson.core_business.event

import com.ixvebex.android.godson.model.data.Image

open class UnknownMainOperationEvent(val image: Image)
