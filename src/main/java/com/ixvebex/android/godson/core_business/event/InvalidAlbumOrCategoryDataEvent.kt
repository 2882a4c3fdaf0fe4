/*
 * Empty marker class; it has no fields and no behaviour.
 */
package com.ixvebex.android.godson.core_business.event

class InvalidAlbumOrCategoryDataEvent
