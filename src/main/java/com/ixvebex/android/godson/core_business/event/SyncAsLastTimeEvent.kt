/*
 * Carries one Int image count; no range is enforced.
 */
package com.ixvebex.android.godson.core_business.event

class SyncAsLastTimeEvent(val syncImageCount: Int)
