/*
 * Carries a single Int code; no range is checked here.
 */
package com.ixvebex.android.godson.core_business.event

class FailedToGetImageListFromCoreEvent(val code: Int)
