/*
 * Holds total and done counts; nothing enforces that done stays at or below total.
 */
package com.ixvebex.android.godson.core_business.event

class InitialLoadingProgressUpdateEvent(
    val total: Int,
    val done: Int
)
