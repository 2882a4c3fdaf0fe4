/*
 * Open empty class, so other types may extend this marker.
 */
package com.ixvebex.android.godson.core_business.event

open class MultiCategoriesAndImageListStyleConflictEvent
