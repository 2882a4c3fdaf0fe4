/*
 * Holds a Long size and an Int count, both stored unchecked.
 */
package com.ixvebex.android.godson.core_business.event

class ShowAiPickNotPassCensusEvent(
    val size: Long,
    val count: Int,
)
