/*
 * Immutable holder of a total count alongside its give and ungive counts.
 */
package com.ixvebex.android.godson.model.data

class DeliverRequirementSummarize(
    val total: Int,

    val unGiveCount: Int,

    val giveCount: Int
)
