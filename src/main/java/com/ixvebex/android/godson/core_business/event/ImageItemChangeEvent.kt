/*
 * Wraps one Image instance, keeping the reference as it was passed.
 */
package com.ixvebex.android.godson.core_business.event

import com.ixvebex.android.godson.model.data.Image

class ImageItemChangeEvent(val image: Image)
