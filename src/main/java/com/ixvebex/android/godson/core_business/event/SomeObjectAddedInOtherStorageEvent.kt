/*
 * Holds one format display name String, stored as passed.
 */
package com.ixvebex.android.godson.core_business.event

class SomeObjectAddedInOtherStorageEvent(val formatDisplayName: String)
