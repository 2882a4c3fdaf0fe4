/*
 * Carries a text description plus a flag marking whether the problem is fatal.
 */
package com.ixvebex.android.godson.core_business.event

class DeliverEncounterSomeProblemEvent(val description: String, val fatal: Boolean)
