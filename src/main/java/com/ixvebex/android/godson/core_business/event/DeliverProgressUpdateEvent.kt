/*
 * Snapshot of six Int requirement counters; the class computes nothing and checks no relation
 * between them.
 */
package com.ixvebex.android.godson.core_business.event

class DeliverProgressUpdateEvent(
    val totalRequirement: Int,
    val numberOfRequirementDoneBefore: Int,
    val numberOfRequirement: Int,
    val numberOfFulfilledRequirement: Int,
    val numberOfErrorRequirement: Int,
    val numberOfRequirementNotInThisCard: Int
)
