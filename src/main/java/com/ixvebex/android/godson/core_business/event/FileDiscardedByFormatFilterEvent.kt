/*
 * Holds one String format display name, stored without validation.
 */
package com.ixvebex.android.godson.core_business.event

class FileDiscardedByFormatFilterEvent(val formatDisplayName: String)
