/*
 * Pairs a total count with a list of DeliverRequirement entries.
 */
package com.ixvebex.android.godson.model.data

class DeliverRequirementDescription(
    val total: Long,
    val list: List<DeliverRequirement>
)
